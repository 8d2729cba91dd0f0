/*
 * Adds lifecycle wiring, argument injection and main-thread dispatch to
 * SocialPlusNetworkTwitterFragment. In onCreate, init_ registers the fragment with a per-instance
 * notifier, copies Bundle arguments into superclass fields and creates the Twitter adapter. When
 * the view exists, onViewChanged binds five views by id, attaches a click handler to the
 * background view and configures swipe refresh. viewDestroyed_ is false only from onCreateView to
 * onDestroyView, and it gates four UI-updating methods that run immediately on the main thread or
 * are posted there. FragmentBuilder_ stores arguments under the keys that injectFragmentArguments_
 * reads.
 */
package fr.zenberel.modules.socialplus.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkTwitterAdapter_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialPlusNetworkTwitterFragment_
    extends SocialPlusNetworkTwitterFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate until the view is created and
     * notifyViewChanged runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class: lookups of an absent class give null, and repeated puts replace.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * True until onCreateView returns and again after onDestroyView; volatile so its latest value
     * is seen on every thread.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Root view from super.onCreateView, used for every id lookup; null outside the view's
     * lifetime.
     */
    private View contentView_;
    /**
     * Shared Bundle keys between the builder setters and injectFragmentArguments_; both sides must
     * use the same string.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String NETWORK_ARG = "network";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ add this fragment to its own
        // notifier; the old notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and adapter are set up before super.onCreate runs, so the superclass's
        // onCreate can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // With no view, every lookup returns null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posted UI tasks may act only once this flag is false, after the superclass has built the
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing happens after the superclass's own teardown; setting the flag last makes any
        // later queued UI task skip.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        background = null;
        actionLabel = null;
        optionalInformation = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The adapter is built once per onCreate, before any view exists.
        adapter = SocialPlusNetworkTwitterAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the superclass's onViewCreated has finished, so that
        // method runs before the view fields below are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocialPlusNetworkTwitterFragment_.FragmentBuilder_ builder() {
        return new SocialPlusNetworkTwitterFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T> T getBean(Class<T> clazz) {
        // Unchecked cast; a class with no stored bean returns null.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null for an absent id and throws ClassCastException if the view has
        // another type.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        background = ((LinearLayout) hasViews.internalFindViewById(R.id.background));
        actionLabel = ((TextView) hasViews.internalFindViewById(R.id.actionLabel));
        optionalInformation = ((TextView) hasViews.internalFindViewById(R.id.optionalInformation));
        // The listener is attached only when the layout has a background view; otherwise taps have
        // no handler.
        if (background!= null) {
            background.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each tap on the background view calls the superclass's background() method.
                    SocialPlusNetworkTwitterFragment_.this.background();
                }

            }
            );
        }
        // Runs after every view field, including the background listener, is set.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // With no arguments Bundle nothing is injected; each missing key leaves its field at its
        // prior value, so a builder that set only themeId(3) changes only themeId.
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
                // Cast from Parcelable to LocalizedString, the type the moduleMessage setter
                // stores.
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
            if (args_.containsKey(NETWORK_ARG)) {
                // Deserialised and cast to Network, the type the network setter stores.
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
        }
    }

    /**
     * On the main thread it calls through only if the view is alive; elsewhere it posts a
     * zero-delay task that checks the flag when it runs, not when it is posted.
     */
    protected void setLoadingState(final boolean active) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Empty id and no delay: the task runs on the next turn of the main thread's queue.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkTwitterFragment_.super.setLoadingState(active);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Toasts requested after the view is gone are dropped, on the main thread and in posted tasks
     * alike.
     */
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkTwitterFragment_.super.showToast(message, duration);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Public entry point with the same dispatch; the captured item, removeCount and action are
     * passed unchanged.
     */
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
                        SocialPlusNetworkTwitterFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Package-private; the data list is applied on the main thread, and only while the view is
     * alive.
     */
    void updateAdapter(final List<? extends Item> data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.updateAdapter(data);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkTwitterFragment_.super.updateAdapter(data);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Writes each argument into the inherited args Bundle, which build hands to the new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SocialPlusNetworkTwitterFragment>
    {


        /**
         * Every build call constructs a fresh fragment and sets the builder's args on it.
         */
        public SocialPlusNetworkTwitterFragment build() {
            SocialPlusNetworkTwitterFragment_ fragment_ = new SocialPlusNetworkTwitterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder; repeating a setter overwrites its
         * earlier value.
         */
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

        public FragmentBuilder_ network(Network network) {
            args.putSerializable(NETWORK_ARG, network);
            return this;
        }

    }

}
