/*
 * initialize is the only entry point here. It replaces the PushManager listening on the default
 * EventBus, then asks the new manager to send the registration.
 */
package fr.zenberel.modules.notifications;

import android.content.Context;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.notifications.core.push.PushManager;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import org.greenrobot.eventbus.EventBus;

/**
 * Factory of the notification module, registered under ModuleType.NOTIFICATIONS. It has no screen:
 * it registers the device for pushes when the app starts and sends the dashboard's widgets when
 * the user changes them.
 */
public class ModuleNotificationFactory extends BaseModuleFactory {

    private PushManager pushManager;

    @Override
    public ModuleType getType() {
        return ModuleType.NOTIFICATIONS;
    }

    @Override
    public void initialize(Context context) {
        // Runs again when another app id's configuration is loaded: the new manager takes the old
        // one's place on the bus.
        if (pushManager != null) {
            // Without this, both managers would receive each customization event and send it
            // twice.
            EventBus.getDefault().unregister(pushManager);
        }
        pushManager = PushManager_.getInstance_(context);
        EventBus.getDefault().register(pushManager);
        // The manager is registered first, so events posted while the background sending runs
        // already reach it.
        pushManager.forceSendRegistration();
    }
}
