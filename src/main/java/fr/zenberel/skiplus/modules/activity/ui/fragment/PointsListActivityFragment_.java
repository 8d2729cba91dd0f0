/*
 * Creates and wires PointsListActivityFragment instances. The builder writes values into an
 * argument Bundle under the key constants, and onCreate copies them back into the superclass
 * fields before the superclass's own onCreate runs. After onViewCreated, the notifier calls
 * onViewChanged, which fills mPointsRecyclerView and mEmptyLayout and then runs afterViews. The
 * viewDestroyed_ flag, set in onCreateView and onDestroyView, gates the three UI overrides: they
 * may be called from any thread, but their superclass method only ever runs on the main thread or
 * not at all. A class-keyed map per instance stores beans.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views and injects the arguments of PointsListActivityFragment; create
 * it through builder() so this subclass is what gets instantiated.
 */
public final class PointsListActivityFragment_
        extends PointsListActivityFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_, so a value put
     * under one key and read under another would never reach its field.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";

    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public static final String IS_CUSTOMIZABLE_ARG = "customizable";

    public static final String ANALYTICS_ARG = "analytics";

    public static final String THEME_ID_ARG = "themeId";

    /**
     * Root of the fragment's view, held from onCreateView until onDestroyView;
     * internalFindViewById searches only inside it.
     */
    private View contentView_;

    /**
     * Notifier for this instance only: a listener reaches it only if it registers while onCreate
     * has made it the current notifier, and onViewCreated is what fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans are stored under their exact class, so getBean returns null for a class never put, and
     * a second putBean with the same class replaces the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Starts true so UI work posted before a view exists is dropped; flips false in onCreateView
     * and back to true in onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while init_ registers the listener, then restores
        // the previous one so other fragments created meanwhile are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the argument fields already hold their values by
        // the time the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once the view is destroyed instead of searching a stale view.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the layout itself when the parent created no view.
            contentView_ = inflater.inflate(R.layout.fragment_points, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass tears down its view while the view fields are still set; only after that
        // are they nulled and the flag raised.
        super.onDestroyView();
        contentView_ = null;
        // View fields are cleared so the destroyed hierarchy is not held.
        mPointsRecyclerView = null;
        mEmptyLayout = null;
        viewDestroyed_ = true;
    }

    /**
     * Registers with whichever notifier is current, which onCreate has just made
     * onViewChangedNotifier_, and then reads the arguments into the fields.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds views and then runs afterViews, so binding happens
        // after the superclass has handled the created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * The unchecked cast holds as long as each bean went in through putBean under its own class,
     * which putBean's generic signature requires.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the id is not in the view or the view is gone, so afterViews
        // can see null fields.
        mPointsRecyclerView = hasViews.internalFindViewById(R.id.mPointsRecyclerView);
        mEmptyLayout = hasViews.internalFindViewById(R.id.mEmptyLayout);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Each argument is copied only when its key is present, leaving the superclass field
        // untouched otherwise; a null bundle changes nothing.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                // If a key is present but holds a value of another type, these getters return the
                // Bundle default (0, false or null) instead of throwing.
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = (LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG);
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
        // Runs directly on the main thread, otherwise posts to it; in both cases the call is
        // skipped once the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The posted task re-checks viewDestroyed_ when it runs, because the view may be
            // destroyed between posting and execution.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PointsListActivityFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Uses the same dispatch as setLoadingState. message and duration are final so the posted task
     * can capture them, and a toast requested after the view is gone is never shown.
     */
    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            // A delay of 0 still posts the task, so the toast appears after the main thread
            // finishes its current work, and the calling thread does not wait.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PointsListActivityFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Passes item, removeCount and action to the superclass unchanged, and only on the main
     * thread. When the view is gone the call is dropped, not kept for a later view.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super call reaches the superclass method directly; calling
                        // redirectDataModel here would go through this override's thread check
                        // again.
                        PointsListActivityFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments into the inherited args Bundle. Each setter returns the builder for
     * chaining, and setting the same key twice keeps the last value.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PointsListActivityFragment> {

        @Override
        public PointsListActivityFragment build() {
            // Always builds the subclass so injection and threading apply; args are stored so the
            // fragment can be recreated with the same values.
            PointsListActivityFragment_ fragment_ = new PointsListActivityFragment_();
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
