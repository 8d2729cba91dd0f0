/*
 * Turns a deep-link URI into the item it points to: an app, a module, an article or a webcam.
 * Patterns are tried in a fixed order against the whole URI string, and the first match returns.
 * Each regex may match anywhere in the string but must reach its end. Some branches look up
 * sources in the shared Config singleton, and links to this app recurse on the nested path.
 */
package fr.zenberel.modules.common.deeplink

import android.net.Uri
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.item.App
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.model.item.Module
import fr.zenberel.modules.common.model.item.Network
import fr.zenberel.modules.common.model.item.Webcam
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.utils.EnumUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class CommonDeepLinkAnalyser {

    companion object {

        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun analyse(uri: Uri): BaseItem? {
            var result: MatchResult?

            // Test application deep link
            result = Regex("application/(\\d+)\$").find(uri.toString())
            result?.let {
                return App(it.groups[1]!!.value.toLong())
            }

            // Test application network deep link
            result = Regex("application/(\\d+)/(.*)\$").find(uri.toString())
            result?.let {
                val appId = it.groups[1]!!.value.toLong()
                val networkUri = Uri.Builder().scheme(uri.getScheme()).appendEncodedPath(it.groups[2]!!.value).build()
                val app: BaseItem?
                if (appId == Config.getInstance().getId().toLong()) {
                    app = analyse(networkUri)
                } else {
                    // Any other app gets an App wrapping the nested URI as a Network item.
                    app = App(appId, Network(null, networkUri.toString(), false))
                }
                return app
            }

            // Test module with id deep link
            result = Regex("data/module/(\\d+)\$").find(uri.toString())
            result?.let {
                val module = Module()
                module.id = it.groups[1]!!.value.toLong()
                return module
            }

            // Test module with type deep link
            result = Regex("data/module\\?type=(\\w+)\$").find(uri.toString())
            result?.let {
                // Maps the text key to a ModuleType, then uses the first configured source of that
                // type.
                val moduleType = EnumUtils.fromKey(ModuleType.values(), it.groups[1]!!.value)
                val source = Config.getInstance().getFirstSourceForKey(moduleType)
                if (source != null) {
                    val module = Module()
                    module.id = source.id
                    return module
                }

                // Returns here rather than trying later patterns, so a known but unresolvable
                // module link yields null.
                return null
            }

            // Test module with analytics deep link
            result = Regex("data/module\\?analytics=(.+)\$").find(uri.toString())
            result?.let {
                // The analytics value arrives URL-encoded and is decoded before lookup.
                val analytics = URLDecoder.decode(it.groups[1]!!.value, "UTF-8")
                val source = Config.getInstance().getSourceWithAnalytics(analytics)
                if (source != null) {
                    val module = Module()
                    module.id = source.id
                    return module
                }

                return null
            }

            // Test article with id deep link
            result = Regex("data/article/(\\d+)\$").find(uri.toString())
            result?.let {
                val article = Article()
                article.id = it.groups[1]!!.value.toLong()
                return article
            }

            // Test article with importId deep link
            result = Regex("data/article\\?importId=([ -~]+)\$").find(uri.toString())
            result?.let {
                val article = Article()
                article.importId = it.groups[1]!!.value
                return article
            }

            // Test webcam with id deep link
            result = Regex("data/webcam/(\\d+)\$").find(uri.toString())
            result?.let {
                val webcam = Webcam()
                webcam.id = it.groups[1]!!.value.toLong()
                return webcam
            }

            return null
        }
    }
}
