/*
 * Adds view binding, argument injection and thread dispatch to the season day list. onCreateView
 * falls back to inflating fragment_day_list when the parent supplies no view. onViewCreated binds
 * seasonHistory, wires item clicks, then calls afterViews, which starts loadData. loadData runs
 * the parent's body on a background executor, and refreshDisplay posts back to the main thread.
 * The volatile viewDestroyed_ flag, shared by all these paths, drops UI work once the view is
 * gone.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DayListActivityFragment_
        extends DayListActivityFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Written by the builder setters and read back by injectFragmentArguments_; SEASON_ARG_KEY is
     * not among them and is read by the parent directly.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * True until onCreateView and again after onDestroyView; read by runnables on the main thread
     * after a write that may come from another path.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers this fragment as its listener, then
        // restores the previous notifier so later fragments register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast; a wrong requested type fails at the caller's assignment.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fallback when the parent has no view; attachToRoot is false because the fragment's
        // container adds the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_day_list, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the list drops the old view; a refreshDisplay still queued is skipped by the
        // flag, since it would otherwise dereference this null field.
        seasonHistory = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only argument injection is needed here; no system services are fetched.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on the registered listeners, including this fragment, so views are
        // bound right after creation.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static DayListActivityFragment_.FragmentBuilder_ builder() {
        return new DayListActivityFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks this id; then no click handling is attached.
        seasonHistory = ((ListView) hasViews.internalFindViewById(R.id.seasonHistory));
        if (seasonHistory!= null) {
            seasonHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // Casts the adapter item to Statistic, which holds because refreshDisplay
                    // fills the list with Statistic rows.
                    DayListActivityFragment_.this.seasonHistoryItemClicked(((Statistic) adapter.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Runs after binding, even when seasonHistory is null, so loading starts once per view
        // creation.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments every injected field keeps its default; a key that is absent never
        // overwrites its field.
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
        }
    }

    @Override
    protected void setLoadingState(boolean loading) {
        // On the main thread it runs at once if the view is alive; otherwise the argument is
        // copied into a final and posted with zero delay, and the flag is checked again when the
        // task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.setLoadingState(loading);
            }
        } else {
            final boolean loading_ = loading;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DayListActivityFragment_.super.setLoadingState(loading_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void showToast(String message, int duration) {
        // Same dispatch and destroyed-view check as setLoadingState.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.showToast(message, duration);
            }
        } else {
            final String message_ = message;
            final int duration_ = duration;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DayListActivityFragment_.super.showToast(message_, duration_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(BaseItem item, int removeCount, Action action) {
        // Same dispatch as setLoadingState; calls made while the view is destroyed are dropped,
        // not deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            final BaseItem item_ = item;
            final int removeCount_ = removeCount;
            final Action action_ = action;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DayListActivityFragment_.super.redirectDataModel(item_, removeCount_, action_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void refreshDisplay() {
        // Called at the end of loadData on a background thread, so it normally takes the posting
        // branch; checking the flag on the main thread keeps the adapter from being set on a list
        // that onDestroyView has nulled.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.refreshDisplay();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DayListActivityFragment_.super.refreshDisplay();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void loadData() {
        // Each call queues the parent's loadData with zero delay; its database reads and sorting
        // stay off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DayListActivityFragment_.super.loadData();
                } catch (Throwable e) {
                    // Any failure goes to the default uncaught-exception handler instead of ending
                    // quietly inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<DayListActivityFragment_.FragmentBuilder_, DayListActivityFragment>
    {


        /**
         * No setter here writes SEASON_ARG_KEY, which the parent reads from the same arguments
         * Bundle, so callers must add it by another means.
         */
        @Override
        public DayListActivityFragment build() {
            DayListActivityFragment_ fragment_ = new DayListActivityFragment_();
            // The returned object is this subclass, so view binding and background loading apply
            // to it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DayListActivityFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public DayListActivityFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public DayListActivityFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public DayListActivityFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public DayListActivityFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public DayListActivityFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public DayListActivityFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
