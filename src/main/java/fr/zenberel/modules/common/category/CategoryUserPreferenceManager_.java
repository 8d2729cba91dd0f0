/*
 * Builds CategoryUserPreferenceManager instances by copying the given context into the inherited
 * injected field; rebind replaces it later.
 */
package fr.zenberel.modules.common.category;

import android.content.Context;

/**
 * Subclass that injects the root context of CategoryUserPreferenceManager. Each getInstance_
 * builds a new manager.
 */
public final class CategoryUserPreferenceManager_
    extends CategoryUserPreferenceManager {

    private Context context_;

    private Object rootFragment_;

    private CategoryUserPreferenceManager_(Context context) {
        context_ = context;
        // Without init_ the inherited context would stay null.
        init_();
    }

    private CategoryUserPreferenceManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CategoryUserPreferenceManager_ getInstance_(Context context) {
        return new CategoryUserPreferenceManager_(context);
    }

    public static CategoryUserPreferenceManager_ getInstance_(Context context, Object rootFragment) {
        return new CategoryUserPreferenceManager_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Re-runs injection with the new context.
     */
    public void rebind(Context context) {
        // Only the context field changes; the same manager object stays in use.
        context_ = context;
        init_();
    }
}
