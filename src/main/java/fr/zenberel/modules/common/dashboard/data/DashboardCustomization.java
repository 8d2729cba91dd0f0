/*
 * Three levels; DashboardManager offers an editable dashboard only for EDIT.
 */
package fr.zenberel.modules.common.dashboard.data;

/**
 * What the user may change on a dashboard: nothing, the order of its widgets, or also which
 * widgets it shows.
 */
public enum DashboardCustomization {
    OFF,
    MOVE,
    EDIT
}
