/*
 * Lets module code push and pop screens on its host without knowing the activity class.
 */
package fr.zenberel.modules.common;

import androidx.fragment.app.Fragment;

/**
 * The activity that shows module screens, one over the other.
 */
public interface ModuleFragmentListener {

    void openFragment(Fragment fragment);

    /**
     * Closes the given number of screens, the last ones opened.
     */
    void removeFragment(int count);
}
