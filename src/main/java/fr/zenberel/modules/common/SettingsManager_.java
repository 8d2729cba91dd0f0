/*
 * Builds SettingsManager instances by copying the given context into the inherited context field
 * that its preference calls use; rebind swaps it later.
 */
package fr.zenberel.modules.common;

import android.content.Context;

/**
 * Subclass that injects the root context of SettingsManager. Each getInstance_ builds a new
 * manager; they share their values through the preferences.
 */
public final class SettingsManager_
    extends SettingsManager {

    private Context context_;

    private Object rootFragment_;

    private SettingsManager_(Context context) {
        context_ = context;
        // init_ must run in every constructor, otherwise context stays null and getPreferences
        // fails.
        init_();
    }

    private SettingsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SettingsManager_ getInstance_(Context context) {
        return new SettingsManager_(context);
    }

    public static SettingsManager_ getInstance_(Context context, Object rootFragment) {
        return new SettingsManager_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Re-runs injection with the new context.
     */
    public void rebind(Context context) {
        // Later preference calls open the file through the new context.
        context_ = context;
        init_();
    }
}
