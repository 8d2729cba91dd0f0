/*
 * Adds the wiring WebcamImageFragment relies on. A builder packs arguments into a Bundle, and
 * onCreate copies them into fields. Once the view is created, webView is bound and afterViews
 * runs, and UI calls are routed to the main thread. The viewDestroyed_ flag, false only between
 * onCreateView and onDestroyView, is shared by those UI wrappers, so calls arriving without a view
 * are dropped. Arguments are injected in onCreate before any view exists, and afterViews runs only
 * after onViewCreated notifies this listener.
 */
package fr.zenberel.modules.webcam.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.webcam.R;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebcamImageFragment_ extends WebcamImageFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The builder writes these Bundle keys and injectFragmentArguments_ reads them; changing a key
     * on one side alone silently drops that argument.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String WEBCAM_ID_ARG = "webcamId";
    public static final String WEBCAM_ITEM_ARG = "webcamItem";

    /**
     * A notifier for this instance only; onCreate makes it current just while init_ registers this
     * fragment as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Starts true so the UI wrappers do nothing before onCreateView has run.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier routes the registration in init_ to it, and
        // restoring the previous one afterwards leaves other fragments unaffected. Arguments are
        // injected before super.onCreate, so the fields are already set when the base class runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    // Falls back to the module layout when the parent class provides no view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_webcam_image_fragment, container, false);
        }
        // From here until onDestroyView, wrapped UI calls are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references drops the old view hierarchy, and the flag makes any queued UI
        // task skip the WebView.
        contentView_ = null;
        webView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier calls onViewChanged only after super.onViewCreated has finished, and
        // onViewChanged binds webView and starts afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebcamImageFragment_.FragmentBuilder_ builder() {
        return new WebcamImageFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class never stored with putBean; storing the same class again
        // replaces the earlier bean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // webView is bound before afterViews because afterViews configures it at once; a layout
        // without R.id.webView leaves it null.
        webView = (WebView) hasViews.internalFindViewById(R.id.webView);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Each key is copied only when present, so absent arguments keep the field defaults, and a
        // null Bundle changes nothing.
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
            // Both fields may be set; afterViews prefers the item and uses the id only when the
            // item is null. For example, the factory passes only webcamId "42", so webcamItem
            // stays null and the webcam is fetched.
            if (args_.containsKey(WEBCAM_ITEM_ARG)) {
                webcamItem = ((WebcamItem) args_.getSerializable(WEBCAM_ITEM_ARG));
            }
            if (args_.containsKey(WEBCAM_ID_ARG)) {
                webcamId = args_.getString(WEBCAM_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once if the view exists. From another thread it is
        // posted to the UI thread with no delay, and the flag is checked again when it runs,
        // because the view may be destroyed while the task waits.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamImageFragment_.this.viewDestroyed_) {
                        WebcamImageFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        // Same main-thread rule as setLoadingState, so a toast requested after the view is gone is
        // never shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, length);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamImageFragment_.this.viewDestroyed_) {
                        WebcamImageFragment_.super.showToast(message, length);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same rule; a redirect requested without a view is dropped, not deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamImageFragment_.this.viewDestroyed_) {
                        WebcamImageFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0);
        }
    }

    @Override
    void loadPicture(final String url) {
        // Lets loadPicture be called from the fetch callback on any thread; the WebView is touched
        // only on the main thread and only while the view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.loadPicture(url);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!WebcamImageFragment_.this.viewDestroyed_) {
                        WebcamImageFragment_.super.loadPicture(url);
                    }
                }
            }, 0);
        }
    }

    /**
     * Setters can be chained, and calling a setter again overwrites the previous value for its
     * key.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<WebcamImageFragment_.FragmentBuilder_, WebcamImageFragment> {


        @Override
        public WebcamImageFragment build() {
            // Always creates this subclass, so injection and binding take part, even though the
            // declared type is the base fragment.
            WebcamImageFragment_ fragment_ = new WebcamImageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebcamImageFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ webcamItem(WebcamItem webcamItem) {
            args.putSerializable(WEBCAM_ITEM_ARG, webcamItem);
            return this;
        }

        public WebcamImageFragment_.FragmentBuilder_ webcamId(String webcamId) {
            // ModuleWebcamFactory passes the item id through here.
            args.putString(WEBCAM_ID_ARG, webcamId);
            return this;
        }

    }
}
