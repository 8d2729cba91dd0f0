/*
 * Holds what a source says about one ski map; parse is the only place that fills name and version,
 * while the constructor sets the id alone. MapLevel builds picture paths and version keys from the
 * id and compares the version.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.modules.common.config.Source;

import java.io.Serializable;

/**
 * A ski map as a source configures it: the slope map's id (its pictures and ways follow from it),
 * the source's name, and the version of the pictures.
 */
public class MapData implements Serializable {

    private final long id;

    private String name;

    private long version;

    public MapData(long id) {
        this.id = id;
    }

    /**
     * The map of a source with a "mapId" argument (and a "version", 0 without), or null.
     */
    public static MapData parse(Source source) {
        // Both a null source and a missing mapId end in null, so callers must check the result.
        Long mapId = source != null ? source.getLong("mapId", null) : null;
        if (mapId == null) {
            return null;
        }
        MapData mapData = new MapData(mapId);
        mapData.name = source.getName();
        mapData.version = source.getLong("version", 0L);
        return mapData;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}
