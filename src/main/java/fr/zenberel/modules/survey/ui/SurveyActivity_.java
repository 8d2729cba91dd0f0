/*
 * Concrete subclass that does the wiring asked for by SurveyActivity's annotations. It gets the
 * SurveyManager_ instance, copies intent extras into the inherited fields and binds views, after
 * which it calls afterViews. Methods marked UiThread are overridden to run the superclass body on
 * the main thread. IntentBuilder_ builds the launching intent using the same extra keys that
 * injectExtras_ reads.
 */
package fr.zenberel.modules.survey.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.SurveyManager_;
import fr.zenberel.modules.survey.core.model.Survey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SurveyActivity_
    extends SurveyActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must equal the names in SurveyActivity's Extra annotations, because the builder
     * writes them and injectExtras_ reads them.
     */
    public static final String IDS_EXTRA = "ids";
    public static final String NO_IGNORE_EXTRA = "noIgnore";
    public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public static final String SOURCE_ID_EXTRA = "sourceIdArg";
    public static final String TYPES_EXTRA = "types";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Order matters here. The notifier is swapped so that registration in init_ lands on this
     * activity's notifier, and extras are injected before super.onCreate runs. The layout is set
     * last, so view binding and afterViews happen after the superclass is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.survey_activity_survey);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers this activity for view-change callbacks, then fills the manager field and the
     * extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        surveyManager = SurveyManager_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies, so any content change rebinds the fields and
        // calls afterViews again; its load call then returns early if a survey is already held.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builders for a Context, a platform Fragment and an androidx Fragment; the fragment variants
     * take their context from getActivity.
     */
    public static SurveyActivity_.IntentBuilder_ intent(Context context) {
        return new SurveyActivity_.IntentBuilder_(context);
    }

    public static SurveyActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SurveyActivity_.IntentBuilder_(fragment);
    }

    public static SurveyActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SurveyActivity_.IntentBuilder_(fragment);
    }

    /**
     * Holds beans by class. getBean returns null for a class never put, and the cast is unchecked.
     */
    private final Map<Class<?>, Object> beans_ = (new HashMap<Class<?>, Object>());

    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are looked up by id, so an id missing from the layout leaves that field null
        // before afterViews runs.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        topProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.top_progress_bar);
        afterViews();
    }

    private void injectExtras_() {
        // Only keys that are present overwrite fields, so absent keys keep their defaults, such as
        // noIgnore false and ids null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(IDS_EXTRA)) {
                ids = extras_.getIntegerArrayList(IDS_EXTRA);
            }
            if (extras_.containsKey(TYPES_EXTRA)) {
                types = extras_.getStringArrayList(TYPES_EXTRA);
            }
            if (extras_.containsKey(NO_IGNORE_EXTRA)) {
                noIgnore = extras_.getBoolean(NO_IGNORE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras for the new intent, but currentSurvey and survey keep their values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // On the main thread the call runs directly; otherwise it is posted with zero delay.
        // onDataError and onDataLoaded below follow the same pattern.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SurveyActivity_.super.setLoadingState(loading);
                }

            }
            , 0);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animate) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SurveyActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
                }

            }
            , 0);
        }
    }

    @Override
    void load() {
        // Unlike the other overrides, this always posts, even on the main thread, so the loading
        // state is set only after the caller returns, for example after afterViews finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SurveyActivity_.super.load();
            }

        }
        , 0);
    }

    @Override
    protected void onDataError() {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            super.onDataError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SurveyActivity_.super.onDataError();
                }

            }
            , 0);
        }
    }

    @Override
    protected void onDataLoaded(final Survey pSurvey) {
        // On the main thread this runs synchronously, so the call from onResume redraws the survey
        // before onResume returns.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            super.onDataLoaded(pSurvey);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SurveyActivity_.super.onDataLoaded(pSurvey);
                }

            }
            , 0);
        }
    }

    /**
     * Remembers which kind of caller created it, so startForResult can send the result back to
     * that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SurveyActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SurveyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SurveyActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SurveyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An androidx fragment takes precedence, then a platform fragment, then an Activity
            // context. A plain context cannot receive a result, so it uses startActivity and the
            // request code is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public SurveyActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public SurveyActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        /**
         * ids and types are set separately, so the caller must supply them in matching order.
         */
        public SurveyActivity_.IntentBuilder_ ids(ArrayList<Integer> ids) {
            return super.extra(IDS_EXTRA, ids);
        }

        public SurveyActivity_.IntentBuilder_ types(ArrayList<String> types) {
            return super.extra(TYPES_EXTRA, types);
        }

        public SurveyActivity_.IntentBuilder_ noIgnore(boolean noIgnore) {
            return super.extra(NO_IGNORE_EXTRA, noIgnore);
        }

    }

}
