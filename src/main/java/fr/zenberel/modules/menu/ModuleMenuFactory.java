/*
 * Ties ModuleType.MENU to MenuFragment: the base factory calls buildFragmentBuilder and uses the
 * returned builder to create the screen.
 */
package fr.zenberel.modules.menu;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.menu.ui.MenuFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the menu module: the configured menu as a screen, with the search of its source.
 */
public class ModuleMenuFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.MENU;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Context and source are not read here. The builder starts without arguments, and the base
        // factory fills them in.
        return MenuFragment_.builder();
    }
}
