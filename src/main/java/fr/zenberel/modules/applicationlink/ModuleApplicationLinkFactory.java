/*
 * Declares the application link module by returning ModuleType.APPLICATION_LINK; it overrides
 * nothing else of BaseModuleFactory.
 */
package fr.zenberel.modules.applicationlink;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.modules.ModuleType;

/**
 * The application link module: known by its type only; it opens no screen.
 */
public class ModuleApplicationLinkFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.APPLICATION_LINK;
    }
}
