/*
 * Copies four nullable strings out of a Source once, at construction. The object keeps only these
 * values and not the Source, so it serializes on its own and does not see later changes to the
 * Source.
 */
package fr.zenberel.modules.settings.core.model

import fr.zenberel.modules.common.config.Source
import java.io.Serializable

/**
 * The settings source's arguments: the addresses of the contact and support mails and the pages
 * of the terms of use and of the editor; each is left out of the list when not configured.
 */
class SettingsConfiguration(source: Source) : Serializable {
    val contactEmail: String? = source.getString("contactEmail")
    val supportEmail: String? = source.getString("supportEmail")
    val cgu: String? = source.getString("cgu")
    val editorInfo: String? = source.getString("editorInfo")
}
