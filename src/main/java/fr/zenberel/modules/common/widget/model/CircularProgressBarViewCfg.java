/*
 * Layout entry that builds a CircularProgressBar with its colours and a stroke width converted
 * from layout units. The colour setters parse strings and fall back to the field defaults.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import fr.zenberel.modules.common.ui.CircularProgressBar;
import fr.zenberel.modules.common.utils.ColorUtils;

/**
 * A ring of a server-defined layout that shows a value out of a maximum.
 */
public class CircularProgressBarViewCfg extends ViewCfg {
    private int color = Color.WHITE;
    private int trackColor = Color.TRANSPARENT;
    private float strokeWidth = 1;

    public void setColor(String color) {
        // Passes Color.WHITE, the field's starting value, as the fallback argument to
        // parseRGBAColor.
        this.color = ColorUtils.parseRGBAColor(color, Color.WHITE);
    }

    public void setTrackColor(String trackColor) {
        // Falls back to transparent, so the track shows only when the layout asks for it.
        this.trackColor = ColorUtils.parseRGBAColor(trackColor, Color.TRANSPARENT);
    }

    @Override
    public View createView(Context context) {
        CircularProgressBar progressBar = new CircularProgressBar(context);
        progressBar.setColors(color, trackColor);
        // Given in layout units, like positions; a width of 1 is converted by convertSize, not
        // used as raw pixels.
        progressBar.setStrokeWidth(convertSize(context, strokeWidth));
        return progressBar;
    }
}
