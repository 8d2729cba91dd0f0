/*
 * Extends TodayFragment to fill its argument fields from the Bundle, bind its view fields and run
 * some UI methods on the main thread. onCreate makes this fragment's notifier current while init_
 * registers the fragment as a listener and injects the arguments. onViewCreated then fires that
 * notifier, and onViewChanged looks up the views and calls afterViews. viewDestroyed_ is cleared
 * in onCreateView and set in onDestroyView, and the three overridden UI methods do nothing while
 * it is set. FragmentBuilder_ writes arguments under the same keys that injectFragmentArguments_
 * reads.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.mountainweather.R;
import fr.zenberel.modules.mountainweather.core.model.MountainWeather;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TodayFragment_
        extends TodayFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * FragmentBuilder_ writes these keys and injectFragmentArguments_ reads them. Both sides must
     * use the same string, or the value is silently not injected.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String WEATHER_ARG = "weather";
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView, and
     * in those cases internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage keyed by class, so it holds one bean per class and a second putBean for
     * the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Starts true, so UI calls made before onCreateView are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_: registerOnViewChangedListener attaches to whichever
        // notifier is current, so this fragment ends up on onViewChangedNotifier_. The previous
        // notifier is restored only after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
            extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here on, setLoadingState, showToast and redirectDataModel actually reach
        // TodayFragment.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After super has run, the view references are cleared and the flag is set. Any UI task
        // still queued then finds viewDestroyed_ true and skips its work.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        scrollView = null;
        buttonContainer = null;
        lastUpdate = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the argument fields are already set when TodayFragment's
        // onCreate runs. A field whose key is absent keeps its default value.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated. contentView_ is already set by then, so the lookups in
        // onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put. The cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById on contentView_. An id missing from the
        // layout leaves its field null. afterViews runs only after all four fields are assigned.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        scrollView = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.scrollview));
        buttonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.button_container));
        lastUpdate = ((AppCompatTextView) hasViews.internalFindViewById(R.id.last_update));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The containsKey checks keep absent keys from overwriting defaults. Without this one,
            // getLong would return 0 for a missing sourceId.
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
            if (args_.containsKey(WEATHER_ARG)) {
                // A value stored under this key that is not a MountainWeather throws
                // ClassCastException here, during onCreate.
                weather = ((MountainWeather) args_.getSerializable(WEATHER_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once. From any other thread it is posted with an
        // empty id and a zero delay. viewDestroyed_ is checked again when the task runs, because
        // the view can be destroyed between posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super call runs TodayFragment's version. Calling this
                        // override again would just repeat the thread check.
                        TodayFragment_.super.setLoadingState(active);
                    }
                }
            }
                    , 0);
        }
    }

    @Override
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
                        TodayFragment_.super.showToast(message, duration);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same main-thread rule as setLoadingState: run now if on the main thread, otherwise post,
        // and skip if the view is gone when the task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TodayFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0);
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TodayFragment> {


        @Override
        public TodayFragment build() {
            // Builds the subclass rather than TodayFragment, so that argument injection and view
            // binding take place. The builder's accumulated args become the fragment arguments.
            TodayFragment_ fragment_ = new TodayFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value under the key that injectFragmentArguments_ reads and
         * returns the builder for chaining. Calling a setter twice keeps the last value.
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

        /**
         * The weather object is stored as a Serializable, and injectFragmentArguments_ casts it
         * back to MountainWeather.
         */
        public FragmentBuilder_ weather(MountainWeather weather) {
            args.putSerializable(WEATHER_ARG, weather);
            return this;
        }

    }

}
