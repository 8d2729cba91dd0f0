/*
 * Provides the settings module: it reports ModuleType.SETTINGS and, for a given Source, returns a
 * builder for the AndroidAnnotations-generated SettingsFragment_.
 */
package fr.zenberel.modules.settings

import android.content.Context
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.settings.core.model.SettingsConfiguration
import fr.zenberel.modules.settings.ui.SettingsFragment_
import org.androidannotations.api.builder.FragmentBuilder

class ModuleSettingFactory : BaseModuleFactory() {

    override fun getType() = ModuleType.SETTINGS

    override fun buildFragmentBuilder(
        context: Context,
        args: Source
    ): FragmentBuilder<*, out AbstractModuleFragment> {
        // No fragment is created here; the caller receives the builder, with the Source already
        // wrapped in a SettingsConfiguration and set as its configuration argument.
        return SettingsFragment_.builder()
            .configuration(SettingsConfiguration(args))
    }
}
