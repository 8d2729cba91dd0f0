package fr.zenberel.modules.common.modules.moduleAppSwitch;

import fr.zenberel.modules.common.modules.BaseModuleInterface;

import java.util.List;

/**
 * The app switcher, as the other modules see it.
 */
public interface AppSwitchInterface extends BaseModuleInterface {

    /**
     * The ids of the apps the user made favourites; withSubscriptionOnly, those the user also
     * subscribed to.
     */
    List<Integer> getFavoriteAppIds(boolean withSubscriptionOnly);
}
