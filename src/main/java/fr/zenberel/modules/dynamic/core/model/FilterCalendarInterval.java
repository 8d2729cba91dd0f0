package fr.zenberel.modules.dynamic.core.model;

/**
 * Filters the items open between two dates the user picks.
 */
public class FilterCalendarInterval extends Filter {
}
