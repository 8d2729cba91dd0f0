/*
 * Adds AndroidAnnotations wiring to ForfaitsFragment. The builder stores arguments in a bundle and
 * onCreate copies them into the inherited fields. After the view is created, onViewChanged binds
 * recyclerView and calls afterViews, which attaches the list adapter. viewDestroyed_ records
 * whether the view hierarchy exists; the UI-facing overrides run on the main thread only while it
 * does, posting themselves there when called from another thread.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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

public final class ForfaitsFragment_
    extends ForfaitsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Read and write keys for the argument bundle; the builder setters and
     * injectFragmentArguments_ must agree on them.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";

    /**
     * Null outside the window between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * True until onCreateView, so UI calls arriving earlier are ignored.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ target it; the
        // previous notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The fields are filled from the arguments before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made without a live view return null rather than throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it supplies one. Otherwise the list layout is inflated
        // without attaching it, because the framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forfaits_layout, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing recyclerView keeps the old hierarchy from being held. With the flag set, UI
        // tasks still queued become no-ops.
        recyclerView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the listener registered in onCreate, which binds recyclerView
        // and runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForfaitsFragment_.FragmentBuilder_ builder() {
        return new ForfaitsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> clazz) {
        // Returns null for any class not stored with putBean.
        return ((T) beans_ .get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Must be bound before afterViews, which sets the layout manager and adapter on this
        // field.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        afterViews();
    }

    private void injectFragmentArguments_() {
        // If the bundle is null or lacks a key, the matching field keeps its default. For example,
        // a bundle holding only themeId changes themeId and nothing else.
        Bundle args_ = getArguments();
        if (args_ != null) {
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
        // Called off the main thread, the work is posted with zero delay and re-checks the flag
        // when it runs, because the view may have been destroyed while the task waited.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ForfaitsFragment_.super.setLoadingState(active);
                    }
                }


            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same routing as setLoadingState; a toast requested with no live view is dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ForfaitsFragment_.super.showToast(message, duration);
                    }
                }


            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // The final parameters are captured by the posted Runnable and passed on unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ForfaitsFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }


            }
            , 0);
        }
    }

    /**
     * Chained setters write into the inherited args bundle. build wraps them in a new
     * ForfaitsFragment_, which is what MediaFragment starts from its menu.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ForfaitsFragment_.FragmentBuilder_, ForfaitsFragment>
    {


        @Override
        public ForfaitsFragment build() {
            ForfaitsFragment_ fragment_ = new ForfaitsFragment_();
            // These are the arguments read back by injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns this. For example,
         * builder().overrideTitle(t).isCustomizable(true).build() makes onCreate set overrideTitle
         * to t and isCustomizable to true.
         */
        public ForfaitsFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ForfaitsFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ForfaitsFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ForfaitsFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ForfaitsFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ForfaitsFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ForfaitsFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
