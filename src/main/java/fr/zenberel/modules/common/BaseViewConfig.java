package fr.zenberel.modules.common;

/**
 * How the configuration asks a module's cell to look in a menu or a bar; factories that draw their
 * own cells read the kinds they know.
 */
public interface BaseViewConfig {
}
