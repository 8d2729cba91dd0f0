/*
 * Describes one marker category: its id, name, background colour, icon URLs, type and the markers
 * it groups. The Jackson annotation maps the marker list to the JSON key "skiicons".
 */
package fr.zenberel.modules.runwaymap.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.ColorUtils;

import java.util.List;

public class GalleryCategory {

    public enum Type {
        SLOPE,
        LIFT,
        LINK,
        ALL,
        GROOMING,
        OTHER
    }
    private long id;
    private String name;
    private int bgColor;

    @JsonProperty("skiicons")
    private List<TileMarker> skiIcons;
    private String iconUrl;
    private String carouselUrl;
    private Type type;

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    /**
     * Takes a colour string and stores the parsed int, so getBgColor returns the converted value
     * and not the text.
     */
    public void setBgColor(String color) {
        this.bgColor = ColorUtils.parseColor(color);
    }

    public List<TileMarker> getSkiIcons() {
        return this.skiIcons;
    }


    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getCarouselUrl() {
        return this.carouselUrl;
    }

    public Type getType() { return this.type; }

    /**
     * Equality looks only at id, so two categories with the same id are equal whatever their other
     * fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GalleryCategory)) {
            return false;
        }

        return ((GalleryCategory) obj).id == this.id;
    }
}
