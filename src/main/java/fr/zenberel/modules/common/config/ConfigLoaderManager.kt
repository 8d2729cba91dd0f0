/*
 * Keeps the configuration's app id in Hawk storage and fetches that app's configuration document
 * through ConfigRepository. load parses the returned stream and initialises the parsed widget
 * layouts with the context's resources. Only then does it publish the result with
 * Config.setInstance and hand it to the caller's callback. A parse failure goes to
 * onDataNotRetrieved instead, and setInstance is not called.
 */
package fr.zenberel.modules.common.config

import android.content.Context
import com.orhanobut.hawk.Hawk
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.config.rest.ConfigRepository
import java.io.InputStream
import org.joda.time.DateTime

/**
 * Loads the configuration of the app's current version. The app id starts as the build's; the app
 * switcher may move it to another version, and the settings may force one until reinstall.
 */
object ConfigLoaderManager {

    private const val APP_ID_KEY = "config_app_id"
    private const val APP_ID_FORCED_KEY = "config_app_id_forced"

    /**
     * The id is read from Hawk on every access, so a stored value counts on the next read; until
     * one is stored, the build's ClientConfig id is returned.
     */
    @JvmStatic
    var appId: Int
        get() = Hawk.get(APP_ID_KEY, ClientConfig.getInstance().appId)
        set(value) {
            Hawk.put(APP_ID_KEY, value)
        }

    @JvmStatic
    fun isAppIdForced(): Boolean = Hawk.get(APP_ID_FORCED_KEY, false)

    /**
     * The version the user chose in the settings; it takes effect at the next start.
     */
    @JvmStatic
    fun forceAppId(appId: Int) {
        // The flag is stored before the id, and nothing in this object ever sets it back to false.
        Hawk.put(APP_ID_FORCED_KEY, true)
        this.appId = appId
    }

    /**
     * Fetches data.xml (a copy in its max-age comes from the cache; without network, any cached
     * copy), reads it, lays out its widget layouts and makes it Config's instance.
     */
    @JvmStatic
    fun load(context: Context, callback: ApiCache.Callback<Config>) {
        ConfigRepository().getData(appId, CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<InputStream> {
            override fun onDataRetrieved(data: InputStream, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                val config = try {
                    Config.DataParser.parse(data)
                } catch (parseError: Exception) {
                    callback.onDataNotRetrieved(parseError)
                    return
                }
                // Layouts are initialised before setInstance, so the instance is complete when it
                // is published.
                config.uiLayouts.init(context.resources)
                Config.setInstance(config)
                // The expiration date, cache flag and any exception from the fetch are passed on
                // unchanged, so the caller can tell a cached copy delivered with an error from a
                // fresh one.
                callback.onDataRetrieved(config, expirationDate, wasInCache, e)
            }

            override fun onDataNotRetrieved(e: Exception?) {
                callback.onDataNotRetrieved(e)
            }
        })
    }
}
