/*
 * Draws a single filter row with icon, label and switch, inflated from a compact or regular layout
 * chosen at construction. Check changes fan out to a list of listeners. A user toggle of the
 * switch reports fromUser true, while setChecked swaps the switch listener out during the change
 * and then reports fromUser false itself. Icons can come from a drawable, a resource or a URL, and
 * a URL icon can be tinted once the bitmap has loaded.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.zenberel.modules.common.utils.BitmapUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ThreadUtils;
import fr.zenberel.modules.runwaymap.R;

import java.util.ArrayList;
import java.util.List;

public class FilterItemView extends ConstraintLayout {

    AppCompatImageView iconView;
    AppCompatTextView textView;
    SwitchCompat checkboxView;

    /**
     * This must be set before init runs, which is why the two-argument constructor assigns it
     * before calling init.
     */
    boolean compact = false;

    /**
     * Listeners are called in the order they were added; adding the same one twice makes it run
     * twice.
     */
    List<OnCheckedChangeListener> listeners = new ArrayList<>();

    CompoundButton.OnCheckedChangeListener userCheckListener = (buttonView, isChecked) -> {
        for(OnCheckedChangeListener listener : listeners) {
            listener.onCheckedChange(isChecked, true);
        }
    };

    public FilterItemView(Context context) {
        super(context);
        init();
    }

    public FilterItemView(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(compact ? R.layout.lp_runway_map_filter_item_compact_view : R.layout.lp_runway_map_filter_item_view, this, true);

        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        checkboxView = findViewById(R.id.checkbox);
        checkboxView.setOnCheckedChangeListener(userCheckListener);
    }

    /**
     * Kept in a field so the target stays referenced until its callback runs; each tinted load
     * replaces it.
     */
    Target iconTarget;

    public void setText(String label) {
        textView.setText(label);
    }

    public void setText(int labelRes) {
        textView.setText(labelRes);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setIcon(String url) {
        Picasso.get().load(url).into(iconView);
    }

    public void setIcon(String url, int tintColor) {
        // A fully transparent tint colour (alpha 0) means no tint, so the image loads straight
        // into the view.
        if (Color.alpha(tintColor) == 0) {
            setIcon(url);
        } else {
            iconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap is tinted in the callback and then set on the UI thread through
                    // ThreadUtils.
                    Bitmap tintedIcon = BitmapUtils.applyColor(bitmap, tintColor);
                    ThreadUtils.executeOnUi(() -> iconView.setImageBitmap(tintedIcon));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On failure the icon keeps whatever it showed before, and only a warning is
                    // logged.
                    Logger.warn("icon loading", e);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    //nothing
                }
            };
            // Each call makes a new target, so an earlier pending target loses its field
            // reference.
            Picasso.get().load(url).into(iconTarget);
        }
    }

    public void addOnCheckedListener(OnCheckedChangeListener l) {
        listeners.add(l);
    }

    public void setChecked(boolean checked) {
        // Removing the switch listener first keeps the switch change from reporting fromUser true.
        // The listeners are then told with fromUser false, even when the state did not change.
        checkboxView.setOnCheckedChangeListener(null);
        checkboxView.setChecked(checked);
        checkboxView.setOnCheckedChangeListener(userCheckListener);
        for(OnCheckedChangeListener listener : listeners) {
            listener.onCheckedChange(checked, false);
        }
    }

    public boolean isChecked() {
        return checkboxView.isChecked();
    }

    /**
     * fromUser is true for user toggles of the switch and false for setChecked calls.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean isChecked, boolean fromUser);
    }
}
