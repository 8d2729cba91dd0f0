/*
 * Subclass of ConcreteMapFragment that fills its fields from the fragment arguments, binds the
 * buttons container and the user location button once the view exists, and keeps a class-keyed
 * bean map. Five UI methods are re-routed so they run on the main thread and are dropped while no
 * view exists. FragmentBuilder_ creates it and writes arguments under the same keys that
 * injectFragmentArguments_ reads in onCreate. The viewDestroyed_ flag, switched by onCreateView
 * and onDestroyView, is the state these parts share.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConcreteMapFragment_
    extends ConcreteMapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * Bundle keys that must match between the builder setters and injectFragmentArguments_. A
     * key's value does not always follow its constant's name, as OVERRIDE_TITLE_ARG shows.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String LOCATION_ARG = "location";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so UI calls made before onCreateView are dropped; it is volatile so writes on
     * the main thread are seen by reads from any thread.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so the listener registered in init_ lands in this
        // fragment's own notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate so the parent already sees them;
        // getActivity must be non-null here for the location service lookup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (T) ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // View references are cleared so the destroyed view is not held.
        buttonsContainer = null;
        viewDestroyed_  = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds views from the view just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConcreteMapFragment_.FragmentBuilder_ builder() {
        return new ConcreteMapFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings(value = { "unchecked" })
    public <T extends Object> T getBean(Class<T> beanCass) {
        // Returns null for a class that was never put; the unchecked cast relies on putBean's
        // typing.
        return (T) beans_.get(beanCass);
    }

    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // buttonsContainer becomes null if the layout lacks it, and a missing userLocation view
        // leaves the button without a click handler.
        this.buttonsContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer));
        View view_userLocation = (View) hasViews.internalFindViewById(R.id.userLocation);
        if (view_userLocation!= null) {
            view_userLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConcreteMapFragment_.this.userLocationClicked();
                }

            });
        }
    }

    private void injectFragmentArguments_() {
        // Only keys present are copied, so missing arguments leave fields at their defaults, and
        // with no Bundle nothing changes. For example, builder().sourceId(5).build() sets sourceId
        // to 5 and leaves location null.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId  = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle  = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage  = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage  = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable  = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics  = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId  = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(LOCATION_ARG)) {
                location  = ((LatLng) args_.getParcelable(LOCATION_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from other threads it is posted with no delay.
        // The view check is repeated inside the task because the view may be destroyed before the
        // task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ConcreteMapFragment_.super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConcreteMapFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same dispatch as setLoadingState: toasts are skipped while no view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ConcreteMapFragment_.super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConcreteMapFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        // Same dispatch; a redirect requested while the view is gone is lost, not queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ConcreteMapFragment_.super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConcreteMapFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void animateCamera(final CameraUpdate update) {
        // The camera moves in ConcreteMapFragment come through here, so they also happen only
        // while a view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ConcreteMapFragment_.super.animateCamera(update);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConcreteMapFragment_.super.animateCamera(update);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    protected void onMapReady(final GoogleMap googleMap) {
        // Reaches ConcreteMapFragment.onMapReady only on the main thread with a live view; a map
        // that becomes ready after onDestroyView is not set up.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if ((!viewDestroyed_)&&(!viewDestroyed_)) {
                ConcreteMapFragment_.super.onMapReady(googleMap);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if ((!viewDestroyed_)&&(!viewDestroyed_)) {
                        ConcreteMapFragment_.super.onMapReady(googleMap);
                    }
                }

            }
            , 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConcreteMapFragment> {




        /**
         * Each build makes a new fragment that carries the builder's args Bundle.
         */
        @Override
        public ConcreteMapFragment build() {
            ConcreteMapFragment_ fragment_ = new ConcreteMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes into args and returns the builder for chaining; the values are read
         * back in onCreate.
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

        public FragmentBuilder_ location(LatLng location) {
            args.putParcelable(LOCATION_ARG, location);
            return this;
        }

    }

}
