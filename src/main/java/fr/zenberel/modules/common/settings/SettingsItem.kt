package fr.zenberel.modules.common.settings

/**
 * An entry of the settings screen, under its name.
 */
open class SettingsItem(val name: String)
