/*
 * Shows one way (a slope, lift or link): its name, type, state and grooming icons, message, detail
 * list, update date, favorite toggle and a map highlighting it. afterViews picks the source: with
 * a PRLFragment parent set, domainUpdate takes the way from the parent's Domain; otherwise
 * LiftsManager fetches it by wayType using slopeMapId and wayId. Both paths end in load, which
 * fills the views and initialises the map with this fragment as its state listener. Map state
 * changes reach drawWay through onStateChange, and drawWay stores the wayRepresentation that
 * showMap later uses. setParent must be called before afterViews for the parent path to be taken.
 */
package fr.zenberel.modules.lifts.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.ui.adapter.WayDetailAdapter;

import org.joda.time.DateTime;

public class WayFragment
    extends AbstractModuleFragment
    implements UIStateDelegate.OnStateChangeListener, PRLFragment.ChildLoading
{

    /**
     * Key that, together with wayType, looks the way up in the parent's Domain; wayId is used only
     * when fetching through LiftsManager.
     */
    String fakeId;
    WayType wayType;
    long slopeMapId;
    long wayId;
    ImageView level;
    TextView name;
    TextView updateDate;
    TextView message;
    RunwayMapView map;
    RecyclerView list;
    ImageView state;
    ImageView groom;
    ImageView favorite;
    View showMap;
    LiftsManager liftsManager;
    private UIStateDelegate stateDelegate;
    private PRLFragment parent;
    private Way way;
    private MapData mapData;
    /**
     * Set only by drawWay; while it is null, showMap does nothing.
     */
    private WayRepresentation wayRepresentation;

    void afterViews() {
        this.liftsManager = new LiftsManager();
        // Created before any fetch starts, since the error callback and load both use it.
        this.stateDelegate = new UIStateDelegate(getView(), R.id.content);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        UiUtils.addGrayDivider(list);
        // The parent path wins over fetching; with no parent and a wayType other than SLOPE, LIFT
        // or LINK, nothing is fetched and the fragment stays in LOADING.
        if (parent != null) {
            domainUpdate();
        } else if (wayType == WayType.SLOPE) {
            this.liftsManager.retrieveSlope(slopeMapId, wayId, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Slope>() {

                @Override
                public void onDataRetrieved(Slope data, DateTime expirationDate, boolean wasInCache, Exception exception) {
                    WayFragment.this.onDataRetrieved(data, wasInCache, exception);
                }

                @Override
                public void onDataNotRetrieved(Exception exception) {
                    WayFragment.this.onDataNotRetrieved(exception);
                }

            });
        } else if (wayType == WayType.LIFT) {
            this.liftsManager.retrieveLift(slopeMapId, wayId, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Lift>() {

                @Override
                public void onDataRetrieved(Lift data, DateTime expirationDate, boolean wasInCache, Exception exception) {
                    WayFragment.this.onDataRetrieved(data, wasInCache, exception);
                }

                @Override
                public void onDataNotRetrieved(Exception exception) {
                    WayFragment.this.onDataNotRetrieved(exception);
                }

            });
        } else if (wayType == WayType.LINK) {
            this.liftsManager.retrieveLink(slopeMapId, wayId, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Link>() {

                @Override
                public void onDataRetrieved(Link data, DateTime expirationDate, boolean wasInCache, Exception exception) {
                    WayFragment.this.onDataRetrieved(data, wasInCache, exception);
                }

                @Override
                public void onDataNotRetrieved(Exception exception) {
                    WayFragment.this.onDataNotRetrieved(exception);
                }

            });
        }
    }

    /**
     * Shared by all three fetch callbacks, since Slope, Lift and Link are each passed here as a
     * Way.
     */
    void onDataRetrieved(Way way, boolean wasInCache, Exception exception) {
        this.way = way;
        topBarConfig.setTitle(this.way.getName());
        load();
    }

    void onDataNotRetrieved(Exception exception) {
        // Switches the content to the error state for the given exception.
        stateDelegate.error(exception);
    }

        /* package */ void load() {

        // A new MapData on each load means a reload from domainUpdate initialises the map again;
        // passing this makes map state changes call onStateChange.
        this.mapData = new MapData(slopeMapId);
        map.init(mapData, this);
        // Set Name
        name.setText(way.getName());
        // Set type
        WayUtils.setWayTypeImage(way, level);
        // Set state
        WayUtils.setWayStateImage(way, state);
        // Set Groom
        WayUtils.setGroomStateImage(way, groom);
        // Set message
        if (StringUtils.hasLength(way.getMessage())) {
            message.setText(way.getMessage());
        } else {
            // Hidden when the message is empty or null.
            message.setVisibility(View.GONE);
        }
        // Set details
        WayDetailAdapter wayDetailAdapter = new WayDetailAdapter();
        wayDetailAdapter.replaceAll(WayUtils.getWayDetails(getActivity(), way));
        list.setAdapter(wayDetailAdapter);
        // Refreshes the update-date text for the way just loaded.
        loadingStateChange();
        // add Favorite
        if (FavoriteManager.isSupported()) {
            // Each click toggles the favorite and then redraws the icon so it shows the new state;
            // the icon is also set once below so it is correct before the first click.
            favorite.setOnClickListener(v -> {
                FavoriteManager.toggle(favorite.getContext(), way);
                favorite.setImageResource(FavoriteManager.getActionIconDrawable(favorite.getContext(), way, false));
            });
            favorite.setImageResource(FavoriteManager.getActionIconDrawable(favorite.getContext(), way, false));
            favorite.setVisibility(View.VISIBLE);
        } else {
            favorite.setVisibility(View.GONE);
        }

        // Content becomes visible only after every view has been filled.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    /**
     * Acts only after drawWay has found a representation with a way for this slopeMapId; it then
     * redirects with removeCount 0 and SHOW_ON_MAP.
     */
    void showMap() {
        if (wayRepresentation == null) {
            return;
        }
        Way w = wayRepresentation.getWay(slopeMapId);
        if (w == null) {
            return;
        }
        redirectDataModel(w, 0, Action.SHOW_ON_MAP);
    }

    void drawWay() {
        // Drawing needs the slope data parsed and the tile image loaded; an earlier state change
        // returns here, and a later one completes the drawing.
        if (!map.isSlopeParsed() || !map.getTileView().isImageLoaded()) {
            return;
        }
        // Existing ways are cleared so repeated draws do not stack.
        map.getTileView().clearWays();
        boolean wayDrawn = false;
        SlopeMap slopeMap = map.getSlopeMap();
        if (slopeMap != null) {
            wayRepresentation = slopeMap.getWayRepresentation(way.getId());
            if (wayRepresentation != null) {
                Way w = wayRepresentation.getWay(slopeMapId);
                if (w != null) {
                    if (map.getTileView().addWay(w, false, false)) {
                        wayDrawn = true;
                    }
                }
            }
        }
        // The map and its show-map control stay hidden unless addWay reports that the way was
        // drawn.
        map.setVisibility(wayDrawn ? View.VISIBLE : View.GONE);
        showMap.setVisibility(wayDrawn ? View.VISIBLE : View.GONE);

        // After a 200 ms delay the view zooms on the marker and path, called with the argument 40;
        // the null check guards the delayed task.
        map.postDelayed(() -> {
            if (map != null) {
                map.getTileView().zoomOnMarkerAndPath(40);
            }
        }, 200);
    }

    // callback on mapView draw
    @Override
    public void onStateChange(UIStateDelegate.UIState currentState) {
        drawWay();
    }

    @Override
    public void setParent(PRLFragment parent) {
        this.parent = parent;
    }

    @Override
    public void domainUpdate() {
        // Clears way first so a stale way is not kept when the domain no longer holds it.
        if (parent != null) {
            this.way = null;
            Domain domain = parent.getDomain();
            if (domain != null) {
                way = domain.getWay(fakeId, wayType);
            }
            if (way != null) {
                topBarConfig.setTitle(way.getName());
                load();
            } else {
                // Called when the domain is null or lacks this fakeId and wayType, so the fragment
                // removes itself instead of showing stale data.
                removeFragment(1);
            }
        }
    }

    @Override
    public void loadingStateChange() {
        // Shows the updated label followed by the short formatted date, or empty text when there
        // is no way or no date.
        if (way != null && way.getUpdatedDate() != null) {
            updateDate.setText(getString(R.string.lp_lifts_updated) + " " + DateUtils.formatShortDateTime(way.getUpdatedDate()));
        } else {
            updateDate.setText("");
        }
    }

}
