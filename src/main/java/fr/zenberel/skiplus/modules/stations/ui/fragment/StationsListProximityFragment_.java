/*
 * Extends the proximity station list fragment with lifecycle wiring, view binding, argument
 * injection and thread routing. onCreate copies fragment arguments into inherited fields and
 * registers this object on its own view notifier. onCreateView supplies the station list layout
 * when the base class returns none, and onViewCreated binds the RecyclerView and calls afterViews,
 * which starts the first search. searchForStations is moved to a background executor, and the UI
 * methods it ends in, such as refreshList, are posted back to the main thread and skipped once the
 * view is gone.
 */
package fr.zenberel.skiplus.modules.stations.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.stations.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StationsListProximityFragment_ extends StationsListProximityFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Argument keys written by FragmentBuilder_ and read by injectFragmentArguments_. Both sides
     * use these constants, so they stay in step.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();
    /**
     * True before onCreateView and after onDestroyView. It is volatile because it is read on a
     * background thread when deciding whether to post, and again inside tasks on the main thread.
     */
    private volatile boolean viewDestroyed_ = true;

    public void onCreate(Bundle bundle) {
        // Swaps in this fragment's notifier while init_ runs, so the listener registration lands
        // on it, then puts the previous notifier back.
        OnViewChangedNotifier replaceNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so the base onCreate already sees the injected argument
        // values.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(replaceNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        // Null when no content view exists, so view binding returns null outside the view's
        // lifetime.
        return view == null ? null : view.findViewById(id);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.contentView_ == null) {
            // Inflated without attaching to the container, since the fragment host attaches the
            // returned view.
            this.contentView_ = layoutInflater.inflate(R.layout.sp_station_list, viewGroup, false);
        }
        this.viewDestroyed_ = false;
        return this.contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Releases the view and the bound list so the old hierarchy is not held, and raises the
        // flag so queued UI tasks are skipped.
        this.list = null;
        this.viewDestroyed_ = true;
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires onViewChanged on the listener registered during onCreate.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> cls) {
        // Stores beans one per class: a second putBean for the same class replaces the first, and
        // getBean returns null for an absent class.
        return (T) this.beans_.get(cls);
    }

    public <T> void putBean(Class<T> cls, T bean) {
        this.beans_.put(cls, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // The list must be bound before afterViews, because the search it starts ends in
        // refreshList, which only sets an adapter when list is non-null.
        this.list = (RecyclerView) hasViews.internalFindViewById(R.id.list);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle arguments = getArguments();
        // With no arguments nothing changes. With arguments, only the keys present overwrite
        // fields; for example, a bundle holding only themeId=3 sets themeId to 3.
        if (arguments != null) {
            if (arguments.containsKey(SOURCE_ID_ARG)) {
                this.sourceId = arguments.getLong(SOURCE_ID_ARG);
            }
            if (arguments.containsKey(OVERRIDE_TITLE_ARG)) {
                this.overrideTitle = arguments.getString(OVERRIDE_TITLE_ARG);
            }
            if (arguments.containsKey(TOP_IMAGE_ARG)) {
                this.topImage = arguments.getString(TOP_IMAGE_ARG);
            }
            if (arguments.containsKey(MODULE_MESSAGE_ARG)) {
                this.moduleMessage = (LocalizedString) arguments.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (arguments.containsKey(IS_CUSTOMIZABLE_ARG)) {
                this.isCustomizable = arguments.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (arguments.containsKey(ANALYTICS_ARG)) {
                this.analytics = arguments.getString(ANALYTICS_ARG);
            }
            if (arguments.containsKey(THEME_ID_ARG)) {
                this.themeId = arguments.getInt(THEME_ID_ARG);
            }
        }
    }

    protected void setLoadingState(final boolean active) {
        // Main-thread callers run the base method at once, and other threads post a zero-delay
        // task. Both paths do nothing once the view is destroyed, and the same routing is repeated
        // for showToast, redirectDataModel and refreshList.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The destroyed flag is checked again when the task runs, since the view may go away
            // after posting.
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!StationsListProximityFragment_.this.viewDestroyed_) {
                        StationsListProximityFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!StationsListProximityFragment_.this.viewDestroyed_) {
                        StationsListProximityFragment_.super.showToast(message, duration);
                    }
                }
            }, 0);
        }
    }

    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!StationsListProximityFragment_.this.viewDestroyed_) {
                        StationsListProximityFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0);
        }
    }

    public void refreshList(final List<Station> list) {
        // When called from the background search, this takes the posting branch, so the adapter is
        // set on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.viewDestroyed_) {
                super.refreshList(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!StationsListProximityFragment_.this.viewDestroyed_) {
                        StationsListProximityFragment_.super.refreshList(list);
                    }
                }
            }, 0);
        }
    }

    public void searchForStations(final String text) {
        // Moves the whole database query, sort and filter onto a background thread. A Throwable
        // thrown there goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    StationsListProximityFragment_.super.searchForStations(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, StationsListProximityFragment> {
        /**
         * Builds the subclass so injection and thread routing apply, with the builder's bundle as
         * the fragment's arguments.
         */
        public StationsListProximityFragment build() {
            StationsListProximityFragment_ fragment = new StationsListProximityFragment_();
            fragment.setArguments(this.args);
            return fragment;
        }

        /**
         * Each setter puts one value under its key and returns the builder. For example,
         * builder().sourceId(7).isCustomizable(true).build() gives sourceId 7 and isCustomizable
         * true after onCreate.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            this.args.putLong(StationsListProximityFragment_.SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            this.args.putString(StationsListProximityFragment_.OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            this.args.putString(StationsListProximityFragment_.TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString localizedString) {
            this.args.putParcelable(StationsListProximityFragment_.MODULE_MESSAGE_ARG, localizedString);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            this.args.putBoolean(StationsListProximityFragment_.IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            this.args.putString(StationsListProximityFragment_.ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            this.args.putInt(StationsListProximityFragment_.THEME_ID_ARG, themeId);
            return this;
        }
    }
}
