/*
 * Extends the favorites station list fragment with lifecycle wiring, view binding, argument
 * injection and thread routing. onCreate copies the fragment arguments into inherited fields and
 * registers this object for view notifications. onCreateView supplies or inflates the content
 * view, and onViewCreated binds the list and empty-state views by id before running afterViews. UI
 * methods are re-posted to the main thread and dropped once the view is destroyed, while
 * searchForStations is moved onto a background executor. FragmentBuilder_ writes arguments under
 * the same keys that injectFragmentArguments_ reads back.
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

public final class StationsListFavoritesFragment_ extends StationsListFavoritesFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them. Editing one string changes both sides, but bundles built elsewhere with
     * the old key would no longer be read.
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
     * Starts true so UI calls that arrive before onCreateView are dropped. It is volatile because
     * background threads read it before posting, and the posted task reads it again on the main
     * thread.
     */
    private volatile boolean viewDestroyed_ = true;

    public void onCreate(Bundle bundle) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches this fragment to its own notifier. The notifier
        // that was current before is then restored.
        OnViewChangedNotifier replaceNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the inherited fields are already filled
        // when the base onCreate runs.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(replaceNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        // Yields null before onCreateView and after onDestroyView, so lookups only succeed while a
        // content view exists.
        return view == null ? null : view.findViewById(id);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A view returned by the base class wins. The favorites layout is inflated only when the
        // base returns null, with attachToRoot false because the fragment host attaches the
        // returned view.
        this.contentView_ = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.contentView_ == null) {
            this.contentView_ = layoutInflater.inflate(R.layout.sp_station_favorite_list, viewGroup, false);
        }
        // From here until onDestroyView, deferred UI calls are allowed to run.
        this.viewDestroyed_ = false;
        return this.contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the old view hierarchy so it is not held, and raises the flag so UI
        // tasks still queued do nothing.
        this.contentView_ = null;
        this.list = null;
        this.noFavoritesLayout = null;
        this.viewDestroyed_ = true;
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged on the listener registered in onCreate, which binds views once
        // the view belongs to this fragment.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Holds one bean per class: putBean replaces any earlier value for the same class, and getBean
     * returns null for a class never put. The cast is unchecked.
     */
    public <T> T getBean(Class<T> cls) {
        return (T) this.beans_.get(cls);
    }

    public <T> void putBean(Class<T> cls, T bean) {
        this.beans_.put(cls, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Binds the inherited view fields by id before afterViews runs, so afterViews can use
        // them. Either field is null if the layout lacks that id.
        this.list = (RecyclerView) hasViews.internalFindViewById(R.id.list);
        this.noFavoritesLayout = hasViews.internalFindViewById(R.id.noFavoritesLayout);
        afterViews();
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle arguments = getArguments();
        // Without arguments every field keeps its current value. Each key is copied only if
        // present; for example, a bundle holding only sourceIdArg=5 sets sourceId to 5 and leaves
        // the rest untouched.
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
        // On the main thread the base method runs inline; on any other thread a zero-delay task is
        // posted. Both paths skip the call when the view is destroyed, and the same routing guards
        // showToast, redirectDataModel and refreshList below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The flag is checked again inside the task because the view may be destroyed between
            // posting and running.
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!StationsListFavoritesFragment_.this.viewDestroyed_) {
                        StationsListFavoritesFragment_.super.setLoadingState(active);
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
                    if (!StationsListFavoritesFragment_.this.viewDestroyed_) {
                        StationsListFavoritesFragment_.super.showToast(message, duration);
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
                    if (!StationsListFavoritesFragment_.this.viewDestroyed_) {
                        StationsListFavoritesFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0);
        }
    }

    public void refreshList(final List<Station> list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.viewDestroyed_) {
                super.refreshList(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (!StationsListFavoritesFragment_.this.viewDestroyed_) {
                        StationsListFavoritesFragment_.super.refreshList(list);
                    }
                }
            }, 0);
        }
    }

    public void searchForStations(final String text) {
        // The outer background task only submits a second background task, and that one calls the
        // base search. Any Throwable from either is handed to the default uncaught-exception
        // handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                        public void execute() {
                            try {
                                StationsListFavoritesFragment_.super.searchForStations(text);
                            } catch (Throwable e) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }
                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, StationsListFavoritesFragment> {
        /**
         * Creates the subclass rather than the base fragment, so the injection and thread routing
         * above apply. The builder's bundle becomes the fragment arguments as-is.
         */
        public StationsListFavoritesFragment build() {
            StationsListFavoritesFragment_ fragment = new StationsListFavoritesFragment_();
            fragment.setArguments(this.args);
            return fragment;
        }

        /**
         * Each setter stores one value under the matching key constant and returns the builder for
         * chaining. For example, builder().sourceId(5).themeId(2).build() yields sourceId 5 and
         * themeId 2 after onCreate.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            this.args.putLong(StationsListFavoritesFragment_.SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            this.args.putString(StationsListFavoritesFragment_.OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            this.args.putString(StationsListFavoritesFragment_.TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString localizedString) {
            this.args.putParcelable(StationsListFavoritesFragment_.MODULE_MESSAGE_ARG, localizedString);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            this.args.putBoolean(StationsListFavoritesFragment_.IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            this.args.putString(StationsListFavoritesFragment_.ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            this.args.putInt(StationsListFavoritesFragment_.THEME_ID_ARG, themeId);
            return this;
        }
    }
}
