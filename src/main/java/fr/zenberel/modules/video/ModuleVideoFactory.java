/*
 * Plugs the video module into the shared module factory: it reports the VIDEO type, builds a
 * channel screen or a playlist screen and the matching home-screen widget from a Source, and turns
 * a tapped video item into something the caller can launch. The fragment builder and the widget
 * builder pick their branch the same way: a Source holding a channel id is treated as a channel,
 * anything else as a playlist. The platform is read under the key "plateform" and handed on
 * unchanged to the fragment or adapter, which decide per platform what to load.
 */
package fr.zenberel.modules.video;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import fr.zenberel.components.youtube.VideoYoutubeActivity;
import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Video;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.video.ui.ChannelFragment_;
import fr.zenberel.modules.video.ui.PlaylistFragment_;
import fr.zenberel.modules.video.ui.widget.VideoWidgetChannelAdapter;
import fr.zenberel.modules.video.ui.widget.VideoWidgetPlaylistsAdapter;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Module video configurator
 */

public class ModuleVideoFactory extends BaseModuleFactory {

    //region *********************************************ARGUMENTS AND MEMBERS **************************************

    private static final String CHANNEL_ID = "channelId";
    /**
     * Looked up in the Source exactly as spelled, so changing this string changes which value
     * reaches the fragments and widget adapters.
     */
    private static final String PLATFORM_NAME = "plateform";
    private static final String PLAYLIST_ID = "playlistId";

    //endregion

    //region ***************************************** METHODS OVERRIDE ***********************************************

    @Override
    public ModuleType getType() {
        return ModuleType.VIDEO;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // A channel id wins even when a playlist id is also present; with neither key, the
        // playlist branch runs and still looks up the playlist id.
        if (source.contains(CHANNEL_ID)) {
            return ChannelFragment_.builder().platform(source.getString(PLATFORM_NAME)).channelId(source.getString(CHANNEL_ID));
        } else {
            return PlaylistFragment_.builder().platform(source.getString(PLATFORM_NAME)).playlistId(source.getString(PLAYLIST_ID));
        }
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        Source source = holder.getSource();
        // The flipping view is created before its adapter because each adapter is given the view
        // it feeds.
        FlippingWidgetView widgetView = new FlippingWidgetView(parent, holder);
        if (source.contains(CHANNEL_ID)) {
            widgetView.setAdapter(new VideoWidgetChannelAdapter(parent.getContext(), widgetView,
                    holder, source.getString(PLATFORM_NAME), source.getString(CHANNEL_ID)));
        } else {
            widgetView.setAdapter(new VideoWidgetPlaylistsAdapter(parent.getContext(), widgetView,
                    holder, source.getString(PLATFORM_NAME), source.getString(PLAYLIST_ID)));
        }
        return widgetView;
    }

    @Override
    public Object startModule(Context context, BaseItem entity, Action action) {
        // Only video items are handled; any other entity, or a video whose URL has no length,
        // falls through to the null return.
        if (entity instanceof Video) {
            Video video = (Video) entity;
            if (StringUtils.hasLength(video.getUrl())) {
                // A non-null id means the URL is recognised as YouTube, so the in-app player
                // activity is used; otherwise the name and URL go to Config.getWeb.
                String videoId = VideoYoutubeActivity.extractYoutubeIdFromUrl(video.getUrl());
                if (videoId != null) {
                    // The intent's videoId extra is given the video's full URL, not the extracted
                    // id.
                    Intent intent = VideoYoutubeActivity_.intent(context)
                            .videoId(video.getUrl())
                            .get();
                    return intent;
                } else return Config.getWeb(video.getName(), video.getUrl());
            }
        }
        return null;
    }

    //endregion
}
