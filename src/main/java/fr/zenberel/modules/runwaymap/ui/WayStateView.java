/*
 * Compound view that shows the state of one map way, a slope, lift or link, as an icon, plus a
 * text label for a lift's wait time. Every setter first hides the text and unit, and only
 * setLiftStatus, for an open lift that has a formatted wait, shows them again.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.WayState;
import fr.zenberel.modules.runwaymap.R;

public class WayStateView extends ConstraintLayout {
    ImageView imageView;
    AppCompatTextView textView;
    AppCompatTextView unitView;

    public WayStateView(Context context) {
        super(context);
        initView();
    }

    public WayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view and caches its three children; every constructor calls
     * it, so the fields are set before any setter runs.
     */
    private void initView() {
        inflate(getContext(), R.layout.lp_runway_map_way_state_view, this);
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
        unitView = findViewById(R.id.unit);
    }

    public void setSlopeStatus(Slope s) {
        setTextViewsVisibility(false);
        // With a null state the image keeps whatever it showed before.
        if(s.getState() != null) imageView.setImageResource(s.getState().getIconSlopeRes());
    }

    public void setLiftStatus(Lift l) {
        setTextViewsVisibility(false);
        if(l.getState() != null) {
            // Example: OPEN with a wait string shows that text and the wait icon; OPEN without
            // one, or any other state, shows only the state's lift/link icon.
            if(l.getState() == WayState.OPEN && l.getFormattedWait() != null) {
                textView.setText(l.getFormattedWait());
                imageView.setImageResource(R.drawable.lp_runway_lift_open_wait);
                setTextViewsVisibility(true);
            } else {
                imageView.setImageResource(l.getState().getIconLiftLinkRes());
            }
        }
    }

    public void setLinkStatus(Link l) {
        setTextViewsVisibility(false);
        if(l.getState() != null) imageView.setImageResource(l.getState().getIconLiftLinkRes());
    }

    public void setBackgroundImage(String uri){
        setTextViewsVisibility(false);
        // Picasso loads the image asynchronously into imageView; noFade skips the fade-in when it
        // arrives.
        Picasso.get().load(uri).noFade().into(imageView);
    }

    public void setTextViewsVisibility(boolean visible) {
        if(visible) {
            textView.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the hidden labels still take their layout space.
            textView.setVisibility(View.INVISIBLE);
            unitView.setVisibility(View.INVISIBLE);
        }
    }
}
