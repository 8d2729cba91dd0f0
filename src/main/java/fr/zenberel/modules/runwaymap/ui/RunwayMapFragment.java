/*
 * Shows a ski-area map screen: runway, lift and point-of-interest markers taken from the latest
 * gallery-category data, a filter panel, a text search, a detail popup, HD map download and the
 * user's position. Once the map view reports data, it asks TileMarkerManager for runway data; each
 * answer copies state from the markers into the slope map's Way objects, passes those ways to the
 * filter, rebuilds every marker view and arms a one-shot 60 s refresh. Filter changes, zoom
 * changes and selection all run through updateMarkersVisibility, which works from the shared
 * allHolders list. The selected id (wayId, or a pending infoneigeId) is kept across reloads, and
 * each refreshState call selects it again. Location updates run between the DATA state and
 * destruction of the view, and are restarted or stopped when the GPS provider changes.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayMaintenance;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.components.runwaymap.core.model.WayState;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.components.runwaymap.ui.TileView;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.KioskConfigurationManager;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.TileMarkerManager;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;
import fr.zenberel.modules.runwaymap.core.model.MarkerHolder;
import fr.zenberel.modules.runwaymap.core.model.TileMarker;
import fr.zenberel.modules.runwaymap.core.model.TileMarker.MapType;
import fr.zenberel.modules.runwaymap.core.model.ZoomArea;
import fr.zenberel.modules.runwaymap.ui.adapter.CategoryAdapter;
import fr.zenberel.modules.runwaymap.ui.adapter.SearchAdapter;
import fr.zenberel.modules.runwaymap.ui.filter.FilterViewDelegate;
import fr.zenberel.modules.runwaymap.ui.help.HelpDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Acts as the cache callback for runway data, the map state listener, the search-row click
 * handler, the popup close handler, the HD download listener and the filter listener, so each of
 * these flows comes back through methods of this one class.
 */
public class RunwayMapFragment extends AbstractModuleFragment implements ApiCache.Callback<GalleryCategories>, UIStateDelegate.OnStateChangeListener, ArrayListRecyclerAdapter.OnClickListener<RunwayMapFragment.ItemSearch>, ItemBlock.OnClose, DownloadManager.DownloadListener, FilterViewDelegate.OnFilterChangeListener {

    /**
     * Lets an embedding host take marker clicks in SDK mode; it is consulted only when
     * ClientConfig reports SDK mode.
     */
    public interface MapPointClickListener {
        /**
         * Returning true lets the fragment still open its own popup for the point; returning false
         * leaves the click to the host. infoneigeId is non-null only for SCHEDULE markers whose
         * slope-map representation is found.
         */
        boolean onMapPointClick(long pointId, String infoneigeId, MapType mapType, BaseItem data);
    }

    /**
     * Location accuracy limit in metres (the unit of Location.getAccuracy); fixes that are less
     * precise are dropped.
     */
    private static final int NEEDED_ACCURACY  = 100;

    /**
     * Bundle key under which the selected marker id survives recreation.
     */
    private static final String SELECTED_WAY = "SELECTED_WAY";

    /**
     * These flags are protected so that a subclass can turn off the HD button, the location
     * button, the back button or full-screen mode; with fullScreen off, the top bar is shown.
     */
    protected boolean showHDButton = true;
    protected boolean showLocationButton = true;
    protected boolean showBackButton = true;
    protected boolean fullScreen = true;

    private MapPointClickListener listener;

    /**
     * Fetches runway data for the current sourceId and reports back through onDataRetrieved or
     * onDataNotRetrieved.
     */
    private final TileMarkerManager tileMarkerManager = new TileMarkerManager();
    /**
     * One holder per marker created for the current data, across all categories; rebuilt on each
     * load and read by visibility, selection and search.
     */
    private final List<MarkerHolder> allHolders = new ArrayList<>();
    /**
     * Way objects that received live state in loadWayIntoMarker, each added once; drawFilteredWays
     * uses them to find ways left out by the filter.
     */
    private final ArrayList<Way> ways = new ArrayList<>();

    /**
     * Holder whose view currently has the highlighted border; rebound to the new holder with the
     * same id when the markers are rebuilt.
     */
    private MarkerHolder selectedMarker;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Id of the selected marker, 0 when nothing is selected; refreshState selects it again when it
     * is positive.
     */
    protected long wayId;
    protected MapData mapData;
    private GalleryCategories categories;
    private SearchAdapter searchAdapter;

    /**
     * Always replaced rather than reused, because a java.util.Timer cannot schedule again once it
     * has been cancelled.
     */
    private Timer timer = new Timer();
    /**
     * Whether the last visibility pass ran above the slope zoom level; the zoom listener compares
     * it with the new zoom to tell when a level is crossed.
     */
    private boolean hideSlope = false;
    /**
     * Prevents a second registration of locationCallback when tracking is asked for from several
     * places.
     */
    private boolean isTrackingInProgress = false;
    /**
     * Pending selection by infoneigeId, set by selectPRL when the slope map cannot resolve it yet.
     */
    protected String infoneigeId;
    private LocationRequest locationRequest;
    /**
     * Last accurate fix, or null when there is none or the last fix was too imprecise; null hides
     * the user marker.
     */
    private Location lastUserLocation = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_runway_map_fragment);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setVisible(!fullScreen);
        topBarConfig.setTitle(getString(R.string.lp_runway_map_action_bar_title));
    }

    /**
     * Nothing is wired up without mapData, so the map, the search and the filter stay
     * uninitialised until it is set.
     */
    void afterViews() {
        if (mapData == null) return;
        tileMarkerManager.setSourceId(sourceId);

        initUserLocationTracking();

        // The help view is built once here and shown by the help button.
        helpDelegate = new HelpDelegate(helpView);
        help.setOnClickListener(v -> helpDelegate.show());

        // Init delegate
        initFilter();

        // Init map
        map.init(mapData, this);
        // Tapping empty map closes the popup and removes the selection highlight.
        map.getTileView().setBackgroundClickListener(view -> {
            if (itemBlockDelegate != null) itemBlockDelegate.hide();
            clearSelectedMarker();
        });

        // Back Button
        Fragment parent = getParentFragment();
        // Nested inside another fragment, the back button is always hidden, whatever
        // showBackButton was set to.
        if (parent != null) showBackButton = false;
        back.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        back.setOnClickListener(view -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });

        initSearch();

        // Marker visibility is recomputed only when the zoom crosses the slope level. Example with
        // slope level 2: hideSlope false and zoom 3 gives an update, which sets hideSlope to true;
        // a later zoom of 3 gives no update, and a zoom of 2 gives one again.
        map.setZoomListener(zoom -> {
            if (categories != null && (
                (hideSlope && zoom <= categories.getZoomLevelSlope()) ||
                        (!hideSlope && zoom > categories.getZoomLevelSlope()))) {
                updateMarkersVisibility();
            }
            // Way names are drawn at or below the configured zoom level and hidden above it.
            if (categories != null && map != null && map.getTileView() != null)
            map.getTileView().setDrawWayLabel(zoom <= categories.getWayNameZoomLevel());
        });

       // Applies button visibility and any pending selection even before runway data has arrived.
       refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the refresh that onPause cancelled, so updates resume once the screen is visible
        // again.
        scheduleRefresh();

        // Registered here and unregistered in onPause, so GPS on/off events are only handled while
        // the fragment is resumed.
        requireActivity().registerReceiver(providerChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the pending refresh; the cancelled timer is replaced the next time scheduleRefresh
        // runs.
        timer.cancel();
        timer.purge();

        requireActivity().unregisterReceiver(providerChangeReceiver);
    }

    @Override
    public void onDestroyView() {
        // Location updates end with the screen; its next view starts them again once it has data.
        stopUserLocationTracking();
        super.onDestroyView();
    }

    @Override
    public void onStateChange(@Nullable UIStateDelegate.UIState state) {
        // Resets zoom and recentres on the configured area whenever the map changes state, unless
        // a marker is selected.
        resizeFix();

        // Only the DATA state has a slope map to attach markers to, so the popup delegate and the
        // first runway request are created here, and tracking starts with the last known fix.
        if (state == UIStateDelegate.UIState.DATA) {
            loader.setVisibility(View.VISIBLE);
            itemBlockDelegate = new ItemBlock(this, map.getSlopeMap(), itemBlock, this);
            tileMarkerManager.setSourceId(sourceId);
            tileMarkerManager.retrieveRunways(CacheStrategy.ASYNC_IF_NEEDED, this);

            startUserLocationTracking(true);
        }
    }

    @Override
    public void onDataRetrieved(GalleryCategories data, DateTime lastUpdate, boolean wasInCache, Exception error) {
        // Data without carousel icons is ignored entirely: the previous markers stay in place and
        // no refresh is armed.
        if (data.getCarouselIcons() == null) return;
        this.categories = data;

        // Ways must receive their state before the filter and the holders are built, because
        // createHolders chooses the marker type from the data that this step attaches.
        loadWayIntoMarker();
        setFilterWays();

        createMarkerHolders();
        updateMarkersVisibility();

        refreshState();
        setupShazamButton();

        // Each successful load re-arms the single one-shot timer while the screen is shown, so
        // refreshes stay 60 s apart.
        scheduleRefresh();
    }

    @Override
    public void onDataNotRetrieved(Exception error) {
        // A failed load still schedules a retry while the screen is shown, unless the activity is
        // finishing.
        if (isActivityFinished()) return;
        scheduleRefresh();
        refreshState();
    }

    /**
     * Marker args carry live state: "state", "hours", "message", plus "wait" and "waitingMax" for
     * lifts and "groomed" for tamping markers. The results go into the shared Way objects used by
     * the popup, the filter and the drawing.
     */
    private void loadWayIntoMarker() {
        if (categories == null || map == null || map.getSlopeMap() == null) return;

        Logger.info("Load way into marker");
        // Rebuilt on each load so that it only holds ways referenced by the current markers.
        ways.clear();
        if (categories.getCarouselIcons() == null) return;
        for(GalleryCategory category : categories.getCarouselIcons()) {
            if (category.getSkiIcons() == null) continue;
            for(TileMarker marker : category.getSkiIcons()) {
                // SCHEDULE and TAMPING markers can share one id; finding the way in the list first
                // makes both update the same Way instance.
                if(marker.getMapType() == MapType.SCHEDULE || marker.getMapType() == MapType.TAMPING) {

                    // Try to locate Way from ways
                    Way way = Iterables.find(ways, w -> w != null && w.getId() == marker.getId(), null);
                    if (way == null) {
                        WayRepresentation repr = map.getSlopeMap().getWayRepresentation(marker.getId());
                        if (repr != null) {
                            // The way is resolved for the current map id; a marker whose id has no
                            // representation, or no way for this map, keeps its previous data.
                            way = repr.getWay(mapData.getId());
                            if (way != null) ways.add(way);
                        }
                    }

                    if (way != null) {        // Retrieve data and put information inside way
                        Map<String, String> args = marker.getArgs();
                        // An unknown or missing state falls back to UNDEF.
                        way.setState(EnumUtils.fromKey(WayState.values(), args.get("state"), WayState.UNDEF));
                        way.setHours(args.get("hours"));
                        way.setMessage(args.get("message"));

                        if(way instanceof Lift) {
                            ((Lift) way).setWait(args.get("wait"));
                            ((Lift) way).setWaitingMax(args.get("waitingMax"));
                        }

                        // Boolean.parseBoolean yields false for a missing or non-"true" value, so
                        // a tamping marker without that arg marks the slope NO_ENTRETIEN.
                        if(marker.getMapType() == MapType.TAMPING && way instanceof Slope) {        // Add maintenance Id
                            ((Slope)way).setMaintenanceId(Boolean.parseBoolean(args.get("groomed")) ? WayMaintenance.GROOMED : WayMaintenance.NO_ENTRETIEN);
                        }

                        // The marker then carries the Way as its data, and createHolders and the
                        // popup rely on it.
                        marker.setData(way);
                    }
                }
            }
        }
    }

    /**
     * Runs each holder through four checks in order: the category is in the filter, slope markers
     * are hidden above the slope zoom, schedule and tamping markers need their way among the
     * filtered ways, and only one visible marker is kept per id. Before the filter first reports,
     * filteredCategories is empty, so every marker is hidden.
     */
    private void updateMarkersVisibility() {
        if (map == null || categories == null) return;

        hideSlope = map.getZoom() > categories.getZoomLevelSlope();         // UPDATE zoom category !

        List<MarkerHolder> visibleHolders = new ArrayList<>();
        for(MarkerHolder holder : allHolders) {
            TileMarker marker = holder.marker;
            boolean show = filteredCategories.contains(holder.category);

            // Special handling for way items
            if (show && marker.getMapType() == MapType.SCHEDULE && marker.getData() instanceof Way) {
                Way way = (Way) marker.getData();

                // Shape and status are refreshed on each pass so that state loaded later shows
                // without rebuilding the views: slopes round, lifts and links square.
                holder.square = false;
                if (way instanceof Slope) {
                    holder.view.setSlopeStatus((Slope) way);            // Status with slope and no lift icon
                } else {
                    holder.square = true;                                   // Square for Lift & Link
                    if (way instanceof Lift) {
                        holder.view.setLiftStatus((Lift) way);      // Status with lift icon
                    } else {
                        holder.view.setLinkStatus((Link) way);      // Status with link icon
                    }
                }
                // The selected marker gets the highlighted border and is moved above the others.
                holder.view.setBackground(CategoryAdapter.getBackgroundBorder(getContext(), wayId == holder.marker.getId(), holder.square, holder.category.getBgColor()));
                if(wayId == holder.marker.getId()) map.getTileView().putOnTop(holder.view);                         // Put selected on top of others

                // Hide slope markers flagged to be hidden on zoom
                if (hideSlope && way instanceof Slope && holder.hideOnZoom) show = false;
            }

            // Hide if not found in filteredWays
            if (show && (marker.getMapType() == MapType.SCHEDULE || marker.getMapType() == MapType.TAMPING) ) {
                if (!Iterables.any(filteredWays, w -> w != null && w.getId() == marker.getId())) show = false;
            }

            // Only one visible marker per id
            if (show) {
                MarkerHolder alreadyExistingHolder = Iterables.find(visibleHolders, h -> h != null && h.marker.getId() == holder.marker.getId(), null);
                if (alreadyExistingHolder != null) {
                    // A non-schedule marker replaces a schedule marker with the same id
                    if (holder.marker.getMapType() == MapType.SCHEDULE) {
                        show = false;
                    } else if (alreadyExistingHolder.marker.getMapType() == MapType.SCHEDULE) {
                        alreadyExistingHolder.view.setVisibility(View.GONE);
                        visibleHolders.remove(alreadyExistingHolder);
                    }
                }
            }

            if(show) {
                holder.view.setVisibility(View.VISIBLE);
                visibleHolders.add(holder);
            } else {
                holder.view.setVisibility(View.GONE);
            }
        }

        // Redraws the user marker, which is not part of allHolders.
        updateUserMarker(false, false);
        map.getTileView().invalidate();
    }

    /**
     * Clears and redraws all way paths: filtered ways with the first flag set, then the remaining
     * loaded ways with the second flag, then sorted. Nothing happens unless the categories ask for
     * ways to be drawn.
     */
    private void drawFilteredWays(List<Way> filteredWays) {
        if (map == null || categories == null || !categories.isDrawWays()) return;

        // Membership uses contains, so the ways are compared with equals against the filtered
        // list.
        List<Way> offWays = Lists.newArrayList(Iterables.filter(ways, w -> !filteredWays.contains(w)));
        map.getTileView().clearWays();
        for(Way w : filteredWays) {
            map.getTileView().addWay(w, true, false);
        }
        for(Way w : offWays) {
            map.getTileView().addWay(w, false, true);
        }

        map.getTileView().sortSlopes();
    }

    /**
     * Keeps a single pending refresh: cancelling and replacing the timer means repeated calls
     * within 60 s never stack.
     */
    private void scheduleRefresh() {
        // A load answered after onPause arms nothing: onResume schedules again.
        if (!isResumed()) {
            return;
        }
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug("Refresh");
                // Runs on the timer's background thread.
                tileMarkerManager.retrieveRunways(CacheStrategy.ASYNC_IF_NEEDED, RunwayMapFragment.this);
            }
        }, 60 * 1000);
    }

    // ---------------------------------------------------------------------------------------------
    // Marker
    // ---------------------------------------------------------------------------------------------
    protected void removeAllMarkers(){
        if (map == null) return;
        map.removeAllMarkers();
    }

    /**
     * Places a marker only while the fragment is attached and its activity is not finishing, and
     * only when both coordinates are strictly positive; a marker at 0 on either axis never appears
     * and gets no click listener.
     */
    protected void addMarkerView(final View view, final GalleryCategory category, final TileMarker item, TileView.MarkerType type) {
        if (isActivityFinished()) return;
        if (!isAdded()) return;

        float posX = item.getPosX();
        float posY = item.getPosY();

        if ((posX > 0.0 && posY > 0.0)) {
            try {
                // Android refuses to add a view that already has a parent, so a reused view is
                // first taken off the map.
                if (view.getParent() != null) {
                    map.removeMarker(view);
                }
            } catch (Exception e) {
                // Failures while detaching the previous marker view are ignored
            }
            map.addMarker(view, posX, posY, type);
            if(wayId == item.getId()) map.getTileView().putOnTop(view);                      // Put selected on top of others
            // Clicking a placed marker goes through the same selection path as search and restored
            // selections.
            view.setOnClickListener(v -> onMarkerSelected(category, item));
        }
    }

    /**
     * Re-sorting undoes the putOnTop of the selection, and resetting wayId to 0 stops refreshState
     * from selecting it again.
     */
    public void clearSelectedMarker() {
        if(map == null || selectedMarker == null) return;
        try {

            map.getTileView().sortMarkers();
            selectedMarker.view.setBackground(CategoryAdapter.getBackgroundBorder(getContext(), false, selectedMarker.square, selectedMarker.category.getBgColor()));
            selectedMarker = null;
            wayId = 0;
        } catch (Throwable ignored) {}
    }

    // ---------------------------------------------------------------------------------------------
    // MAP POINTS
    // ---------------------------------------------------------------------------------------------
    private void selectWay(long id) {
        if (categories == null || categories.getCarouselIcons() == null) return;
        for (GalleryCategory category : categories.getCarouselIcons()) {
            if (category.getSkiIcons() == null) continue;
            for (TileMarker marker : category.getSkiIcons()) {
                if (marker.getId() == id) {
                    onMarkerSelected(category, marker);
                    return;
                }
            }
        }
    }

    /**
     * Hides any open popup, records the id, shows the popup (or hands the click to the SDK
     * listener), then highlights the matching holder and centres the map on it.
     */
    private void onMarkerSelected(final GalleryCategory category, final TileMarker marker) {
        if (this.map == null) return;

        itemBlockDelegate.hide();

        wayId = marker.getId();

        // Without SDK mode or a registered listener, the popup always opens.
        if (listener != null && ClientConfig.getInstance().isSDKMode()) {
            String infoneigeId = null;
            if (marker.getMapType() == MapType.SCHEDULE) {
                SlopeMap slopeMap = map.getSlopeMap();
                if (slopeMap != null) {
                    WayRepresentation representation = slopeMap.getWayRepresentation(marker.getId());
                    if (representation != null) {
                        infoneigeId = representation.getInfoneigeId();
                    }
                }
            }
            if( listener == null || listener.onMapPointClick(marker.getId(), infoneigeId, marker.getMapType(), marker.getData())) {
                showPopup(category, marker);
            }
        } else {
            showPopup(category, marker);
        }

        for(final MarkerHolder holder : allHolders) {
            // The holder must match both id and category, because one id can appear in several
            // categories.
            if(holder.marker.getId() == marker.getId() && holder.category.getId() == category.getId()) {
                selectedMarker = holder;
                holder.view.setBackground(CategoryAdapter.getBackgroundBorder(getContext(), true, holder.square, category.getBgColor()));
                map.getTileView().putOnTop(holder.view);

                // Centres again 200 ms later; the delayed call checks that the map is still set.
                map.postDelayed(() -> {
                    if(map != null) {
                        map.slideToAndCenter(holder.marker.getPosX(), holder.marker.getPosY());
                    }
                }, 200);
                break;
            }
        }

    }

    /**
     * Create markers listed in data
     */
    private void createMarkerHolders() {
        // Old holders and their views are dropped first, so a reload never doubles the markers.
        allHolders.clear();
        removeAllMarkers();

        if (categories == null || categories.getCarouselIcons() == null) {return;}
        for(GalleryCategory category : categories.getCarouselIcons()) {
            createHolders(category);
        }
    }

    /**
     * Builds one holder per marker in the category. SCHEDULE markers get one only when their data
     * is a Lift, Link or Slope; for example, a SCHEDULE marker whose way was not found stays
     * without a view. Every other map type becomes an OTHER marker with a round view.
     */
    private void createHolders(final GalleryCategory category) {
        if(getContext() == null) return;

        // Slope holders in a category that mixes slopes and lifts are the ones hidden above the
        // slope zoom level.
        boolean containLiftAndSlope = checkCategoryContainsSlopAndLift(category);
        if(category.getSkiIcons() == null) return;
        for(final TileMarker marker : category.getSkiIcons()) {
            MarkerHolder holder = null;
            TileView.MarkerType type = TileView.MarkerType.OTHER;
            if (marker.getMapType() == MapType.SCHEDULE) {
                if (marker.getData() instanceof Lift || marker.getData() instanceof Link) {
                    holder = new MarkerHolder(category, marker, createMarkerView(marker, category.getBgColor(), category.getCarouselUrl(), true), true, false);
                    type = TileView.MarkerType.LIFT;
                } else if (marker.getData() instanceof Slope) {
                    holder = new MarkerHolder(category, marker, createMarkerView(marker, category.getBgColor(), category.getCarouselUrl(), false), false, containLiftAndSlope);
                    type = TileView.MarkerType.SLOPE;
                }
            } else {
                holder = new MarkerHolder(category, marker, createMarkerView(marker, category.getBgColor(), category.getCarouselUrl(), false), false, false);
            }

            if (holder != null) {
                addMarkerView(holder.view, category, holder.marker, type);

                // Points the selection at the new holder, because the old holder's view has just
                // been removed from the map.
                if(selectedMarker != null && selectedMarker.marker.getId() == holder.marker.getId()) {
                    selectedMarker = holder;
                }
                allHolders.add(holder);
            }
        }

        // Sorting after each category restores the drawing order once the new views are added.
        if (map != null) map.getTileView().sortMarkers();
    }

    /**
     * Returns null while the activity is missing or finishing. The view is inflated with the
     * fragment root as parent only for its layout params, without being attached.
     */
    private WayStateView createMarkerView(final TileMarker marker, int bgColor, final String bgUrl, boolean square) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return null;

        WayStateView view = (WayStateView) LayoutInflater.from(getContext()).inflate(R.layout.lp_runway_map_map_item, (ViewGroup) getView(), false);
        if (marker.getMapType() == MapType.SCHEDULE) {
            if(marker.getData() instanceof Way) {
                Way way = (Way) marker.getData();
                if (way instanceof Slope) {
                    view.setSlopeStatus((Slope) way);
                } else if (way instanceof Lift) {
                    view.setLiftStatus((Lift) way);
                } else {
                    view.setLinkStatus((Link) way);
                }
            }
        } else {
            // Non-schedule markers show the category's image instead of a status; a SCHEDULE
            // marker without a Way shows neither.
            view.setBackgroundImage(bgUrl);
        }
        // The border is highlighted from the start when this marker is the selected id.
        view.setBackground(CategoryAdapter.getBackgroundBorder(view.getContext(), marker.getId() == wayId, square, bgColor));

        return view;
    }

    @Override
    public void onClose() {
        clearSelectedMarker();
    }

    // ---------------------------------------------------------------------------------------------
    // Filter
    // ---------------------------------------------------------------------------------------------

    private FilterViewDelegate filterViewDelegate;
    /**
     * Start empty, so no marker is shown until the filter reports; the listener may later set them
     * to null.
     */
    private @Nullable List<Way> filteredWays = new ArrayList<>();
    private @Nullable List<GalleryCategory> filteredCategories = new ArrayList<>();

    View filterBackground;

    View filterBottomSheet;

    DrawerLayout filterDrawer;
    CoordinatorLayout filterLayoutCoordinator;

    ViewGroup filterList;

    View shazamButton;

    @Nullable
    private BottomSheetBehavior<View> filterBottomSheetBehavior;

    /**
     * Hands the categories and the loaded ways to the filter panel; it runs after each load, once
     * the ways hold fresh state.
     */
    void setFilterWays() {
        if (categories == null) return;
        filterViewDelegate.setupFilter(filterList, categories.getCarouselIcons(), ways, categories.isDrawWays());
    }

    @Override
    public void onFilterChange(@Nullable List<Way> filteredWays, @Nullable List<GalleryCategory> filteredCategories) {
        this.filteredWays = filteredWays;
        this.filteredCategories = filteredCategories;

        drawFilteredWays(filteredWays);
        updateMarkersVisibility();
    }

    // ---------------------------------------------------------------------------------------------
    // UI
    // ---------------------------------------------------------------------------------------------

    View openFilterButton;
    FloatingActionButton floatingOpenFilterButton;

    View closeFilterButton;

    View toolbar;
    View searchButton;
    RecyclerView searchList;
    View searchBlock;
    EditText searchText;
    View searchClear;
    View searchCancel;
    View hd_progress;
    View hd_button;
    View hd_button_container;
    RunwayMapView map;

    private HelpDelegate helpDelegate;
    View helpView;
    View help;

    private ItemBlock itemBlockDelegate;
    View itemBlock;
    View bottomButtons;
    View navigationBar;
    View location_button;
    View loader;
    View back;
    FloatingActionButton floatingSearchButton;

    ConstraintLayout mapContainer;

    /**
     * Brings the HD button, the location button and the bottom buttons in line with the current
     * state, then selects again. It is called after views, data loads and downloads, so each call
     * with a positive wayId reopens that marker's popup and centres on it.
     */
    void refreshState() {

        // Download HD
        if (showHDButton && map.showHdButton()) {
            hd_button_container.setVisibility(View.VISIBLE);
            hd_button.setVisibility(View.VISIBLE);
            hd_progress.setVisibility(View.GONE);
            hd_button.setOnClickListener(v -> downloadHdMap());
        } else {
            hd_button_container.setVisibility(View.GONE);
            hd_button.setVisibility(View.GONE);
            hd_progress.setVisibility(View.GONE);
        }

        // A kiosk without a configured location never shows the location button.
        boolean isKioskWithNoLocationData = ClientConfig.getInstance().isKiosk() && !KioskConfigurationManager.getInstance().getConfiguration().hasLocation();
        location_button.setVisibility((isKioskWithNoLocationData || !showLocationButton || !hasLocationAvailable()) ? View.GONE : View.VISIBLE);

        // The bottom buttons need the map in DATA state and at least one category.
        if (map != null && map.getState() == UIStateDelegate.UIState.DATA && categories != null && !CollectionUtils.isEmpty(categories.getCarouselIcons())) {
            bottomButtons.setVisibility(View.VISIBLE);
        } else {
            bottomButtons.setVisibility(View.GONE);
        }

        // wayId takes priority; a pending infoneigeId is only tried when no id is selected.
        if(wayId > 0) {
            selectWay(wayId);
        } else if (infoneigeId != null) {
            selectPRL(infoneigeId);
        }

        loader.setVisibility(View.GONE);
    }

    private void downloadHdMap() {
        if(map != null) {
            map.downloadHd(this);
        }
    }

    /**
     * Zoom area values are fractions of the picture. Example: getSWidth 4000 at level scale 2
     * gives width 2000, so posX 0.25 with width 0.5 becomes a rectangle from x 500 to x 1500.
     */
    void centerOnArea() {
        // Skipped while a marker is selected, so a chosen marker is not moved away from.
        if(selectedMarker != null || map == null) return;
        if(categories == null || categories.getZoomArea() == null) return;
        ZoomArea area = categories.getZoomArea();

        // The tile view centres on way path units, the picture's pixels at its level's scale.
        float width = map.getTileView().getSWidth() / map.getTileView().getLevel().getScale();
        float height = map.getTileView().getSHeight() / map.getTileView().getLevel().getScale();

        // Zero sizes mean the picture has no size yet, and centring is skipped.
        if (width > 0  && height > 0) {
            map.getTileView().center(new RectF(area.getPosX() * width, area.getPosY() * height,
                    (area.getPosX()  + area.getWidth()) * width, (area.getPosY() + area.getHeight()) * height), 1);
        }
    }

    void resizeFix() {
        if(map != null && selectedMarker == null) {
            map.getTileView().getImage().resetScaleAndCenter();
            centerOnArea();
            updateMarkersVisibility();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SHAZAM
    // ---------------------------------------------------------------------------------------------
    private void setupShazamButton() {
        if (categories == null || StringUtils.isEmpty(categories.getVailShazamUrl())) return;
        shazamButton.setVisibility(View.VISIBLE);
        shazamButton.setOnClickListener(v -> redirectDataModel(new Network("", categories.getVailShazamUrl(), false)));
    }

    // ---------------------------------
    // POPUP
    // ---------------------------------
    private void showPopup(GalleryCategory category, TileMarker marker) {
        if(map == null) return;
        map.slideToAndCenter(marker.getPosX(), marker.getPosY());
        if (marker.getMapType() == MapType.CLASSIC) {
            itemBlockDelegate.displayArticle(category, marker);
        } else if (marker.getData() instanceof Way) {
            itemBlockDelegate.displayPlr((Way) marker.getData(), categories != null && !StringUtils.isEmpty(categories.getVailShazamUrl()));
        }
    }

    // ---------------------------------
    // SEARCH
    // ---------------------------------
    private void initSearch() {
        if (this.searchButton != null) this.searchButton.setOnClickListener(view -> showSearch());
        if (this.floatingSearchButton != null) this.floatingSearchButton.setOnClickListener(view -> showSearch());
        searchClear.setOnClickListener(view -> searchText.setText(""));
        searchCancel.setOnClickListener(view -> hideSearch());

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Queries shorter than 3 characters clear the results instead of searching.
                if(text.length() >=3){
                    searchAdapter.setBoldText(text);
                    searchAdapter.replaceAll(search(text));
                } else {
                    searchAdapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The search key only closes the keyboard; the results already follow each edit.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiUtils.hideKeyboard(searchText);
                return true;
            }
            return false;
        });

        // Built after the listeners are set, so the first edit does not run before the adapter
        // exists.
        this.searchAdapter = new SearchAdapter(mapData);
        this.searchAdapter.setOnClickListener(this);
        this.searchList.setAdapter(this.searchAdapter);

        UiUtils.addGrayDivider(this.searchList);
    }

    /**
     * Nothing happens in layouts without a toolbar.
     */
    private void showSearch() {
        if(toolbar != null) {
            toolbar.setVisibility(View.GONE);
            searchBlock.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.VISIBLE);
            searchText.requestFocus();
            UiUtils.showKeyboard(searchText);
            itemBlockDelegate.hide();
        }
    }

    private void hideSearch() {
        toolbar.setVisibility(View.VISIBLE);
        searchBlock.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        searchText.setText("");
        searchAdapter.clear();
        UiUtils.hideKeyboard(searchText);
    }

    /**
     * Way representations are matched by name and then, only when the name does not match, by
     * sector; CLASSIC items are matched through stringSearch and listed with the name matches.
     * Each group is sorted on its own, and name matches always come before sector matches. Only
     * the query is lowercased here.
     */
    private ArrayList<ItemSearch> search(String query) {
        ArrayList<ItemSearch> listSearch = new ArrayList<>();

        query = query.toLowerCase();
        if (categories == null ||  categories.getCarouselIcons() == null) return listSearch;

        ArrayList<ItemSearch> listWayRepresentationByName = new ArrayList<>();
        ArrayList<ItemSearch> listWayRepresentationBySector = new ArrayList<>();

        // Search covers every representation on the slope map, but addSlope keeps only those with
        // a SCHEDULE holder, filtered or not.
        SlopeMap slopes = map.getSlopeMap();
        if(slopes != null && slopes.getWayRepresentations() != null) {
            for(WayRepresentation way : slopes.getWayRepresentations()) {
                if (StringUtils.contains(way.getName(), query)) {
                    addSlope(listWayRepresentationByName, way);
                } else if(StringUtils.contains(way.getSector(), query)) {
                    addSlope(listWayRepresentationBySector, way);
                }
            }
        }

        for(GalleryCategory category : categories.getCarouselIcons()) {
            if (category.getSkiIcons() == null) continue;
            for(TileMarker item : category.getSkiIcons()) {
                if(item.getMapType() == MapType.CLASSIC) {
                    BaseItem obj = item.getData();
                    if(obj != null && obj.stringSearch(query)) {
                        listWayRepresentationByName.add(new ItemSearch(item, category, obj));
                    }
                }
            }
        }

        Collections.sort(listWayRepresentationByName);
        Collections.sort(listWayRepresentationBySector);

        listSearch.addAll(listWayRepresentationByName);
        listSearch.addAll(listWayRepresentationBySector);

        return listSearch;
    }

    /**
     * Sets up whichever filter container the layout has: a bottom sheet inside a coordinator, a
     * drawer, or both; when both exist, the drawer's handlers are bound last and win on the shared
     * buttons.
     */
    private void initFilter() {
        if(filterViewDelegate == null) {
            filterViewDelegate = new FilterViewDelegate(requireContext(), this);
        }

        if(filterBottomSheet != null && filterLayoutCoordinator != null) {
            filterBottomSheetBehavior = BottomSheetBehavior.from(this.filterBottomSheet);
            // The sheet starts hidden and skips the collapsed state, so it is either fully open or
            // gone.
            filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            filterBottomSheetBehavior.setFitToContents(true);
            filterBottomSheetBehavior.setSkipCollapsed(true);
            // In landscape the sheet cannot be dragged, only opened and closed by the buttons.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) filterBottomSheetBehavior.setDraggable(false);
            filterBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        filterBackground.setVisibility(View.GONE);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    filterBackground.setVisibility(View.VISIBLE);
                    // slideOffset runs from -1 when hidden to 0 when expanded, so the backdrop
                    // fades from transparent to opaque as the sheet opens.
                    filterBackground.setAlpha(slideOffset + 1);
                }
            });

            if (this.openFilterButton != null)
                this.openFilterButton.setOnClickListener(v -> filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
            if (this.floatingOpenFilterButton != null)
                this.floatingOpenFilterButton.setOnClickListener(v -> filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
            closeFilterButton.setOnClickListener(v -> filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

            // In portrait mode the bottom sheet height is half of the container height
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                filterLayoutCoordinator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so the height is set once, from the
                        // coordinator's first measured height.
                        filterLayoutCoordinator.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        ViewGroup.LayoutParams params = filterBottomSheet.getLayoutParams();
                        params.height = (int) (0.5f * filterLayoutCoordinator.getHeight());
                        filterBottomSheet.setLayoutParams(params);
                    }
                });
            }

            // Tapping the dimmed backdrop closes the sheet.
            filterBackground.setOnClickListener(v -> filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        }


        if(filterDrawer != null) {
            if (this.openFilterButton != null)
                this.openFilterButton.setOnClickListener(view -> this.filterDrawer.openDrawer(GravityCompat.START));
            if (this.floatingOpenFilterButton != null)
                this.floatingOpenFilterButton.setOnClickListener(view -> this.filterDrawer.openDrawer(GravityCompat.START));
            closeFilterButton.setOnClickListener(v -> filterDrawer.closeDrawers());
        }
    }


    /**
     * Adds at most one result per representation: the first SCHEDULE holder whose marker id equals
     * the representation's uuid.
     */
    private void addSlope(ArrayList<ItemSearch> listSearch, WayRepresentation way) {
        if (categories == null || categories.getCarouselIcons() == null) return;

        for(MarkerHolder holder : allHolders) {
            if(holder.marker.getMapType() == MapType.SCHEDULE && holder.marker.getId() == way.getUuid()) {
                listSearch.add(new ItemSearch(holder.marker, holder.category, way));
                return;
            }
        }
    }

    @Override
    public void onItemClick(int position, ItemSearch item) {
        hideSearch();
        onMarkerSelected(item.category, item.item);
    }

    /**
     * One search result: the marker and category to select, plus the matched WayRepresentation or
     * BaseItem used for sorting.
     */
    public static class ItemSearch implements Comparable<ItemSearch> {
        public final TileMarker item;
        public final GalleryCategory category;
        public final Object obj;

        ItemSearch(TileMarker item, GalleryCategory category, Object obj){
            this.item = item;
            this.category = category;
            this.obj = obj;
        }

        @Override
        public int compareTo(@NonNull ItemSearch o) {
            if (o == this) return 0;

            if(obj instanceof BaseItem) {
                if(o.obj instanceof BaseItem) {
                    return StringUtils.compare(((BaseItem)obj).getName(), ((BaseItem)o.obj).getName());
                } else {
                    return 1;
                }
            } else if(o.obj instanceof BaseItem) {
                return -1;
            } else if(obj instanceof WayRepresentation && o.obj instanceof WayRepresentation) {
                WayType first = ((WayRepresentation) obj).getWayType();
                WayType second = ((WayRepresentation)o.obj).getWayType();

                if(first == null) {
                    if (second == null) return 0; else return 1;
                } else if(second == null) {
                    return -1;
                } else {
                    return second.ordinal() - first.ordinal();
                }
            }

            return 1;
        }
    }

    // ---------------------------------
    // DOWNLOAD
    // ---------------------------------
    @Override
    public void downloadProgressPercent(int value) {
        hd_button_container.setVisibility(View.VISIBLE);
        hd_button.setVisibility(View.VISIBLE);
        hd_progress.setVisibility(View.VISIBLE);
        hd_button.setOnClickListener(null);
    }

    @Override
    public void downloadFailed() {
        refreshState();
    }

    @Override
    public void downloadEnded() {
        refreshState();
    }

    // ---------------------------------------------------------------------------------------------
    // GETTERS / SETTERS
    // ---------------------------------------------------------------------------------------------
    public void setOnMapPointClickListener(final MapPointClickListener listener) {
        // Read only on marker selection in SDK mode; setting null brings back the default popup.
        this.listener = listener;
    }
    // ---------------------------------------------------------------------------------------------
    // LIFE CYCLE
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection id is saved so that refreshState can select it again after recreation.
        outState.putLong(SELECTED_WAY, wayId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps the current value when the bundle has no saved id.
            wayId = savedInstanceState.getLong(SELECTED_WAY, wayId);
        }
    }

    /**
     * Selects by infoneigeId when the slope map can resolve it; otherwise the id waits in
     * infoneigeId until a later refreshState, and refreshState only uses it while wayId is 0.
     */
    public void selectPRL(String infoneigeId) {
        if (map != null) {
            SlopeMap slopes = map.getSlopeMap();
            if(slopes != null) {
                WayRepresentation representation = slopes.getWayRepresentation(infoneigeId);
                if(representation != null) {
                    this.infoneigeId = null;
                    selectWay(representation.getUuid());
                    return;
                }
            }
        }

        // If not found, save infoneigeId and search it again on refreshState
        this.infoneigeId = infoneigeId;
    }

    /**
     * Returns true as soon as the category has at least one SCHEDULE slope and one other SCHEDULE
     * way; links count on the lift side.
     */
    private boolean checkCategoryContainsSlopAndLift(GalleryCategory category) {
        if(category.getSkiIcons() != null) {
            int sloopCount = 0;
            int liftCount = 0;
            for (TileMarker marker : category.getSkiIcons()) {
                if (marker.getMapType() == MapType.SCHEDULE && marker.getData() instanceof Way) {
                    if (marker.getData() instanceof Slope) {
                        sloopCount++;
                    } else {
                        liftCount++;
                    }

                    if (sloopCount > 0 && liftCount > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // USER LOCATION
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        if (granted) startUserLocationTracking(true);
    }

    /**
     * Prepares the client and a request for updates every 10 s (at most every 5 s) at high
     * accuracy; the settings check only logs its result and changes nothing.
     */
    private void initUserLocationTracking() {
        location_button.setOnClickListener(v -> forceLocationUpdate());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(requireContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(locationSettingsResponse -> Logger.info("Location settings change" ));
        task.addOnFailureListener(e -> Logger.warn("Location settings", e));
    }

    @SuppressLint("MissingPermission")
    private void startUserLocationTracking(boolean getLastLocation) {
        Logger.debug("startUserLocationTracking");
        // Returns without action when tracking already runs, permission is missing or GPS is off;
        // the provider receiver or the permission result starts it later.
        if (isTrackingInProgress || !checkLocationPermission() || !isGpsEnabled()) return;

        isTrackingInProgress = true;
        // The location button blinks until an accurate fix arrives.
        setLocationButtonAnimation(true);

        // The cached fix is shown straight away and the map slides to it, before any live update.
        if (getLastLocation) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    Logger.debug("First location: " + location.getLatitude() + "," + location.getLongitude() + " acc=" + location.getAccuracy());
                    this.lastUserLocation = location;
                    updateUserMarker(true, false);
                }
            });
        }

        // Updates are delivered on the main looper, so the callback can touch views directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Ends updates, stops the blinking and hides the user marker; nothing happens when tracking is
     * not running.
     */
    private void stopUserLocationTracking(){
        Logger.debug("stopUserLocationTracking");
        if (isTrackingInProgress) {
            isTrackingInProgress = false;
            fusedLocationClient.removeLocationUpdates(locationCallback);
            setLocationButtonAnimation(false);
            lastUserLocation = null;
            updateUserMarker( false,false);                                                 // Remove location marker on map
        }
    }

    private final LocationCallback locationCallback = new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) return;
            final Location location = locationResult.getLastLocation();
            if (location != null) {
                Logger.debug("Location update: " + location.getLatitude() + "," + location.getLongitude() + " acc=" + location.getAccuracy());
                // Example: a fix accurate to 60 m is kept; one at 150 m clears the location, hides
                // the marker and makes the button blink again.
                if (location.getAccuracy() <= NEEDED_ACCURACY) {
                    lastUserLocation = location;
                    setLocationButtonAnimation(false);
                }
                else {
                    lastUserLocation = null;
                    setLocationButtonAnimation(true);
                }
                updateUserMarker(false, false);
            }
        }
    };

    // Start or stop location tracking when the GPS provider is turned on or off
    private final BroadcastReceiver providerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts updates without the cached fix, since the previous tracking session may
            // have had one.
            if (isGpsEnabled()) {
                startUserLocationTracking(false);
            } else {
                stopUserLocationTracking();
            }
        }
    };

    // Check if user or mapdata location exist
    private boolean hasLocationAvailable() {
        // True when either the categories or the slope map carry a location.
        if ((categories == null || !categories.hasLocation()) && (map == null || map.getSlopeMap() == null || !map.getSlopeMap().hasLocation())) return false;
        return true;
    }

    private boolean isGpsEnabled() {
        // Without a context, GPS is treated as off.
        if (getContext() == null) return false;
        LocationManager lm = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    protected void setLocationButtonAnimation(boolean turnOn) {
        if (turnOn) {
            // Loaded only when no animation is set, so repeated calls do not restart the blink.
            if (location_button.getAnimation() == null) {
                location_button.setAnimation(AnimationUtils.loadAnimation(requireContext(), fr.zenberel.modules.common.R.anim.lp_common_infinite_fade_off_on));
            }
        } else {
            location_button.clearAnimation();
        }
    }

    /**
     * Converts the last fix into picture coordinates and shows or hides the user marker. slide
     * centres the map on it, and forceUpdate lets a fix outside the map area show a message;
     * without it, the marker is hidden silently.
     */
    protected void updateUserMarker(boolean slide, boolean forceUpdate) {

        if (map != null && map.getSlopeMap() != null) {
            if(lastUserLocation != null) {
                PointF point = map.getCoordinatesOnImage(lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
                if (point != null) {
                    map.displayUserMarker(point.x, point.y);
                    if (slide) map.slideToAndCenter(point.x, point.y);
                } else { // We are not in the field
                    if (forceUpdate)
                        Toast.makeText(requireContext(), getString(R.string.lp_runway_user_too_far), Toast.LENGTH_SHORT).show();    // Show message if user clic on location button

                    map.hideUserMarker();
                }
            }
            else {
                map.hideUserMarker();
            }
        }
    }

    /**
     * Runs when the location button is pressed: it asks for permission if needed, reports missing
     * GPS, and otherwise slides to the last accurate fix. It does not start tracking itself, so
     * with no fix the marker just stays hidden.
     */
    private void forceLocationUpdate() {
        if(checkLocationPermission()) {     // Check location permission
            if (isGpsEnabled()) {                       // Check GPS
                updateUserMarker(true, true);
            } else {
                Toast.makeText(requireContext(), getString(R.string.lp_runway_no_available_gps_data), Toast.LENGTH_SHORT).show();
            }
        } else {
            requestLocationPermission();
        }
    }

}
