/*
 * Resolves theme attributes of a Context into colours, pixel dimensions, resource ids and
 * integers. Every getter goes through resolve, which asks the context's theme with reference
 * resolution switched on and gives null for a null context or an unset attribute. Each getter maps
 * that null to 0 and otherwise picks its result according to the TypedValue's type.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Reads the values of the app theme's attributes (R.attr.zenberel_*).
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The colour the theme sets for the attribute, whether given as a value or as a colour
     * resource; 0 when the theme does not set it.
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            return 0;
        }
        // An inline colour such as #RRGGBB is already packed into data as ARGB.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A colour that stays a resource, such as a colour state list, is loaded through
        // ContextCompat, which gives the list's default colour.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /**
     * The dimension the theme sets for the attribute, in pixels; 0 when the theme does not set it.
     */
    public static float getDimension(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            return 0;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            // getDimension applies the unit stored in data, e.g. 8dp at density 2 gives 16f.
            return value.getDimension(context.getResources().getDisplayMetrics());
        }
        // A dimension that was not resolved inline is read from its resource; any other type gives
        // 0.
        return value.resourceId != 0 ? context.getResources().getDimension(value.resourceId) : 0;
    }

    /**
     * The id of the resource the theme sets for the attribute, e.g. a font; 0 when it sets none.
     */
    public static int getResources(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        return value == null ? 0 : value.resourceId;
    }

    /**
     * The integer (or flag, or enum) value the theme sets for the attribute; 0 when it sets none.
     */
    public static int getInt(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            return 0;
        }
        // A reference left unresolved is read as an integer resource; an inline integer, flag or
        // enum value sits directly in data.
        if (value.type == TypedValue.TYPE_REFERENCE && value.resourceId != 0) {
            return context.getResources().getInteger(value.resourceId);
        }
        return value.data;
    }

    private static TypedValue resolve(Context context, int attr) {
        if (context == null) {
            return null;
        }
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed to the final value, so resourceId
        // names the last resource in the chain.
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }
}
