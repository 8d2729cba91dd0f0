/*
 * Extends the badge map with lifecycle wiring, argument injection, main-thread dispatch and a
 * fluent builder. onCreate runs init_, which registers for view-changed callbacks, copies known
 * arguments into inherited fields and fetches the location manager; once the view exists,
 * onViewCreated fires onViewChanged to bind the buttons container and the user-location click. A
 * viewDestroyed_ flag, cleared in onCreateView and set in onDestroyView, gates the map-ready
 * callback and four UI methods, which are also moved onto the main thread when called from
 * another. FragmentBuilder_ stores values under the same keys that injectFragmentArguments_ reads
 * back.
 */
package fr.zenberel.skiplus.modules.challenge.ui.activity;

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
import fr.zenberel.skiplus.modules.challenge.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BadgeMapFragment_
    extends BadgeMapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each key is written by the matching FragmentBuilder_ setter and read by
     * injectFragmentArguments_; renaming one side alone silently drops that argument.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true so calls arriving before the view exists are dropped; volatile because the flag
     * is also checked on threads other than the main one.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so its listener registration lands on this
        // fragment's notifier, not on whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so injected fields and locationManager are already set when the
        // parent's onCreate executes.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere are unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before the view exists or after it is destroyed return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Marks the view alive so gated calls start going through.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the bound container so the destroyed view is not held.
        buttonsContainer = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration only; onViewChanged fires later, from onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity is available here because onCreate runs while attached.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on every registered listener, this fragment included.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BadgeMapFragment_.FragmentBuilder_ builder() {
        return new BadgeMapFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T>T getBean(Class<T> beanClass) {
        // Returns null for a class never stored; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups search contentView_, so this must run after onCreateView.
        buttonsContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer));
        View view_userLocation = hasViews.internalFindViewById(R.id.userLocation);
        // The click handler is attached only when the layout contains that view.
        if (view_userLocation!= null) {
            view_userLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BadgeMapFragment_.this.userLocationClicked();
                }

            }
            );
        }
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Only keys present overwrite their fields; others keep their defaults.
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
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; otherwise it is posted there with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // Rechecked inside the task because the view can be destroyed between
                        // posting and running.
                        BadgeMapFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Same dispatch and view gate as setLoadingState.
     */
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
                        BadgeMapFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Arguments pass through unchanged; only the thread and the view gate are added.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BadgeMapFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * drawChallenges moves the camera through this method, so the move is dropped if the view is
     * already gone.
     */
    @Override
    public void animateCamera(final CameraUpdate update) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.animateCamera(update);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BadgeMapFragment_.super.animateCamera(update);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    protected void onMapReady(final GoogleMap localMap) {
        // Skips drawing markers and registering the click listener if the map arrives after the
        // view was destroyed.
        if (!viewDestroyed_) {
            super.onMapReady(localMap);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BadgeMapFragment>
    {


        @Override
        public BadgeMapFragment build() {
            BadgeMapFragment_ fragment_ = new BadgeMapFragment_();
            // Hands over the builder's bundle, which injectFragmentArguments_ later reads in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BadgeMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public BadgeMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public BadgeMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public BadgeMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public BadgeMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public BadgeMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public BadgeMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
