/*
 * Holds a runway map's marker categories with its zoom area and drawing settings; only hasLocation
 * derives anything from this data.
 */
package fr.zenberel.modules.runwaymap.core.model;

import java.util.ArrayList;

public class GalleryCategories {
    private ArrayList<GalleryCategory> carouselIcons;

    private ZoomArea zoomArea;

    /**
     * Both thresholds default to 100 when they are never assigned.
     */
    private float zoomLevelSlope = 100f;
    private float wayNameZoomLevel = 100f ;
    private boolean drawWays;
    private String vailShazamUrl;

    public ArrayList<GalleryCategory> getCarouselIcons() {
        return this.carouselIcons;
    }

    /**
     * Returns true as soon as any marker in any category has a non-zero latitude and a non-zero
     * longitude, so a marker at latitude 0 or longitude 0 counts as having no location. Null
     * category or marker lists count as empty.
     */
    public boolean hasLocation() {
        if (carouselIcons != null) {
            for (GalleryCategory c : carouselIcons) {
                if (c.getSkiIcons() != null) {
                    for (TileMarker icon : c.getSkiIcons()) {
                        if (icon.getLatitude() != 0 && icon.getLongitude() != 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public ZoomArea getZoomArea() {
        return this.zoomArea;
    }

    public float getZoomLevelSlope() {
        return this.zoomLevelSlope;
    }

    public float getWayNameZoomLevel() {
        return wayNameZoomLevel;
    }

    public boolean isDrawWays() {
        return drawWays;
    }

    public String getVailShazamUrl() {
        return vailShazamUrl;
    }
}
