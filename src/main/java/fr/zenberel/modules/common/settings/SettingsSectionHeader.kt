package fr.zenberel.modules.common.settings

/**
 * The title of a group of settings entries.
 */
class SettingsSectionHeader(title: String) : SettingsItem(title)
