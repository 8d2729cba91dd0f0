/*
 * Adds argument injection, view binding and main-thread dispatch to SkiPlusFragment. A
 * FragmentBuilder_ writes typed values into the arguments Bundle under the key constants, and
 * onCreate copies whichever keys are present into the inherited fields. When the view is created,
 * onViewCreated notifies this instance, which binds retryButton and then calls afterViews. The
 * viewDestroyed_ flag follows the view's lifetime. The overridden UI methods run on the main
 * thread, either directly or by posting, and are dropped if no view exists when they would run.
 */
package fr.zenberel.modules.skiplus.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.skiplus.R;
import fr.zenberel.modules.skiplus.core.model.TrackingDeepLink;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SkiPlusFragment_ extends SkiPlusFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_. If a key is changed
     * on only one side, the matching field is never set.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String CONFIGURATION_ARG = "configuration";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String TRACKING_ARG = "tracking";
    /**
     * Notifier owned by this instance. Only listeners registered while it is installed during
     * onCreate are told about view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Starts true, so UI calls made before onCreateView are dropped. It is volatile so that a read
     * on any thread sees the latest lifecycle write.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this instance while its own notifier is installed, and the previous
        // notifier is restored afterwards. Arguments are therefore injected before super.onCreate
        // runs.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups made then return null
        // instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Marks the view as live once the base class has inflated it. From this point on, posted
        // UI calls that run are no longer dropped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is released and the flag is raised after the base teardown. Tasks already
        // posted check the flag when they run, so they do nothing.
        contentView_ = null;
        retryButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this instance, which binds retryButton and runs afterViews
        // after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SkiPlusFragment_.FragmentBuilder_ builder() {
        return new SkiPlusFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that has nothing stored. A later putBean for the same class
        // replaces the earlier bean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding must happen before afterViews, because afterViews sets the retry listener on
        // this button. If the layout lacks R.id.retry_button, findViewById yields null.
        retryButton = hasViews.internalFindViewById(R.id.retry_button);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Missing arguments or missing keys leave the fields at their defaults. This runs only
        // from onCreate, so arguments changed afterwards are not read again. Serializable and
        // parcelable values are cast back to their declared types, so a value of another type
        // stored under a key fails with ClassCastException.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = (LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(CONFIGURATION_ARG)) {
                configuration = (SkiPlusConfiguration) args_.getSerializable(CONFIGURATION_ARG);
            }
            if (args_.containsKey(TRACKING_ARG)) {
                tracking = (TrackingDeepLink) args_.getSerializable(TRACKING_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Off the main thread, the call is posted with no delay, and viewDestroyed_ is checked
        // only when the task runs. A call made while the view exists is therefore still dropped if
        // the view is gone by then. showToast, redirectDataModel and startSkiPlus below follow the
        // same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SkiPlusFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SkiPlusFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SkiPlusFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void startSkiPlus() {
        // Auth callbacks may arrive on any thread, and after the user has left the module: the
        // fragment transaction runs on the main thread, and only while the view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.startSkiPlus();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SkiPlusFragment_.super.startSkiPlus();
                    }
                }
            }, 0L);
        }
    }

    /**
     * Each setter stores its value in the arguments Bundle, and calling a setter again overwrites
     * the earlier value. build attaches that Bundle to a new SkiPlusFragment_, returned as the
     * base type.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SkiPlusFragment> {

        @Override
        public SkiPlusFragment build() {
            SkiPlusFragment_ fragment_ = new SkiPlusFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SkiPlusFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ configuration(SkiPlusConfiguration configuration) {
            args.putSerializable(CONFIGURATION_ARG, configuration);
            return this;
        }

        /**
         * When this is set, a successful authentication opens the deep-linked day's activity
         * detail instead of the configured page.
         */
        public SkiPlusFragment_.FragmentBuilder_ tracking(TrackingDeepLink tracking) {
            args.putSerializable(TRACKING_ARG, tracking);
            return this;
        }
    }
}
