/*
 * Exposes the Joda DateTime that date sorting compares.
 */
package fr.zenberel.modules.common.utils;

import org.joda.time.DateTime;

/**
 * An element that CollectionUtils.sortByDate can order by its date.
 */
public interface DateSortable {

    DateTime getDate();
}
