/*
 * Adds to RunwayMapFragment the same layer as its sibling: Bundle argument injection, a lookup in
 * the stored root view, a bean map keyed by class and main-thread routing for three UI calls.
 * Values flow from FragmentBuilder_ setters into a Bundle, from build() into a new instance, and
 * from onCreate into the superclass fields ahead of super.onCreate. viewDestroyed_ is false only
 * between onCreateView and onDestroyView, and setLoadingState, showToast and redirectDataModel
 * consult it before reaching the superclass, running inline on the main thread and queued from
 * other threads.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunwayMapFragment_
    extends RunwayMapFragment
    implements BeanHolder, HasViews
{

    /**
     * Installed as the current notifier only while onCreate runs, then fired from onViewCreated to
     * tell listeners the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set from super.onCreateView and cleared in onDestroyView; while it is null, view lookups
     * return null instead of throwing.
     */
    private View contentView_;
    /**
     * A second putBean for the same class replaces the first, and asking for a class never put
     * returns null.
     */
    private final transient Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * True until a view is created, so UI calls arriving early are ignored; volatile so writes
     * from lifecycle methods are seen by any reading thread.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Keys written by FragmentBuilder_ and read back by injectFragmentArguments_; both sides use
     * these constants, so a key change stays consistent for new Bundles.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate so the superclass can use them, and the
        // swap makes registrations during super.onCreate go to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier goes back in place once this fragment's setup is done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked; asking for the wrong view type surfaces as ClassCastException at
        // the call site.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Set only after the superclass returns its view, so a UI call from within
        // super.onCreateView is still skipped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset after super.onDestroyView, and the flag raised so any task already queued skips
        // its superclass call.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after the superclass finishes its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RunwayMapFragment_.FragmentBuilder_ builder() {
        return new RunwayMapFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        T result = ((T) beans_.get(clazz));
        return result;
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        // Fields change only for keys actually present. Example:
        // builder().themeId(2).analytics("x").build() sets themeId to 2 and analytics to "x" while
        // sourceId and the rest keep their superclass values.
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
                // A parcelable of another type stored under this key makes the cast throw.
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
        // Direct call when already on the main thread; otherwise a Runnable is posted with zero
        // delay, so the calling thread does not wait for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // Re-read inside the task since the view may have gone between posting and
                    // running.
                    if (!viewDestroyed_) {
                        RunwayMapFragment_ .super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, length);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_ .super.showToast(message, length);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same routing as the other two methods; the Runnable captures the final parameters, so
        // the call uses them as they stand when it finally runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_ .super.redirectDataModel(item, removeCount, action);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Collects arguments in the inherited args Bundle through chained calls, then build() attaches
     * it to a new RunwayMapFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<RunwayMapFragment_.FragmentBuilder_, RunwayMapFragment>
    {


        @Override
        public RunwayMapFragment build() {
            // Returns the subclass instance, so argument injection and UI-thread routing apply to
            // it.
            RunwayMapFragment_ fragment_ = new RunwayMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RunwayMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Calling a setter again overwrites its key, and returning this allows chaining; keys
            // never set stay absent and are skipped during injection.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public RunwayMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public RunwayMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public RunwayMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public RunwayMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public RunwayMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public RunwayMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
