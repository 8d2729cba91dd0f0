/*
 * Lets both Jackson and Gson rebuild the right BaseProvider subclass from its provider field.
 * Jackson reads the existing provider property to pick the class and, because it is visible, also
 * sets that property on the object. Gson goes through GsonAdapterFactory instead.
 */
package fr.zenberel.modules.login.core.model.config

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.Serializable

/**
 * A way to sign in, whose class its provider key names (ModelResolver). Hawk keeps a saved
 * profile's provider through its Gson with the same key, so a profile read back still knows how to
 * log out.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "provider", visible = true)
@JsonTypeIdResolver(ModelResolver::class)
@JsonAdapter(BaseProvider.GsonAdapterFactory::class)
open class BaseProvider : Serializable {
    var provider: ProviderType? = null

    /**
     * Writes a provider with the fields of its class and reads it back as the class of its key.
     */
    class GsonAdapterFactory : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
            // Values pass through a JsonElement tree so that read can inspect provider before
            // choosing a class.
            val elements = gson.getAdapter(JsonElement::class.java)
            @Suppress("UNCHECKED_CAST")
            return object : TypeAdapter<BaseProvider?>() {
                override fun write(writer: JsonWriter, value: BaseProvider?) {
                    if (value == null) {
                        writer.nullValue()
                    } else {
                        // The runtime class is given so that the subclass's own fields are
                        // written, including provider, which read needs.
                        elements.write(writer, gson.toJsonTree(value, value.javaClass))
                    }
                }

                override fun read(reader: JsonReader): BaseProvider? {
                    val tree = elements.read(reader)
                    // A value that is not an object, such as JSON null, or one with no provider
                    // gives a null key.
                    val key = if (tree.isJsonObject) tree.asJsonObject.get("provider")?.asString else null
                    // Names are matched exactly against ProviderType, and an unknown name returns
                    // null instead of failing. The when has no else branch, so a new ProviderType
                    // value will not compile until it gets a branch here.
                    val rawClass = when (ProviderType.values().firstOrNull { it.name == key }) {
                        ProviderType.IN_APP -> InAppProvider::class.java
                        ProviderType.FACEBOOK -> FacebookProvider::class.java
                        null -> return null
                    }
                    // The same tree is read as the chosen subclass.
                    return gson.fromJson(tree, rawClass)
                }
            } as TypeAdapter<T>
        }
    }
}
