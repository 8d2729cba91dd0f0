/*
 * Holds id-and-name options, a mutable current selection and a callback that receives a chosen
 * option.
 */
package fr.zenberel.modules.common.settings

class SettingsItemSelector(
        name: String,
        val options: List<Option>,
        var selectedOption: Option,
        val callback: (Option) -> Unit
) : SettingsItem(name) {
    data class Option(val id: Int, val name: String)
}
