/*
 * Facebook page of the social feed: it supplies its adapter to the generic
 * SocialPlusNetworkFragment and decides what a tap on an item's picture does. Photos open full
 * screen, while other items open their link unless the client runs as a kiosk. background() opens
 * the network's profile page through a view intent.
 */
package fr.zenberel.modules.socialplus.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.FullScreenImageFragment_;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkFacebookAdapter;

/**
 * Facebook network.
 */
public class SocialPlusNetworkFacebookFragment extends SocialPlusNetworkFragment<FacebookItem> {

    SocialPlusNetworkFacebookAdapter adapter;

    @Override
    public SocialPlusNetworkFacebookAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onPictureImageClick(FacebookItem item) {
        //Item picture -> Full screen
        if(FacebookItem.TYPE_PHOTO.equals(item.getType())){
            // The full-screen view reuses the top bar title and hides the share menu.
            startFragment(FullScreenImageFragment_.builder()
                    .overrideTitle(topBarConfig.getTitle())
                    .url(item.getImageUrl())
                    .menuShareIsPresent(false));
        }
        //Item shared -> Open link
        else {
            // Nothing happens when the link is empty or when the client runs in kiosk mode.
            if(StringUtils.hasLength(item.getLink()) && !ClientConfig.getInstance().isKiosk()){
                // This Network is the common item model, not the socialplus one; it carries the
                // author name and the link.
                redirectDataModel(new Network(item.getFrom(), item.getLink(),false));
            }
        }
    }

    void background() {
        Context context = getContext();
        // A detached fragment has no context, so nothing is opened.
        if(context == null){
            return;
        }
        // The network key is appended to the profile base address as the username.
        String username = network.getKey();
        String profileUrl = "https://www.facebook.com/" + username;

        // Any failure, such as no activity being able to handle the view intent, is caught and
        // ignored, so the action simply does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
