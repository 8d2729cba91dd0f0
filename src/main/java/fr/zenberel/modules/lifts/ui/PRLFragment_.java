/*
 * Reads launch arguments from the fragment's Bundle into the fields inherited from PRLFragment,
 * keeps hold of the inflated content view, and moves several UI callbacks onto the main thread.
 * During onCreate the fragment swaps in its own OnViewChangedNotifier so that init_ registers it
 * as a listener; onViewCreated later fires that notifier, which reaches onViewChanged and then
 * afterViews. The viewDestroyed_ flag is cleared in onCreateView and set again in onDestroyView,
 * and every forwarded callback checks it, so calls that arrive while no view exists are dropped.
 * FragmentBuilder_ writes the same Bundle keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.lifts.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.lifts.core.model.Domain;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class PRLFragment_
    extends PRLFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; a key changed on one
     * side only would silently stop that argument from arriving.
     */
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    /**
     * Set only between onCreateView and onDestroyView, which is how internalFindViewById knows
     * whether views exist.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so a forwarded callback that comes before the first onCreateView is skipped
     * just like one that comes after onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own for the duration of init_ and
        // super.onCreate, so the listener registration in init_ lands on onViewChangedNotifier_;
        // the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields are already filled when the
        // superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Yields null before the first onCreateView and after each onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the view the superclass inflated so that view lookups can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, so superclass teardown can still reach views through
        // internalFindViewById.
        contentView_ = null;
        viewDestroyed_ = true;
    }


    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated so that afterViews, reached through onViewChanged, runs
        // with the view already in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Gives null for a class that was never stored; putBean for the same class replaces the
        // earlier bean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        // With no Bundle, or with a key absent, the matching field keeps whatever value it already
        // held.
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
                // The stored Parcelable is cast to LocalizedString, so a value of another type
                // under this key throws ClassCastException here.
                moduleMessage = ((fr.zenberel.modules.common.LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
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
        // On the main thread the call goes straight to the superclass; from any other thread it is
        // posted through UiThreadExecutor with no delay, and the flag is checked when the task
        // runs rather than when it is posted, so a view destroyed in between drops the call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PRLFragment_.super.setLoadingState(active);
                    }
                }

            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same main-thread rule as setLoadingState; message and duration are captured for the
        // posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PRLFragment_.super.showToast(message, duration);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same main-thread rule; item, removeCount and action are passed to the superclass
        // unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PRLFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void onDataRetrieved(final Domain data, final DateTime expirationDate, final boolean wasInCache, final Exception e) {
        // Success and failure share this path: the exception e is forwarded as received, next to
        // data, expirationDate and wasInCache.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, expirationDate, wasInCache, e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PRLFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, e);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        // Same main-thread rule; dropped entirely if the view is gone by the time it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PRLFragment_.super.onDataNotRetrieved(e);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void setLastUpdateState(final UIStateDelegate.UIState lastUpdateState) {
        // Same main-thread rule as the other forwarded callbacks.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLastUpdateState(lastUpdateState);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PRLFragment_.super.setLastUpdateState(lastUpdateState);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached through onViewChangedNotifier_ from onViewCreated; it delegates to afterViews
        // inherited from PRLFragment.
        afterViews();
    }


    /**
     * Each setter puts one value into the builder's args Bundle under the matching key; a setter
     * left uncalled leaves the key absent, so the field keeps its default in the built fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PRLFragment>
    {


        @Override
        public PRLFragment build() {
            PRLFragment_ fragment_ = new PRLFragment_();
            // Arguments are attached before the fragment is handed out, so
            // injectFragmentArguments_ finds them in onCreate.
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

    }

}
