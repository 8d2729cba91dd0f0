/*
 * Extends ForfaitFragment with AndroidAnnotations wiring. Arguments written by FragmentBuilder_
 * are copied into the inherited fields during onCreate. Once the view exists, onViewChanged binds
 * the form widgets from the inflated layout and then calls afterViews. viewDestroyed_ records
 * whether a view hierarchy is alive: the UI-facing overrides move to the main thread when needed
 * and drop the call if the view is gone, while downloadContent is moved onto a background
 * executor. The builder writes and injectFragmentArguments_ reads the same argument keys.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.tracking.core.model.media.CallbackMedia;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassEditText;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForfaitFragment_
    extends ForfaitFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the FragmentBuilder_ setters and injectFragmentArguments_. If only one
     * side used a different key, containsKey would fail and the field would quietly keep its
     * default.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * and internalFindViewById returns null during those times.
     */
    private View contentView_;
    /**
     * This fragment's own notifier. It collects the listener registered in init_ and fires
     * onViewChanged from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean instances keyed by their class, one entry per class; a later putBean for the same class
     * replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * Starts true, so UI calls made before the first onCreateView are dropped. Being volatile, a
     * write on one thread is visible to reads on any other.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so
        // registerOnViewChangedListener in init_ lands here. The previous one is restored after
        // super.onCreate so registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the inherited fields already hold them
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Unchecked cast: if T does not match the view found for the id, the ClassCastException
        // surfaces at the caller's assignment, not here.
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins. Only when it returns null is the form layout
        // inflated, with attachToRoot false because the framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forfait_layout, container, false);
        }
        // From here on, the UI-thread wrappers below forward their calls again.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Widget fields are cleared so the fragment holds no reference to the discarded hierarchy.
        // Setting the flag afterwards makes any UI task already posted skip its call.
        super.onDestroyView();
        contentView_ = null;
        nameEditText = null;
        skiPassIdBlock = null;
        numberEditText = null;
        numberFormattedTextView = null;
        resortBlock = null;
        resortButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Firing the notifier after super means widgets are bound and afterViews runs only once
        // the base class has handled the new view.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForfaitFragment_.FragmentBuilder_ builder() {
        return new ForfaitFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> clazz) {
        // Returns null for a class never stored with putBean.
        return ((T) beans_ .get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup goes through internalFindViewById and so reads from contentView_. An id
        // absent from the layout leaves its field null when afterViews runs.
        nameEditText = ((EditText) hasViews.internalFindViewById(R.id.nameEditText));
        skiPassIdBlock = hasViews.internalFindViewById(R.id.skiPassIdBlock);
        numberEditText = ((SkiPassEditText) hasViews.internalFindViewById(R.id.numberEditText));
        numberFormattedTextView = ((TextView) hasViews.internalFindViewById(R.id.numberFormattedTextView));
        resortBlock = hasViews.internalFindViewById(R.id.resortBlock);
        resortButton = ((TextView) hasViews.internalFindViewById(R.id.resortButton));
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no bundle, nothing is read and every field keeps its default. Each key is guarded
        // by containsKey, so an absent key leaves its field untouched rather than overwriting it
        // with the getter's fallback; a missing sourceId keeps its initial value instead of
        // becoming 0.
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
        // On the main thread the call runs at once if the view is alive. From any other thread it
        // is posted to the main thread with zero delay, and the flag is checked again when it runs
        // because the view may be destroyed in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ForfaitFragment_.super.setLoadingState(active);
                    }
                }


            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same thread routing as setLoadingState: a toast requested while no view exists is
        // dropped, not queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ForfaitFragment_.super.showToast(message, duration);
                    }
                }


            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same routing again; the final parameters are captured by the posted Runnable and
        // forwarded unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ForfaitFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }


            }
            , 0);
        }
    }

    @Override
    protected void downloadContent(final CallbackMedia callback) {
        // The parent's download is scheduled on BackgroundExecutor instead of running on the
        // caller's thread, so the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ForfaitFragment_.super.downloadContent(callback);
                } catch (Throwable e) {
                    // Any Throwable from the download is handed to the default uncaught-exception
                    // handler, so it is reported like a crash on an ordinary thread instead of
                    // ending only the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    /**
     * Collects arguments in the inherited args bundle through chained setters. build returns a
     * ForfaitFragment_, so the argument injection and view binding above take effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ForfaitFragment_.FragmentBuilder_, ForfaitFragment>
    {


        @Override
        public ForfaitFragment build() {
            ForfaitFragment_ fragment_ = new ForfaitFragment_();
            // This bundle is what injectFragmentArguments_ reads back during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes under its shared key constant and returns this. For example,
         * builder().sourceId(5).themeId(2).build() yields a fragment whose onCreate sets sourceId
         * to 5 and themeId to 2.
         */
        public ForfaitFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ForfaitFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ForfaitFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ForfaitFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ForfaitFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ForfaitFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ForfaitFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
