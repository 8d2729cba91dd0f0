/*
 * Contract a login module adds to BaseModuleInterface: a builder for its login screen and a check
 * of whether a user is connected.
 */
package fr.zenberel.modules.common.modules.moduleLogin;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.BaseModuleInterface;

import org.androidannotations.api.builder.FragmentBuilder;

public interface LoginInterface extends BaseModuleInterface {
    /**
     * Returns a builder rather than a fragment, so the caller chooses when to build it.
     */
    FragmentBuilder<?, ? extends AbstractModuleFragment> getLoginFragment(Context context, Source source, long callbackItems, boolean showActionBar);

    boolean isConnected();
}
