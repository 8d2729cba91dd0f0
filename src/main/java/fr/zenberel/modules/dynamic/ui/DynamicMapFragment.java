/*
 * Draws the items of a category tree on a Google Map and opens a popup for the item the user taps.
 * Configuration, current category and items come in through setters. setItems, marker taps and
 * popup hiding all call showMarkers, which clears the map and rebuilds every marker and GeoJSON
 * shape with cached or default icons. It then loads any missing per-category icons and swaps them
 * onto that category's markers. Both icon caches and the per-category marker lists are shared
 * between these passes. Nothing is drawn until onMapReady has set mapReady.
 */
package fr.zenberel.modules.dynamic.ui;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.PicassoUtil;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.Zone;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

public class DynamicMapFragment extends MapFragment implements GoogleMap.OnMarkerClickListener, ItemPopupDelegate.OnVisibilityChange, ViewInterface, GoogleMap.OnPolygonClickListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnMapClickListener {

    /**
     * Size factor of the selected item's icon against a normal one; with a 40 px marker size, the
     * selected icon is 80 px.
     */
    private static final float SELECTED_ICON_ZOOM = 2f;

    /**
     * Id of the item whose marker is drawn with the enlarged icon; 0 means no selection, as set by
     * onHide.
     */
    private long selectedMarkerId = 0;

    /**
     * Normal-size marker icons cached per category id. Its own monitor also guards
     * selectedCategoriesIcon, so readers always see a normal and selected pair written together.
     */
    private final LongSparseArray<BitmapDescriptor> normalCategoriesIcon = new LongSparseArray<>();

    private final LongSparseArray<BitmapDescriptor> selectedCategoriesIcon = new LongSparseArray<>();

    /**
     * Markers built for each category in the latest showMarkers pass, keyed by category id, so
     * refreshMarkerIcon can change icons without rebuilding the map.
     */
    private final LongSparseArray<ArrayList<Marker>> markers = new LongSparseArray<>();

    /**
     * Set by the first onMapReady and never cleared; it gates drawing and camera moves, and limits
     * the initial zoom to that first callback.
     */
    private boolean mapReady;

    private Configuration configuration;

    private Category currentCategory;

    private List<Item> items;

    private BitmapDescriptor normalDefaultIcon;

    private BitmapDescriptor selectedDefaultIcon;

    private OnItemSelected callback;

    private ItemPopupDelegate itemBlockDelegate;

    private ItemPopupDelegate.OnVisibilityChange popupCallback;

    FrameLayout itemPopup;

    /**
     * Keeps the instance across configuration changes so caches and state survive. Builds
     * primary-colored fallback icons, at normal and SELECTED_ICON_ZOOM size, for categories that
     * have no cached icon yet, and creates the popup delegate used by the click handlers.
     */
    public void afterViews() {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        normalDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(getContext(), getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size));
        selectedDefaultIcon = MapUtils.getPrimaryColoredLocationIcon(getContext(), (int) (getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size) * SELECTED_ICON_ZOOM));
        itemBlockDelegate = new ItemPopupDelegate(itemPopup, analytics, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lp_dynamic_map, container, false);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lp_dynamic_map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The zone entry shows only when a category is current and there are at least two zones; a
        // missing zones label falls back to an empty title.
        MenuItem menuItem = menu.findItem(R.id.zone);
        if (currentCategory != null && configuration != null && configuration.getZones() != null && configuration.getZones().size() > 1) {
            menuItem.setTitle(configuration.getZonesLabel() != null ? configuration.getZonesLabel() : "");
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
    }

    /**
     * Registers this fragment for marker, polygon, polyline and plain map taps. It zooms only on
     * the first call but redraws markers on every call.
     */
    @Override
    protected void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnPolygonClickListener(this);
        this.map.setOnPolylineClickListener(this);
        this.map.setOnMapClickListener(this);
        MapsInitializer.initialize(getActivity());
        if (!mapReady) {
            mapReady = true;
            makeInitialZoom();
        }
        showMarkers();
    }

    /**
     * Without zones, it tries centerOnUserLocation; only when that returns false does it fit the
     * camera to all items that have GPS coordinates.
     */
    protected void makeInitialZoom() {
        if (configuration != null && CollectionUtils.hasItems(configuration.getZones())) {
            // The first zone is the fallback target when no zone id matches the configured default
            // zone id.
            Zone targetZone = configuration.getZones().get(0);
            for (Zone zone : configuration.getZones()) {
                if (zone.getId() == configuration.getDefaultZoneId()) {
                    targetZone = zone;
                    break;
                }
            }
            Location lastKnownLocation = getLastKnownLocation();
            // With a known location inside the target zone's bounding box, the camera centers on
            // the user at the default zoom level. Otherwise, including when no location is known,
            // it fits the whole zone.
            if (lastKnownLocation != null && targetZone.getBoundingBox().contains(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()))) {
                if (mapReady) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), MapUtils.DEFAULT_ZOOM_LEVEL));
                }
            } else {
                zoomOnZone(targetZone);
            }
        } else if (!centerOnUserLocation(false) && items != null) {
            // Bounds grow point by point: the first located item makes a zero-size box and each
            // later one widens it. If no item has coordinates, bounds stays null and the camera
            // does not move.
            LatLngBounds bounds = null;
            for (Item item : items) {
                if (item.hasGpsCoordinates()) {
                    LatLng itemLocation = new LatLng(item.getLatitude(), item.getLongitude());
                    if (bounds == null) {
                        bounds = new LatLngBounds(itemLocation, itemLocation);
                    } else {
                        bounds = bounds.including(itemLocation);
                    }
                }
            }
            if (bounds != null) {
                animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        }
    }

    protected void zoomOnZone(Zone zone) {
        if (mapReady) {
            animateCamera(CameraUpdateFactory.newLatLngBounds(zone.getBoundingBox(), 0));
        }
    }

    /**
     * Full rebuild: both the marker lists and everything on the map are cleared before drawing.
     * recursiveShowMarkers dereferences currentCategory, so it must be set before items arrive
     * once the map is ready.
     */
    protected void showMarkers() {
        if (mapReady && items != null) {
            markers.clear();
            map.clear();
            recursiveShowMarkers(currentCategory);
            recursiveLoadMarkersImage(currentCategory);
        }
    }

    /**
     * Depth-first walk of the category tree. Each category that lists items gets its own marker
     * list, even if none of its items end up with a marker.
     */
    protected void recursiveShowMarkers(Category category) {
        Logger.debug("recursiveShowMarkers");
        if (CollectionUtils.hasItems(category.getItems())) {
            ArrayList<Marker> itemsMarkers = new ArrayList<>();
            BitmapDescriptor normalCategoryIcon;
            BitmapDescriptor selectedCategoryIcon;
            // Both caches are read under one lock so the two icons come from the same cache
            // update; missing entries fall back to the defaults from afterViews.
            synchronized (normalCategoriesIcon) {
                normalCategoryIcon = normalCategoriesIcon.get(category.getId());
                if (normalCategoryIcon == null) {
                    normalCategoryIcon = normalDefaultIcon;
                }
                selectedCategoryIcon = this.selectedCategoriesIcon.get(category.getId());
                if (selectedCategoryIcon == null) {
                    selectedCategoryIcon = selectedDefaultIcon;
                }
            }
            int color = ResourceUtil.getColor(getContext(), R.attr.zenberel_color_primary);
            for (Long itemId : category.getItems()) {
                // Item ids are resolved against the current item list; ids with no matching item,
                // and items without data, are skipped.
                Item item = DynamicFragment.getItem(items, itemId);
                if (item != null) {
                    BaseItem baseItem = item.getData();
                    if (baseItem != null) {
                        // GeoJSON takes precedence over a plain position. The parser gets the
                        // primary color, the category icon and the item, and receives itemsMarkers
                        // so its markers can be re-iconed later.
                        if (StringUtils.hasLength(baseItem.getGeoJson())) {
                            GeoJsonParser parser = new GeoJsonParser(baseItem.getGeoJson());
                            parser.styleWithColor(color);
                            parser.setMarkerIcon(item.getId() == selectedMarkerId ? selectedCategoryIcon : normalCategoryIcon);
                            parser.addToMap(this.map, item, itemsMarkers);
                        } else if (baseItem.hasPosition()) {
                            MarkerOptions options = new MarkerOptions();
                            options.position(new LatLng(baseItem.getLatitude(), baseItem.getLongitude()))
                                    .visible(true)
                                    .icon(item.getId() == selectedMarkerId ? selectedCategoryIcon : normalCategoryIcon);
                            Marker marker = map.addMarker(options);
                            // The tag carries the Item so click handlers and getItemId can find it
                            // from the marker.
                            marker.setTag(item);
                            itemsMarkers.add(marker);
                        }
                    }
                }
            }
            // Replaces any list left for this category id.
            markers.put(category.getId(), itemsMarkers);
        }
        if (category.getCategories() != null) {
            for (Category subCategory : category.getCategories()) {
                recursiveShowMarkers(subCategory);
            }
        }
    }

    /**
     * Fills in icons for categories missing a cached pair. It fetches the list icon URL through
     * Picasso's blocking get(), tinted with the category color, or else builds a colored pin. It
     * caches both sizes and re-icons the category's markers. Any throwable in the subtree is
     * logged and ends the rest of the walk.
     */
    protected void recursiveLoadMarkersImage(Category category) {

        Logger.debug("recursiveLoadMarkersImage");

        try {
            if (CollectionUtils.hasItems(category.getItems())) {
                BitmapDescriptor normalCategoryIcon;
                BitmapDescriptor selectedCategoryIcon;
                synchronized (normalCategoriesIcon) {
                    normalCategoryIcon = normalCategoriesIcon.get(category.getId());
                    selectedCategoryIcon = this.selectedCategoriesIcon.get(category.getId());
                }
                if (normalCategoryIcon == null || selectedCategoryIcon == null) {
                    if (StringUtils.hasLength(category.getListIconURL())) {
                        try {
                            // A failed download is swallowed by the inner catch, leaving the icons
                            // unset for this pass; refreshMarkerIcon is still called afterwards.
                            Bitmap bitmap = Picasso.get().load(ServerUtils.getIconUrlDependingOnScreenDPI(getContext(), category.getListIconURL())).transform(PicassoUtil.tintTransformation(category.getListIconColor())).get();
                            if (bitmap != null) {
                                // Fit the longest side to the marker size, keeping the aspect ratio
                                int height;
                                int width;
                                // Fits the longest side to the marker size. For a 100x50 bitmap
                                // and a 40 px size, width is 40 and height is 40*50/100 = 20, and
                                // the selected copy is 80x40. A square bitmap takes the else
                                // branch.
                                if (bitmap.getHeight() > bitmap.getWidth()) {
                                    height = getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size);
                                    width = (height * bitmap.getWidth()) / bitmap.getHeight();
                                } else {
                                    width = getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size);
                                    height = (width * bitmap.getHeight()) / bitmap.getWidth();
                                }
                                Bitmap normalBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                Bitmap selectedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * SELECTED_ICON_ZOOM), (int) (height * SELECTED_ICON_ZOOM), true);
                                normalCategoryIcon = BitmapDescriptorFactory.fromBitmap(normalBitmap);
                                selectedCategoryIcon = BitmapDescriptorFactory.fromBitmap(selectedBitmap);

                                synchronized (normalCategoriesIcon) {
                                    normalCategoriesIcon.put(category.getId(), normalCategoryIcon);
                                    this.selectedCategoriesIcon.put(category.getId(), selectedCategoryIcon);
                                }
                            }
                        } catch (Exception e) {
                            // Icon loading failures are ignored
                        }
                    } else {
                        // With no icon URL, plain location pins in the category's color are cached
                        // instead, so this path never needs the network.
                        normalCategoryIcon = MapUtils.getColoredLocationIcon(getContext(), getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size), category.getListIconColor());
                        selectedCategoryIcon = MapUtils.getColoredLocationIcon(getContext(), (int) (getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size) * SELECTED_ICON_ZOOM), category.getListIconColor());
                        synchronized (normalCategoriesIcon) {
                            normalCategoriesIcon.put(category.getId(), normalCategoryIcon);
                            this.selectedCategoriesIcon.put(category.getId(), selectedCategoryIcon);
                        }
                    }
                }
                // Runs for cached pairs too, where it repeats the icons recursiveShowMarkers
                // already set.
                refreshMarkerIcon(selectedCategoryIcon, normalCategoryIcon, category.getId());
            }
            if (category.getCategories() != null) {
                for (Category subCategory : category.getCategories()) {
                    recursiveLoadMarkersImage(subCategory);
                }
            }
        } catch (Throwable t) {
            Logger.warn("", t);
        }
    }

    /**
     * Note the argument order: selected icon first, then the normal one. Only the marker whose
     * tagged item id equals selectedMarkerId gets the enlarged icon.
     */
    protected void refreshMarkerIcon(BitmapDescriptor selectedIcon, BitmapDescriptor defaultIcon, long categoryId) {
        ArrayList<Marker> markers = this.markers.get(categoryId);
        if (markers != null) {
            for (Marker marker : markers) {
                marker.setIcon(selectedMarkerId == getItemId(marker) ? selectedIcon : defaultIcon);
            }
        }
    }

    /**
     * Any non-null tag is cast to Item; a marker without a tag maps to id 0.
     */
    private static long getItemId(Marker marker) {
        if (marker.getTag() != null) {
            return ((Item) marker.getTag()).getId();
        } else {
            return 0;
        }
    }

    public void setPopupCallback(ItemPopupDelegate.OnVisibilityChange callback) {
        this.popupCallback = callback;
    }

    @Override
    public void onShow() {
        // Forwards to the listener given through setPopupCallback.
        popupCallback.onShow();
    }

    @Override
    public void onHide() {
        // Clearing the selection and redrawing returns the enlarged marker to normal size before
        // the outer listener is told.
        selectedMarkerId = 0;
        showMarkers();
        popupCallback.onHide();
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setCurrentCategory(Category currentCategory) {
        this.currentCategory = currentCategory;
    }

    @Override
    public void setItems(List<Item> items, Interval watchRange) {
        this.items = items;
        // Hides any open popup before the new list is drawn, since the popup's item may no longer
        // be in it.
        if (itemBlockDelegate != null) itemBlockDelegate.hide();
        showMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The selection is stored even when the tag is missing, and the map is rebuilt so the
        // tapped item is drawn with the enlarged icon. Returning false lets the map run its
        // default marker-tap behavior as well.
        selectedMarkerId = getItemId(marker);
        Item item = (Item) marker.getTag();
        if (item != null && configuration != null) {
            itemBlockDelegate.displayItem(configuration, item, callback);
        }
        showMarkers();
        return false;
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        // Polygon and polyline taps open the popup but do not change selectedMarkerId or redraw
        // the map.
        Item item = (Item) polygon.getTag();
        if (item != null && configuration != null) {
            itemBlockDelegate.displayItem(configuration, item, callback);
        }
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        Item item = (Item) polyline.getTag();
        if (item != null && configuration != null) {
            itemBlockDelegate.displayItem(configuration, item, callback);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map space only hides the popup; the selection is cleared only when onHide
        // runs.
        itemBlockDelegate.hide();
    }
}
