/*
 * Is the interface through which other modules ask the lift viewer to open a lift. The result is
 * reported through OpenLiftCallback rather than returned.
 */
package fr.zenberel.modules.common.modules.moduleGenericVail;

import android.content.Context;

import fr.zenberel.modules.common.modules.BaseModuleInterface;

/**
 * A module that shows a lift in an outside lift viewer.
 */
public interface GenericVailInterface extends BaseModuleInterface {

    /**
     * The short form takes only the lift's id; the long form also passes name, resort and map.
     */
    void openLift(Context context, int lumiplayId, OpenLiftCallback callback);

    void openLift(Context context, String name, int lumiplayId, int lumiplayResortId, long mapId, OpenLiftCallback callback);

    /**
     * Told whether the lift could be shown.
     */
    interface OpenLiftCallback {
        void succeed();

        void failed();
    }
}
