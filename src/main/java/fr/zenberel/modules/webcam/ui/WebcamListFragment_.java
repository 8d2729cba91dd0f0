/*
 * Wraps WebcamListFragment with the same plumbing as the image fragment. A builder stores module
 * arguments in a Bundle, and onCreate injects them. Once the view is created, recyclerView and
 * swipe are bound, and UI calls and data callbacks are routed to the main thread. The
 * viewDestroyed_ flag, set by onCreateView and onDestroyView, lets every wrapper drop work that
 * arrives after the view is gone. Unlike the image fragment it takes no webcam arguments and
 * inflates no layout of its own.
 */
package fr.zenberel.modules.webcam.ui;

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
import fr.zenberel.modules.webcam.R;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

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

public final class WebcamListFragment_ extends WebcamListFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys must match between FragmentBuilder_ and injectFragmentArguments_; they equal the
     * image fragment keys for the shared base arguments.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * True whenever no view exists, including before the first onCreateView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap confines the registration in init_ to this fragment's own notifier and
        // then restores the previous one. Arguments are set before the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes only from the parent class; if it returns null, internalFindViewById
        // returns null and the bound views stay null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Raising the flag stops queued UI tasks, and clearing the fields drops references to the
        // old RecyclerView and refresh layout.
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
        // onViewChanged is triggered only once super.onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebcamListFragment_.FragmentBuilder_ builder() {
        return new WebcamListFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class never stored; storing the same class again replaces the bean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up in the new view before configureSwipeRefreshLayout runs; an id
        // missing from the layout leaves its field null.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        swipe = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe);
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // Only keys that are present overwrite fields, so a fragment built with no setters keeps
        // every default.
        Bundle args_ = getArguments();
        if (args_ != null) {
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
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs directly if the view exists. Otherwise it is posted
        // with zero delay, and the flag is checked again when the task runs, because the view can
        // be destroyed while it waits.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamListFragment_.this.viewDestroyed_) {
                        WebcamListFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        // Same rule, so a toast asked for after onDestroyView is never shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, length);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamListFragment_.this.viewDestroyed_) {
                        WebcamListFragment_.super.showToast(message, length);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same rule; redirects arriving without a view are dropped, not deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamListFragment_.this.viewDestroyed_) {
                        WebcamListFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void onDataRetrieved(final List<WebcamItem> data, final DateTime expirationDate, final boolean wasInCache, final Exception error) {
        // A result delivered off the main thread is posted to it, and the list reaches the base
        // class only while the view exists. For example, a fetch finishing after onDestroyView
        // finds viewDestroyed_ true and is discarded.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, expirationDate, wasInCache, error);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamListFragment_.this.viewDestroyed_) {
                        WebcamListFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, error);
                    }
                }
            }, 0);
        }
    }

    /**
     * Collects the base module arguments; build always returns a WebcamListFragment_, so argument
     * injection and view binding run. Setting a key twice keeps the last value.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<WebcamListFragment_.FragmentBuilder_, WebcamListFragment> {


        @Override
        public WebcamListFragment build() {
            WebcamListFragment_ fragment_ = new WebcamListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebcamListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public WebcamListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public WebcamListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public WebcamListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public WebcamListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public WebcamListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public WebcamListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }
}
