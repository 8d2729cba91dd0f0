/*
 * Starts loading a playlist's videos from the platform it is given, with this adapter as the
 * callback that fills the pages.
 */
package fr.zenberel.modules.video.ui.widget;

import android.content.Context;

import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.video.core.model.Video;

/**
 * The pages of a playlist's widget: its videos.
 */
public class VideoWidgetPlaylistsAdapter extends VideoWidgetAdapter<Video> {

    public VideoWidgetPlaylistsAdapter(Context context, FlippingWidgetView parentView, WidgetHolder widgetHolder, String platform, String playlistId) {
        super(parentView, widgetHolder);
        // Platform names are matched exactly, case included; any other value, null among them,
        // starts no request, so no callback ever fills the pages.
        if ("youtube".equals(platform))
            videoManager.retrieveYoutubePlaylistInfos(playlistId, this);
        if ("dailymotion".equals(platform))
            videoManager.retrieveDailymotionPlaylistInfos(playlistId, this);
    }
}
