/*
 * Extends the inform list fragment so that its arguments, views and some UI calls are wired in
 * automatically. During onCreate, arguments are copied from the fragment's Bundle into inherited
 * fields before the base onCreate runs. Once the view exists, onViewCreated triggers
 * onViewChanged, which looks up the list and swipe views and configures refreshing. A
 * viewDestroyed_ flag tracks the view's lifetime and guards four UI methods, which run on the main
 * thread (directly or by posting) and do nothing once the view is gone. FragmentBuilder_ writes
 * the same argument keys into a Bundle and attaches it to a new instance.
 */
package fr.zenberel.modules.inform.ui;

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
import fr.zenberel.modules.inform.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformListFragment_
    extends InformListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys: the builder writes each one and injectFragmentArguments_ reads it, so both
     * sides must use the same constant.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String AUTHENTICATED_ARG = "authenticated";
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Collects the listeners registered during init_ and notifies them once the view has been
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance object store keyed by class, holding one entry per class; a second putBean for
     * the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view returned by onCreateView; it is null before that call and after onDestroyView, and
     * then view lookups return null.
     */
    private View contentView_;
    /**
     * Starts true so that UI calls made before onCreateView or after onDestroyView are dropped; it
     * is volatile so writes are visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so that the registration in init_ lands
        // on it, then restores the previous notifier after the base onCreate. init_ runs first so
        // the argument fields are filled before the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterExplicitlyExtendsObject"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Reads the cached root view, so it returns null whenever no view currently exists.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View _superResult = super.onCreateView(inflater, container, savedInstanceState);
        // Caches whatever view the base class returns and marks the view as alive; if the base
        // returns null, lookups keep returning null but the flag still becomes false.
        contentView_ = _superResult;
        viewDestroyed_= false;
        return _superResult;
    }

    @Override
    public void onDestroyView() {
        // Clears the view references after the base teardown so the old hierarchy is not held, and
        // sets the flag so that UI calls still waiting in the main-thread queue do nothing.
        super.onDestroyView();
        contentView_ = null;
        this.recyclerView = null;
        this.swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState){
        // Registers with whichever notifier is current, which onCreate has just set to this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs before recyclerView and swipe are bound, so it cannot rely
        // on them; binding and swipe configuration follow through onViewChanged.
        super.onViewCreated(view,savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformListFragment_.FragmentBuilder_ builder() {
        return new InformListFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterExplicitlyExtendsObject"
    })
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for the class; the cast is unchecked and relies on
        // the typed signature of putBean.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up in the cached root view, and configureSwipeRefreshLayout is
        // called only after both fields are set.
        this.recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        this.swipe = hasViews.internalFindViewById(R.id.swipe);
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the Bundle overwrite fields, so a missing argument leaves that
        // field's current value; a null Bundle changes nothing.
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
                // The parcelable is cast without a check, so a value of another type stored under
                // this key throws ClassCastException.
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
            if (args_.containsKey(AUTHENTICATED_ARG)) {
                authenticated = args_.getBoolean(AUTHENTICATED_ARG);
            }
        }
    }

    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread with no delay. In both cases the flag is checked when the call actually runs, so
        // a call posted just before onDestroyView is discarded.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.setLoadingState(active);
                    }
                }

            }, 0);
        }
    }

    /**
     * Follows the same threading and view-alive rule as setLoadingState, so a toast requested
     * after the view is destroyed is never shown.
     */
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.showToast(message, duration);
                    }
                }

            }, 0);
        }
    }

    /**
     * The posted call captures the item, removeCount and action references at call time, so
     * reassigning the caller's variables later has no effect, though changes made to the objects
     * themselves still do.
     */
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0);
        }
    }

    /**
     * Same rule again: refreshUI executes on the main thread and only while the view exists.
     */
    protected void refreshUI() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshUI();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.refreshUI();
                    }
                }

            }, 0);
        }
    }

    /**
     * Builds an instance whose argument Bundle holds the values set through the chained methods;
     * keys left unset are absent, so the matching fields keep their values.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<InformListFragment_.FragmentBuilder_, InformListFragment>
    {


        @Override
        public InformListFragment build() {
            // Creates the subclass so that argument injection and view binding take place, while
            // returning it as the base type.
            InformListFragment_ fragment_ = new InformListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns this for chaining; setting the same key twice
         * keeps the last value.
         */
        public InformListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId );
            return this;
        }

        public InformListFragment_.FragmentBuilder_ authenticated(boolean authenticated) {
            args.putBoolean(AUTHENTICATED_ARG, authenticated );
            return this;
        }

    }

}
