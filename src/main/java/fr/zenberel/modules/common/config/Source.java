/*
 * Describes one module of the configuration. Its identity and dashboard fields are fixed in the
 * constructor, and its named arguments are inherited from ConfigArray. getName resolves the name
 * through LocalizedString.get, and getFactory looks up the factory for the module's type through
 * BaseModuleFactory.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.modules.ModuleType;

import java.io.Serializable;

/**
 * One module as the configuration sets it up: its type, name, place on the dashboard and arguments.
 */
public class Source extends ConfigArray implements Serializable {

    private final long id;
    private final ModuleType type;
    private final LocalizedString name;
    private final String analytics;
    private final int themeId;
    private final long tileReference;
    private final int maxTiles;

    public Source(long id, ModuleType type, LocalizedString name, String analytics, int themeId, long tileReference, int maxTiles) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.analytics = analytics;
        this.themeId = themeId;
        this.tileReference = tileReference;
        this.maxTiles = maxTiles;
    }

    public long getId() {
        return id;
    }

    public ModuleType getType() {
        return type;
    }

    public String getName() {
        // A source without a name gives null here rather than failing.
        return name != null ? name.get() : null;
    }

    public String getAnalytics() {
        return analytics;
    }

    public int getThemeId() {
        return themeId;
    }

    public long getTileReference() {
        return tileReference;
    }

    public int getMaxTiles() {
        return maxTiles;
    }

    /**
     * The factory of the module's type, shared by every source of that type.
     */
    public BaseModuleFactory getFactory() {
        // Nothing is cached in the source; each call asks BaseModuleFactory again for the type's
        // factory.
        return BaseModuleFactory.getFactory(type);
    }
}
