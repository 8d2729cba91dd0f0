/*
 * Builds and runs a MountainWeatherPagerFragment whose fields are filled from its argument Bundle,
 * whose tab and pager views are bound after layout, and whose UI callbacks are moved onto the main
 * thread. FragmentBuilder_ writes values into the Bundle under the key constants, and build()
 * attaches that Bundle to a new instance. onCreate copies the arguments into fields before the
 * superclass runs. onViewCreated then fires the notifier so that onViewChanged binds the views and
 * calls afterViews. onDestroyView clears the views and sets viewDestroyed_, which the four
 * dispatching overrides check so that late calls are dropped.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.mountainweather.R;
import fr.zenberel.modules.mountainweather.core.model.MountainWeather;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class MountainWeatherPagerFragment_ extends MountainWeatherPagerFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_, so both sides always
     * agree; a fragment given arguments by hand needs these exact keys for its fields to be
     * filled.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Root view returned by the superclass's onCreateView; it is null before that call and after
     * onDestroyView, and then internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; onCreate makes it current, so this fragment's own listener
     * registration lands here and not on another notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store behind getBean and putBean; a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();
    /**
     * Volatile because callers on worker threads and runnables on the main thread both read it; it
     * starts true, so calls made before onCreateView are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass already sees the injected argument fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails as a ClassCastException
        // where the caller assigns it.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Cleared only after the view exists; from here on, dispatched calls reach the superclass.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Views are nulled after super.onDestroyView so the superclass can still use them during
        // its own teardown.
        tab = null;
        pager = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass's onViewCreated, so onViewChanged and afterViews see a fully
        // created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T>T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    public <T>void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup yields null if the id is missing from the inflated layout; afterViews runs
        // only after both fields are assigned.
        tab = ((TabLayout) hasViews.internalFindViewById(R.id.tab));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A null Bundle leaves every field unchanged, and each field changes only when its key is
        // present, so missing keys keep the field's existing value.
        if (args!= null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once if the view exists. On any other thread it is
        // posted with zero delay, and viewDestroyed_ is checked again when it runs, because the
        // view may be destroyed in between. Either way the call is dropped, not deferred, once the
        // view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        MountainWeatherPagerFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String string, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(string, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        MountainWeatherPagerFragment_.super.showToast(string, duration);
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
                        MountainWeatherPagerFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void onDataRetrieved(final MountainWeather data, final DateTime expirationDate, final boolean wasInCache, final Exception e) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, expirationDate, wasInCache, e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        MountainWeatherPagerFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, e);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Collects arguments in the Bundle held by FragmentBuilder and produces a configured fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MountainWeatherPagerFragment>
    {


        @Override
        public MountainWeatherPagerFragment build() {
            // Creates this subclass rather than the parent, so argument injection, view binding
            // and thread dispatch all apply, even though the return type is the parent.
            MountainWeatherPagerFragment_ fragment_ = new MountainWeatherPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Each setter returns the builder for chaining; calling one twice keeps only the last
            // value.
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
            // Stored as a Parcelable and read back with getParcelable and a cast to
            // LocalizedString.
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

    }

}
