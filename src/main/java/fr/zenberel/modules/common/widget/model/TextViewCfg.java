/*
 * Layout entry that builds a one-style TextView. Colour, size, weight, line count and alignment
 * come from the layout, and overflowing text is ellipsized at the end.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import fr.zenberel.modules.common.utils.ColorUtils;

/**
 * A text of a server-defined layout; its size is in percent of the screen width, like positions.
 */
public class TextViewCfg extends ViewCfg {
    private int textColor = Color.WHITE;
    /**
     * In layout units; convertSize turns 4 into pixels against the screen width.
     */
    private float textSize = 4;
    private boolean bold;
    private int maxLines = 1;
    private String gravity;

    public void setTextColor(String textColor) {
        this.textColor = ColorUtils.parseRGBAColor(textColor, Color.WHITE);
    }

    @Override
    public View createView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(textColor);
        // The size is already in pixels, so the unit is PX; the default sp unit would scale it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(context, textSize));
        // Keeps the current typeface family and changes only the weight.
        textView.setTypeface(textView.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
        textView.setMaxLines(maxLines);
        // With the default of one line, longer text is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Any value other than "center" or "right", including null or "left", aligns to the start
        // edge.
        if ("center".equals(gravity)) {
            textView.setGravity(Gravity.CENTER);
        } else if ("right".equals(gravity)) {
            // END, not RIGHT, so "right" follows the text direction and lands on the left in
            // right-to-left locales.
            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        return textView;
    }
}
