/*
 * Subclass of SearchResultFragment that fills the parent's fields from fragment arguments, binds
 * its views and adapter, and keeps UI callbacks on the main thread. onCreate installs this
 * fragment's view-changed notifier while init_ registers the listener, reads arguments and obtains
 * the adapter. After onViewCreated, onViewChanged looks up the list and refresh views. A volatile
 * viewDestroyed_ flag, cleared in onCreateView and set in onDestroyView, gates every forwarded UI
 * method, so calls made while no view exists are dropped. FragmentBuilder_ writes the same
 * argument keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.menu.search.ui;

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
import fr.zenberel.modules.menu.R;
import fr.zenberel.modules.menu.search.ui.adapter.SearchResultAdapter_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class SearchResultFragment_ extends SearchResultFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String QUERY_ARG = "query";
    /**
     * Per-instance bean registry keyed by class, filled only through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so UI calls made before onCreateView are ignored. It is volatile because
     * background threads may call the forwarded methods that read it.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped so the registration in init_ goes to this
        // fragment's notifier, then restored so later components do not register here.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before the parent's onCreate, so arguments and the adapter are already set
        // when that code runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        final View view = contentView_;
        // The view is null before onCreateView and after onDestroyView, so any lookup made then
        // yields null.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout. Keeping it here lets internalFindViewById search it
        // during onViewChanged.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view hierarchy from being held. The flag
        // set next makes runnables posted earlier do nothing when they run.
        contentView_ = null;
        this.recyclerView = null;
        this.swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is the attached activity at this point in onCreate, and the adapter also
        // receives this fragment.
        adapter = SearchResultAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must follow super.onViewCreated. It calls onViewChanged on the listener registered
        // in init_, which binds the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put. putBean replaces any earlier bean of the
        // same class.
        return (T) beans_.get(clazz);
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // IDs missing from the layout give null here, because the lookup searches contentView_.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        swipe = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe);
        configureSwipeRefreshLayout();
    }

    /**
     * Only keys present are copied; others leave the parent's field unchanged. For example, a
     * builder given only query("ski") sets query and leaves sourceId as it was. Without any
     * arguments nothing is injected.
     */
    private void injectFragmentArguments_() {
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
            if (args.containsKey(QUERY_ARG)) {
                query = args.getString(QUERY_ARG);
            }
        }
    }

    /**
     * Fluent builder whose setters fill the inherited args bundle using the argument keys above.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SearchResultFragment> {

        @Override
        public SearchResultFragment build() {
            // The fragment is always built as SearchResultFragment_ so that its arguments are
            // injected in onCreate, even though the declared type is the parent.
            SearchResultFragment_ fragment_ = new SearchResultFragment_();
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

        public FragmentBuilder_ query(String query) {
            args.putString(QUERY_ARG, query);
            return this;
        }
    }

    @Override
    protected void setLoadingState(final boolean loading) {
        // On the main thread the call runs at once, but only while a view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(loading);
            }
        } else {
            // From another thread the call is posted to the UI thread with no delay. The flag is
            // checked again when the task runs, because the view may be destroyed between posting
            // and running.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SearchResultFragment_.super.setLoadingState(loading);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same dispatch as setLoadingState. A toast requested after the view is destroyed is
        // dropped, not deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SearchResultFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Parameters are final so the posted runnable can capture them. The redirect is dropped
        // when the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SearchResultFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void onDataRetrieved(final List<BaseItem> data, final DateTime cacheUpdateDate, final boolean wasLastCallInCache, final Exception error) {
        // Cache callbacks may arrive on a worker thread. Data, cache date, cache flag and error
        // are passed through unchanged once on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, cacheUpdateDate, wasLastCallInCache, error);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SearchResultFragment_.super.onDataRetrieved(data, cacheUpdateDate, wasLastCallInCache, error);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception error) {
        // A failure reported after onDestroyView produces no UI change.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(error);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SearchResultFragment_.super.onDataNotRetrieved(error);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void refreshSearch(final List<BaseItem> data) {
        // This package-private override is reached only by callers in this package. The same
        // main-thread dispatch and view check apply.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshSearch(data);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SearchResultFragment_.super.refreshSearch(data);
                    }
                }
            }, 0L);
        }
    }
}
