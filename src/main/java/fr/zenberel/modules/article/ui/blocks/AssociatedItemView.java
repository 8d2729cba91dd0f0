/*
 * Inflates its row layout into itself once and keeps the image and name views; setItem fills both
 * for an item on every call, so the same view can be reused for another item.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * A row of an associated item: its image, else a placeholder, and its name.
 */
public class AssociatedItemView extends LinearLayout {

    private final ImageView image;
    private final TextView name;

    public AssociatedItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lp_article_associated_item, this, true);
        // 8 dp in pixels: at density 2.0 it is 16, so the row gets 32 px left and right and 16 px
        // top and bottom.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
    }

    public void setItem(BaseItem item) {
        name.setText(item.getName());
        if (StringUtils.hasLength(item.getImageURL())) {
            // fit and centerCrop scale the picture to fill the view's measured size, cropping
            // whatever overflows.
            Picasso.get().load(item.getImageURL()).placeholder(R.drawable.placeholder_item).fit().centerCrop().into(image);
        } else {
            image.setImageResource(R.drawable.placeholder_item);
        }
    }
}
