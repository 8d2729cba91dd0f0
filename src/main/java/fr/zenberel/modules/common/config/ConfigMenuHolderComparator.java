/*
 * A stateless raw Comparator shared as one INSTANCE. It casts both arguments to MenuHolder and
 * defers to Config.compareMenuHoldersByOrder, so an argument of another type fails at the cast.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.menu.MenuHolder;

import java.util.Comparator;

public final class ConfigMenuHolderComparator implements Comparator {
    public static final ConfigMenuHolderComparator INSTANCE;

    static {
        INSTANCE = new ConfigMenuHolderComparator();
    }

    private ConfigMenuHolderComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return Config.compareMenuHoldersByOrder((MenuHolder) first, (MenuHolder) second);
    }
}
