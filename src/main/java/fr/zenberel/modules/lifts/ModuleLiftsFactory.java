/*
 * Plugs the lifts module into the shared module factory. It reports the LIFTS type, builds the
 * module's main fragment and its dashboard widget, and turns a selected way into a detail-fragment
 * builder. startModule returns a builder rather than a fragment, so the caller decides when to
 * build it.
 */
package fr.zenberel.modules.lifts;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.lifts.ui.PRLFragment_;
import fr.zenberel.modules.lifts.ui.WayFragment_;
import fr.zenberel.modules.lifts.ui.widget.SlopesAndLiftsAndLinksWidgetView;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleLiftsFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.LIFTS;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Context and source are not read, so every source gets the same fragment builder.
        return PRLFragment_.builder();
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        return new SlopesAndLiftsAndLinksWidgetView(parent);
    }

    @Override
    public Object startModule(Context context, BaseItem item, Action dataAction) {

        // A null action counts as VIEW. Any other action, or an item that is not a Way, makes the
        // method return null.
        if (item instanceof Way && (dataAction == null || dataAction == Action.VIEW)) {
            Way way = (Way) item;

            // detect way type
            WayType type = WayType.SLOPE;
            if (way instanceof Lift) {
                type = WayType.LIFT;
            } else if (way instanceof Link) {
                type = WayType.LINK;
            }

            // The map id, way id and type identify the way for the detail screen, and the item's
            // name overrides the title.
            return WayFragment_.builder().slopeMapId(way.getMapId()).wayId(way.getId()).wayType(type).overrideTitle(item.getName());
        }

        return null;
    }
}
