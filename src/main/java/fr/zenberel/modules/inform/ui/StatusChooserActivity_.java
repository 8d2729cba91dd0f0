/*
 * Extends StatusChooserActivity so that the fields sourceId, overidedTitle and statuses are filled
 * from the launching Intent's extras, and so that UI work requested from any thread runs on the
 * main thread. IntentBuilder_ writes those extras under the same keys that injectExtras_ reads, so
 * the builder and the activity must agree on the three key constants. During onCreate a
 * per-instance OnViewChangedNotifier is installed as the current one. Every setContentView variant
 * then fires it, so listeners registered during creation are told once the layout exists.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.inform.core.model.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StatusChooserActivity_ extends StatusChooserActivity
    implements HasViews, BeanHolder
{

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_; renaming one side alone
     * would leave the matching field at its default.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String STATUSES_EXTRA = "statuses";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is captured and restored after super.onCreate, so only listeners
        // registered while this activity is being created attach to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base class's onCreate already sees
        // sourceId, overidedTitle and statuses.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the superclass has attached the layout, so their
        // lookups through internalFindViewById can succeed.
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

    public static StatusChooserActivity_.IntentBuilder_ intent(Context context) {
        return new StatusChooserActivity_.IntentBuilder_(context);
    }

    public static StatusChooserActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new StatusChooserActivity_.IntentBuilder_(fragment);
    }

    public static StatusChooserActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new StatusChooserActivity_.IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when no bean was put for that class, and a later putBean
        // for the same class replaces the earlier one.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with a key missing, the field keeps the value it already had; for
        // example an Intent carrying only sourceId leaves statuses unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(STATUSES_EXTRA)) {
                // statuses is read back as a Serializable and cast, matching the ArrayList that
                // the statuses builder setter stores.
                statuses = ((ArrayList<Status> ) extras_.getSerializable(STATUSES_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new Intent rather than the one the activity
        // was started with.
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted through
        // UiThreadExecutor with zero delay, so the caller returns before the UI changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    StatusChooserActivity_.super.setLoadingState(active);
                }

            }, 0);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    StatusChooserActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
                }

            }, 0);
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<StatusChooserActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StatusChooserActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The hosting activity from fragment.getActivity() becomes the builder's Context, and
            // the fragment itself is kept so that a result can be delivered back to it.
            super(fragment.getActivity(), StatusChooserActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StatusChooserActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence for who receives the result: a support fragment, then a platform
            // fragment, then an Activity context; any other Context only starts the activity, so
            // requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

        public StatusChooserActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public StatusChooserActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public StatusChooserActivity_.IntentBuilder_ statuses(ArrayList<Status> statuses) {
            return super.extra(STATUSES_EXTRA, statuses);
        }

    }

}
