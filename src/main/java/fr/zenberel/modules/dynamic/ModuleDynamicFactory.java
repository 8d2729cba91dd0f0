/*
 * Plugs the listing module into the common module framework. It reports the DYNAMIC type, returns
 * a builder for the module's page, and picks the dashboard widget view for a holder. Each override
 * answers one hook of BaseModuleFactory. The class keeps no state, so every call builds new
 * objects.
 */
package fr.zenberel.modules.dynamic;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.AutoAndManualFlippingWidgetView;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.ui.DynamicFragment_;
import fr.zenberel.modules.dynamic.ui.widget.BaseItemWidgetView;
import fr.zenberel.modules.dynamic.ui.widget.ItemWidgetAdapter;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the listing module: items by category on a list and a map, and on the dashboard either a
 * carousel of the source's items or the tile of one item the user added.
 */
public class ModuleDynamicFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.DYNAMIC;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Each call returns a fresh builder, so arguments set for one fragment never carry over to
        // another.
        return DynamicFragment_.builder();
    }

    /**
     * The tile of the holder's item when it has one, else a carousel of the source's items.
     */
    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        // When hasLength rejects the holder's item id, no single item was added, and the carousel
        // below is built instead.
        if (StringUtils.hasLength(holder.getItemId())) {
            return new BaseItemWidgetView(parent, holder);
        }
        AutoAndManualFlippingWidgetView view = new AutoAndManualFlippingWidgetView(parent, holder);
        // The view is built first because the adapter takes it as an argument. What setAdapter
        // returns is the widget the dashboard gets.
        return view.setAdapter(new ItemWidgetAdapter(parent.getContext(), view, holder));
    }
}
