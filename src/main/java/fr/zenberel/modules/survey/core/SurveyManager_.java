/*
 * The context given to a factory method is stored in context_, and init_ copies it into the
 * inherited context field that sendSurveyResults reads. rebind repeats that copy so an existing
 * manager can move to another context.
 */
package fr.zenberel.modules.survey.core;

import android.content.Context;

/**
 * Subclass that injects the root context of SurveyManager. Each getInstance_ builds a new
 * manager; they share the answered and ignored marks through the preferences.
 */
public final class SurveyManager_
    extends SurveyManager
{
    private Context context_;
    private Object rootFragment_;

    private SurveyManager_(Context context) {
        this.context_ = context;
        init_();
    }

    private SurveyManager_(Context context, Object rootFragment) {
        this.context_ = context;
        this.rootFragment_ = rootFragment;
        init_();
    }

    public static SurveyManager_ getInstance_(Context context) {
        return new SurveyManager_(context);
    }

    public static SurveyManager_ getInstance_(Context context, Object rootFragment) {
        return new SurveyManager_(context, rootFragment);
    }

    /**
     * Must run before any method that reads context, such as sendSurveyResults; both constructors
     * and rebind call it last.
     */
    private void init_() {
        context = context_;
    }

    /**
     * Re-runs injection with the new context.
     */
    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }
}
