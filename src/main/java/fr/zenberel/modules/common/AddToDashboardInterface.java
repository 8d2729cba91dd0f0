/*
 * Given to a screen through AbstractModuleFragment.setAddToDashboardInterface, which stores it for
 * the screen to call.
 */
package fr.zenberel.modules.common;

/**
 * Lets a screen put the item it shows on the dashboard, or take it off.
 */
public interface AddToDashboardInterface {

    boolean isInDashboard();

    /**
     * False when the dashboard cannot take it.
     */
    boolean addToDashboard();

    void removeFromDashboard();
}
