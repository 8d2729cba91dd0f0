/*
 * Builds the settings screen as a list of SettingsItem rows shown through a SettingsAdapter in the
 * recycler view. When items is already set, as it is for a sub-list, load shows those rows;
 * otherwise getSettings assembles sections in a fixed order: module settings, version selector,
 * internationalization, support, then app version. The shared action object turns row taps into
 * new screens, including a nested SettingsFragment_ that inherits the same configuration. Version
 * and language choices are stored first and then a dialog offers to relaunch the app, while unit
 * choices are stored with no dialog. The injected managers are dereferenced with !!, so injection
 * must happen before any list that reads them is built.
 */
package fr.zenberel.modules.settings.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat

import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.ConfigLoaderManager
import fr.zenberel.modules.common.language.LanguageHelper
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemSelector
import fr.zenberel.modules.common.settings.SettingsItemUrl
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.SimpleTextFragment_
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.IntentUtils
import fr.zenberel.modules.notifications.core.push.PushManager
import fr.zenberel.modules.settings.R
import fr.zenberel.modules.settings.core.model.SettingsConfiguration
import fr.zenberel.modules.tutorial.core.TutorialManager
import fr.zenberel.modules.tutorial.ui.TutorialActivity

import org.androidannotations.annotations.EFragment

import java.net.URL
import java.util.Locale
import javax.inject.Inject

@EFragment
open class SettingsFragment : BaseRecyclerViewFragment() {

    /**
     * Lives on the fragment rather than on the row, so taps keep counting even if load rebuilds
     * the adapter; it goes back to 0 once it reaches 4.
     */
    private var hiddenFeatureClickCount = 0

    /**
     * When non-null, load shows exactly these rows instead of building the root list;
     * onDisplaySubList sets it on child fragments.
     */
    var items: List<SettingsItem>? = null

    /**
     * Only getSupportSection reads it; when it is null, the contact, issue, terms and editor rows
     * are all left out.
     */
    @JvmField
    var configuration: SettingsConfiguration? = null

    @JvmField
    @Inject
    var pushManager: PushManager? = null

    @JvmField
    @Inject
    var settingsManager: SettingsManager? = null

    /**
     * Handed to every SettingsAdapter this fragment creates, so taps on rows in any list route
     * through these three callbacks.
     */
    val action: SettingsAdapter.Action = object : SettingsAdapter.Action {
        override fun onOpenUrl(title: String, url: String) {
            Config.showUi(context, Config.getWeb(title, url), null)
        }

        override fun onDisplayText(title: String, content: String) {
            Config.showUi(
                context,
                SimpleTextFragment_.builder()
                    .title(title)
                    .content(content)
                    .build(),
                null
            )
        }

        // The child gets its rows preset, so its load never calls getSettings; configuration is
        // passed along so it is not lost further down.
        override fun onDisplaySubList(title: String, items: List<SettingsItem>) {
            val fragment = SettingsFragment_()
            fragment.configuration = configuration
            fragment.items = items
            openFragment(fragment)
        }
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.settings_title)
    }

    /**
     * The list is built locally with no fetch, so swipe refresh is turned off and the state is set
     * to DATA right after the first load.
     */
    override fun afterViews() {
        setEnabledSwipeRefreshLayout(false)
        load(0)
        stateDelegate.state = UIStateDelegate.UIState.DATA
    }

    /**
     * maxCache is not used here; each call creates a new adapter, so selectors show the stored
     * values read at that moment.
     */
    override fun load(maxCache: Int) {
        recyclerView.apply {
            adapter = SettingsAdapter(action).apply {
                clear()
                addAll(items ?: getSettings())
                setOnClickListener(null)
            }
        }
    }

    private fun getSettings(): List<SettingsItem> {
        val output = mutableListOf<SettingsItem>()
        // A local copy lets the null check smart-cast; when the fragment is detached, only the
        // module rows are skipped and every other section is still built.
        val activity = activity

        // module settings
        if (activity != null) {
            // Only the first source registered for LOGIN contributes, and its own factory builds
            // the rows from that source.
            val selectedModuleSource = Config.getInstance().getFirstSourceForKey(ModuleType.LOGIN)
            selectedModuleSource?.let { it.factory.getModuleSettings(activity, it) }?.let {
                output += it
            }
            Config.getInstance().getModuleFactory(ModuleType.GENERIC_VAIL)?.getModuleTypeSettings(activity)?.let {
                output += it
            }
        }

        // version
        run {
            val multiVersions = Config.getInstance().multiVersions
            // With one version or none, no header or selector is added.
            if (multiVersions != null && multiVersions.size > 1) {
                val title = getString(R.string.lp_settings_versions)
                output.add(SettingsSectionHeader(title))
                val options = multiVersions.map { item -> SettingsItemSelector.Option(item.id, item.name) }
                // Falls back to the first option when the current id matches none; with ids [3, 7]
                // and current id 9, option 3 shows as selected. first() cannot throw because size
                // is above 1 here.
                val selectedOption = options.firstOrNull { option -> option.id == Config.getInstance().id } ?: options.first()
                // The callback forces the chosen app id before asking to restart, so the new id is
                // already stored even if the dialog is dismissed.
                val item = SettingsItemSelector(
                    name = getString(R.string.lp_settings_version),
                    options = options,
                    selectedOption = selectedOption,
                    callback = { option ->
                        ConfigLoaderManager.forceAppId(option.id)
                        showRestartDialog()
                    }
                )
                output.add(item)
            }
        }

        // international
        run {
            output.addAll(getInternationalizationSection())
        }

        // support
        run {
            output.addAll(getSupportSection())
        }

        // version
        run {
            // The header reuses the same string as the version selector's label.
            output.add(SettingsSectionHeader(getString(R.string.lp_settings_version)))
            val detailedVersion = detailedVersion()
            // tapping the version 4 times opens the developer info dialog
            val actionOnVersion = SettingsItemAction(detailedVersion) {
                hiddenFeatureClickCount++
                if (hiddenFeatureClickCount >= 4) {
                    hiddenFeatureClickCount = 0
                    displayDevInfoDialog(detailedVersion)
                }
            }
            output.add(actionOnVersion)
        }

        return output
    }

    private fun getInternationalizationSection(): List<SettingsItem> {
        val output = mutableListOf<SettingsItem>()
        val title = getString(R.string.lp_settings_internationalization)
        output.add(SettingsSectionHeader(title))
        // A null value means no locale is stored, which matches the automatic option below.
        val selectedLocale = settingsManager!!.selectedLocale
        val availableLocales = LanguageHelper.getAvailableLocales(resources)
        run {
            // With one locale or none, the internationalization header is still added, but no
            // language row is.
            if (availableLocales.size > 1) {
                // Id -1 means automatic. In callback, availableLocales.getOrNull(-1) returns null,
                // which clears the stored locale instead of throwing.
                val noOption = SettingsItemSelector.Option(-1, getString(R.string.lp_settings_auto))
                val options = ArrayList<SettingsItemSelector.Option>()
                options.add(noOption)
                // Each option id is the locale's index in availableLocales, so callback can map it
                // straight back. Example: with [fr, en], "en" has id 1 and the "auto" entry sits
                // in front of it.
                options.addAll(availableLocales.mapIndexed { index, locale -> SettingsItemSelector.Option(index, locale.displayName) })
                // Matching is by display name, not id; a null stored locale compares every name
                // against null, finds no match and picks "auto", the first option.
                val selectedOption = options.firstOrNull { option -> option.name == selectedLocale?.displayName } ?: options.first()
                val item = SettingsItemSelector(
                    name = getString(R.string.lp_settings_language),
                    options = options,
                    selectedOption = selectedOption,
                    callback = { option ->
                        settingsManager!!.selectedLocale = availableLocales.getOrNull(option.id)
                        showRestartDialog()
                    }
                )
                output.add(item)
            }
        }
        run {
            // The stored flag is true only when the picked option equals optionMetric, so id 1
            // (imperial) stores false; no restart is requested.
            val optionMetric = SettingsItemSelector.Option(0, getString(R.string.lp_settings_unit_metric))
            val optionImperial = SettingsItemSelector.Option(1, getString(R.string.lp_settings_unit_imperial))
            val options = listOf(optionMetric, optionImperial)
            val item = SettingsItemSelector(
                name = getString(R.string.lp_settings_distance),
                options = options,
                selectedOption = if (settingsManager!!.isDistanceUnitMetric) optionMetric else optionImperial,
                callback = { option -> settingsManager!!.isDistanceUnitMetric = option == optionMetric }
            )
            output.add(item)
        }
        // The same pattern as distance, with Celsius as the "metric" choice and Fahrenheit as the
        // other.
        run {
            val optionMetric = SettingsItemSelector.Option(0, getString(R.string.lp_settings_temperature_celsius))
            val optionImperial = SettingsItemSelector.Option(1, getString(R.string.lp_settings_temperature_fahrenheit))
            val options = listOf(optionMetric, optionImperial)
            val item = SettingsItemSelector(
                name = getString(R.string.lp_settings_temperature),
                options = options,
                selectedOption = if (settingsManager!!.isTemperatureUnitMetric) optionMetric else optionImperial,
                callback = { option -> settingsManager!!.isTemperatureUnitMetric = option == optionMetric }
            )
            output.add(item)
        }
        return output
    }

    private fun getSupportSection(): List<SettingsItem> {
        val output = mutableListOf<SettingsItem>()
        val title = getString(R.string.lp_settings_support)
        output.add(SettingsSectionHeader(title))

        // tutorial
        run {
            // The tutorial row appears only when TutorialManager reports screens for the current
            // two-letter language code.
            if (TutorialManager.hasScreenForLanguage(LanguageHelper.getLanguageISO2Value())) {
                val item = SettingsItemAction(getString(R.string.lp_settings_tutorial)) {
                    val intent = Intent(context, TutorialActivity::class.java)
                    IntentUtils.safelyStartActivity(context, intent)
                }
                output.add(item)
            }
        }

        // contact
        if (!configuration?.contactEmail.isNullOrEmpty()) {
            // The guard already rejected null and empty, so checkNotNull cannot fail; it gives the
            // lambda a non-null value read once, when the list is built.
            val contactEmail = checkNotNull(configuration?.contactEmail)
            output.add(
                SettingsItemAction(getString(R.string.lp_settings_contact)) {
                    IntentUtils.launchMail(activity, contactEmail, getString(R.string.lp_settings_contact_email_subject, getString(R.string.app_name)))
                }
            )
        }

        // issue
        if (!configuration?.supportEmail.isNullOrEmpty()) {
            // Same guard pattern as contact; the mail subject is built from the app name.
            val supportEmail = checkNotNull(configuration?.supportEmail)
            output.add(
                SettingsItemAction(getString(R.string.lp_settings_issue)) {
                    IntentUtils.launchMail(activity, supportEmail, getString(R.string.lp_settings_issue_email_subject, getString(R.string.app_name)))
                }
            )
        }

        // terms
        if (!configuration?.cgu.isNullOrEmpty()) {
            // Terms and editor info become URL rows rather than actions, so the adapter handles
            // their taps.
            val cgu = checkNotNull(configuration?.cgu)
            output.add(SettingsItemUrl(getString(R.string.lp_settings_cgu), cgu))
        }

        // editor info
        if (!configuration?.editorInfo.isNullOrEmpty()) {
            val editorInfo = checkNotNull(configuration?.editorInfo)
            output.add(SettingsItemUrl(getString(R.string.lp_settings_editor_info), editorInfo))
        }

        return output
    }

    private fun detailedVersion(): String {
        // A detached fragment yields an empty string, so the version row then has an empty label.
        val context = context ?: return ""
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val longVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        // For versionName "2.1" and version code 42 this returns "2.1 (42)".
        return "${packageInfo.versionName} ($longVersionCode)"
    }

    /**
     * Copies identifiers to the clipboard under the label "ids", then shows them in a dialog and a
     * toast; requireActivity and requireContext throw if the fragment is detached.
     */
    private fun displayDevInfoDialog(version: String) {
        val pushId = pushManager!!.registrationId
        val uid = settingsManager!!.uid
        val gitCommitHash = getString(R.string.git_commit_hash)
        val gitBranchName = getString(R.string.git_branch)
        val deployment = ClientConfig.getInstance().deployment.name.lowercase(Locale.getDefault())
        val platform = ClientConfig.getInstance().platform.name.lowercase(Locale.getDefault())
        // Only the host part of the root URL is kept; the URL constructor throws if rootUrl is not
        // a well-formed URL.
        val rootUrl = URL(ClientConfig.getInstance().rootUrl).host

        // trimIndent strips the shared leading indentation and the blank first and last lines of
        // the raw string.
        val content =
            """
            Version: $version
            Push Id : $pushId
            Uid : $uid
            Git : $gitCommitHash ($gitBranchName)
            Deployment : $deployment
            Platform : $platform
            CMS : $rootUrl
            """.trimIndent()

        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("ids", content))

        DialogUtils.simpleDialog(activity, "Info", content)
        Toast.makeText(requireContext(), R.string.lp_settings_copy, Toast.LENGTH_SHORT).show()
    }

    /**
     * The OK button is the only path to restart(); closing the dialog another way leaves the new
     * choice stored without relaunching.
     */
    private fun showRestartDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.warning)
        builder.setMessage(R.string.lp_settings_restart_description)
        builder.setNeutralButton(android.R.string.ok) { _, _ -> restart() }
        builder.show()
    }

    /**
     * Does nothing if the fragment is detached or the package has no launch intent; otherwise it
     * starts the launch activity with task-clearing flags.
     */
    private fun restart() {
        val activity = activity ?: return
        val packageManager = activity.baseContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage(activity.baseContext.packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

}
