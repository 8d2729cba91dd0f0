/*
 * A popup panel over the runway map that shows either a point-of-interest marker or a slope, lift
 * or link. The same views are reused from one item to the next, so each display call sets every
 * button's visibility, look and listener afresh before making the root visible. hide makes it gone
 * and always notifies the OnClose callback. For ways, the info and navigate actions go through the
 * host fragment's redirect; for lifts, info first tries the first configured source whose factory
 * provides the lift-opening interface, and falls back to the fragment redirect if that fails.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.modules.moduleGenericVail.GenericVailInterface;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;
import fr.zenberel.modules.runwaymap.core.model.TileMarker;

import java.util.ArrayList;

class ItemBlock {

    /**
     * Called every time hide runs, including from the close button.
     */
    interface OnClose {
        void onClose();
    }

    private final View root;
    private final ImageView icon;
    private final TextView title;
    private final TextView description;

    private final View prl_message_block;
    private final TextView prl_message;
    private final View prl_state;
    private final WayStateView prl_state_icon;
    private final TextView prl_state_text;
    private final View call;
    private final View navigate_to;
    private final View info;
    private final ImageView infoImage;
    private final TextView infoText;
    private final View favorite;
    private final ImageView favorite_icon;
    private final OnClose callback;
    private final AbstractModuleFragment fragment;
    /**
     * Supplies the resort id and map id that are needed when a lift's details are opened.
     */
    private final SlopeMap slopeMap;

    /**
     * root must contain every view looked up below, because listeners are set straight away on
     * close, call, navigate_to and favorite.
     */
    ItemBlock(AbstractModuleFragment fragment, SlopeMap slopeMap, View root, OnClose callback) {
        this.fragment = fragment;
        this.slopeMap = slopeMap;
        this.root = root;
        this.callback = callback;
        this.icon = root.findViewById(R.id.icon);
        this.title = root.findViewById(R.id.title);
        View close = root.findViewById(R.id.close);
        this.description = root.findViewById(R.id.description);


        this.prl_message_block = root.findViewById(R.id.prl_message_block);
        this.prl_message = root.findViewById(R.id.prl_message);
        this.prl_state = root.findViewById(R.id.prl_state);
        this.prl_state_icon = root.findViewById(R.id.prl_state_icon);
        this.prl_state_text = root.findViewById(R.id.prl_state_text);
        this.call = root.findViewById(R.id.call);
        this.navigate_to = root.findViewById(R.id.navigate_to);
        this.info = root.findViewById(R.id.info);
        this.infoImage = root.findViewById(R.id.info_image);
        this.infoText = root.findViewById(R.id.info_text);
        this.favorite = root.findViewById(R.id.favorite);
        this.favorite_icon = root.findViewById(R.id.favorite_icon);

        // Closing goes through hide so that the callback fires as well.
        close.setOnClickListener(v -> hide());

        call.setOnClickListener(v -> { /* Overwritten on the fly */ });
        navigate_to.setOnClickListener(v -> { /* Overwritten on the fly */ });
        // Favorite visibility is decided once here; the display methods change only its icon and
        // listener.
        favorite.setVisibility(FavoriteManager.isSupported() ? View.VISIBLE : View.GONE);
    }

    /**
     * When the marker has no parsed data nothing happens, not even show, and the panel keeps its
     * previous content and visibility.
     */
    void displayArticle(GalleryCategory cat, TileMarker marker) {
        // Picasso loads the image in the background; noFade skips the fade-in, so a reused panel
        // does not flash.
        Picasso.get().load(cat.getCarouselUrl()).noFade().into(this.icon);
        this.icon.setBackgroundColor(cat.getBgColor());

        BaseItem data = marker.getData();
        if (data != null) {
            this.title.setText(data.getName());
            if (StringUtils.hasLength(data.getDescription())) {
                this.description.setText(StringUtils.fromHtml(data.getDescription()));
                this.description.setVisibility(View.VISIBLE);
            } else {
                this.description.setVisibility(View.GONE);
            }
            // Hides the way message and status rows left over from an earlier displayPlr.
            this.prl_message_block.setVisibility(View.GONE);
            this.prl_state.setVisibility(View.GONE);

            // Handle phone call
            ArrayList<String> phoneNumbers = new ArrayList<>();
            // The landline is added first, then the mobile, and empty strings are skipped, so the
            // list holds zero to two numbers.
            if (data instanceof Article) {
                Article article = (Article) data;
                if (StringUtils.hasLength(article.getPhoneNumber())) {
                    phoneNumbers.add(article.getPhoneNumber());
                }
                if (StringUtils.hasLength(article.getMobilePhoneNumber())) {
                    phoneNumbers.add(article.getMobilePhoneNumber());
                }
            } else if (data instanceof Contact) {
                Contact contact = (Contact) data;
                if (StringUtils.hasLength(contact.getTelephone())) {
                    phoneNumbers.add(contact.getTelephone());
                }
                if (StringUtils.hasLength(contact.getMobile())) {
                    phoneNumbers.add(contact.getMobile());
                }
            }
            // Kiosk mode hides calling, and the listener is cleared so the previous item's numbers
            // cannot be dialled.
            if (!ClientConfig.getInstance().isKiosk() && phoneNumbers.size() > 0) {
                this.call.setVisibility(View.VISIBLE);
                this.call.setOnClickListener(v -> IntentUtils.launchPhone(v.getContext(), phoneNumbers));
            } else {
                this.call.setVisibility(View.GONE);
                this.call.setOnClickListener(null);
            }

            // Handle goto
            if (!ClientConfig.getInstance().isKiosk() && (data.hasPosition() || (data.getAddress() != null && data.getAddress().isFilled()))) {
                // At click time a position takes priority over an address; the address branch
                // relies on the check above that the address is non-null and filled.
                this.navigate_to.setOnClickListener(v -> {
                    if (data.hasPosition()) {
                        IntentUtils.launchMap(v.getContext(), data.getName(), data.getLatitude(), data.getLongitude());
                    } else {
                        IntentUtils.launchMap(v.getContext(), data.getName(), data.getAddress().toFormattedString());
                    }
                });
                this.navigate_to.setVisibility(View.VISIBLE);
            } else {
                this.navigate_to.setVisibility(View.GONE);
            }

            // Display info
            this.infoImage.setImageTintList(ColorStateList.valueOf(ResourceUtil.getColor(this.infoImage.getContext(), R.attr.zenberel_popup_foreground_color)));
            // Restores the default info look, which displayPlr may have switched to the lift
            // forecast style.
            this.infoImage.setImageResource(R.drawable.lp_common_circle_info);
            this.infoText.setText(R.string.lp_common_info);
            // The button is shown only when the fragment can redirect this data model.
            this.info.setVisibility(!fragment.canRedirectDataModel(data) ? View.GONE : View.VISIBLE);
            this.info.setOnClickListener(v -> fragment.redirectDataModel(data));

            // Handle favorite
            this.favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(this.favorite.getContext(), data, true));
            // Toggles first, then reads the icon again so that it shows the new favorite state.
            this.favorite.setOnClickListener(v -> {
               FavoriteManager.toggle(this.favorite.getContext(), data);
               this.favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(this.favorite.getContext(), data, true));
            });

            show();
        }
    }

    private void show() {
        this.root.setVisibility(View.VISIBLE);
    }

    /**
     * The callback runs on every call, even when the panel is already hidden.
     */
    void hide() {
        this.root.setVisibility(View.GONE);
        this.callback.onClose();
    }

    /**
     * Unlike displayArticle, this always ends by showing the panel; with the flag set and a Lift
     * way, the info button takes the lift forecast look.
     */
    void displayPlr(Way way, boolean withShazamDisplay) {
        WayRepresentation.setWayImageView(way.getWayRepresentation(), this.icon, false);
        this.title.setText(way.getName());

        // Ways never show the description; their message and status rows are used instead.
        this.description.setVisibility(View.GONE);
        if (StringUtils.hasLength(way.getMessage())) {
            this.prl_message.setText(way.getMessage());
            this.prl_message_block.setVisibility(View.VISIBLE);
        } else {
            this.prl_message_block.setVisibility(View.GONE);
        }

        this.prl_state.setVisibility(View.VISIBLE);
        if (way instanceof Slope) {
            this.prl_state_icon.setSlopeStatus((Slope) way);
        } else if (way instanceof Lift) {
            this.prl_state_icon.setLiftStatus((Lift) way);
        } else {
            // Any way that is neither a Slope nor a Lift is treated as a Link.
            this.prl_state_icon.setLinkStatus((Link) way);
        }

        // The way's hours appear beside the status icon.
        this.prl_state_text.setText(way.getHours());
        if (this.fragment.canRedirectDataModel(way, Action.VIEW)) {
            // The forecast styling applies only when the flag is passed and the way is a Lift;
            // every other case restores the default info look.
            if (withShazamDisplay && way instanceof Lift) {
                this.infoImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.infoImage.getContext(), R.color.shazam_blue)));
                this.infoImage.setImageResource(R.drawable.lp_runwaymap_map_shazam_info);
                this.infoText.setText(R.string.lp_runway_map_shazam_lift_forecast);
            } else {
                this.infoImage.setImageTintList(ColorStateList.valueOf(ResourceUtil.getColor(this.infoImage.getContext(), R.attr.zenberel_popup_foreground_color)));
                this.infoImage.setImageResource(R.drawable.lp_common_circle_info);
                this.infoText.setText(R.string.lp_common_info);
            }
            this.info.setVisibility(View.VISIBLE);
            // Clicks go through showDetails, which chooses between the lift path and the plain
            // fragment redirect.
            this.info.setOnClickListener(v -> ItemBlock.this.showDetails(way));
        } else {
            this.info.setVisibility(View.GONE);
            this.info.setOnClickListener(null);
        }

        // Handle goto
        if (this.fragment.canRedirectDataModel(way, Action.GOTO)) {
            // Navigation is handed to the fragment with Action.GOTO, not to an external map intent
            // as in displayArticle.
            this.navigate_to.setVisibility(View.VISIBLE);
            this.navigate_to.setOnClickListener(v -> this.fragment.redirectDataModel(way, 0, Action.GOTO));
        } else {
            this.navigate_to.setVisibility(View.GONE);
            this.navigate_to.setOnClickListener(null);
        }

        // Handle favorite
        this.favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(this.favorite.getContext(), way, true));
        this.favorite.setOnClickListener(v -> {
            FavoriteManager.toggle(this.favorite.getContext(), way);
            this.favorite_icon.setImageResource(FavoriteManager.getActionIconDrawable(this.favorite.getContext(), way, true));
        });

        // Calling is never offered for ways.
        this.call.setVisibility(View.GONE);
        show();
    }

    private void showDetails(Way way) {
        if (way.getWayType() == WayType.LIFT) {
            Source src = Config.getInstance().getFirstSourceWithInterface(GenericVailInterface.class);
            // Needs a source whose factory implements the interface and a fragment that still has
            // a context; otherwise the plain VIEW redirect is used.
            if (src != null && this.fragment.getContext() != null) {
                // The factory can be cast because the source was chosen for implementing this
                // interface.
                GenericVailInterface vail = (GenericVailInterface) src.getFactory();
                vail.openLift(this.fragment.requireContext(), way.getName(), way.getLumiplayId(), this.slopeMap.getLumiplayResortId(), this.slopeMap.getId(), new GenericVailInterface.OpenLiftCallback() {
                    @Override
                    public void succeed() {
                        // Nothing to do
                    }

                    @Override
                    public void failed() {
                        // If the lift cannot be opened, its details open through the fragment's
                        // VIEW redirect instead.
                        ItemBlock.this.fragment.redirectDataModel(way, 0, Action.VIEW);
                    }
                });
            } else {
                this.fragment.redirectDataModel(way, 0, Action.VIEW);
            }
        } else {
            // Slopes and links always go through the fragment redirect.
            this.fragment.redirectDataModel(way, 0, Action.VIEW);
        }
    }



}
