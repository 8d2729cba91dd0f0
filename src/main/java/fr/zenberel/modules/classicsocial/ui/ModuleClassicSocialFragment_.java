/*
 * Subclass that wires the annotations of ModuleClassicSocialFragment. It copies Bundle arguments
 * into fields before onCreate, calls afterViews once the view exists, runs downloadZip and unzip
 * on BackgroundExecutor, and moves the UI methods onto the main thread. onCreate installs this
 * instance's OnViewChangedNotifier so that init_ registers the fragment with it, then restores the
 * previous notifier. onViewCreated then fires it, which reaches afterViews. viewDestroyed_ is
 * false only between onCreateView and onDestroyView; each main-thread wrapper drops its call
 * outside that window, so late background results never touch a destroyed view.
 */
package fr.zenberel.modules.classicsocial.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleClassicSocialFragment_
    extends ModuleClassicSocialFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; renaming a key on only
     * one side silently loses that argument.
     */
    public static final String ALWAYS_HIDE_ACTION_BAR_ARG = "alwaysHideActionBar";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String URL_ARG = "url";
    public static final String ZIP_ID_ARG = "zipId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;
    /**
     * Starts true so UI calls that arrive before onCreateView are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands on it; the previous
        // notifier is put back after super.onCreate.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_== null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Opens the window in which the main-thread wrappers let calls through.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and setting the flag turns any pending posted UI task into a no-op.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the registered listener, onViewChanged below, and so afterViews, after the base
        // class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ModuleClassicSocialFragment_ .FragmentBuilder_ builder() {
        return new ModuleClassicSocialFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Each field is assigned only when its key is present, so a missing key keeps the
            // field's current value.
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
            if (args.containsKey(ALWAYS_HIDE_ACTION_BAR_ARG)) {
                alwaysHideActionBar = args.getBoolean(ALWAYS_HIDE_ACTION_BAR_ARG);
            }
            if (args.containsKey(URL_ARG)) {
                url = args.getString(URL_ARG);
            }
            if (args.containsKey(ZIP_ID_ARG)) {
                zipId = args.getString(ZIP_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Calls directly when already on the main thread, otherwise posts with zero delay; either
        // way nothing runs if the view has been destroyed by then.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super call reaches the base method instead of recursing
                        // into this override.
                        ModuleClassicSocialFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String text, final int duration) {
        // Same main-thread dispatch and view check as setLoadingState.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(text, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleClassicSocialFragment_.super.showToast(text, duration);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // The item, count and action are final so the posted runnable can pass them unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleClassicSocialFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void load(final String url) {
        // unzip calls load from a background task, so in that case the page load is posted to the
        // main thread here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.load(url);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleClassicSocialFragment_.super.load(url);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void displayError() {
        // Reached from afterViews on the main thread and from unzip's catch block in a background
        // task, so both dispatch branches are used.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.displayError();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleClassicSocialFragment_.super.displayError();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called through onViewChangedNotifier_ from onViewCreated, which is how afterViews runs.
        afterViews();
    }

    @Override
    void downloadZip(final String zipId) {
        // Runs the base method on the background executor with no delay; a thrown exception is
        // handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ModuleClassicSocialFragment_.super.downloadZip(zipId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void unzip(final InputStream stream, final String zipId, final String path) {
        // Each call becomes its own background task, whether it comes from afterViews, downloadZip
        // or the download listener, so reading the stream never blocks the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ModuleClassicSocialFragment_.super.unzip(stream, zipId, path);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void hideLoading() {
        // Reached at the end of unzip's background task, so it is normally posted to the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.hideLoading();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleClassicSocialFragment_.super.hideLoading();
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Collects values in the inherited args Bundle; build attaches them to a new instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ModuleClassicSocialFragment_.FragmentBuilder_, ModuleClassicSocialFragment>
    {


        @Override
        public ModuleClassicSocialFragment build() {
            // Creates this subclass rather than the base fragment, so argument injection and
            // thread dispatch take effect.
            ModuleClassicSocialFragment_ fragment_ = new ModuleClassicSocialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining; builder().zipId("abc").sourceId(5).build()
         * gives a fragment that unpacks bundle abc and, if needed, downloads it from source 5.
         */
        public ModuleClassicSocialFragment_ .FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ alwaysHideActionBar(boolean alwaysHideActionBar) {
            args.putBoolean(ALWAYS_HIDE_ACTION_BAR_ARG, alwaysHideActionBar);
            return this;
        }

        public ModuleClassicSocialFragment_ .FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        /**
         * Once zipId is set, url is ignored, because afterViews checks zipId first.
         */
        public ModuleClassicSocialFragment_ .FragmentBuilder_ zipId(String zipId) {
            args.putString(ZIP_ID_ARG, zipId);
            return this;
        }

    }

}
