/*
 * Draws an expandable filter row: a header with icon, label and switch above a list of
 * FilterItemView children, which a click on the row shows or hides. When the user toggles the
 * header switch, the same state is pushed to every child and the listener is told with fromUser
 * true. Each child added through addSubFilters reports back. When the user toggles a child, the
 * header becomes checked only if all children are checked. setChecked detaches the switch listener
 * during the change, so programmatic changes report fromUser false and never cascade to the
 * children.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.runwaymap.R;

public class FilterGroupView extends ConstraintLayout {

    AppCompatImageView iconView;
    AppCompatTextView textView;
    SwitchCompat checkboxView;
    LinearLayout subFilters;

    /**
     * Flipped by each click on the row; the first click sets it true, shows the children and swaps
     * the arrow icon.
     */
    boolean expanded = false;

    CompoundButton.OnCheckedChangeListener userCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Children that are not FilterItemView are skipped. Each child's setChecked reports
            // fromUser false, which subFiltersCheckListener ignores, so the header is not
            // recomputed once per child.
            for (int i = 0; i < subFilters.getChildCount(); i++) {
                if (subFilters.getChildAt(i) instanceof FilterItemView) {
                    ((FilterItemView) subFilters.getChildAt(i)).setChecked(isChecked);
                }
            }
            if(listener != null) {
                listener.onCheckedChange(isChecked, true);
            }
        }
    };

    OnCheckedChangeListener listener;

    FilterItemView.OnCheckedChangeListener subFiltersCheckListener = new FilterItemView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChange(boolean isChecked, boolean fromUser) {
            // Only user toggles recompute the header, because programmatic child changes come from
            // the header's own cascade.
            if(fromUser) {
                int checked = 0, total = 0;
                for(int i = 0; i < subFilters.getChildCount(); i++){
                    if(subFilters.getChildAt(i) instanceof FilterItemView) {
                        total++;
                        if (((FilterItemView) subFilters.getChildAt(i)).isChecked()) {
                            checked++;
                        }
                    }
                }
                // Example: with 3 children, 2 checked leaves the header unchecked and 3 checked
                // checks it. Because setChecked is used, this does not cascade back to the
                // children.
                setChecked(checked == total);
            }
        }
    };

    public FilterGroupView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lp_runway_map_filter_group_view, this, true);

        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        checkboxView = findViewById(R.id.checkbox);
        checkboxView.setOnCheckedChangeListener(userCheckListener);
        subFilters = findViewById(R.id.sub_filters);

        // A click on the row body toggles the children's visibility together with the arrow icon.
        setOnClickListener(view -> {
            expanded = !expanded;
            if(expanded) {
                subFilters.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.lp_common_top);
            }
            else {
                subFilters.setVisibility(GONE);
                iconView.setImageResource(R.drawable.lp_common_bottom);
            }
        });
    }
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

    /**
     * Picasso loads the image from the URL asynchronously into the icon view.
     */
    public void setIcon(String url) {
        Picasso.get().load(url).into(iconView);
    }

    public void setOnCheckedListener(OnCheckedChangeListener l) {
        this.listener = l;
    }

    public void setChecked(boolean checked) {
        // Removing the switch listener stops this programmatic change from cascading to the
        // children and from reporting fromUser true. The listener is still told, even when the
        // state does not change.
        checkboxView.setOnCheckedChangeListener(null);
        checkboxView.setChecked(checked);
        checkboxView.setOnCheckedChangeListener(userCheckListener);
        if(listener != null) {
            listener.onCheckedChange(checked, false);
        }
    }

    public boolean isChecked() {
        return checkboxView.isChecked();
    }

    /**
     * Attaching the group's listener lets user toggles on this child recompute the header state.
     */
    public void addSubFilters(FilterItemView subFilter) {
        this.subFilters.addView(subFilter);
        subFilter.addOnCheckedListener(subFiltersCheckListener);
    }

    /**
     * fromUser is true only for user toggles of the header switch and false for setChecked calls.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean isChecked, boolean fromUser);
    }
}
