/*
 * Subclass of DetailStationFragment that supplies what the parent leaves out: it reads the
 * fragment arguments into fields, inflates and binds the layout's views, and moves work between
 * threads. During onCreate it registers itself with its own view notifier, so when onViewCreated
 * fires, onViewChanged binds every view field and then calls afterViews. loadData and
 * loadChallenges are pushed to BackgroundExecutor, while the methods that touch views or dialogs
 * are run on the main thread and dropped once viewDestroyed_ is set. FragmentBuilder_ packs the
 * arguments into a Bundle under the same keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.skiplus.modules.stations.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.stations.R;
import fr.zenberel.skiplus.modules.tracking.core.rest.DetailStation;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailStationFragment_ extends DetailStationFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; renaming one side
     * breaks argument passing.
     */
    public static final String ANALYTICS_ARG = "analytics";

    public static final String IS_CUSTOMIZABLE_ARG = "customizable";

    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public static final String SOURCE_ID_ARG = "sourceIdArg";

    public static final String STATION_ARG = "station";

    public static final String THEME_ID_ARG = "themeId";

    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    /**
     * Root view between onCreateView and onDestroyView, null otherwise, in which case
     * internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * Per-fragment notifier that collects this fragment as a listener and later triggers
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Beans stored by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Starts true, so posted UI tasks do nothing before a view exists; volatile because background
     * threads post work that reads it while the UI thread writes it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so the registration inside init_ lands on this fragment's
        // notifier, then the previous one is restored so other fragments are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so station and the other fields are
        // already set when the parent's setup runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; only when there is none is sp_station_detail
        // inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sp_station_detail, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view fields and setting viewDestroyed_ makes any UI task still queued from
        // a background load return early instead of touching old views.
        downloadApplicationLayout = null;
        stationImage = null;
        challengeList = null;
        seasonChallengeLayout = null;
        heightImageView = null;
        heightTempTextView = null;
        lowImageView = null;
        lowTempTextView = null;
        heightSnowHeightTextView = null;
        lowSnowHeightTextView = null;
        freshSnowHeightTextView = null;
        skiLiftTextView = null;
        trackTextView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, which onCreate has set to this
        // fragment's own one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The search (or favourite) item of the top bar
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and then runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DetailStationFragment_.FragmentBuilder_ builder() {
        return new DetailStationFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; afterViews runs only after every
        // field is assigned.
        downloadApplicationLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.downloadApplicationLayout);
        stationImage = (ImageView) hasViews.internalFindViewById(R.id.stationImage);
        challengeList = (RecyclerView) hasViews.internalFindViewById(R.id.challengeList);
        seasonChallengeLayout = (LinearLayout) hasViews.internalFindViewById(R.id.seasonChallengeLayout);
        heightImageView = (ImageView) hasViews.internalFindViewById(R.id.heightImageView);
        heightTempTextView = (TextView) hasViews.internalFindViewById(R.id.heightTempTextView);
        lowImageView = (ImageView) hasViews.internalFindViewById(R.id.lowImageView);
        lowTempTextView = (TextView) hasViews.internalFindViewById(R.id.lowTempTextView);
        heightSnowHeightTextView = (TextView) hasViews.internalFindViewById(R.id.heightSnowHeightTextView);
        lowSnowHeightTextView = (TextView) hasViews.internalFindViewById(R.id.lowSnowHeightTextView);
        freshSnowHeightTextView = (TextView) hasViews.internalFindViewById(R.id.freshSnowHeightTextView);
        skiLiftTextView = (TextView) hasViews.internalFindViewById(R.id.skiLiftTextView);
        trackTextView = (TextView) hasViews.internalFindViewById(R.id.trackTextView);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Only keys present in the Bundle overwrite a field; absent keys leave the current
            // value untouched.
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
            if (args.containsKey(STATION_ARG)) {
                // The station comes back through Java serialization, matching
                // FragmentBuilder_.station.
                station = ((Station) args.getSerializable(STATION_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Already on the main thread it runs at once unless the view is gone; from any other
        // thread it is posted with no delay, and the flag is checked again when the task actually
        // runs, since the view may be destroyed in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return;
            }
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return;
                    }
                    DetailStationFragment_.super.setLoadingState(active);
                }
            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return;
            }
            super.showToast(message, duration);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return;
                    }
                    DetailStationFragment_.super.showToast(message, duration);
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return;
            }
            super.redirectDataModel(item, removeCount, action);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return;
                    }
                    DetailStationFragment_.super.redirectDataModel(item, removeCount, action);
                }
            }, 0);
        }
    }

    @Override
    protected void refreshChallengeList(final List<Challenge> challenges) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return;
            }
            super.refreshChallengeList(challenges);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return;
                    }
                    DetailStationFragment_.super.refreshChallengeList(challenges);
                }
            }, 0);
        }
    }

    @Override
    protected void refresh(final DetailStation detailStation) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return;
            }
            super.refresh(detailStation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return;
                    }
                    DetailStationFragment_.super.refresh(detailStation);
                }
            }, 0);
        }
    }

    @Override
    protected void displayDialog(final int icon, final String title, final String description) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return;
            }
            super.displayDialog(icon,title,description);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return;
                    }
                    DetailStationFragment_.super.displayDialog(icon,title,description);
                }
            }, 0);
        }
    }

    @Override
    protected void loadChallenges() {
        // The database query runs on BackgroundExecutor; any Throwable is passed to the default
        // uncaught exception handler rather than ending silently inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailStationFragment_.super.loadChallenges();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }



    @Override
    protected void loadData() {
        // Keeps the blocking REST call off the main thread; its results come back through refresh
        // or displayDialog.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailStationFragment_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build creates the DetailStationFragment_ subclass, not the parent, so argument injection,
     * view binding and the threading overrides all apply.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<DetailStationFragment_.FragmentBuilder_, DetailStationFragment> {
        @Override
        public DetailStationFragment build() {
            DetailStationFragment_ fragment_ = new DetailStationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DetailStationFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public DetailStationFragment_.FragmentBuilder_ station(Station station) {
            // Stored as Serializable, and read back with getSerializable under STATION_ARG.
            args.putSerializable(STATION_ARG, station);
            return this;
        }
    }
}
