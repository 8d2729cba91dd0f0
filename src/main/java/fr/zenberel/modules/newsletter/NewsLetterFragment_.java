/*
 * Extends NewsLetterFragment and wires it into the fragment lifecycle: onCreate reads the fragment
 * arguments into fields, obtains the settings manager and enables the options menu, and
 * onCreateView uses the parent's view or falls back to inflating the newsletter layout. After the
 * view is created, the form widgets are looked up and afterViews runs. The UI-facing overrides
 * always run the parent method on the main thread and drop the call once the view is destroyed,
 * while send runs the parent's send on a background executor. FragmentBuilder_ writes arguments
 * under the same keys that injectFragmentArguments_ reads back, so the two must stay in step.
 */
package fr.zenberel.modules.newsletter;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.newsletter.core.model.NewslettersData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsLetterFragment_ extends NewsLetterFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; changing a value on one
     * side only means the argument is silently never read.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    /**
     * Collects the listeners registered in init_; onViewCreated notifies them, and this fragment
     * is the only one registered here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Starts true so the main-thread forwarders ignore calls until onCreateView has run; it is set
     * false there and true again in onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed as the current one so that registerOnViewChangedListener in
        // init_ lands on it, and the previous one is put back afterwards. init_ runs before
        // super.onCreate so the arguments and settingsManager are already set when the parent's
        // onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // yields null widgets.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the fallback inflates without attaching
        // (false) because the fragment's container attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_newsletter_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The widget references are dropped so the destroyed view hierarchy is not retained, and
        // the flag then turns later UI calls into no-ops.
        contentView_ = null;
        station = null;
        partenaire = null;
        firstName = null;
        lastName = null;
        mail = null;
        question = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below would not be called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment with the new view, which binds the widgets and runs
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All six widgets are assigned before afterViews runs, so afterViews can use any of them;
        // a missing id gives null for that widget.
        station = (CheckBox) hasViews.internalFindViewById(R.id.station);
        partenaire = (CheckBox) hasViews.internalFindViewById(R.id.partenaire);
        firstName = (EditText) hasViews.internalFindViewById(R.id.firstName);
        lastName = (EditText) hasViews.internalFindViewById(R.id.lastName);
        mail = (EditText) hasViews.internalFindViewById(R.id.mail);
        question = (TextView) hasViews.internalFindViewById(R.id.question);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A null bundle or a missing key leaves the matching field at its default value, for
        // example sourceId stays 0 if sourceId(...) was never called on the builder.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                this.sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                this.overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                this.topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                this.moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                this.isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                this.analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                this.themeId = args_.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The newsletter menu is inflated before the parent's call, so the parent sees its items
        // already in the menu.
        inflater.inflate(R.menu.lp_newsletter_menu, menu);
        super.onCreateOptionsMenu( menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the newsLetterOk item is consumed here; every other item goes to the parent.
        if(item.getItemId() == R.id.newsLetterOk) {
            newsLetterOk();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the parent runs at once; from any other thread the call is posted
        // with delay 0, and viewDestroyed_ is checked when the runnable runs, so a view destroyed
        // in between drops the call. The four overrides below follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        NewsLetterFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // If the view is already destroyed, the toast is dropped without any notice to the caller.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        NewsLetterFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // The item, count and action are captured as finals, so the posted call sees the values
        // passed in.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        NewsLetterFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showRequestError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showRequestError();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        NewsLetterFragment_.super.showRequestError();
                    }
                }

            }, 0L);
        }
    }

    @Override
    void sendOk() {
        // Because sendOk is marshalled here, it can be called from the background task started in
        // send.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.sendOk();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        NewsLetterFragment_.super.sendOk();
                    }
                }

            }, 0L);
        }
    }

    @Override
    void send(final NewslettersData data) {
        // The parent's send runs on BackgroundExecutor with no delay; any Throwable is handed to
        // the default uncaught exception handler instead of ending inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NewsLetterFragment_.super.send(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in the inherited args bundle and produces a ready-to-add fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NewsLetterFragment> {


        @Override
        public NewsLetterFragment build() {
            // Always creates NewsLetterFragment_ rather than the base class, so the lifecycle
            // wiring above applies to every built fragment.
            NewsLetterFragment_ fragment_ = new NewsLetterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value under its key and returns the builder for chaining; unset
         * values are absent from the bundle.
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
    }

}
