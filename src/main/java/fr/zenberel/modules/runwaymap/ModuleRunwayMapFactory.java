/*
 * Supplies the runway map module: it reports the RUNWAY_MAP type, builds the map fragment from a
 * source, and turns a Way or MapLink item into a fragment builder that opens the matching map
 * focused on one way. To find the map, it scans the sources configured for this module type,
 * parses each one into map data and compares its id with the item's map id.
 */
package fr.zenberel.modules.runwaymap;

import android.content.Context;

import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.runwaymap.ui.RunwayMapFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleRunwayMapFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.RUNWAY_MAP;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // The builder is made straight from the given source, so unlike startModule no wayId is
        // set and passArgs is not applied.
        return RunwayMapFragment_.builder().mapData(MapData.parse(source));
    }

    @Override
    public Object startModule(Context context, BaseItem data, Action action) {
        // Way items are handled only with no action or SHOW_ON_MAP; any other action falls through
        // to the MapLink check and so ends in null.
        if (data instanceof Way && (action == null || action == Action.SHOW_ON_MAP)) {
            Way way = (Way) data;
            for (Source source : Config.getInstance().getSources(getType())) {
                MapData mapData = MapData.parse(source);
                // The first source whose parsed id equals the item's map id wins, and sources that
                // parse to null are skipped.
                if (mapData != null && mapData.getId() == way.getMapId()) {
                    RunwayMapFragment_.FragmentBuilder_ builder = RunwayMapFragment_.builder().mapData(mapData).wayId(way.getId());
                    passArgs(builder, source);
                    return builder;
                }
            }
        }

        if (data instanceof MapLink) {
            MapLink link = (MapLink) data;
            for (Source source : Config.getInstance().getSources(getType())) {
                MapData mapData = MapData.parse(source);
                if (mapData != null && mapData.getId() == link.getMapId()) {
                    // For a MapLink, the link's own id is passed as the way to focus.
                    RunwayMapFragment_.FragmentBuilder_ builder = RunwayMapFragment_.builder().mapData(mapData).wayId(link.getId());
                    passArgs(builder, source);
                    return builder;
                }
            }
        }
        // Null means the item is not handled here: the type or action is unsupported, or no
        // configured map has that id.
        return null;
    }
}
