/*
 * Parses GeoJSON once, in the constructor, into three lists of positions (single points, lines,
 * and polygon outer rings) and later draws them on a GoogleMap. readObject walks
 * FeatureCollection, Feature and GeometryCollection objects recursively down to their geometries,
 * whose coordinate arrays readPositions and readPosition turn into LatLng values. The styling
 * setters only change fields that addToMap reads, so they must be called before it; the same
 * parsed lists can be added to several maps or measured for their bounding box.
 */
package fr.zenberel.modules.common.utils.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.Logger;

/**
 * Reads a GeoJSON text (a geometry, a feature or a feature collection) and draws it on a map:
 * points as markers, lines as polylines, polygons as polygons (their outer ring). Unreadable text
 * gives no shape.
 */
public class GeoJsonParser {

    private static final float STROKE_WIDTH = 6f;
    private static final float FILL_ALPHA = 0.3f;

    /**
     * These lists are filled only by readObject during construction; every later method only reads
     * them.
     */
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> lines = new ArrayList<>();
    private final List<List<LatLng>> polygons = new ArrayList<>();

    /**
     * Opaque black until styleWithColor is called.
     */
    private int color = 0xFF000000;
    private BitmapDescriptor markerIcon;

    public GeoJsonParser(String geoJson) {
        try {
            readObject(new JSONObject(geoJson));
        } catch (JSONException | NullPointerException e) {
            Logger.warn("Unreadable GeoJSON", e);
        }
    }

    /**
     * Draws lines and polygon outlines in the colour, and fills polygons with it, translucent.
     */
    public void styleWithColor(int color) {
        this.color = color;
    }

    /**
     * The icon of the points' markers; null keeps the map's default marker.
     */
    public void setMarkerIcon(BitmapDescriptor markerIcon) {
        this.markerIcon = markerIcon;
    }

    /**
     * The smallest bounds holding every position of the shapes, or null when there is none.
     */
    public LatLngBounds getBoundingBox() {
        // LatLngBounds.Builder.build throws when nothing was included, hence the empty flag and
        // the null result.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean empty = true;
        for (LatLng point : points) {
            builder.include(point);
            empty = false;
        }
        for (List<LatLng> shape : lines) {
            for (LatLng point : shape) {
                builder.include(point);
                empty = false;
            }
        }
        for (List<LatLng> shape : polygons) {
            for (LatLng point : shape) {
                builder.include(point);
                empty = false;
            }
        }
        return empty ? null : builder.build();
    }

    /**
     * Adds the shapes to the map, each tagged with the tag (polygons and lines are clickable when
     * there is one); the markers are also added to the list when one is given.
     */
    public void addToMap(GoogleMap map, Object tag, List<Marker> markers) {
        for (List<LatLng> shape : polygons) {
            Polygon polygon = map.addPolygon(new PolygonOptions()
                    .addAll(shape)
                    .strokeColor(color)
                    .strokeWidth(STROKE_WIDTH)
                    .fillColor(ColorUtils.alpha(color, FILL_ALPHA))
                    .clickable(tag != null));
            polygon.setTag(tag);
        }
        for (List<LatLng> shape : lines) {
            Polyline polyline = map.addPolyline(new PolylineOptions()
                    .addAll(shape)
                    .color(color)
                    .width(STROKE_WIDTH)
                    .clickable(tag != null));
            polyline.setTag(tag);
        }
        for (LatLng point : points) {
            MarkerOptions options = new MarkerOptions().position(point).visible(true);
            if (markerIcon != null) {
                options.icon(markerIcon);
            }
            // Each call adds a fresh set of shapes, so adding twice to the same map draws
            // everything twice.
            Marker marker = map.addMarker(options);
            marker.setTag(tag);
            if (markers != null) {
                // Only markers go into the list; polygons and polylines are not collected.
                markers.add(marker);
            }
        }
    }

    private void readObject(JSONObject object) throws JSONException {
        String type = object.optString("type");
        // A missing or unknown type falls to the default branch and is only logged, so one odd
        // member does not stop its siblings from being read.
        switch (type) {
            case "FeatureCollection":
                // getJSONArray throws when a collection lacks its array, which ends the whole
                // parse at that point.
                JSONArray features = object.getJSONArray("features");
                for (int i = 0; i < features.length(); i++) {
                    readObject(features.getJSONObject(i));
                }
                break;
            case "Feature":
                // A null geometry is skipped, and so is a missing key, since isNull is also true
                // for absent keys.
                if (!object.isNull("geometry")) {
                    readObject(object.getJSONObject("geometry"));
                }
                break;
            case "GeometryCollection":
                JSONArray geometries = object.getJSONArray("geometries");
                for (int i = 0; i < geometries.length(); i++) {
                    readObject(geometries.getJSONObject(i));
                }
                break;
            case "Point":
                points.add(readPosition(object.getJSONArray("coordinates")));
                break;
            case "MultiPoint":
                points.addAll(readPositions(object.getJSONArray("coordinates")));
                break;
            case "LineString":
                lines.add(readPositions(object.getJSONArray("coordinates")));
                break;
            case "MultiLineString":
                JSONArray lineStrings = object.getJSONArray("coordinates");
                for (int i = 0; i < lineStrings.length(); i++) {
                    lines.add(readPositions(lineStrings.getJSONArray(i)));
                }
                break;
            case "Polygon":
                // Only ring 0, the outer boundary, is kept; the hole rings after it are dropped,
                // so the area is drawn filled over them.
                polygons.add(readPositions(object.getJSONArray("coordinates").getJSONArray(0)));
                break;
            case "MultiPolygon":
                JSONArray polygonList = object.getJSONArray("coordinates");
                for (int i = 0; i < polygonList.length(); i++) {
                    // Each member of a MultiPolygon is an array of rings, and again only its first
                    // ring is read.
                    polygons.add(readPositions(polygonList.getJSONArray(i).getJSONArray(0)));
                }
                break;
            default:
                Logger.warn("Unknown GeoJSON type %s", type);
        }
    }

    private static List<LatLng> readPositions(JSONArray positions) throws JSONException {
        // A position that is not an array throws, and the partly built list is discarded along
        // with it.
        List<LatLng> result = new ArrayList<>(positions.length());
        for (int i = 0; i < positions.length(); i++) {
            result.add(readPosition(positions.getJSONArray(i)));
        }
        return result;
    }

    /**
     * GeoJSON gives the longitude first.
     */
    private static LatLng readPosition(JSONArray position) throws JSONException {
        // Indexes 1 and 0 give latitude and longitude, e.g. [6.87, 45.92] becomes (45.92, 6.87);
        // an altitude at index 2 is ignored, and LatLng clamps latitude to ±90 and wraps longitude
        // into [-180, 180).
        return new LatLng(position.getDouble(1), position.getDouble(0));
    }
}
