/*
 * Binds DomainFragment to its layout and arguments through the AndroidAnnotations runtime. On
 * create it copies each argument key that is present into the inherited field and registers for
 * view notification; once the view exists, onViewChanged looks up each widget by id and sets the
 * inherited fields, then configures the swipe layout. A viewDestroyed_ flag, cleared on view
 * creation and set on view destruction, gates three UI methods: on the main thread they run at
 * once, otherwise they are posted there, and either way they are dropped once the view is gone.
 * FragmentBuilder_ writes the same keys into a Bundle and creates instances.
 */
package fr.zenberel.modules.lifts.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.lifts.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DomainFragment_
    extends DomainFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_, which
     * reads them; changing one side alone leaves that field at its default.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Root view returned by onCreateView, used for id lookups; null while no view exists.
     */
    private View contentView_;
    /**
     * This fragment's own notifier, so the registration made in init_ lands here and onViewCreated
     * notifies only this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class for BeanHolder; getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is current only during init_ and super.onCreate, then whichever
        // notifier was current before is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups at those times find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: a view of another type surfaces as a ClassCastException where the caller
        // assigns the result.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here on the gated UI methods are accepted again.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is dropped so the destroyed hierarchy is not held while the
        // fragment object lives on.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        blockOpen = null;
        blockLevel = null;
        domain = null;
        updateDate = null;
        updateStatus = null;
        // Set last, so tasks still queued for the main thread become no-ops.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied before super.onCreate runs, so the base class already sees the
        // injected fields there.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widget binding runs only after the base class's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DomainFragment_.FragmentBuilder_ builder() {
        return new DomainFragment_.FragmentBuilder_();
    }

    @Override
    public < T > T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public < T > void putBean(Class<T> clazz, T t) {
        beans_.put(clazz, t);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup that finds no view for its id leaves that field null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        blockOpen = ((ViewGroup) hasViews.internalFindViewById(R.id.blockOpen));
        blockLevel = ((ViewGroup) hasViews.internalFindViewById(R.id.blockLevel));
        domain = ((TextView) hasViews.internalFindViewById(R.id.domain));
        updateDate = ((TextView) hasViews.internalFindViewById(R.id.updateDate));
        updateStatus = ((ImageView) hasViews.internalFindViewById(R.id.updateStatus));
        // Runs after every field above is assigned.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, and for each key absent from them, the field keeps its default value.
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

    /**
     * Starts true, so gated calls made before any view exists are dropped; volatile because the
     * flag is read by tasks queued from other threads.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    protected void setLoadingState(final boolean active) {
        // The current thread is compared with the main looper's thread; off the main thread the
        // call is posted with no delay, and the flag is checked again when it runs, so a view
        // destroyed in between drops it.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Posted under an empty task id with zero delay.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DomainFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same main-thread and view-alive gating as setLoadingState.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DomainFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same gating; the item, count and action are captured as final for the posted task.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DomainFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Collects values in the inherited args Bundle; build then creates a DomainFragment_ with that
     * Bundle as its arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DomainFragment_.FragmentBuilder_, DomainFragment>
    {


        @Override
        public DomainFragment build() {
            DomainFragment_ fragment_ = new DomainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder for chaining; keys never set stay
         * absent, so the field keeps its default.
         */
        public DomainFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public DomainFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public DomainFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public DomainFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public DomainFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public DomainFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public DomainFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
