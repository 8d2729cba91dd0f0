/*
 * Sorts screens so that a null screen or a screen with a null position goes last and a screen at
 * Screen.POSITION_START goes first. Any other pair is ordered by the difference of their hash
 * codes.
 */
package fr.zenberel.modules.survey.core.model;

import java.util.Comparator;

public class ScreenComparator implements Comparator<Screen> {

    @Override
    public int compare(Screen screen1, Screen screen2) {
        // take account of nullity :)
        if (screen1 == null || screen1.getPosition() == null) {
            return 1;
        }
        if (screen2 == null || screen2.getPosition() == null) {
            return -1;
        }

        if (screen1.getPosition().equals(Screen.POSITION_START)) {
            return -1;
        }

        if (screen2.getPosition().equals(Screen.POSITION_START)) {
            return 1;
        }
        return screen1.hashCode() - screen2.hashCode();
    }
}
