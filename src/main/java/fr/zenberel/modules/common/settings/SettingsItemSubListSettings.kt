package fr.zenberel.modules.common.settings

/**
 * Settings entry that opens a screen of further entries.
 */
class SettingsItemSubListSettings(name: String, val items: List<SettingsItem>) : SettingsItem(name)
