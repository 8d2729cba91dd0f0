/*
 * Holds a theme's colour string and converts it on each read: Color.parseColor turns "#FF0000"
 * into 0xFFFF0000 and throws IllegalArgumentException on text it cannot read.
 */
package fr.zenberel.modules.survey.core.model;

import android.graphics.Color;

/**
 * The look of a survey or of one of its screens: the colour of the progress bar and of the answer
 * buttons, served as "#RRGGBB".
 */
public class Theme {

    private String progressBarColor;

    public int getProgressBarColor() {
        return Color.parseColor(progressBarColor);
    }
}
