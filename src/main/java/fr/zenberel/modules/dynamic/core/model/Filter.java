/*
 * Base type for the listing's filters, with no members of its own. Jackson picks the concrete
 * class from the JSON "type" value.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A filter the configuration offers above a listing, read by its "type": predefined periods, a
 * date interval or the top categories.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each name must match the served "type" text exactly, and a new filter kind needs its own
        // entry here.
        @JsonSubTypes.Type(value = FilterCalendarPredefined.class, name = "CALENDAR_PREDEFINED"),
        @JsonSubTypes.Type(value = FilterCalendarInterval.class, name = "CALENDAR_INTERVAL"),
        @JsonSubTypes.Type(value = FilterTopCategory.class, name = "TOP_CATEGORY")})
public abstract class Filter implements Serializable {
}
