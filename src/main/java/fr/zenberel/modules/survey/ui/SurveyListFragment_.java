/*
 * Extends the survey list fragment so that its arguments, its manager and its views are filled in,
 * and so that its UI callbacks always run on the main thread. In onCreate, init_ registers this
 * object with the fragment's own notifier, copies the arguments into fields and gets the
 * SurveyManager_. onViewCreated then fires that notifier, and onViewChanged looks up the
 * RecyclerView and SwipeRefreshLayout and configures the refresh layout. The viewDestroyed_ flag
 * is shared state: onCreateView clears it and onDestroyView sets it, and the overridden UI methods
 * drop their call while it is set. The nested builder writes the same argument keys that
 * injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.survey.ui;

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
import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.SurveyManager_;
import fr.zenberel.modules.survey.core.model.SurveyList;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class SurveyListFragment_ extends fr.zenberel.modules.survey.ui.SurveyListFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Backs getBean and putBean, with one instance per class key: putting a second bean under the
     * same class replaces the first, and an unknown class gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Argument keys. The builder writes them and injectFragmentArguments_ reads them, so changing
     * a string on one side alone loses that value.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    private View contentView_;
    /**
     * Starts true, so UI calls made before onCreateView are dropped. It is volatile because it is
     * written in lifecycle methods and read in tasks posted from other threads.
     */
    private volatile boolean viewDestroyed_ = true;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers its listener, then
        // restores the previous notifier so that registrations made elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields and the manager are already set when
        // the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView. The cast is unchecked, so asking
     * for the wrong view type fails with ClassCastException at the caller.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored before onViewCreated runs, because onViewChanged finds its children
        // through internalFindViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are cleared after super.onDestroyView, so the superclass teardown still
        // sees the views. The flag is set last, which makes tasks already posted skip their work.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        manager = (SurveyManager_.getInstance_(getActivity(), this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields are assigned only after super.onViewCreated returns, through
        // onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SurveyListFragment_.FragmentBuilder_ builder() {
        return new SurveyListFragment_.FragmentBuilder_();
    }

    public<T > T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // A null comes back if either id is missing from the inflated layout.
        // configureSwipeRefreshLayout runs only after both lookups.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, every field keeps its default. Each key is checked on its own, so
        // only the values that were supplied overwrite fields: for example, builder().sourceId(5)
        // sets sourceId to 5 and leaves the rest unchanged.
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
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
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
    protected void setLoadingState(final boolean active) {
        // On the main thread the call goes straight to the superclass. From any other thread it is
        // posted with no delay, and the flag is checked again when the task runs, because the view
        // may be destroyed between posting and running.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        SurveyListFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Uses the same main-thread dispatch and destroyed-view check as setLoadingState, so a
        // toast asked for after the view is gone is dropped.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        SurveyListFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Uses the same dispatch as setLoadingState. The item, count and action are captured in
        // the posted task and reach the superclass only if the view still exists then.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        SurveyListFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void onDataRetrieved(final SurveyList data, final DateTime expirationDate, final boolean wasInCache, final Exception e) {
        // A result delivered from a worker thread is moved to the main thread. If the view is
        // destroyed first, the data and any error are dropped without reaching the superclass.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, expirationDate, wasInCache, e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        SurveyListFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, e);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        // Failures follow the same path as onDataRetrieved, so an error that arrives after
        // onDestroyView is dropped as well.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        SurveyListFragment_.super.onDataNotRetrieved(e);
                    }
                }

            }
            , 0L);
        }
    }

    /**
     * Fills an argument Bundle through chained setters, and build wraps that Bundle in a new
     * SurveyListFragment_: for example, builder().sourceId(12).themeId(3).build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SurveyListFragment_.FragmentBuilder_, SurveyListFragment>
    {


        @Override
        public SurveyListFragment build() {
            SurveyListFragment_ fragment_ = new SurveyListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns this for chaining. Calling the same setter twice
         * keeps the last value.
         */
        public SurveyListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SurveyListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SurveyListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SurveyListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SurveyListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SurveyListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SurveyListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
