/*
 * Keeps a list of items across app restarts through Hawk, as one JSON string of entries that pair
 * each item's class name with its serialized fields. The favorites property, contains and toggle
 * all go through load, so every call reads and deserializes the saved list again and nothing is
 * cached in memory. The first favourites source in the app configuration decides two things:
 * whether the feature is offered, and whether the action icons and labels read as subscribing
 * instead of favouriting.
 */
package fr.zenberel.modules.common.favorite

import android.content.Context
import android.widget.Toast
import androidx.annotation.DrawableRes
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.orhanobut.hawk.Hawk
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter
import fr.zenberel.modules.common.utils.Logger

/**
 * The user's favourite items, kept with Hawk across restarts. Each is saved as JSON with the name
 * of its class, so it comes back as the same kind of item. In subscription mode (the favourites
 * module's "subscription" argument) the favourites are the items the user follows.
 */
object FavoriteManager {

    /**
     * Hawk key of the saved JSON array, whose entries look like {"class": item class name, "item":
     * the item's fields}.
     */
    private const val FAVORITES_KEY = "favorites"
    private const val CLASS_FIELD = "class"
    private const val ITEM_FIELD = "item"

    @Suppress("DEPRECATION")
    private val mapper: ObjectMapper = ObjectMapper().also {
        CustomJacksonHttpMessageConverter.configureObjectMapper(it)
        // An item saved without a type id is read back as the class it was saved from.
        it.configure(MapperFeature.USE_BASE_TYPE_AS_DEFAULT_IMPL, true)
    }

    /**
     * The saved favourites, oldest first; a new list on each call.
     */
    @JvmStatic
    val favorites: MutableList<BaseItem>
        get() = load()

    /**
     * Whether the app offers favourites, i.e. its configuration has a favourites module.
     */
    @JvmStatic
    fun isSupported(): Boolean = favouritesSource() != null

    /**
     * False when the configuration isn't loaded, when there is no favourites source, or when the
     * source has no subscription flag set.
     */
    @JvmStatic
    fun isSubscriptionMode(): Boolean = favouritesSource()?.getBoolean("subscription", false) ?: false

    /**
     * Replaces the saved favourites with the list.
     */
    @JvmStatic
    fun saveFavorites(context: Context?, favorites: List<BaseItem>) {
        // Entries keep the list's order, so load returns them in this order. An empty list stores
        // an empty array rather than removing the key.
        val array = JsonNodeFactory.instance.arrayNode()
        for (item in favorites) {
            array.addObject()
                .put(CLASS_FIELD, item.javaClass.name)
                .set<JsonNode>(ITEM_FIELD, mapper.valueToTree(item))
        }
        Hawk.put(FAVORITES_KEY, mapper.writeValueAsString(array))
    }

    /**
     * A null item is never a favourite. Otherwise the saved list is read again and each entry is
     * matched with isSame, not equals.
     */
    @JvmStatic
    fun contains(context: Context?, item: BaseItem?): Boolean = item != null && load().any { isSame(it, item) }

    /**
     * Adds the item to the favourites, or removes it when it is one, and shows the matching
     * message when given.
     */
    @JvmStatic
    @JvmOverloads
    fun toggle(context: Context, item: BaseItem?, addedMessage: String? = null, removedMessage: String? = null) {
        if (item == null) return
        val current = load()
        // removeAll drops every saved entry that matches, so duplicates go together. Only when
        // nothing matched is the item appended, at the end, newest last.
        val message = if (current.removeAll { isSame(it, item) }) {
            removedMessage
        } else {
            current.add(item)
            addedMessage
        }
        saveFavorites(context, current)
        // No toast is shown when the message for that direction is null, which is the default for
        // both.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The icon of the favourite action for the item: full when it is a favourite, empty when not;
     * the round variant (circle) for buttons, and in subscription mode the subscription icons.
     */
    @JvmStatic
    @DrawableRes
    fun getActionIconDrawable(context: Context?, item: BaseItem?, circle: Boolean): Int {
        val isFavorite = contains(context, item)
        // Example: with circle false, subscription mode is ignored, so a favourite always gets
        // lp_common_favorite_full. With circle true in subscription mode, it gets
        // lp_common_circle_subscribe_full, or the _empty variant when it is not a favourite.
        return when {
            !circle -> if (isFavorite) R.drawable.lp_common_favorite_full else R.drawable.lp_common_favorite_empty
            isSubscriptionMode() -> if (isFavorite) R.drawable.lp_common_circle_subscribe_full else R.drawable.lp_common_circle_subscribe_empty
            else -> if (isFavorite) R.drawable.lp_common_circle_favorite_full else R.drawable.lp_common_circle_favorite_empty
        }
    }

    /**
     * The label of the favourite action for the item, e.g. "Add to favourites".
     */
    @JvmStatic
    fun getActionText(context: Context, item: BaseItem?): String {
        val isFavorite = contains(context, item)
        return context.getString(
            if (isSubscriptionMode()) {
                if (isFavorite) R.string.lp_common_unsubscribe else R.string.lp_common_subscribe
            } else {
                if (isFavorite) R.string.lp_common_remove_from_favorites else R.string.lp_common_add_to_favorites
            }
        )
    }

    /**
     * Null until Config is loaded, so before that the feature reads as unsupported and not in
     * subscription mode.
     */
    private fun favouritesSource(): Source? =
        if (Config.isLoaded()) Config.getInstance().getFirstSourceForKey(ModuleType.FAVOURITES) else null

    /**
     * The same item: same class, type, id and app.
     */
    private fun isSame(a: BaseItem, b: BaseItem): Boolean =
        a.javaClass == b.javaClass && a.type == b.type && a.id == b.id && a.appId == b.appId

    private fun load(): MutableList<BaseItem> {
        val result = ArrayList<BaseItem>()
        // Nothing saved yet gives an empty, writable list.
        val json: String = Hawk.get(FAVORITES_KEY) ?: return result
        try {
            for (entry in mapper.readTree(json)) {
                val itemClass = try {
                    // A class name that cannot be found falls back to BaseItem, so the entry is
                    // still read, with the base class's fields only.
                    Class.forName(entry.path(CLASS_FIELD).asText()).asSubclass(BaseItem::class.java)
                } catch (e: ClassNotFoundException) {
                    BaseItem::class.java
                }
                try {
                    // A single entry that fails to deserialize is logged and skipped, so the rest
                    // of the list still loads. A null result is left out.
                    mapper.treeToValue(entry.get(ITEM_FIELD), itemClass)?.let { result.add(it) }
                } catch (e: Exception) {
                    Logger.warn("A saved favourite could not be read", e)
                }
            }
        } catch (e: Exception) {
            // If the stored string is not readable JSON, the list is empty. A failure partway
            // through returns the entries read before it.
            Logger.warn("The saved favourites could not be read", e)
        }
        return result
    }
}
