/*
 * Holds a mutable checked state and a callback taking the requested state plus a reloadView
 * function.
 */
package fr.zenberel.modules.common.settings

class SettingsItemSwitch(
        name: String,
        var isChecked: Boolean,
        val switchTo: (Boolean, reloadView: (Boolean) -> Unit) -> Unit
) : SettingsItem(name,)
