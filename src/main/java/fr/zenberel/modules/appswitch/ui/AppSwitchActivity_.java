/*
 * Extends AppSwitchActivity with intent-extra injection, layout setup and thread routing. onCreate
 * first injects the sourceId and overidedTitle extras. It then registers this activity on its own
 * view-changed notifier and sets the container layout. Setting the layout fires the notifier,
 * which calls onViewChanged and so afterViews. An IntentBuilder_ writes the same extra keys and
 * starts the activity from a Context, a platform Fragment or a support Fragment. Loading-state and
 * fragment-start calls made off the main thread are posted to it.
 */
package fr.zenberel.modules.appswitch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.appswitch.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSwitchActivity_
        extends AppSwitchActivity
        implements BeanHolder, HasViews, OnViewChangedListener {


    /**
     * Shared by injectExtras_ for reading and IntentBuilder_.sourceId for writing, so the two
     * always agree on the key.
     */
    public static final String SOURCE_ID_EXTRA = "sourceIdArg";

    public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";

    /**
     * Per-instance notifier. Listeners registered while it is the current static notifier receive
     * its notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds at most one bean per class. putBean overwrites any earlier bean for the same class,
     * and getBean returns null when none is stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the registerOnViewChangedListener call inside
        // init_ attaches to it. The previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so sourceId is already set by the time any view
        // or fragment code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which notifies listeners and so runs
        // afterViews. Any later setContentView call would run afterViews, and its fragment
        // replacement, again.
        setContentView(R.layout.lp_appswitch_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppSwitchActivity_.IntentBuilder_ intent(Context context) {
        return new AppSwitchActivity_.IntentBuilder_(context);
    }

    public static AppSwitchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AppSwitchActivity_.IntentBuilder_(fragment);
    }

    public static AppSwitchActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new AppSwitchActivity_.IntentBuilder_(fragmentSupport);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        // A key that is absent leaves its field unchanged. With no extras at all, both fields keep
        // their current values.
        Bundle extras_ = getIntent().getExtras();

        if (extras_ != null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced. It does not rerun afterViews, so
        // the fragment already shown stays in place.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean loading) {
        // On the main thread the call runs at once. From any other thread it is posted with zero
        // delay, so it runs later and the caller returns before the state changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AppSwitchActivity_.super.setLoadingState(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animate) {
        // Same main-thread check as setLoadingState. From a background thread the fragment starts
        // asynchronously, after this method has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AppSwitchActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
                }
            }, 0L);
        }
    }

    /**
     * Keeps at most one fragment origin. That origin decides which object receives the result in
     * startForResult.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<AppSwitchActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppSwitchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // fragment.getActivity() is used as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), AppSwitchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AppSwitchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, then platform fragment, then an Activity
            // context. A context that is not an Activity can only use plain startActivity, so the
            // request code is dropped and no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public AppSwitchActivity_.IntentBuilder_ sourceId(long sourceId) {
            // Stored as a long, matching the getLong read in injectExtras_.
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public AppSwitchActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

    }
}
