package fr.zenberel.modules.dynamic.core.model;

/**
 * Shows the top categories as tabs above the listing.
 */
public class FilterTopCategory extends Filter {
}
