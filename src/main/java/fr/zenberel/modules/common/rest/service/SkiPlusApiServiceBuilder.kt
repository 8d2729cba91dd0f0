/*
 * A service builder whose root URL comes from a system property or, failing that, from
 * ClientConfig's region flag. It closes the connection after each request.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.config.ClientConfig
import okhttp3.Request

/**
 * The superclass receives the root once per instance, so a later change to the property or flag
 * affects only newly built builders.
 */
class SkiPlusApiServiceBuilder : AbstractServiceBuilder(skiPlusApiRoot) {


    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        builder.addHeader("Connection", "Close")
    }

    companion object {

        private const val SKI_PLUS_API_ROOT_FR = "https://fr.service.example/skiplus-ws/ws/"
        private const val SKI_PLUS_API_ROOT_US = "https://us.service.example/skiplus-ws/ws/"

        /**
         * Read at each build, after ClientConfig's US flag. The system property zenberel.skiplusUrl,
         * when set, replaces both.
         */
        val skiPlusApiRoot: String
            get() = System.getProperty("zenberel.skiplusUrl")
                    ?: if (ClientConfig.getInstance().isAppUS) SKI_PLUS_API_ROOT_US else SKI_PLUS_API_ROOT_FR
    }
}
