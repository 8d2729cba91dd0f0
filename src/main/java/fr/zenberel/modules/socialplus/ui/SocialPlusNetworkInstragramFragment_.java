/*
 * Adds lifecycle wiring, argument injection and main-thread dispatch to
 * SocialPlusNetworkInstragramFragment. In onCreate, init_ registers the fragment with its own
 * notifier, copies Bundle arguments into superclass fields and creates the adapter. Once the view
 * exists, onViewChanged looks up five views by id and configures swipe refresh. The viewDestroyed_
 * flag is false only between onCreateView and onDestroyView, and it gates the four UI-updating
 * methods: each runs at once on the main thread or is posted there from other threads.
 * FragmentBuilder_ writes the same argument keys that injectFragmentArguments_ reads back.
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
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkInstagramAdapter_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialPlusNetworkInstragramFragment_
    extends SocialPlusNetworkInstragramFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs and tells them once the view is
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * getBean returns null for a class never stored, and a second putBean for the same class
     * replaces the first bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true so UI calls made before onCreateView are dropped; it is volatile so a write on
     * the main thread is seen by any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Null before onCreateView and after onDestroyView, and internalFindViewById then returns null
     * for every id.
     */
    private View contentView_;
    /**
     * These keys are shared by the FragmentBuilder_ setters and injectFragmentArguments_, so
     * changing one string changes which stored arguments are found.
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
        // The static registerOnViewChangedListener call in init_ targets whichever notifier is
        // current, so this swap makes it add the fragment to this instance's notifier; the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass's onCreate already sees the injected
        // arguments and the adapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag turns false only after the superclass has returned a view, so posted UI tasks
        // start running from this point.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are cleared after super.onDestroyView, so the superclass teardown can still
        // use them; the flag is set last, and tasks that run after that skip their work.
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
        // The adapter is created in onCreate, so it exists before any view is built.
        adapter = SocialPlusNetworkInstagramAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means the superclass's onViewCreated sees the view
        // fields before they are bound here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocialPlusNetworkInstragramFragment_.FragmentBuilder_ builder() {
        return new SocialPlusNetworkInstragramFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T> T getBean(Class<T> clazz) {
        // Unchecked cast: a bean stored under a class is returned as that class, and an absent
        // class gives null.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and a view of another type throws ClassCastException at the
        // cast.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        background = ((LinearLayout) hasViews.internalFindViewById(R.id.background));
        actionLabel = ((TextView) hasViews.internalFindViewById(R.id.actionLabel));
        optionalInformation = ((TextView) hasViews.internalFindViewById(R.id.optionalInformation));
        // Called only after all five view fields are assigned.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // Null arguments leave every field at its initial value, and an absent key leaves only its
        // own field untouched; a builder that set only sourceId(42) gives sourceId 42 and nothing
        // else.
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
                // Read as a Parcelable and cast, matching putParcelable in the builder.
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
                // Read as a Serializable and cast to Network, matching putSerializable in the
                // builder.
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
        }
    }

    /**
     * Runs directly on the main thread if the view is alive; from any other thread it posts with
     * zero delay and checks the flag when the task runs, so a call made just before onDestroyView
     * is dropped.
     */
    protected void setLoadingState(final boolean active) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Empty task id and zero delay, so the task is queued to run as soon as the main
            // thread is free.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworkInstragramFragment_.super.setLoadingState(active);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Same dispatch as setLoadingState: no toast is shown once the view is destroyed.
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
                        SocialPlusNetworkInstragramFragment_.super.showToast(message, duration);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Public, with the same main-thread dispatch and view check; the three arguments are captured
     * as final for the posted task.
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
                        SocialPlusNetworkInstragramFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Package-private; data may arrive from a background load and is applied to the adapter only
     * on the main thread while the view is alive.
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
                        SocialPlusNetworkInstragramFragment_.super.updateAdapter(data);
                    }
                }

            }, 0/* zero Delay*/);
        }
    }

    /**
     * Collects arguments in the inherited args Bundle under the keys above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SocialPlusNetworkInstragramFragment>
    {


        /**
         * Each call makes a new fragment and hands it the builder's current args.
         */
        public SocialPlusNetworkInstragramFragment build() {
            SocialPlusNetworkInstragramFragment_ fragment_ = new SocialPlusNetworkInstragramFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one key and returns this for chaining, and calling the same setter
         * twice keeps the last value.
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
