/*
 * One map marker, with a map-space position, geographic coordinates, a map type and an optional
 * argument map from which its BaseItem is built.
 */
package fr.zenberel.modules.runwaymap.core.model;

import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.EnumFromWS;

import java.util.Map;

public class TileMarker {
    private long id;
    private float posX;
    private float posY;
    private double latitude;
    private double longitude;
    /**
     * Stays NONE unless it is assigned.
     */
    private MapType mapType = MapType.NONE;
    private String type;
    private Map<String, String> args;
    private BaseItem data;

    public long getId() {
        return id;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public MapType getMapType() {
        return mapType;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    /**
     * The given map is stored as is, so the "type" entry added below is written into the caller's
     * map.
     */
    public void setArgs(Map<String, String> args) {
        this.args = args;
        if (this.args != null) {
            // An existing "type" key wins and the field is only a fallback; type must already be
            // set when this runs for it to be copied in.
            if (this.type != null && !this.args.containsKey("type")) {
                this.args.put("type", this.type);
            }
            if (this.args.containsKey("type")) {
                // Data is parsed only when a "type" key is present; otherwise it keeps whatever
                // value it held before.
                data = BaseItem.parse(this.args);
            }
        }
    }

    public BaseItem getData() {
        return data;
    }

    public void setData(BaseItem data) {
        this.data = data;
    }

    public enum MapType implements EnumFromWS {
        SCHEDULE,
        TAMPING,
        CLASSIC,
        NONE;

        @Override
        public String getKey() {
            // The key is the constant's name, for example "TAMPING".
            return this.name();
        }
    }
}
