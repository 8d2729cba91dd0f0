/*
 * Concrete HelpListFragment that reads its arguments, finds its views, gets the location manager
 * and routes certain calls onto the right thread. onCreate runs init_, which registers for view
 * callbacks, copies Bundle arguments into fields and fetches the LocationManager. onViewCreated
 * then fires onViewChanged, which binds the recycler view and swipe layout. The viewDestroyed_
 * flag is false only between onCreateView and onDestroyView, and it gates the UI-thread methods so
 * that calls made while no view exists are dropped. FragmentBuilder_ writes the Bundle that
 * injectFragmentArguments_ later reads, using the same key constants.
 */
package fr.zenberel.modules.help.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.help.core.model.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpListFragment_ extends HelpListFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys are shared by FragmentBuilder_ and injectFragmentArguments_; renaming one side
     * only would silently leave the matching field unset.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String DESCRIPTION_ARG = "description";
    public static final String PHONES_ARG = "phones";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so UI calls made before onCreateView are ignored; volatile makes each thread
     * that reads it see the latest lifecycle write.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Bean registry behind BeanHolder; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration done in init_ lands on it, then
        // restores the previous one so other objects are not affected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and locationManager are already set when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged can receive
        // null views.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these drops references to the destroyed view tree; the flag then turns the
        // UI-thread methods below into no-ops until a new view exists.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        locationManager = LocationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which has to run before any code that uses recyclerView or
        // swipe.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(fr.zenberel.modules.help.R.id.recyclerView);
        swipe = (SwipeRefreshLayout) hasViews.internalFindViewById(fr.zenberel.modules.help.R.id.swipe);
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present get copied; a field whose key was never set keeps its value,
        // so phones stays null if phones() was never called on the builder.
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
            if (args_.containsKey(DESCRIPTION_ARG)) {
                description = (LocalizedString) args_.getParcelable(DESCRIPTION_ARG);
            }
            if (args_.containsKey(PHONES_ARG)) {
                // Unchecked cast; the value is whatever list FragmentBuilder_.phones stored.
                phones = (ArrayList<Phone>) args_.getSerializable(PHONES_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Pattern shared by the methods below: on the main thread the call runs at once if the
        // view exists. From any other thread it is posted to the UI thread with no delay, and the
        // view check is repeated when it runs, because the view may be destroyed between posting
        // and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        HelpListFragment_.super.setLoadingState(active);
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
                        HelpListFragment_.super.showToast(message, duration);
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
                        HelpListFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * refreshList touches the adapter, so it goes through the same dispatch; a refresh asked for
     * after onDestroyView does nothing.
     */
    @Override
    void refreshList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshList();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        HelpListFragment_.super.refreshList();
                    }
                }
            }, 0L);
        }
    }

    /**
     * The prompt to turn on GPS is likewise skipped when no view exists.
     */
    @Override
    void changeGPSStateFromUser() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.changeGPSStateFromUser();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        HelpListFragment_.super.changeGPSStateFromUser();
                    }
                }
            }, 0L);
        }
    }

    @Override
    void sendPosition(final Phone item, final String userPhone) {
        // Runs on BackgroundExecutor instead of the caller's thread; anything thrown is passed to
        // the default uncaught exception handler so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HelpListFragment_.super.sendPosition(item, userPhone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each setter stores one value in args under the key that injectFragmentArguments_ reads;
     * build creates the fragment and attaches args as its arguments, so the values are read back
     * in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HelpListFragment> {
        @Override
        public HelpListFragment build() {
            HelpListFragment_ fragment_ = new HelpListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ description(LocalizedString description) {
            args.putParcelable(DESCRIPTION_ARG, description);
            return this;
        }

        /**
         * Stored as a Serializable, so the list and every Phone in it must be serializable when
         * the Bundle is saved.
         */
        public FragmentBuilder_ phones(ArrayList<Phone> phones) {
            args.putSerializable(PHONES_ARG, phones);
            return this;
        }
    }
}
