package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.ui.DynamicDataDelegate;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;

import org.joda.time.Interval;

/**
 * Represents a view holder for an {@link Item} instance.
 *
 * @see Item
 */
public class DynamicItemView extends StaticWidgetView {

    public TextView title;
    public TextView line2;
    public TextView line3;
    public TextView description;
    public TextView date;
    public ImageView favorite;
    public TextView categories;
    public TextView distanceOrAddress;
    public LinearLayout badges;
    public ImageView image;
    public FrameLayout dynamicData;

    /**
     * Passed with every displayed string to StringUtils.selectText, so it must be set before
     * setData to affect the text.
     */
    protected String highLight;
    protected LocationManager locationManager;
    protected SortType sortType;
    protected Configuration configuration;
    /**
     * Only read by overrides of formattedDate; the base implementation ignores it.
     */
    protected Interval dateFilterInterval;

    /**
     * Chooses the article layout key from the carousel flag, the same keys DynamicArticleView
     * uses.
     */
    public DynamicItemView(ViewGroup parent, String analytics, boolean carousel) {
        this(parent, carousel ? "CAROUSEL_ARTICLE" : "DYNAMIC_ARTICLE", analytics);
    }

    public DynamicItemView(ViewGroup parent, String layoutKey, String analytics) {
        super(parent, layoutKey, analytics);

        // Badges are created in code and added to dynamicData only when the layout has that
        // container; otherwise badges stays null and setData skips it.
        if (dynamicData != null) {
            badges = new LinearLayout(parent.getContext());
            dynamicData.addView(badges, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setDateFilterInterval(Interval dateFilterInterval) {
        this.dateFilterInterval = dateFilterInterval;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public void setData(Context context, Item item) {
        final BaseItem model = item.getData();
        // Nothing is bound without a model, so every view keeps the text and image it already had.
        if (model == null) {
            return;
        }

        if (image != null) {

            // Fetch the URL of the image to display
            String icon = null;
            // Image preference order: the model's own image URL, then the configuration's
            // placeholder URL, then the bundled placeholder drawable.
            if (StringUtils.hasLength(model.getImageURL())) {
                icon = model.getImageURL();
            }
            if (icon == null && configuration != null && StringUtils.hasLength(configuration.getPlaceholderUrl())) {
                icon = configuration.getPlaceholderUrl();
            }

            // Finally load this URL in the view with a placeholder while loading
            if (StringUtils.hasLength(icon)) {
                Picasso.get()
                       .load(icon)
                       .fit()
                       .centerCrop()
                       .placeholder(R.drawable.widget_placeholder)
                       .into(image);
            } else {
                // With no URL at all, the bundled placeholder is shown without any Picasso
                // request.
                image.setImageResource(R.drawable.widget_placeholder);
            }
        }

        // Set the title of the item.
        if (title != null) {
            title.setText(StringUtils.selectText(context, model.getName(), highLight));
        }

        // Set the line 2 of the item.
        if (line2 != null) {
            line2.setText(StringUtils.selectText(context, this.getLine2(item), highLight));
        }

        // Set the line 3 of the item.
        if (line3 != null) {
            line3.setText(StringUtils.selectText(context, this.getLine3(context, item), highLight));
        }

        // Set up the favorite button and its state.
        if (favorite != null) {
            if (FavoriteManager.isSupported()) {
                this.setFavoriteIcon(context, favorite, item.getData());
                // The listener re-reads the favorite state after toggling, so the icon colour
                // follows the new state straight away.
                favorite.setOnClickListener((View view) -> {
                    FavoriteManager.toggle(context, item.getData());
                    setFavoriteIcon(context, favorite, item.getData());
                });
                favorite.setVisibility(View.VISIBLE);
            } else {
                // When favorites are unsupported, the listener is cleared as well as the button
                // being hidden.
                favorite.setOnClickListener(null);
                favorite.setVisibility(View.GONE);
            }
        }

        if (distanceOrAddress != null) {
            distanceOrAddress.setText(StringUtils.selectText(context, getAddressOrDistance(context, model), highLight));
        }

        if (description != null) {
            // The description's HTML is converted to plain text before highlighting.
            description.setText(StringUtils.selectText(context, StringUtils.fromHtml(model.getDescription()).toString(), highLight));
        }

        // Category names are resolved through the configuration, so without one this view keeps
        // its previous text.
        if (categories != null && configuration != null) {
            categories.setText(StringUtils.selectText(context, StringUtils.collectionToCommaDelimitedString(item.getCategories(configuration)), highLight));
        }

        if (date != null) {
            date.setText(StringUtils.selectText(context, formattedDate(context, item), highLight));
        }

        if (badges != null) {

            // Only Article models are passed to DynamicDataDelegate; any other model hides the
            // badges row.
            if (model instanceof Article) {
                DynamicDataDelegate.populate((Article) model, badges);
            } else {
                badges.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fallback chain: category names when the view is GLOBAL with more than one configured
     * category, else the plain-text description, else for a Contact its telephone, mobile, then
     * email. It returns an empty string rather than null. For example, a Contact with no
     * description, no telephone and a mobile shows the mobile.
     */
    private String getLine2(Item item) {
        final BaseItem model = item.getData();
        if (model == null || model.getType() == null) {
            return "";
        }

        String line2 = null;
        if (configuration != null && configuration.getView() == ViewType.GLOBAL
                && this.configuration.getCategories() != null && this.configuration.getCategories().size() > 1) {
            line2 = StringUtils.collectionToCommaDelimitedString(item.getCategories(this.configuration));
        }
        if (StringUtils.isEmpty(line2)) {
            line2 = StringUtils.fromHtml(model.getDescription()).toString();
        }
        if (StringUtils.isEmpty(line2) && model instanceof Contact) {
            final Contact contact = (Contact) model;
            line2 = contact.getTelephone();
            if (StringUtils.isEmpty(line2)) {
                line2 = contact.getMobile();
            }
            if (StringUtils.isEmpty(line2)) {
                line2 = contact.getEmail();
            }
        }

        return line2 != null ? line2 : "";
    }

    /**
     * With DISTANCE sort, distance or address comes first. Otherwise, or if that is empty, the
     * date is used, and if the date is empty too, distance or address again. It never returns
     * null.
     */
    private String getLine3(Context context, Item item) {
        final BaseItem model = item.getData();
        if (model == null || model.getType() == null) {
            return "";
        }

        String line3 = null;
        if (sortType == SortType.DISTANCE) {
            line3 = getAddressOrDistance(context, model);
        }
        if (StringUtils.isEmpty(line3)) {
            line3 = formattedDate(context, item);
            if (StringUtils.isEmpty(line3)) {
                line3 = getAddressOrDistance(context, model);
            }
        }

        return line3 != null ? line3 : "";
    }

    /**
     * Distance text wins; the formatted address is used only when no distance text is produced and
     * the address reports itself filled.
     */
    private String getAddressOrDistance(Context context, BaseItem model) {
        String res = formattedDistanceFromUser(context, model);
        if (StringUtils.isEmpty(res) && model.getAddress() != null && model.getAddress().isFilled()) {
            res = model.getAddress().toFormattedString();
        }
        return res;
    }

    private String formattedDistanceFromUser(Context context, BaseItem model) {
        if (model == null) {
            return null;
        }
        return LocationUtils.formattedDistanceFromUser(context, distanceFromUser(model));
    }

    protected String formattedDate(Context context, Item item) {
        return DateUtils.formatLongDate(item.getData().getPublishDate());
    }

    /**
     * Returns -1 when the item has no position, no location manager was set, or no last known
     * location exists; that value is still handed to LocationUtils.formattedDistanceFromUser.
     */
    private float distanceFromUser(BaseItem model) {
        final LatLng position = model.getPosition();

        if (position == null) {
            return -1;
        }
        if (locationManager == null) {
            return -1;
        }

        final Location myLocation = locationManager.getLastKnownLocation();
        if (myLocation == null) {
            return -1;
        }

        return LocationUtils.distance(myLocation.getLatitude(), myLocation.getLongitude(), position.latitude, position.longitude);
    }

    /**
     * The colour is the theme's primary colour when the model is a favorite and light grey
     * otherwise. It is applied twice: once by tinting the drawable and once as the view's tint
     * list.
     */
    private void setFavoriteIcon(Context context, ImageView favorite, BaseItem model) {
        int color;

        if (FavoriteManager.contains(context, model)) {
            color = ColorUtils.getColorFromAttr(context, R.attr.zenberel_color_primary);
        } else {
            color = ContextCompat.getColor(context, R.color.light_grey);
        }

        int drawableId = FavoriteManager.getActionIconDrawable(context, model, true);

        favorite.setImageDrawable(DrawableUtils.getTintedDrawable(context.getResources(), drawableId, color));
        ImageViewCompat.setImageTintList(favorite, ColorStateList.valueOf(color));
    }

}
