/*
 * The constructor does all the work: it inflates lp_menu_footer, starts loading the image, and
 * decides once whether the cell reacts to taps.
 */
package fr.zenberel.modules.menu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.menu.R;

/**
 * The image at the foot of the menu; a tap reports the link the theme gives it.
 */
/*package*/ class StaticMenuFooterHolder extends BaseClickableViewHolder {

    /**
     * Told the link of the footer image that was tapped.
     */
    interface OnLinkClicked {

        /**
         * Receives the footer's link, which is never null or empty, because the listener is only
         * set after hasLength.
         */
        void onLinkClicked(String url);

    }

    /*package*/ StaticMenuFooterHolder(ViewGroup parent, final Config.Theme.MenuImage menuImage, final OnLinkClicked callback) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_menu_footer, parent, false));
        ImageView image = itemView.findViewById(R.id.image);
        // Picasso loads the image asynchronously, so it appears when the download finishes.
        Picasso.get().load(menuImage.getFullUrl()).into(image);

        // The footer is not an entry of the list: its tap goes to the link, not to the item callback.
        final String link = menuImage.getLink();
        if (StringUtils.hasLength(link)) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onLinkClicked(link);
                }
            });
        } else {
            // setOnClickListener makes the view clickable even when given null, so
            // setClickable(false) must come after it for the cell to ignore taps.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }
}
