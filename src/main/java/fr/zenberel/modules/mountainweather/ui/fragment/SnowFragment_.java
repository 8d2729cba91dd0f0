/*
 * Prepares a SnowFragment: copies its fields from the argument Bundle, including a Serializable
 * MountainWeather, binds six views, and routes UI work to the main thread. builder() returns a
 * FragmentBuilder_ whose setters fill the Bundle under the key constants, and build() attaches it
 * to a new instance. onCreate registers this instance on its own notifier and injects the
 * arguments before the superclass's onCreate. onViewCreated triggers onViewChanged, which binds
 * the scroll view, button container, rows, bar and update label and then calls
 * afterViews$ModuleMountainWeather_release. onDestroyView clears those views and sets
 * viewDestroyed_, which makes later calls to the three dispatching overrides do nothing.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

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

public final class SnowFragment_ extends SnowFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Single source of Bundle key names for both the builder and injectFragmentArguments_, so
     * written and read keys always match.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String WEATHER_ARG = "weather";
    /**
     * Set from the superclass's onCreateView and cleared in onDestroyView; view lookups depend on
     * it being non-null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();
    /**
     * Volatile so that a flag set on the main thread is visible to callers on other threads; its
     * initial true blocks calls before any view exists.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned here is restored after super.onCreate, so this instance's notifier
        // is current only during its own setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injecting before super.onCreate lets the superclass see weather and the other argument
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A lookup before onCreateView or after onDestroyView returns null rather than throwing.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here on, the dispatching overrides forward to the superclass.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All six view fields are dropped after the superclass tears down, matching the set bound
        // in onViewChanged.
        scrollView = null;
        buttonContainer = null;
        topRow = null;
        horizontalBar = null;
        bottomRow = null;
        lastUpdate = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after the superclass's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T>T getBean(Class<T> clazz) {
        // Returns null for a class with no stored bean.
        return ((T) beans_.get(clazz));
    }

    public <T>void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may be null if the id is absent from the layout. horizontalBar is kept as a
        // plain View, so no cast is needed for it.
        scrollView = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.scrollview));
        buttonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.button_container));
        topRow = ((ViewGroup) hasViews.internalFindViewById(R.id.topRow));
        horizontalBar = hasViews.internalFindViewById(R.id.horizontalBar);
        bottomRow = ((ViewGroup) hasViews.internalFindViewById(R.id.bottomRow));
        lastUpdate = ((AppCompatTextView) hasViews.internalFindViewById(R.id.last_update));
        // Called only after all six fields are assigned.
        afterViews$ModuleMountainWeather_release();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A null Bundle or an absent key leaves the field untouched.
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
            if (args.containsKey(WEATHER_ARG)) {
                // Read with getSerializable and cast; a non-MountainWeather value under this key
                // throws ClassCastException during onCreate.
                weather = ((MountainWeather) args.getSerializable(WEATHER_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // A main-thread caller runs straight through while the view exists. Any other thread posts
        // the call with zero delay, and the flag is checked again at run time since the view may
        // be destroyed meanwhile. Calls made with no view are dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SnowFragment_.super.setLoadingState(active);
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
                        SnowFragment_.super.showToast(string, duration);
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
                        SnowFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Builder that fills the inherited Bundle; build() returns the parent type while creating this
     * subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SnowFragment>
    {


        @Override
        public SnowFragment build() {
            // Instantiating this subclass is what gives the fragment argument injection, view
            // binding and main-thread dispatch.
            SnowFragment_ fragment_ = new SnowFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Every setter returns the builder; repeating a setter overwrites the earlier value.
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

        public FragmentBuilder_ weather(MountainWeather weather) {
            // Stored as Serializable, so injectFragmentArguments_ reads it back with
            // getSerializable and a cast to MountainWeather.
            args.putSerializable(WEATHER_ARG, weather);
            return this;
        }

    }

}
