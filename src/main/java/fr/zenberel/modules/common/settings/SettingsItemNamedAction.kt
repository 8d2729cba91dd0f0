/*
 * Holds a settings row's name, an action label and a no-argument callback to run.
 */
package fr.zenberel.modules.common.settings

class SettingsItemNamedAction(
        name: String,
        val actionName: String,
        val callback: () -> Unit
) : SettingsItem(name)
