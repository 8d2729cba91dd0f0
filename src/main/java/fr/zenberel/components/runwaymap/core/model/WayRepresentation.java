/*
 * Holds one way of the runway map as Jackson reads it from JSON, and turns it into domain objects
 * and icons. getMinMaxPosition folds the points of all SlopePath entries into one bounding box.
 * getWay builds a Lift, Link or Slope from wayType and the type key, copies the name, uuid and
 * given map id, and points the new Way back at this instance. The static helpers set an
 * ImageView's icon, color filter and background, either as a tinted rounded square or as a flat
 * color, and setWayImageView picks one of them from a representation.
 */
package fr.zenberel.components.runwaymap.core.model;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WayRepresentation implements Serializable {

    private String id;

    private String name;

    private ArrayList<SlopePath> subPath;

    private SlopeLevel level;

    private String type;

    private long uuid;

    /**
     * Bound to the JSON key elementType. getWay returns null when it is null, while
     * setWayImageView sends null, like any value other than SLOPE or LIFT, to the link icon.
     */
    @JsonProperty("elementType")
    private WayType wayType;

    private int color;

    private String infoneigeId;

    private String sector;

    /**
     * Bound to the JSON key rotation; as a boxed Float it can be null, so check before unboxing.
     */
    @JsonProperty("rotation")
    private Float labelOrientation;

    @JsonProperty("remonteeTypePos")
    private PointF labelPosition;

    private int lumiplayId;

    public WayRepresentation() {
        /*
            Needed for Jackson deserialization
        */
    }

    public int getColor() {
        return color;
    }

    public long getUuid() {
        return uuid;
    }

    public ArrayList<SlopePath> getSubPath() {
        return subPath;
    }

    public String getId() {
        return id;
    }

    public int getLumiplayId() {
        return lumiplayId;
    }

    public String getName() {
        return name;
    }

    public String getSector() {
        return sector;
    }

    public WayType getWayType() {
        return wayType;
    }

    public String getType() {
        return type;
    }

    public SlopeLevel getLevel() {
        return level;
    }

    /**
     * Takes the raw string key rather than a SlopeLevel, so a textual level goes through
     * EnumUtils.fromKey with SlopeLevel.EMPTY passed as the fallback argument.
     */
    public void setLevel(String level) {
        this.level = EnumUtils.fromKey(SlopeLevel.values(), level, SlopeLevel.EMPTY);
    }

    /**
     * Returns the smallest rectangle holding every point of every sub-path, or null when there is
     * no point at all. For points (2, 5) then (4, 1), the box starts as (2, 5, 2, 5) and grows to
     * left 2, top 1, right 4, bottom 5.
     */
    public RectF getMinMaxPosition() {
        RectF rectF = null;
        if (subPath != null) {
            for (SlopePath subPath : subPath) {
                if (subPath.getPoints() != null) {
                    for (PointF point : subPath.getPoints()) {
                        if (rectF == null) {
                            // The box is seeded from the first point because RectF.union(x, y)
                            // only widens bounds, so a zero-sized box at the origin would drag (0,
                            // 0) into the result.
                            rectF = new RectF(point.x, point.y, point.x, point.y);
                        } else {
                            rectF.union(point.x, point.y);
                        }
                    }
                }
            }
        }
        return rectF;
    }

    /**
     * level must not be null, as it is dereferenced at once. US levels take the shared US color
     * and the level's own icon; every other level takes its own color and the icon of type.
     */
    public static void setSlopeImageView(SlopeLevel level, SlopeType type, ImageView imageView, boolean tinted) {
        if (tinted) {
            Resources resources = imageView.getResources();
            imageView.setBackground(getTintedRoundSquare(resources,
                    level.isUs() ? R.color.lp_runway_slope_us : level.getColorRes()
            ));
        } else {
            imageView.setBackgroundColor(ResourcesCompat.getColor(imageView.getResources(),
                    level.isUs() ? R.color.lp_runway_slope_us : level.getColorRes(), null));
        }

        if (level.isUs()) {
            imageView.setImageResource(level.getIconRes());
            imageView.setColorFilter(null);
        } else {
            imageView.setImageResource(type.getIconRes());

            // Only EMPTY puts an opaque black filter on its icon; the other branches clear the
            // filter so a black filter left by an earlier call on the same view does not carry
            // over.
            if (level == SlopeLevel.EMPTY) {
                imageView.setColorFilter(0xFF000000);
            } else {
                imageView.setColorFilter(null);
            }
        }
    }

    public static void setLiftImageView(LiftType type, ImageView imageView, boolean tinted) {
        imageView.setImageResource(type.getIconRes());
        imageView.setColorFilter(null);

        if (tinted) {
            Resources resources = imageView.getResources();
            imageView.setBackground(getTintedRoundSquare(resources,
                    R.color.lp_runway_lift_icon_background
            ));
        } else {
            imageView.setBackgroundResource(R.color.lp_runway_lift_icon_background);
        }
    }

    public static void setLinkImageView(ImageView imageView, boolean tinted) {
        imageView.setImageResource(R.drawable.lp_runway_link);
        imageView.setColorFilter(null);
        if (tinted) {
            Resources resources = imageView.getResources();
            imageView.setBackground(getTintedRoundSquare(resources,
                    R.color.lp_runway_lift_icon_background
            ));
        } else {
            imageView.setBackgroundResource(R.color.lp_runway_lift_icon_background);
        }
    }

    /**
     * A null level becomes EMPTY before reaching setSlopeImageView, which would fail on null; type
     * keys are looked up with PIETON or TELE_SKI passed as the fallback.
     */
    public static void setWayImageView(WayRepresentation wayRepresentation, ImageView imageView, boolean tinted) {
        if (wayRepresentation != null) {
            if (wayRepresentation.getWayType() == WayType.SLOPE) {
                setSlopeImageView(wayRepresentation.getLevel() != null ? wayRepresentation.getLevel() : SlopeLevel.EMPTY,
                        EnumUtils.fromKey(SlopeType.values(),
                        wayRepresentation.getType(), SlopeType.PIETON), imageView, tinted);
            } else if (wayRepresentation.getWayType() == WayType.LIFT) {
                setLiftImageView(EnumUtils.fromKey(LiftType.values(), wayRepresentation.getType(), LiftType.TELE_SKI),
                        imageView, tinted);
            } else {
                setLinkImageView(imageView, tinted);
            }
        } else {
            // Resource id 0 clears both the icon and the background.
            imageView.setImageResource(0);
            imageView.setBackgroundResource(0);
        }
    }

    private static Drawable getTintedRoundSquare(Resources resources, int colorResId) {
        Drawable roundSquare = ResourcesCompat.getDrawable(resources, R.drawable.lp_runway_round_square_background, null);
        return DrawableUtils.getTintedDrawable(roundSquare, ResourcesCompat.getColor(resources, colorResId, null));
    }

    public String getInfoneigeId() {
        return infoneigeId;
    }

    /**
     * Returns null when wayType is null. The Way's id is the numeric uuid, not the string id, and
     * the lift and slope types come from fromKey without a fallback argument.
     */
    public Way getWay(long mapId) {
        Way way = null;
        if (wayType != null) {
            switch (wayType) {
                case LIFT:
                    way = new Lift();
                    ((Lift) way).setType(EnumUtils.fromKey(LiftType.values(), type));
                    break;
                case LINK:
                    way = new Link();
                    break;
                case SLOPE:
                    way = new Slope();
                    ((Slope) way).setType(EnumUtils.fromKey(SlopeType.values(), type));
                    ((Slope) way).setLevel(level);
                    break;
            }
        }

        if (way != null) {
            way.setName(name);
            way.setId(uuid);
            way.setMapId(mapId);
            way.setWayRepresentation(this);
            way.setLumiplayId(lumiplayId);
        }
        return way;
    }

    public PointF getLabelPosition() {
        return labelPosition;
    }

    public Float getLabelOrientation() {
        return labelOrientation;
    }
}
