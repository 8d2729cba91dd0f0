/*
 * Holds the first-start tutorial settings. The colours and button text are fixed at construction.
 * The page list starts empty and has no setter, so it is filled through the list getScreens
 * returns. Each TutorialScreen carries its own language, so pages in several languages share one
 * list.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The tutorial shown at the first start: its pages and the colours of its last-page button.
 */
public class Tutorial implements Serializable {

    /**
     * getScreens hands out this list itself, not a copy, so additions made through it become the
     * tutorial's pages.
     */
    private final ArrayList<TutorialScreen> screens = new ArrayList<>();
    private final int backgroundColor;
    private final LocalizedString buttonText;
    private final int buttonTextColor;
    private final int buttonBackgroundColor;

    public Tutorial(int backgroundColor, LocalizedString buttonText, int buttonTextColor, int buttonBackgroundColor) {
        this.backgroundColor = backgroundColor;
        this.buttonText = buttonText;
        this.buttonTextColor = buttonTextColor;
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public ArrayList<TutorialScreen> getScreens() {
        return screens;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public LocalizedString getButtonText() {
        return buttonText;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }
}
