package fr.zenberel.modules.common.settings

/**
 * Settings entry that opens a page of text.
 */
class SettingsItemText(name: String, val content: String) : SettingsItem(name)
