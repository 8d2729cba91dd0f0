/*
 * Plugs the mountain-weather module into the shared module framework by reporting its module type,
 * supplying the builder for the pager fragment that opens the module, and building its dashboard
 * widget. The widget is a flipping view whose content comes from a mountain-weather adapter bound
 * to the same widget holder.
 */
package fr.zenberel.modules.mountainweather

import android.content.Context
import android.view.ViewGroup
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.widget.BaseWidgetView
import fr.zenberel.modules.common.widget.FlippingWidgetView
import fr.zenberel.modules.common.widget.WidgetHolder
import fr.zenberel.modules.mountainweather.ui.fragment.MountainWeatherPagerFragment_
import fr.zenberel.modules.mountainweather.ui.widget.MountainWeatherWidgetAdapter
import org.androidannotations.api.builder.FragmentBuilder

class ModuleMountainWeatherFactory : BaseModuleFactory() {
    override fun getType() = ModuleType.MOUNTAIN_WEATHER

    override fun buildFragmentBuilder(context: Context, source: Source) =
            MountainWeatherPagerFragment_.builder() as FragmentBuilder<*, out AbstractModuleFragment>

    override fun buildDynamicWidgetView(widgetHolder: WidgetHolder, parent: ViewGroup): BaseWidgetView {
        val view = FlippingWidgetView(parent, widgetHolder)
        // The view is created first because the adapter needs it, and the result of setAdapter is
        // what gets returned.
        return view.setAdapter(MountainWeatherWidgetAdapter(view, widgetHolder))
    }
}
