/*
 * Subclass of RunwayMapFragment that adds the AndroidAnnotations plumbing around it: it copies
 * Bundle arguments into inherited fields, binds inherited view fields once the view exists, and
 * routes a set of UI-touching methods onto the main thread. Control runs onCreate, then init_
 * (registers this as view listener and injects arguments), then super.onCreate. After that,
 * onCreateView keeps the root view and onViewCreated fires onViewChanged, which looks up every
 * view and calls afterViews. The volatile viewDestroyed_ flag is shared by every forwarding method
 * and drops their work once onDestroyView has released the views. FragmentBuilder_ writes the same
 * argument keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class RunwayMapFragment_ extends RunwayMapFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; a key changed on one side only leaves the matching field at its initial
     * value.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String MAP_DATA_ARG = "mapData";
    public static final String WAY_ID_ARG = "wayId";
    public static final String SHOW_HD_BUTTON_ARG = "showHDButton";
    public static final String SHOW_LOCATION_BUTTON_ARG = "showLocationButton";
    public static final String SHOW_BACK_BUTTON_ARG = "showBackButton";
    public static final String FULL_SCREEN_ARG = "fullScreen";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String THEME_ID_ARG = "themeId";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    /**
     * Root view returned by super.onCreateView; internalFindViewById searches only inside it and
     * returns null while it is null, that is before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Notifier owned by this instance; onCreate makes it the current notifier so that init_
     * registers this fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans keyed by class: getBean returns null for a class never put, and putBean with a class
     * already present replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Starts true, so forwarded calls made before onCreateView are dropped; onCreateView sets it
     * false and onDestroyView sets it back to true as its last step.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ runs, so
        // registerOnViewChangedListener attaches to it; the previous notifier is then restored.
        // init_ runs before super.onCreate, so argument fields are already filled when the base
        // onCreate executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result, not here.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; keeping the result lets onViewChanged look views up,
        // and clearing viewDestroyed_ lets forwarded UI calls run from here on.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Base teardown runs first while the fields still hold views; then every bound reference
        // is released, and the flag set last makes Runnables still queued skip their work.
        super.onDestroyView();
        contentView_ = null;
        mapContainer = null;
        map = null;
        loader = null;
        navigationBar = null;
        toolbar = null;
        back = null;
        help = null;
        hd_button_container = null;
        hd_button = null;
        hd_progress = null;
        location_button = null;
        searchBlock = null;
        searchList = null;
        searchText = null;
        searchClear = null;
        searchCancel = null;
        itemBlock = null;
        helpView = null;
        filterLayoutCoordinator = null;
        filterBackground = null;
        filterBottomSheet = null;
        filterDrawer = null;
        closeFilterButton = null;
        filterList = null;
        bottomButtons = null;
        searchButton = null;
        openFilterButton = null;
        floatingSearchButton = null;
        floatingOpenFilterButton = null;
        shazamButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base onViewCreated, with contentView_ already set, so each
        // lookup finds the inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: builder().wayId(42L).fullScreen(true).build() gives a fragment whose arguments hold
     * only those two keys; injectFragmentArguments_ then sets wayId to 42 and fullScreen to true
     * and leaves every other field untouched.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id absent from the layout yields
        // null for that field rather than an error, while an explicit cast throws if the layout
        // uses another view type. afterViews is called last, so it sees every field bound.
        mapContainer = (ConstraintLayout) hasViews.internalFindViewById(R.id.mapContainer);
        map = (RunwayMapView) hasViews.internalFindViewById(R.id.map);
        loader = hasViews.internalFindViewById(R.id.loader);
        navigationBar = hasViews.internalFindViewById(R.id.navigationBar);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        back = hasViews.internalFindViewById(R.id.back);
        help = hasViews.internalFindViewById(R.id.help);
        hd_button_container = hasViews.internalFindViewById(R.id.hd_button_container);
        hd_button = hasViews.internalFindViewById(R.id.hd_button);
        hd_progress = hasViews.internalFindViewById(R.id.hd_progress);
        location_button = hasViews.internalFindViewById(R.id.location_button);
        searchBlock = hasViews.internalFindViewById(R.id.searchBlock);
        searchList = (RecyclerView) hasViews.internalFindViewById(R.id.searchList);
        searchText = (EditText) hasViews.internalFindViewById(R.id.searchText);
        searchClear = hasViews.internalFindViewById(R.id.searchClear);
        searchCancel = hasViews.internalFindViewById(R.id.searchCancel);
        itemBlock = hasViews.internalFindViewById(R.id.itemBlock);
        helpView = hasViews.internalFindViewById(R.id.help_view);
        filterLayoutCoordinator = (CoordinatorLayout) hasViews.internalFindViewById(R.id.filterLayoutCoordinator);
        filterBackground = hasViews.internalFindViewById(R.id.filterBackground);
        filterBottomSheet = hasViews.internalFindViewById(R.id.filterBottomSheet);
        filterDrawer = (DrawerLayout) hasViews.internalFindViewById(R.id.filterDrawer);
        closeFilterButton = hasViews.internalFindViewById(R.id.closeFilterButton);
        filterList = (ViewGroup) hasViews.internalFindViewById(R.id.filterList);
        bottomButtons = hasViews.internalFindViewById(R.id.bottomButtons);
        searchButton = hasViews.internalFindViewById(R.id.searchButton);
        openFilterButton = hasViews.internalFindViewById(R.id.openFilterButton);
        floatingSearchButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.floatingSearchButton);
        floatingOpenFilterButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.floatingOpenFilterButton);
        shazamButton = hasViews.internalFindViewById(R.id.shazam_button);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A field is assigned only when its key is present, so absent keys keep the field's
        // initial value and null arguments change nothing. Each getter matches the put used by the
        // builder, e.g. wayId stored with putLong is read with getLong.
        Bundle args = getArguments();
        if (args != null) {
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
                moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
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
            if (args.containsKey(MAP_DATA_ARG)) {
                // getSerializable returns Object, so this cast throws if a different Serializable
                // was stored under the key.
                mapData = (MapData) args.getSerializable(MAP_DATA_ARG);
            }
            if (args.containsKey(WAY_ID_ARG)) {
                wayId = args.getLong(WAY_ID_ARG);
            }
            if (args.containsKey(SHOW_HD_BUTTON_ARG)) {
                showHDButton = args.getBoolean(SHOW_HD_BUTTON_ARG);
            }
            if (args.containsKey(SHOW_LOCATION_BUTTON_ARG)) {
                showLocationButton = args.getBoolean(SHOW_LOCATION_BUTTON_ARG);
            }
            if (args.containsKey(SHOW_BACK_BUTTON_ARG)) {
                showBackButton = args.getBoolean(SHOW_BACK_BUTTON_ARG);
            }
            if (args.containsKey(FULL_SCREEN_ARG)) {
                fullScreen = args.getBoolean(FULL_SCREEN_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Pattern shared by the forwarding methods below: off the main thread the call is posted
        // to the UI thread with no delay and this method returns at once; on the main thread it
        // runs synchronously. Either way it is skipped once the view is destroyed, and on the
        // posted path the flag is checked when the Runnable runs, not when it is posted.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // RunwayMapFragment_.super reaches the base implementation from inside the
                        // anonymous Runnable; a plain setLoadingState call would re-enter this
                        // override and post again.
                        RunwayMapFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.setLoadingState(active);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.showToast(message, duration);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Parameters are final so the Runnable can capture them; the posted call uses the values
        // given at call time.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.redirectDataModel(item, removeCount, action);
        }
    }

    @Override
    public void onDataRetrieved(final GalleryCategories data, final DateTime expirationDate, final boolean wasInCache, final Exception e) {
        // A result delivered on a worker thread reaches the base class only if the view still
        // exists when the post runs; otherwise data, expirationDate and e are dropped without any
        // callback.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, e);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.onDataRetrieved(data, expirationDate, wasInCache, e);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.onDataNotRetrieved(e);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.onDataNotRetrieved(e);
        }
    }

    @Override
    void refreshState() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.refreshState();
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.refreshState();
        }
    }

    @Override
    void centerOnArea() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.centerOnArea();
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.centerOnArea();
        }
    }

    @Override
    void resizeFix() {
        // Unlike the other forwarders, this always posts, even from the main thread, with a 100 ms
        // delay, so the base resizeFix never runs inside the current call; if the view is
        // destroyed during the delay, the call is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    RunwayMapFragment_.super.resizeFix();
                }
            }
        }, 100L);
    }

    @Override
    public void downloadProgressPercent(final int percent) {
        // Each progress update from a worker thread becomes its own zero-delay post, so the base
        // class receives the percentages one by one on the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.downloadProgressPercent(percent);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.downloadProgressPercent(percent);
        }
    }

    @Override
    public void downloadFailed() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.downloadFailed();
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.downloadFailed();
        }
    }

    @Override
    public void downloadEnded() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.downloadEnded();
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.downloadEnded();
        }
    }

    @Override
    protected void setLocationButtonAnimation(final boolean animate) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.setLocationButtonAnimation(animate);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.setLocationButtonAnimation(animate);
        }
    }

    @Override
    protected void updateUserMarker(final boolean centerOnMarker, final boolean displayErrorMessage) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.updateUserMarker(centerOnMarker, displayErrorMessage);
                    }
                }
            }, 0L);
            return;
        }
        if (!viewDestroyed_) {
            super.updateUserMarker(centerOnMarker, displayErrorMessage);
        }
    }

    /**
     * Builder whose inherited args Bundle collects the values; setters not called add no key, so
     * the matching fields keep their initial values in the fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RunwayMapFragment> {

        public RunwayMapFragment build() {
            RunwayMapFragment_ fragment_ = new RunwayMapFragment_();
            // Arguments are attached before the fragment is returned, so they are present when
            // onCreate reads them through injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }
        /**
         * Each setter writes one key and returns this for chaining; calling the same setter twice
         * keeps the last value.
         */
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

        public FragmentBuilder_ mapData(MapData mapData) {
            // Stored with putSerializable, matching the getSerializable and cast on the reading
            // side.
            args.putSerializable(MAP_DATA_ARG, mapData);
            return this;
        }

        public FragmentBuilder_ wayId(long wayId) {
            args.putLong(WAY_ID_ARG, wayId);
            return this;
        }

        public FragmentBuilder_ showHDButton(boolean showHDButton) {
            args.putBoolean(SHOW_HD_BUTTON_ARG, showHDButton);
            return this;
        }

        public FragmentBuilder_ showLocationButton(boolean showLocationButton) {
            args.putBoolean(SHOW_LOCATION_BUTTON_ARG, showLocationButton);
            return this;
        }

        public FragmentBuilder_ showBackButton(boolean showBackButton) {
            args.putBoolean(SHOW_BACK_BUTTON_ARG, showBackButton);
            return this;
        }

        public FragmentBuilder_ fullScreen(boolean fullScreen) {
            args.putBoolean(FULL_SCREEN_ARG, fullScreen);
            return this;
        }
    }
}
