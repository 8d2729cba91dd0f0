/*
 * Adds lifecycle wiring to the map fragment. Before the parent's onCreate, it copies the Bundle
 * arguments into inherited fields and fetches the LocationManager. After the view exists, it binds
 * buttonsContainer and sends user-location clicks to userLocationClicked. setLoadingState,
 * showToast, redirectDataModel and animateCamera run on the main thread, either directly or by
 * posting, and are dropped once viewDestroyed_ says the view is gone. FragmentBuilder_ writes
 * arguments under the same key constants that injectFragmentArguments_ reads back.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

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

public final class ActivityMapFragment_
        extends ActivityMapFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each builder setter writes under one of these keys and injectFragmentArguments_ reads the
     * same key, so both sides stay matched only through these constants.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Holds the root view from onCreateView until onDestroyView; while it is null,
     * internalFindViewById answers null for every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class: putBean replaces any earlier bean for the same class, and getBean
     * returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true so UI calls made before onCreateView are dropped; volatile so a write on the
     * main thread is seen by reads on any other thread.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so init_ registers the listener on it, then
        // restores the previous one so later fragments don't register here; init_ runs before
        // super.onCreate so the parent sees injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null before the view is created and after it is destroyed, so lookups then yield null
        // rather than a stale view.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned, not here.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes only from the superclass; if it returns null, contentView_ stays null and
        // view binding finds nothing. Clearing viewDestroyed_ re-enables the UI wrappers below.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are cleared after super.onDestroyView so the parent's teardown can still use
        // them; setting the flag makes any runnable still queued skip its work.
        contentView_ = null;
        buttonsContainer = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // By onCreate the fragment is attached to its activity, so getActivity() can supply the
        // system service here.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the listeners registered on this notifier, which includes this
        // fragment, binding the views just created.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static ActivityMapFragment_.FragmentBuilder_ builder() {
        return new ActivityMapFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no such id; the cast still succeeds on null.
        buttonsContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer));
        View view_userLocation = hasViews.internalFindViewById(R.id.userLocation);
        // The click listener is attached only when the layout has this view.
        if (view_userLocation!= null) {
            view_userLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapFragment_.this.userLocationClicked();
                }

            }
            );
        }
    }

    private void injectFragmentArguments_() {
        // Without arguments every field keeps its default; each key is read only when present, so
        // a missing key never overwrites a field with 0, false or null.
        Bundle args_ = getArguments();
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
        }
    }

    @Override
    protected void setLoadingState(boolean loading) {
        // On the main thread the call runs at once if the view is alive. From any other thread the
        // arguments are copied into finals and the call is posted with zero delay; the flag is
        // checked again when it runs, because the view may be destroyed before then.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.setLoadingState(loading);
            }
        } else {
            final boolean loading_ = loading;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ActivityMapFragment_.super.setLoadingState(loading_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void showToast(String message, int duration) {
        // Same main-thread dispatch and destroyed-view check as setLoadingState.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.showToast(message, duration);
            }
        } else {
            final String message_ = message;
            final int duration_ = duration;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ActivityMapFragment_.super.showToast(message_, duration_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(BaseItem item, int removeCount, Action action) {
        // Same dispatch as setLoadingState; a call made while the view is destroyed is dropped,
        // not deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            final BaseItem item_ = item;
            final int removeCount_ = removeCount;
            final Action action_ = action;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ActivityMapFragment_.super.redirectDataModel(item_, removeCount_, action_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    public void animateCamera(CameraUpdate update) {
        // Same dispatch as setLoadingState, so a camera move requested after the view is gone is
        // silently skipped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_ == false) {
                super.animateCamera(update);
            }
        } else {
            final CameraUpdate update_ = update;
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ActivityMapFragment_.super.animateCamera(update_);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void onMapReady(GoogleMap map) {
        // Not moved to the main thread; it runs on the caller's thread and is only gated on the
        // view still existing.
        if (viewDestroyed_ == false) {
            super.onMapReady(map);
        }
    }

    /**
     * Collects arguments in the inherited args Bundle; build always creates this subclass, so the
     * wiring above applies to every fragment it returns.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<ActivityMapFragment_.FragmentBuilder_, ActivityMapFragment>
    {


        @Override
        public ActivityMapFragment build() {
            ActivityMapFragment_ fragment_ = new ActivityMapFragment_();
            // Each setter returns this, so calls chain, and a key set twice keeps the last value.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ActivityMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ActivityMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ActivityMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ActivityMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ActivityMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ActivityMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ActivityMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
