/*
 * Extends SocialPlusNetworksFragment to fill its fields from the arguments Bundle, look up its
 * views, and move some UI calls onto the main thread. onCreate makes a private
 * OnViewChangedNotifier current, registers this object with it and copies the arguments into
 * inherited fields, all before the parent's onCreate runs. onViewCreated later fires that
 * notifier, and onViewChanged then fetches recyclerView and swipe and configures the swipe layout.
 * setLoadingState, showToast and redirectDataModel always run on the main thread, and they are
 * dropped while the viewDestroyed_ flag is set. FragmentBuilder_ writes the same Bundle keys that
 * injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.socialplus.ui;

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
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialPlusNetworksFragment_
    extends SocialPlusNetworksFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * FragmentBuilder_ writes these keys and injectFragmentArguments_ reads them. If a key is
     * renamed on only one side, that argument is silently missing and the field keeps its default.
     */
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String NETWORKS_ARG = "networks";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so UI calls made before onCreateView or after onDestroyView are ignored.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a shared current notifier, and registerOnViewChangedListener in
        // init_ attaches to whichever notifier is current. The swap must therefore come first, and
        // the previous notifier is restored afterwards so that other registrations are not
        // redirected to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments are injected before this call, so the parent's onCreate already sees sourceId,
        // networks and the other fields.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is null
        // in those periods.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's inflated view is kept so that internalFindViewById can search it. Clearing
        // the flag here lets UI calls through from this point on.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent tears down first while it can still see the views. The view references are
        // then dropped and the flag is raised, so queued UI tasks that run later are skipped.
        super.onDestroyView();
        contentView_ = null;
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
        // Runs after the parent has set up the view, so onViewChanged finds views inside
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocialPlusNetworksFragment_ .FragmentBuilder_ builder() {
        return new SocialPlusNetworksFragment_ .FragmentBuilder_();
    }

    /**
     * Looks up the bean by its exact class key and returns null when nothing was stored for that
     * class.
     */
    public<T extends Object> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * The notifier calls this method. configureSwipeRefreshLayout depends on swipe being assigned
     * just before it.
     */
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        configureSwipeRefreshLayout();
    }

    /**
     * A field is overwritten only when its key is present, so absent keys keep the field's
     * existing value, and a null Bundle changes nothing. For example, a builder given only
     * sourceId(42) sets sourceId to 42 and leaves every other field as it was.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
            if (args.containsKey(NETWORKS_ARG)) {
                // This is an unchecked cast; the builder stores the ArrayList with putSerializable
                // under the same key.
                networks = ((ArrayList<Network> ) args.getSerializable(NETWORKS_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; otherwise it is posted with zero delay. The
        // destroyed flag is checked when the work actually runs, so a view destroyed between
        // posting and running is still caught.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworksFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Follows the same rule as setLoadingState: the call runs on the main thread and is
        // skipped once the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworksFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Runs on the main thread and is skipped if the view has been destroyed by the time the
        // call would execute.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusNetworksFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments into the args Bundle inherited from FragmentBuilder. Each setter stores
     * one key and returns this for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SocialPlusNetworksFragment_ .FragmentBuilder_, SocialPlusNetworksFragment>
    {


        @Override
        public SocialPlusNetworksFragment build() {
            // Instantiates this subclass so the wiring above applies. The Bundle becomes the
            // fragment's arguments, which are read back in onCreate.
            SocialPlusNetworksFragment_ fragment_ = new SocialPlusNetworksFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public SocialPlusNetworksFragment_ .FragmentBuilder_ networks(ArrayList<Network> networks) {
            args.putSerializable(NETWORKS_ARG, networks);
            return this;
        }

    }

}
