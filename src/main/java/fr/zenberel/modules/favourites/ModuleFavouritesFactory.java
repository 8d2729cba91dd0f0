/*
 * Registers the favourites module under its module type and builds its list fragment.
 */
package fr.zenberel.modules.favourites;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.favourites.ui.FavoriteListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the favourites module: the items saved with FavoriteManager (or followed, with the
 * source's "subscription" argument), with an optional title for the empty list.
 */
public class ModuleFavouritesFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        // Identifies the module this factory builds.
        return ModuleType.FAVOURITES;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // The empty-list title is the source's localized emptyTitleText argument.
        return FavoriteListFragment_.builder().emptyTitleText(source.getLocalizedString("emptyTitleText"));
    }
}
