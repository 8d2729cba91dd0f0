/*
 * Shows one item as a tile inside a FrameLayout popup and reports when the popup appears or
 * disappears. displayItem picks a tile class from the item's data type, fills it, replaces the
 * popup's content with it and shows the popup; hide reverses the visibility. The callback passed
 * to the constructor receives onShow on each display and onHide only when a visible popup is
 * hidden.
 */
package fr.zenberel.modules.dynamic.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.tile.DynamicArticleView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicItemView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicWebcamView;

/**
 * handler to display item popup
 */
class ItemPopupDelegate {

    interface OnVisibilityChange {
        void onShow();
        void onHide();
    }

    ItemPopupDelegate(FrameLayout layout, String analytics, OnVisibilityChange callback) {
        root = layout;
        this.analytics = analytics;
        this.callback = callback;
        // The location manager is fetched once from the popup's context and handed to every tile
        // this delegate creates.
        locationManger = LocationManager_.getInstance_(layout.getContext());
    }

    private final ViewGroup root;
    private final String analytics;
    private final OnVisibilityChange callback;
    DynamicItemView viewHolder;
    LocationManager locationManger;

    void displayItem(Configuration configuration, final Item item, final OnItemSelected selected) {
        // Items without data are ignored, leaving the popup's current content and visibility
        // unchanged.
        if (item.getData() == null) {
            return;
        }

        // ARTICLE and WEBCAM get their own tile classes; every other type uses the general item
        // tile.
        switch (item.getData().getType()) {
            case ARTICLE:
                viewHolder = new DynamicArticleView(root, analytics, false);
                break;
            case WEBCAM:
                viewHolder = new DynamicWebcamView(root, analytics, false);
                break;
            default:
                viewHolder = new DynamicItemView(root, analytics, false);
                break;
        }

        viewHolder.setLocationManager(locationManger);
        viewHolder.setConfiguration(configuration);
        viewHolder.setData(root.getContext(), item);
        // Tapping the tile reports the displayed item, not the popup, to the selection listener.
        viewHolder.itemView.setOnClickListener(view -> selected.onItemSelected(item));
        // Clearing first keeps exactly one tile in the popup when displayItem is called
        // repeatedly.
        root.removeAllViews();
        root.addView(viewHolder.itemView);
        show();
    }

    private void show() {
        root.setVisibility(View.VISIBLE);
        // Called on every display, so onShow fires again even if the popup was already visible.
        callback.onShow();
    }

    void hide() {
        // The visibility check makes repeated hide calls harmless: onHide fires only once per
        // visible period.
        if (root.getVisibility() == View.VISIBLE) {
            root.setVisibility(View.GONE);
            callback.onHide();
        }
    }
}
