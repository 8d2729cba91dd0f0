package fr.zenberel.modules.common.settings

/**
 * Settings entry that opens a web page.
 */
class SettingsItemUrl(name: String, val url: String) : SettingsItem(name)
