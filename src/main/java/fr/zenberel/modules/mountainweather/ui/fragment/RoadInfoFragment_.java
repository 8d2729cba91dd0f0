/*
 * Configures a RoadInfoFragment: fills its fields from the argument Bundle, binds its list and
 * swipe views, and sends UI calls through the main thread. The nested builder puts values under
 * the key constants, including a road surface and road equipment stored as Serializable, and
 * build() attaches the Bundle to a new instance. During onCreate this instance's notifier is made
 * current, the instance registers on it and copies the arguments, and then the superclass runs.
 * After onViewCreated, onViewChanged finds the RecyclerView and SwipeRefreshLayout and calls
 * configureSwipeRefreshLayout. viewDestroyed_, cleared in onCreateView and set in onDestroyView,
 * decides whether the three dispatching overrides reach the superclass.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.mountainweather.R;
import fr.zenberel.modules.mountainweather.core.model.RoadEquipment;
import fr.zenberel.modules.mountainweather.core.model.RoadSurface;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoadInfoFragment_ extends RoadInfoFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The builder setters and injectFragmentArguments_ both read these keys, so a value written by
     * one is always found by the other.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String ROAD_SURFACE_ARG = "roadSurface";
    public final static String ROAD_EQUIPMENT_ARG = "roadEquipment";
    /**
     * Holds the root view between onCreateView and onDestroyView; view lookups return null
     * whenever it is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();
    /**
     * Read from several threads, hence volatile; true until a view exists and again after it is
     * destroyed.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier only for the span of init_ and super.onCreate, then
        // puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected first so the superclass's onCreate can rely on them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The result is cast without a check, so the caller's assignment is where a type mismatch
        // would throw.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Once set false, setLoadingState, showToast and redirectDataModel start passing through
        // to the superclass.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared after the superclass's own teardown, so the fragment no longer holds the
        // destroyed list or swipe layout.
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means view binding and swipe setup happen last.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T>T getBean(Class<T> clazz) {
        // Gives null when no bean was stored for the class.
        return ((T) beans_.get(clazz));
    }

    public <T>void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are assigned before configureSwipeRefreshLayout runs; a missing id leaves
        // the field null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no Bundle nothing changes; each key that is absent leaves its field as it was.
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
            if (args.containsKey(ROAD_SURFACE_ARG)) {
                // Read with getSerializable and cast, so a value of another type under this key
                // fails with ClassCastException here.
                roadSurface = ((RoadSurface) args.getSerializable(ROAD_SURFACE_ARG));
            }
            if (args.containsKey(ROAD_EQUIPMENT_ARG)) {
                roadEquipment = ((RoadEquipment) args.getSerializable(ROAD_EQUIPMENT_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Calls on the main thread run directly, but only while the view exists. Calls from other
        // threads are posted with zero delay and check viewDestroyed_ again when they run. A call
        // that lands after destruction is lost, not replayed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RoadInfoFragment_.super.setLoadingState(active);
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
                        RoadInfoFragment_.super.showToast(string, duration);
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
                        RoadInfoFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Chained builder over FragmentBuilder's Bundle; it returns the parent type but always builds
     * this subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RoadInfoFragment>
    {


        @Override
        public RoadInfoFragment build() {
            // Building this subclass is what makes injection, binding and thread dispatch apply to
            // the fragment.
            RoadInfoFragment_ fragment_ = new RoadInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Setters return this for chaining; setting a key twice keeps the later value.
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

        public FragmentBuilder_ roadSurface(RoadSurface roadSurface) {
            // Stored as Serializable; injectFragmentArguments_ reads it back with getSerializable
            // and casts it to RoadSurface.
            args.putSerializable(ROAD_SURFACE_ARG, roadSurface);
            return this;
        }

        public FragmentBuilder_ roadEquipment(RoadEquipment roadEquipment) {
            // Also Serializable, and read back and cast to RoadEquipment.
            args.putSerializable(ROAD_EQUIPMENT_ARG, roadEquipment);
            return this;
        }

    }

}
