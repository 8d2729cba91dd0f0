/*
 * Category tile that shows a category's name and an icon. The icon is loaded from the category's
 * URL, then tinted and resized, or else it is a drawable built from the name's first letter. That
 * letter drawable also serves as the loading placeholder.
 */
package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.utils.PicassoUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.ui.component.CategoryIconDrawable;

public class DynamicCategoryView extends StaticWidgetView {

    public DynamicCategoryView(ViewGroup parent) {
        super(parent, "DYNAMIC_CATEGORY");

        // name can be null here, so the category text style is applied only when the view is
        // present.
        if (name != null) {
            name.setTextAppearance(parent.getContext(), R.style.Zenberel_Category);
        }
    }

    public ImageView icon;
    public TextView name;

    public void setData(Context context, Category category) {
        if (name != null) {
            name.setText(category.getName());
        }
        if (icon != null) {
            // The letter drawable is built even when a URL exists because it doubles as Picasso's
            // placeholder while the remote icon loads.
            Drawable placeHolderDrawable = getLetterDrawable(context, category.getName(), category.getListIconColor());

            if (StringUtils.hasLength(category.getListIconURL())) {
                final Picasso picasso = Picasso.get();
                picasso
                    .load(category.getListIconURL())
                    .transform(PicassoUtil.tintTransformation(category.getListIconColor()))
                    .resizeDimen(R.dimen.lp_common_list_item_icon_size, R.dimen.lp_common_list_item_icon_size)
                    .placeholder(placeHolderDrawable)
                    .centerInside()
                    .into(icon);
            }
            else {
                icon.setImageDrawable(placeHolderDrawable);
            }
        }
    }

    private Drawable getLetterDrawable(Context context, String name, int listIconColor) {

        // An empty name yields a null drawable, so with no icon URL the image view is cleared.
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        // Only the first character is drawn. For example, "Museums" gives 'M', painted in the
        // category's icon colour at the category item sizes.
        final char letter = name.charAt(0);
        return new CategoryIconDrawable(context, letter, listIconColor).textSizeRes(R.dimen.lp_dynamic_category_item_title_textSize).sizeRes(R.dimen.lp_dynamic_category_item_iconSize);
    }
}
