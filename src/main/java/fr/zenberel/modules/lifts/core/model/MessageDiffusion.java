/*
 * A timed broadcast message with text, an active flag, a start and end in epoch milliseconds and a
 * font color; canShowMessageDiffusion combines them into one check against the current clock.
 */
package fr.zenberel.modules.lifts.core.model;

import android.graphics.Color;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

public class MessageDiffusion implements Serializable {

    private boolean active;
    private String text;
    private long start;
    private long end;

    /**
     * Black until a color string is set; setFontColor also hands black to ColorUtils.parseColor as
     * the fallback.
     */
    private int fontColor = Color.BLACK;

    public boolean isActive() {
        return active;
    }

    public String getText() {
        return text;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = ColorUtils.parseColor(fontColor, Color.BLACK);
    }

    public boolean nowIsBetweenStartAndEndMessageDiffusionInterval() {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive: with start 1000 and end 2000 the message is hidden at exactly
        // 1000 and at exactly 2000.
        return now > start && now < end;
    }

    public boolean canShowMessageDiffusion() {
        // The result depends on the clock, so it can change between calls without any field
        // changing.
        return active && nowIsBetweenStartAndEndMessageDiffusionInterval() && StringUtils.hasLength(text);
    }
}
