/*
 * Applies theme colours to a toolbar, installs it as the activity's action bar and tints its back
 * arrow. init does all of this and returns this so calls can be chained; setIcon can swap the
 * arrow afterwards.
 */
package fr.zenberel.modules.common.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import fr.zenberel.modules.common.R;

/**
 * Sets up the toolbar of an activity that is not a module screen: the activity's action bar, in
 * the theme's colours, with a back arrow that leaves the activity.
 */
public class ToolbarDelegate {

    private final Toolbar toolbar;

    public ToolbarDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public ToolbarDelegate init(final AppCompatActivity activity) {
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{R.attr.zenberel_color_primary, R.attr.zenberel_style_navbar_color});
        // Falls back to a white bar with black text when the theme lacks either attribute.
        int background = attributes.getColor(0, Color.WHITE);
        int content = attributes.getColor(1, Color.BLACK);
        // The styled attributes must be recycled once read; both colours are copied out before
        // that.
        attributes.recycle();

        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(content);
        activity.setSupportActionBar(toolbar);

        Drawable arrow = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_left);
        if (arrow != null) {
            // mutate keeps the tint off other users of the same arrow drawable.
            arrow = DrawableCompat.wrap(arrow.mutate());
            DrawableCompat.setTint(arrow, content);
        }
        toolbar.setNavigationIcon(arrow);
        // The arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        return this;
    }

    /**
     * Replaces the back arrow; null shows none.
     */
    public void setIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }
}
