/*
 * Shows the home activity list. It reads challenges, stations and day statistics from the local
 * tracking database, sorts the days newest first and hands them to a recycler adapter, together
 * with the user's rank from the ranking manager. Data is loaded from onResume, from
 * swipe-to-refresh after a database update, and from broadcasts for metadata updates, badge
 * unlocks and tracking data changes; a tracking status broadcast only updates the start/resume
 * session button. When no station is saved yet, it picks either the configured resort or the
 * station matching a single location fix. Two receivers live from onCreate to onDestroy and two
 * from onResume to onPause, so each registration must stay paired with its unregistration in the
 * matching callback.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.callback.Callback;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter;
import fr.zenberel.skiplus.modules.ranking.core.RankingManager;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Acts as its own location listener, location connection listener and rank callback, so each of
 * these callbacks reaches the adapter field directly.
 */
public class ActivityFragment extends AbstractModuleFragment
        implements LocationListener, LocationManagerInstance.OnConnectionListener, ApiCache.Callback<Integer> {
    public static final String ARG_FILTER_CATEGORIES = "ARG_FILTER_CATEGORIES";
    /**
     * Request code passed when launching the new tracking screen for a result.
     */
    public static int REQUEST_CODE = 1932;
    Button mStartSessionButton;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    RankingManager rankingManager;
    private TrackingDBService mTrackingDBService;
    private TrackingChangedReceiver mTrackingChangedReceiver;
    private TrackingRefreshBroadcastReceiver mTrackingReceiver;
    private BadgeUnlockedReceiver mBadgeReceiver;
    private MetadataDownloadedReceiver mMetadataDownloadedReceiver;
    private ActivityRecyclerAdapter mActivityRecyclerAdapter;
    /**
     * True until the first data display: the first adapter built by refreshDisplay animates and
     * later ones do not, and afterViews installs its empty placeholder adapter only while this is
     * still true.
     */
    private boolean mShouldAnimate = true;
    LocationManagerInstance locationManager;
    /**
     * Set while a station lookup by location is pending but could not start yet (permission not
     * granted or location service off), so onResume retries checkStation; cleared once updates are
     * actually requested.
     */
    private boolean searchPosition;
    SkiPlusConfiguration configuration;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rankingManager=new RankingManager();
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            mTrackingDBService = new TrackingDBService(activity);

            // The null checks keep a receiver from being registered twice; these two stay
            // registered until onDestroy, so status and metadata changes are heard even while the
            // fragment is paused.
            if(mTrackingChangedReceiver==null){
                mTrackingChangedReceiver = new TrackingChangedReceiver();
                // The action is the package name with a fixed suffix appended, so only broadcasts
                // built the same way match.
                IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + "INTENT_TRACKING_STATUS_CHANGE");
                activity.registerReceiver(mTrackingChangedReceiver, intentFilter);
            }

            if(mMetadataDownloadedReceiver==null){
                mMetadataDownloadedReceiver = new MetadataDownloadedReceiver();
                IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + "UPDATE_METADATA_INTENT");
                activity.registerReceiver(mMetadataDownloadedReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void setupTopBarConfig(Context context){
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.activity_fragment_title));
    }
    @SuppressWarnings("unused")
    public void afterViews() {


        mStartSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            onStartSessionButtonClicked();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The database update runs off the main thread on AsyncTask's shared executor; on
                // success the callback reloads data, and refreshDisplay then ends the refresh
                // spinner.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mTrackingDBService.updateDatabase(new Callback() {
                                @Override
                                public void done() {
                                    loadData();
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the spinner has to be stopped explicitly and on the UI
                            // thread; if the fragment has lost its activity there is nothing to
                            // update.
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mSwipeRefreshLayout!=null){
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            });
                        }

                    }
                });
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        UiUtils.addGrayDivider(mRecyclerView);

        // Before any data has been shown, installs an empty non-animating adapter so the list has
        // an adapter right away; any previous adapter is paused first, as every adapter is before
        // being replaced.
        if (mShouldAnimate) {
            if (mActivityRecyclerAdapter != null) {
                mActivityRecyclerAdapter.onPause();
            }

            mActivityRecyclerAdapter = new ActivityRecyclerAdapter(getActivity(), this, new ArrayList<Challenge>(), new ArrayList<Statistic>(), new ArrayList<Station>(), false, configuration.getVisibleCategories());

            mRecyclerView.setAdapter(mActivityRecyclerAdapter);
        }
        checkStation();
    }

    /**
     * Does nothing once a station is saved. For a resort build it stores the station for the
     * configured resort id and redraws the list; otherwise it starts a location lookup to find
     * one.
     */
    private void checkStation() {
        if(StationHelper.getSavedStation()==null){
            if(!ClientConfig.getInstance().isNotResort()){
                StationHelper.setSavedStation(TrackingDBHelper.getInstance(getActivity()).getStationWithId(ClientConfig.getInstance().skiPlusResortId));
                if (mActivityRecyclerAdapter != null) {
                    mActivityRecyclerAdapter.notifyDataSetChanged();
                }
            }else{
                startLocationSearch();
            }

        }
    }

    private void startLocationSearch(){
        // Set first so that if permission still has to be requested or GPS has to be turned on, a
        // later onResume with permission held retries the lookup.
        searchPosition=true;
        if(requestLocationPermission()){
            if(!locationManager.isLocationServiceEnabled()){
                locationManager.askTurnOnGPS(getActivity());
            }else{
                searchPosition=false;
                LocationRequest locationRequest=LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The fragment is passed both as the location listener and as the connection
                // listener.
                locationManager.requestLocationUpdates(locationRequest,this,this);
            }
        }


    }

    @Override
    public void onLocationChanged(Location location) {

        // Updates are removed on the first fix, so only one location is used to pick the current
        // station.
        locationManager.removeLocationUpdates(this);
        StationHelper.setSavedStation(StationHelper.getCurrentStation(getActivity(),location.getLatitude(),location.getLongitude()));

        if (mActivityRecyclerAdapter!= null) {
            mActivityRecyclerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause; the null check prevents a second
        // registration when onResume is invoked again from TrackingRefreshBroadcastReceiver while
        // already resumed.
        if(mTrackingReceiver==null){
            mTrackingReceiver = new TrackingRefreshBroadcastReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + "INTENT_TRACKING_DATA_CHANGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().registerReceiver(mTrackingReceiver, intentFilter);
        }
        if(mBadgeReceiver==null){
            mBadgeReceiver = new BadgeUnlockedReceiver();
            final IntentFilter intentBadgeFilter = new IntentFilter(getActivity().getPackageName() + "BADGE_UNLOCKED_INTENT");
            getActivity().registerReceiver(mBadgeReceiver, intentBadgeFilter);
        }

        // Retries a pending station lookup, for example after the user returns from enabling
        // location with permission already granted.
        if(checkLocationPermission() && searchPosition){
            checkStation();
        }
        refreshButton();
        loadData();

        if (mActivityRecyclerAdapter != null) {
            mActivityRecyclerAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        if(mTrackingReceiver!=null){
            getActivity().unregisterReceiver(mTrackingReceiver);
        }
        if(mBadgeReceiver!=null){
            getActivity().unregisterReceiver(mBadgeReceiver);
        }
        // Clearing the fields lets the next onResume register fresh receivers.
        mTrackingReceiver=null;
        mBadgeReceiver=null;

        mActivityRecyclerAdapter.onPause();
        super.onPause();
    }

    /**
     * Lets the host switch the pull-to-refresh gesture on or off; it is ignored before the layout
     * exists.
     */
    public void enableRefresh(Boolean enabled) {
        if(mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setEnabled(enabled);
        }
    }


    protected void loadData() {

        Logger.debug("loadData()");
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final TrackingDBHelper trackingDBHelper = TrackingDBHelper.getInstance(activity);
            // The rank arrives later through onDataRetrieved, which writes it into whichever
            // adapter is current at that time.
            rankingManager.retrieveRank(ConfigHelper.getInstance(activity).getCurrentUserId(), ActivityFragment.this);
            List<Challenge> challengeList = trackingDBHelper.getRootChallengeList();

            List<Station> stations = trackingDBHelper.searchStationsWithName("");

            List<Statistic> statisticList;

            // Non-resort builds show statistics for all stations; resort builds show only those
            // for the configured resort id.
            if(ClientConfig.getInstance().isNotResort()){
                statisticList = trackingDBHelper.getStatisticList();
            }else{
                statisticList = trackingDBHelper.getStatisticListForIdStation(ClientConfig.getInstance().skiPlusResortId);
            }
            // Most recent day first
            Collections.sort(statisticList, new Comparator<Statistic>() {
                @Override
                public int compare(Statistic lhs, Statistic rhs) {
                    // Each day becomes midnight in the default zone, so the time of day plays no
                    // part. Example: with lhs on day 12 and rhs on day 10 of one month, time is
                    // larger than rhsTime, so -1 is returned and lhs sorts first; equal days
                    // return 0 and keep their relative order because Collections.sort is stable.
                    DateTime lhsJodaTime = new DateTime(lhs.getYear(),lhs.getMonth(),lhs.getDay(),0,0);
                    DateTime rhsJodaTime = new DateTime(rhs.getYear(),rhs.getMonth(),rhs.getDay(),0,0);
                    long rhsTime = rhsJodaTime.getMillis();
                    long time = lhsJodaTime.getMillis();
                    return rhsTime==time ? 0 : (  rhsTime < time ?-1:1  );
                }
            });

            refreshDisplay(challengeList,stations,statisticList);
        }
     }

     protected void refreshDisplay(List<Challenge> challengeList, List<Station> stations,List<Statistic> statisticList) {
         // Returns early when the hosting activity is finishing or the home's views are gone (a
         // pass's media fetched while another screen shows), so no views are touched after teardown.
         if (isActivityFinished() || mRecyclerView == null) {
             return;
         }


         Logger.debug("refreshDisplay()");
         // A new adapter is built on every call; the old one is paused first so its ongoing work
         // stops before it is dropped.
         if (mActivityRecyclerAdapter != null) {
             mActivityRecyclerAdapter.onPause();
         }

         mActivityRecyclerAdapter = new ActivityRecyclerAdapter(getActivity(), this, challengeList, statisticList, stations, mShouldAnimate, configuration.getVisibleCategories());
         mRecyclerView.setAdapter(mActivityRecyclerAdapter);
         // Only the first display after creation animates.
         mShouldAnimate = false;
         mSwipeRefreshLayout.setRefreshing(false);
         refreshButton();
     }

   /**
    * Chooses one of three states: hidden while tracking runs; "resume" when a tracker already
    * started today but is not running; "start" otherwise, including when no TrackingService
    * instance exists.
    */
   public void refreshButton(){
       // getString throws IllegalStateException when the fragment is detached; the exception is
       // absorbed here, so a late broadcast leaves the button text unchanged.
       try{

           TrackingService trackingService = TrackingService.getInstance();
           if (trackingService != null && (trackingService.trackerAlreadyStartedToday() || TrackingService.isTrackingInProgress())) {
               if (TrackingService.isTrackingInProgress()) {
                   mStartSessionButton.setVisibility(View.GONE);
               } else {
                   mStartSessionButton.setText(getString(R.string.resume_session));
                   mStartSessionButton.setVisibility(View.VISIBLE);
               }
           } else {
               mStartSessionButton.setText(getString(R.string.start_session));
               mStartSessionButton.setVisibility(View.VISIBLE);
           }
       }catch (IllegalStateException exc){}


   }

    public void onStartSessionButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Opens the new tracking screen for a result using REQUEST_CODE.
            NewTrackingActivity_.intent(activity).startForResult(REQUEST_CODE);
        }
    }

    /**
     * Connection events need no handling here; location updates are requested directly in
     * startLocationSearch.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onDataRetrieved(Integer rank, DateTime bestScrDate, boolean isFromCache, Exception e) {
        // Only the rank is used; the date, cache flag and error are ignored, and
        // onDataNotRetrieved leaves the displayed rank unchanged.
        mActivityRecyclerAdapter.setRank(rank);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {}

    public class TrackingRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs the whole resume sequence, which reloads data, refreshes the button and
            // resumes the adapter; the receivers are not registered again because their fields are
            // non-null.
            if ((context.getPackageName() + "INTENT_TRACKING_DATA_CHANGE").equals(intent.getAction())) {
                onResume();
            }
        }
    }

    public class TrackingChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts once the activity is finishing, since this receiver stays
            // registered until onDestroy.
            if (isActivityFinished()) {
                return;
            }

            if (intent!=null && intent.getAction()!=null && intent.getAction().equals(getActivity().getPackageName() + "INTENT_TRACKING_STATUS_CHANGE")) {
                refreshButton();
            }
        }
    }

    public class MetadataDownloadedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // New metadata triggers a full reload of the list from the database.
            if (intent!=null && intent.getAction()!=null && intent.getAction().equals(getActivity().getPackageName() + "UPDATE_METADATA_INTENT")) {
                loadData();
            }
        }


    }

    public class BadgeUnlockedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null && intent.getAction()!=null && intent.getAction().equals(getActivity().getPackageName() + "BADGE_UNLOCKED_INTENT")) {
                // An unlocked badge reloads the list from the database.
                loadData();
            }
        }
    }
    @Override
    public void onDestroy() {


        // Unregisters the two receivers registered in onCreate, and clears the fields so any later
        // registration starts fresh.
        if (mTrackingChangedReceiver != null) {
            getActivity().unregisterReceiver(mTrackingChangedReceiver);
            mTrackingChangedReceiver = null;
        }
        if (mMetadataDownloadedReceiver != null) {
            getActivity().unregisterReceiver(mMetadataDownloadedReceiver);
            mMetadataDownloadedReceiver = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onRequestLocationPermissionResult(boolean permissionGranted) {
        // A grant resumes the lookup. A denial leaves searchPosition set, so the lookup is retried
        // only if a later onResume finds permission held.
        if(permissionGranted){
            startLocationSearch();
        }
    }
}
