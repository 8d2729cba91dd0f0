/*
 * Binds a Facebook network fragment to its arguments, views and adapter, and moves its UI-facing
 * calls onto the main thread. onCreate installs this fragment's notifier, injects the Bundle
 * arguments and builds the adapter before the parent's onCreate runs. Once the parent has created
 * the view, onViewCreated fires onViewChanged, which looks up the views and hooks the background
 * tile click. The volatile viewDestroyed_ flag is cleared in onCreateView and set in
 * onDestroyView, and the four wrapped methods share it so that work arriving after the view is
 * gone is dropped. FragmentBuilder_ writes the same Bundle keys that injectFragmentArguments_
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
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkFacebookAdapter_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialPlusNetworkFacebookFragment_
    extends SocialPlusNetworkFacebookFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ as writer and injectFragmentArguments_ as reader; the
     * string value is what is stored, so MODULE_MESSAGE_ARG, for example, is kept under
     * "moduleFragmentArg", and the two sides agree only because both use these constants.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String NETWORK_ARG = "network";
    /**
     * Root view returned by the parent's onCreateView; it is null before that call and after
     * onDestroyView, and internalFindViewById then returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true so that calls made before any view exists are ignored; it is read both directly
     * on the main thread and inside posted runnables.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registerOnViewChangedListener call
        // in init_ attaches to it; the previous notifier is put back after super.onCreate so the
        // swap does not outlive this method.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the argument fields and the adapter are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState) ;
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Before the view is created or after it is destroyed, every lookup gives null, so
        // onViewChanged would leave each view field null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked; a wrong view type shows up as ClassCastException where the caller
        // assigns the result.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here on the wrapped UI methods run their parent bodies.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so callbacks that still hold this fragment see null instead
        // of a detached view, which the null checks in the parent's fetch callbacks rely on.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        background = null;
        actionLabel = null;
        optionalInformation = null;
        // Set last, after the parent has torn down its view, so wrapped calls posted earlier but
        // run later become no-ops.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier onCreate installed, so the notifyViewChanged call in
        // onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Built with the hosting activity, which getActivity returns here because onCreate runs
        // after the fragment is attached.
        adapter = SocialPlusNetworkFacebookAdapter_ .getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the parent's onViewCreated, so the lookups there
        // search the view that was just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // Each call returns a fresh builder with its own argument Bundle.
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings(value = { "unchecked", })
    public<T extends Object > T getBean(Class<T> beanClass) {
        // Returns null for a class never passed to putBean; keys are matched by exact class, so
        // one bean is held per class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object > void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        background = ((LinearLayout) hasViews.internalFindViewById(R.id.background));
        actionLabel = ((TextView) hasViews.internalFindViewById(R.id.actionLabel));
        optionalInformation = ((TextView) hasViews.internalFindViewById(R.id.optionalInformation));
        // Null when the layout has no view with that id, in which case no click handler is
        // attached.
        if (background!= null) {
            background.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SocialPlusNetworkFacebookFragment_.this.background();
                }

            }
            );
        }
        // Called after all lookups, so swipe is already assigned when the refresh layout is
        // configured.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no Bundle every field keeps its declared default; with one, only keys actually
        // present overwrite fields, so a builder that set only network leaves sourceId untouched.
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
            if (args_.containsKey(NETWORK_ARG)) {
                // Throws ClassCastException if some other Serializable was stored under this key.
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Main-thread calls run at once; calls from any other thread are posted to the main thread
        // with zero delay, and in both paths the parent body runs only if the view still exists at
        // the moment it would run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The flag is checked again inside the runnable because the view can be destroyed
            // between posting and running.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkFacebookFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    @Override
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
                        SocialPlusNetworkFacebookFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // item, removeCount and action are final so the posted runnable passes the same values the
        // caller gave.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkFacebookFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    void updateAdapter(final List<? extends Item> data) {
        // The parent's item callback calls updateAdapter through virtual dispatch, so its lists
        // pass through this check; if the view is gone the list is discarded and the adapter keeps
        // its previous contents.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.updateAdapter(data);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkFacebookFragment_.super.updateAdapter(data);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Collects arguments into the Bundle inherited from FragmentBuilder; build returns this
     * concrete subclass, typed as its parent, so callers get the wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SocialPlusNetworkFacebookFragment>
    {


        @Override
        public SocialPlusNetworkFacebookFragment build() {
            SocialPlusNetworkFacebookFragment_ fragment_ = new SocialPlusNetworkFacebookFragment_();
            // The fragment takes the builder's Bundle, so every argument setter must be called
            // before build.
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

        /**
         * Network is stored as a Serializable and read back with getSerializable in
         * injectFragmentArguments_.
         */
        public FragmentBuilder_ network(Network network) {
            args.putSerializable(NETWORK_ARG, network);
            return this;
        }

    }

}
