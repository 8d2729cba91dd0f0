package fr.zenberel.modules.common.modules;

/**
 * A capability a module factory may offer to the others; Config.getFirstSourceWithInterface finds
 * the module that offers it.
 */
public interface BaseModuleInterface {
}
