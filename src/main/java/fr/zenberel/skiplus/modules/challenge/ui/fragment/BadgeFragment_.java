/*
 * Extends BadgeFragment with the wiring that fills its fields and views. onCreate copies the
 * argument Bundle into inherited fields. onCreateView inflates fragment_badge_layout when the
 * parent returns no view, and onViewCreated makes the notifier call onViewChanged, which looks up
 * eleven views and then calls afterViews. A volatile viewDestroyed_ flag, true before onCreateView
 * and after onDestroyView, gates setLoadingState, showToast and redirectDataModel, which run at
 * once on the main thread or are posted there from other threads. FragmentBuilder_ writes the same
 * keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public final class BadgeFragment_
    extends BadgeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; a key changed on one
     * side only leaves the matching field at its default.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String THEME_ID_ARG = "themeId";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    /**
     * Root view of the fragment, set in onCreateView and cleared in onDestroyView;
     * internalFindViewById searches only inside it.
     */
    private View contentView_;

    /**
     * Per-instance notifier that onCreate installs while init_ registers this fragment, and that
     * onViewCreated fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Object store keyed by class; putBean replaces any earlier entry for the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so UI calls made before onCreateView are dropped; volatile so a write on one
     * thread is seen by a check on another.
     */
    private volatile boolean viewDestroyed_ = true;


    /**
     * This empty constructor is mandatory but not used in practice
     * The injection used are instead the method call
     */
    public BadgeFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a shared notifier, so registerOnViewChangedListener in init_ lands
        // on this instance's notifier. The previous one is restored after super.onCreate so later
        // registrations by other objects do not come here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected argument fields already hold their values
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null when there is no root view, that is, before onCreateView or after
     * onDestroyView; the generic result is an unchecked cast to the caller's type.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return ((T) null);
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout is inflated only when the parent returns
        // null, with attachToRoot false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_badge_layout, container, false);
        }
        // Cleared only once a root view exists, which opens the gate for the posted UI calls.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the old hierarchy be collected and makes
        // internalFindViewById return null; the flag is set last.
        contentView_ = null;
        this.backgroundImage = null;
        this.badgeImage = null;
        this.badgeTitleTextView = null;
        this.descriptionBadgeTextView = null;
        this.pointsBadgeTextView = null;
        this.badgeWonTextView = null;
        this.badgeToWonTextView = null;
        this.checkIcon = null;
        this.seeOnMap = null;
        this.seeOnMapSeparator = null;
        this.relativeLayout = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BadgeFragment_.FragmentBuilder_ builder() {
        return new BadgeFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored.
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout yields null, while a view of another type throws
        // ClassCastException on these casts.
        backgroundImage = ((ImageView) hasViews.internalFindViewById(R.id.backgroundImage));
        badgeImage = ((ImageView) hasViews.internalFindViewById(R.id.badgeImage));
        badgeTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.badgeTitleTextView));
        descriptionBadgeTextView = ((TextView) hasViews.internalFindViewById(R.id.descriptionBadgeTextView));
        pointsBadgeTextView = ((TextView) hasViews.internalFindViewById(R.id.pointsBadgeTextView));
        badgeWonTextView = ((TextView) hasViews.internalFindViewById(R.id.badgeWonTextView));
        badgeToWonTextView = ((TextView) hasViews.internalFindViewById(R.id.badgeToWonTextView));
        checkIcon = ((ImageView) hasViews.internalFindViewById(R.id.checkIcon));
        seeOnMap = hasViews.internalFindViewById(R.id.seeOnMap);
        seeOnMapSeparator = hasViews.internalFindViewById(R.id.seeOnMapSeparator);
        relativeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayout));
        // Called after all eleven fields are assigned, so afterViews can use any of them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments every field keeps its default; containsKey stops an absent key from
        // writing 0, false or null over a default.
        Bundle args = this.getArguments();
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
                // The Parcelable is cast to LocalizedString, so a value of another type under this
                // key throws ClassCastException.
                moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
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
        // Main-thread check: on the main thread the call runs at once, still guarded by the flag.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Off the main thread the call is posted with no delay. The flag is checked again when
            // the task runs, because the view may be destroyed between posting and running.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super call reaches BadgeFragment's method and not this
                        // override, so the task cannot post itself again.
                        BadgeFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            // Same posting pattern as setLoadingState; message and duration are captured as final
            // for the task.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BadgeFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            // Same posting pattern; the navigation is skipped if the view is gone by the time the
            // task runs.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        BadgeFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BadgeFragment_.FragmentBuilder_, BadgeFragment>
    {


        @Override
        public BadgeFragment build() {
            // Arguments are set before the fragment is returned, so onCreate can inject them.
            BadgeFragment_ fragment_ = new BadgeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into the shared args Bundle and returns the builder for
         * chaining; calling a setter twice keeps the last value.
         */
        public BadgeFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public BadgeFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public BadgeFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public BadgeFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public BadgeFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public BadgeFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public BadgeFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
