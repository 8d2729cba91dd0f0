/*
 * Holds a badge card's two images and title for a RecyclerView. The constructor looks up the views
 * once, and setData fills them from a Badge, building each image URL by prefixing the web-service
 * base URL to the badge's relative path.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;

public class BadgeViewHolder extends RecyclerView.ViewHolder {
    private final ImageView backgroundImage;
    private final ImageView frontImage;
    private final TextView title;
    private final String baseUrlImage;
    public BadgeViewHolder(View itemView) {
        super(itemView);
        // Read once per holder; for example a base URL ending in "/" plus "img/b1.png" yields the
        // full URL passed to the image loader.
        baseUrlImage = ConfigHelper.getInstance(itemView.getContext()).getURLWebService();
        backgroundImage = (ImageView) itemView.findViewById(R.id.backgroundImage);
        frontImage = (ImageView) itemView.findViewById(R.id.frontImage);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void setData(Badge badge) {
        // The parsed color is shown under the background image, with Color.WHITE passed as the
        // fallback.
        backgroundImage.setBackgroundColor(ColorUtils.parseColor(badge.getBackgroundColor(),Color.WHITE));
        SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + badge.getImage(),frontImage,true,false);
        SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + badge.getBackground(),backgroundImage,false,true);
        title.setText(badge.getName());
    }

    /**
     * Sets the listener on the whole item view, not on a single child.
     */
    public void setOnClickListener(View.OnClickListener listener){
        itemView.setOnClickListener(listener);
    }
}
