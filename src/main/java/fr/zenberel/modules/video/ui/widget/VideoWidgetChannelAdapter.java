/*
 * Starts loading a channel's playlists from the platform it is given, with this adapter as the
 * callback that fills the pages.
 */
package fr.zenberel.modules.video.ui.widget;

import android.content.Context;

import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.video.core.model.Playlist;

/**
 * The pages of a channel's widget: its playlists.
 */
public class VideoWidgetChannelAdapter extends VideoWidgetAdapter<Playlist> {

    public VideoWidgetChannelAdapter(Context context, FlippingWidgetView parentView, WidgetHolder widgetHolder, String platform, String channelId) {
        super(parentView, widgetHolder);
        // Platform names are matched exactly, case included; any other value, null among them,
        // starts no request, so no callback ever fills the pages.
        if ("youtube".equals(platform))
            videoManager.retrieveYoutubeChannelInfos(channelId, this);
        if ("dailymotion".equals(platform))
            videoManager.retrieveDailymotionChannelInfos(channelId, this);
    }
}
