/*
 * Extends BulletinFragment with AndroidAnnotations plumbing. A builder packs arguments into a
 * Bundle, and onCreate copies them back into the parent's fields. After the view is created, the
 * notifier calls onViewChanged, which looks up the RecyclerView and SwipeRefreshLayout and
 * configures swipe refresh. contentView_ and viewDestroyed_ are set in onCreateView and cleared in
 * onDestroyView; internalFindViewById reads the first, and the three UI-facing overrides read the
 * second so calls arriving after the view is gone do nothing. Those overrides call the parent
 * directly on the main thread and post to it from any other thread.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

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
import fr.zenberel.modules.mountainweather.R;
import fr.zenberel.modules.mountainweather.core.model.Bulletin;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BulletinFragment_
    extends BulletinFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String ANALYTICS_ARG = "analytics";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    /**
     * Root view returned by the parent's onCreateView. It is null before creation and after
     * onDestroyView, so view lookups then yield null.
     */
    private View contentView_;
    /**
     * Per-instance notifier, installed as the current one only during onCreate so that init_
     * registers this fragment on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage keyed by class; a second putBean with the same class replaces the first
     * entry.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    /**
     * Starts true so UI calls made before onCreateView are dropped. It is volatile because other
     * threads read it before posting a task.
     */
    private volatile boolean viewDestroyed_ = true;
    public final static String BULLETIN_ARG = "bulletin";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String THEME_ID_ARG = "themeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current; it is put back afterwards so an
        // enclosing component's notifier is not lost.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields are already filled when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView or after onDestroyView there is no root, and callers get null
        // instead of an exception.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Marks the view live only after the parent has produced it; from here on, posted UI tasks
        // are allowed to run.
        viewDestroyed_ = false;
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // Parent cleanup runs while the view references are still set. The references are then
        // dropped so destroyed views are not held, and the flag makes queued UI tasks skip their
        // call.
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
        // Fires onViewChanged on this fragment, which init_ registered on this notifier. This
        // relies on onCreateView having stored the root view first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BulletinFragment_.FragmentBuilder_ builder() {
        return new BulletinFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the inflated layout lacks the id. configureSwipeRefreshLayout
        // runs only after both fields are assigned.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // Null arguments leave every field at its default. Each key is copied only when present,
        // so an absent key keeps the field's current value rather than overwriting it with zero or
        // null.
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
            if (args.containsKey(BULLETIN_ARG)) {
                bulletin = ((Bulletin) args.getSerializable(BULLETIN_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Detects the main thread by comparing thread identity. Other threads post the call with
        // an empty id and zero delay. The viewDestroyed_ check is repeated inside the task because
        // the view may be destroyed between posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BulletinFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Uses the same routing as setLoadingState: a toast requested after onDestroyView, from
        // any thread, is silently dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BulletinFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // The parameters are final so the posted task can capture them. When the view is already
        // destroyed, the redirect does not happen at all.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BulletinFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Fluent builder: each setter writes one key into the inherited args Bundle and returns this
     * for chaining. build creates a new fragment carrying that Bundle, which
     * injectFragmentArguments_ reads back in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BulletinFragment_.FragmentBuilder_, BulletinFragment>
    {


        @Override
        public BulletinFragment build() {
            BulletinFragment_ fragment_ = new BulletinFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BulletinFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Stored with putLong to match the getLong read in injectFragmentArguments_; the put
            // and get types for a key must agree.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public BulletinFragment_.FragmentBuilder_ bulletin(Bulletin bulletin) {
            args.putSerializable(BULLETIN_ARG, bulletin);
            return this;
        }

    }

}
