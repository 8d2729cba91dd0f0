/*
 * Registers the dashboard screen as a module: getType ties it to ModuleType.DASHBOARD, and
 * buildFragmentBuilder, called through BaseModuleFactory with a context and a source, always hands
 * back the builder of DashboardFragment_, whatever context or source it gets.
 */
package fr.zenberel.app.dashboard;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the dashboard module, the app's start screen.
 */
public class ModuleDashboardFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.DASHBOARD;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return DashboardFragment_.builder();
    }
}
