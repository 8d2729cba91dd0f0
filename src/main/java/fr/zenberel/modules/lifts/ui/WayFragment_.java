/*
 * Extends WayFragment with argument injection, view binding and main-thread dispatch, using the
 * AndroidAnnotations API. onCreate makes this fragment's own OnViewChangedNotifier current while
 * init_ registers the fragment and copies Bundle arguments into inherited fields. onCreateView
 * inflates the layout if the parent returns none, and onViewCreated fires onViewChanged, which
 * binds views, wires the map button and calls afterViews. The viewDestroyed_ flag is cleared in
 * onCreateView and set in onDestroyView, and it gates each overridden callback so work that
 * arrives while no view exists is dropped. FragmentBuilder_ writes the same argument keys that
 * injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.lifts.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.lifts.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WayFragment_
		extends WayFragment
		implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys written by FragmentBuilder_ and read back by injectFragmentArguments_; both
     * sides use these constants, so a key string only needs to change here.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String WAY_TYPE_ARG = "wayType";
    public final static String THEME_ID_ARG = "themeId";
    public final static String SLOPE_MAP_ID_ARG = "slopeMapId";
    public final static String WAY_ID_ARG = "wayId";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String FAKE_ID_ARG = "fakeId";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    /**
     * Root view returned by onCreateView; internalFindViewById searches under it and returns null
     * while it is unset.
     */
    private View contentView_;
    /**
     * Owned by this fragment; onCreate makes it current so init_ registers the fragment on it, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment registry keyed by class, used only through getBean and putBean; a class with no
     * entry yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true, so the guarded overrides below ignore calls made before onCreateView; volatile
     * so a value set during the view lifecycle is visible to whichever thread reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(final Class<T> beanClass) {
        // The unchecked cast holds because putBean pairs each class only with an instance of that
        // class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(final Class<T> beanClass, final T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers on it, then restores the previous
        // notifier after super.onCreate so the current one is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so WayFragment.onCreate already sees
        // sourceId, wayId, wayType and the other fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup in
        // onViewChanged yields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by WayFragment.onCreateView wins; the lp_lifts_way layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_lifts_way, container, false);
        }
        // From here on the guarded methods run; calls made before this point were discarded.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Releases the root view and every bound view field so the fragment keeps no reference to
        // the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        level = null;
        state = null;
        groom = null;
        name = null;
        message = null;
        list = null;
        updateDate = null;
        favorite = null;
        map = null;
        showMap = null;
        // Tasks posted earlier that run after this point see true and skip their UI work.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so onViewChanged binds views from the root that
        // onCreateView stored.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use: builder().wayId(id).wayType(type).build() returns a WayFragment_ whose
     * arguments hold both values.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id; the casts assume the declared
        // widget types.
        level = ((ImageView) hasViews.internalFindViewById(R.id.level));
        state = ((ImageView) hasViews.internalFindViewById(R.id.state));
        groom = ((ImageView) hasViews.internalFindViewById(R.id.groom));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        updateDate = ((TextView) hasViews.internalFindViewById(R.id.updateDate));
        favorite = ((ImageView) hasViews.internalFindViewById(R.id.favorite));
        map = ((RunwayMapView) hasViews.internalFindViewById(R.id.map));
        showMap = hasViews.internalFindViewById(R.id.showMap);
        // The click listener is attached only when the layout has a showMap view.
        if (showMap != null) {
            showMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WayFragment_.this.showMap();
                }
            });
        }
        // Called after binding, so afterViews sees the fields above set for the current view.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments nothing is assigned; otherwise each field changes only when its key is
        // present, so a builder setter that was never called leaves that field at its initial
        // value.
        Bundle args_ = getArguments();
        if (args_!= null) {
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
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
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
            if (args_.containsKey(WAY_ID_ARG)) {
                wayId = args_.getLong(WAY_ID_ARG);
            }
            if (args_.containsKey(FAKE_ID_ARG)) {
                fakeId = args_.getString(FAKE_ID_ARG);
            }
            if (args_.containsKey(SLOPE_MAP_ID_ARG)) {
                slopeMapId = args_.getLong(SLOPE_MAP_ID_ARG);
            }
            if (args_.containsKey(WAY_TYPE_ARG)) {
                // The builder stores the WayType as a Serializable, hence the cast back.
                wayType = ((WayType) args_.getSerializable(WAY_TYPE_ARG));
            }
        }
    }

    /**
     * On the main thread the parent method runs directly; from any other thread it is posted to
     * the main thread with no delay. In both paths it is skipped while no view exists, and each
     * override below follows the same pattern.
     */
    @Override
    protected void setLoadingState(final boolean active) {
        final Thread callerThread_ = Thread.currentThread();
        // Compares thread ids to detect the main thread; a call from a background thread fails
        // this test and goes through UiThreadExecutor.
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The flag is checked again inside the Runnable because the view may be destroyed
            // between posting and running.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    /**
     * A toast requested from a background thread after the view is gone is never shown.
     */
    @Override
    protected void showToast(final String message, final int duration) {
        final Thread callerThread_ = Thread.currentThread();
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * The parameters are final so the Runnable can capture them and replay the call unchanged on
     * the main thread.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        final Thread callerThread_ = Thread.currentThread();
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Data results may come from any thread; this wrapper means WayFragment.onDataRetrieved runs
     * only on the main thread and only while the view exists.
     */
    @Override
    void onDataRetrieved(final Way data, final boolean fromCache, final Exception e) {
        final Thread callerThread_ = Thread.currentThread();
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, fromCache, e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.onDataRetrieved(data, fromCache, e);
                    }
                }
            }, 0L);
        }
    }

    /**
     * The failure path is dispatched the same way, so the parent's error handling also runs only
     * while the view exists.
     */
    @Override
    void onDataNotRetrieved(final Exception e) {
        final Thread callerThread_ = Thread.currentThread();
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.onDataNotRetrieved(e);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Because the flag is true until onCreateView, a load call made from onCreate is skipped.
     */
    @Override
    void load() {
        final Thread callerThread_ = Thread.currentThread();
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.load();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.load();
                    }
                }
            }, 0L);
        }
    }

    /**
     * Drawing is likewise confined to the main thread and skipped when the map view has been
     * released.
     */
    @Override
    void drawWay() {
        final Thread callerThread_ = Thread.currentThread();
        if (callerThread_.getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.drawWay();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WayFragment_.super.drawWay();
                    }
                }
            }, 0L);
        }
    }

    /**
     * Gathers arguments in the inherited args Bundle; each setter returns this for chaining, and
     * build attaches the Bundle to a new WayFragment_.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<WayFragment_.FragmentBuilder_, WayFragment> {

        @Override
        public WayFragment build() {
            WayFragment_ fragment_ = new WayFragment_();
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

        /**
         * Stored as a Parcelable and read back with getParcelable in injectFragmentArguments_.
         */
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

        public FragmentBuilder_ wayId(long wayId) {
            args.putLong(WAY_ID_ARG, wayId);
            return this;
        }

        public FragmentBuilder_ fakeId(String fakeId) {
            args.putString(FAKE_ID_ARG, fakeId);
            return this;
        }

        public FragmentBuilder_ slopeMapId(long slopeMapId) {
            args.putLong(SLOPE_MAP_ID_ARG, slopeMapId);
            return this;
        }

        public FragmentBuilder_ wayType(WayType wayType) {
            args.putSerializable(WAY_TYPE_ARG, wayType);
            return this;
        }

    }

}
