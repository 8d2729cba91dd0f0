/*
 * Extends SuccessFragment so that its fields are filled from the fragment arguments Bundle, and so
 * that its loading-state, toast and redirect calls run on the main thread and only while a view
 * exists. FragmentBuilder_ puts values into that Bundle under the same keys that
 * injectFragmentArguments_ reads back in onCreate. contentView_ and viewDestroyed_ track the view
 * lifecycle: they are set in onCreateView, cleared in onDestroyView, and consulted by
 * internalFindViewById and the three dispatched methods. The notifier is fired from onViewCreated,
 * and a class-keyed bean map is exposed through getBean and putBean.
 */
package fr.zenberel.modules.inform.ui;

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

public final class SuccessFragment_
    extends SuccessFragment
    implements HasViews, BeanHolder
{

    /**
     * Argument keys shared by the FragmentBuilder_ setters and injectFragmentArguments_; both
     * sides must use the same constant, or the field stays at its default.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SUCCESS_MESSAGE_ARG = "successMessage";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String SHOW_USER_ISSUES_ARG = "showUserIssues";
    public final static String THEME_ID_ARG = "themeId";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    /**
     * Starts true because no view exists before onCreateView; it is volatile so that a write on
     * one thread is seen by a later read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only listeners registered
        // during this fragment's creation attach to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected first, so the base onCreate already sees sourceId, themeId,
        // successMessage and the other fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null instead of searching a stale hierarchy.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Set to false only after the superclass has returned the view, so the dispatched UI
        // methods stay inert until the view is in place.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference releases the destroyed hierarchy; with viewDestroyed_ set, queued
        // UI calls that arrive later are skipped.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners run after super.onViewCreated, when contentView_ is already set by
        // onCreateView, so internalFindViewById can find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SuccessFragment_.FragmentBuilder_ builder() {
        return new SuccessFragment_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the Bundle overwrite a field; with null arguments every field keeps
        // its current value.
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
                // moduleMessage is read as a Parcelable, matching the LocalizedString that the
                // moduleMessage builder setter stores.
                moduleMessage = (args_.getParcelable(MODULE_MESSAGE_ARG));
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
            if (args_.containsKey(SUCCESS_MESSAGE_ARG)) {
                successMessage = args_.getString(SUCCESS_MESSAGE_ARG);
            }
            if (args_.containsKey(SHOW_USER_ISSUES_ARG)) {
                showUserIssues = args_.getBoolean(SHOW_USER_ISSUES_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // viewDestroyed_ is checked both here and inside the posted Runnable, because the view
            // can be destroyed between posting and running; in that case the call is silently
            // dropped.
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SuccessFragment_.super.setLoadingState(active);
                    }
                }

            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same dispatch as setLoadingState: it runs at once on the main thread, is posted from any
        // other thread, and is ignored when there is no view.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SuccessFragment_.super.showToast(message, duration);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // item, removeCount and action are final so that the posted Runnable can capture them; the
        // redirect is dropped if the view is gone when it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SuccessFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SuccessFragment_.FragmentBuilder_, SuccessFragment>
    {


        @Override
        public SuccessFragment build() {
            // Creates SuccessFragment_, whose onCreate reads these arguments back into fields, and
            // returns it typed as SuccessFragment.
            SuccessFragment_ fragment_ = new SuccessFragment_();
            // The builder's own args Bundle is handed over, so the setter calls made before build
            // decide which fields get injected; for any setter not called, that key is absent.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SuccessFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ successMessage(String successMessage) {
            args.putString(SUCCESS_MESSAGE_ARG, successMessage);
            return this;
        }

        public SuccessFragment_.FragmentBuilder_ showUserIssues(boolean showUserIssues) {
            args.putBoolean(SHOW_USER_ISSUES_ARG, showUserIssues);
            return this;
        }

    }

}
