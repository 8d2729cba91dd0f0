/*
 * A pair of callbacks: onAppSwitch receives the chosen App, while onAppSwitchFailed carries
 * nothing.
 */
package fr.zenberel.modules.appswitch;

import fr.zenberel.modules.common.model.item.App;

/**
 * The host of the app switcher's screens, told when the switch to another app is done or failed.
 */
public interface AppSwitchNavigationInterface {

    void onAppSwitch(App app);

    void onAppSwitchFailed();
}
