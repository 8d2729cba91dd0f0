/*
 * Lets Jackson pick the concrete provider class from a JSON type id. When writing, the id is taken
 * from the provider key. When reading, it is matched to a ProviderType.
 */
package fr.zenberel.modules.login.core.model.config

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.DatabindContext
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver
import fr.zenberel.modules.common.utils.EnumUtils

internal class ModelResolver : TypeIdResolver {

    override fun init(baseType: JavaType) {
        // ignore
    }

    override fun idFromValue(value: Any): String {
        // Values that are not a BaseProvider, or that have no provider key, give an empty id
        // rather than failing.
        return (value as? BaseProvider)?.provider?.key ?: ""
    }

    override fun idFromValueAndType(value: Any, suggestedType: Class<*>?): String {
        return idFromValue(value)
    }

    override fun idFromBaseType(): String {
        throw UnsupportedOperationException()
    }

    override fun typeFromId(context: DatabindContext, id: String): JavaType? {
        // An id that matches no ProviderType returns null, and each known type maps to exactly one
        // provider class.
        return EnumUtils.fromKey(ProviderType.values(), id)?.let { type ->
            val rawClass = when (type) {
                ProviderType.IN_APP -> InAppProvider::class.java
                ProviderType.FACEBOOK -> FacebookProvider::class.java
            }
            context.constructType(rawClass)
        }
    }

    override fun getMechanism(): JsonTypeInfo.Id {
        return JsonTypeInfo.Id.CUSTOM
    }

    override fun getDescForKnownTypeIds(): String? {
        return null
    }
}
