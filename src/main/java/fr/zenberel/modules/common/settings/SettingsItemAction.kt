package fr.zenberel.modules.common.settings

/**
 * Settings entry that runs callback when tapped.
 */
class SettingsItemAction(name: String, val callback: () -> Unit) : SettingsItem(name)
