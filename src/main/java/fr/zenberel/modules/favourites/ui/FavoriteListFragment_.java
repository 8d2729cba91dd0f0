/*
 * Extends FavoriteListFragment with argument injection, view tracking, a bean map and main-thread
 * dispatch for several UI methods. The builder writes arguments under the key constants, and
 * onCreate copies them into the base fields before the base onCreate runs. contentView_ and
 * viewDestroyed_ follow the view's lifetime between onCreateView and onDestroyView. The overridden
 * setLoadingState, showToast and redirectDataModel run at once on the main thread or are posted to
 * it from other threads, and in both cases do nothing while the view is destroyed.
 */
package fr.zenberel.modules.favourites.ui;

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

public final class FavoriteListFragment_
    extends FavoriteListFragment
    implements BeanHolder, HasViews
{

    /**
     * Argument bundle keys; the builder methods and injectFragmentArguments_ use the same
     * constants, so a key is written and read under one name.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String EMPTY_TITLE_TEXT_ARG = "emptyTitleText";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Starts true, so the dispatched UI methods are dropped until onCreateView has produced a
     * view, and again after onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ and the base onCreate run,
        // then the previous one is restored. Injection runs first, so the base onCreate already
        // sees the argument fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, since lookups go through the
        // stored content view only.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The flag is cleared only after the base view exists, so UI calls made during view
        // creation are still dropped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is set after the base teardown, so UI calls made during super.onDestroyView
        // still run.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners registered on the notifier are told about the view after the base
        // onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T>T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class; each class holds one bean, and a
        // later putBean replaces the earlier one.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        // A field is assigned only when its key is present, so keys the builder never set leave
        // the field at its default; with no arguments nothing changes.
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
                moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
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
            if (args.containsKey(EMPTY_TITLE_TEXT_ARG)) {
                emptyTitleText = args.getParcelable(EMPTY_TITLE_TEXT_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once, unless the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.setLoadingState(active);
        } else {
            // From other threads the call is posted with zero delay, and the destroyed check
            // happens when the task runs, so a view destroyed in the meantime drops the call.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    // The qualified super call reaches the base implementation directly instead of
                    // re-entering this override.
                    FavoriteListFragment_.super.setLoadingState(active);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        // Same dispatch as setLoadingState: run immediately on the main thread, otherwise post,
        // and skip whenever the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showToast(message, length);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    FavoriteListFragment_.super.showToast(message, length);
                }

            }
            , 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same dispatch as setLoadingState, so the base redirect only runs on the main thread
        // while a view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.redirectDataModel(item, removeCount, action);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    FavoriteListFragment_.super.redirectDataModel(item, removeCount, action);
                }

            }
            , 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FavoriteListFragment>
    {


        @Override
        public FavoriteListFragment build() {
            // build creates this subclass, so the fragment gets argument injection and main-thread
            // dispatch, with the bundle filled by the setter methods below.
            FavoriteListFragment_ fragment_ = new FavoriteListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder for chaining; calling a setter twice
         * keeps only the last value in the bundle.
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

        public FragmentBuilder_ emptyTitleText(LocalizedString emptyTitleText) {
            args.putParcelable(EMPTY_TITLE_TEXT_ARG, emptyTitleText);
            return this;
        }

    }

}
