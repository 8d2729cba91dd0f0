/*
 * Fetches YouTube and Dailymotion channel and playlist data through VideoService, passing the
 * caller's cache age through unchanged. Unlike the social and survey repositories, every method
 * uses the plain makeCall helper rather than the ResultDTO-unwrapping one.
 */
package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListPlayListDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListVideoDTO
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResultDTO

class VideoRepository : BaseRepository<VideoService>(VideoService::class.java, ApiServiceBuilder()) {

    /**
     * Both YouTube lookups deliver a YoutubeResultDTO, whether the id names a channel or a
     * playlist.
     */
    fun getYoutubeChannelInfos(channelId: String, maxCache: Int, callback: ApiCache.Callback<YoutubeResultDTO>) {
        // YouTube requests carry the application id from Config; the Dailymotion ones below pass
        // only the channel or playlist id.
        makeCall(service.getYoutubeChannelInfos(Config.getInstance().id, channelId), maxCache, callback)
    }

    fun getYoutubePlaylistInfos(playlistId: String, maxCache: Int, callback: ApiCache.Callback<YoutubeResultDTO>) {
        makeCall(service.getYoutubePlaylistInfos(Config.getInstance().id, playlistId), maxCache, callback)
    }

    fun getDailymotionChannelInfos(channelId: String, maxCache: Int, callback: ApiCache.Callback<DailymotionListPlayListDTO>) {
        // A channel lookup yields a playlist list, so a channel is read as its playlists.
        makeCall(service.getDailymotionChannelInfos(channelId), maxCache, callback)
    }

    fun getDailymotionPlaylistInfos(playlistId: String, maxCache: Int, callback: ApiCache.Callback<DailymotionListVideoDTO>) {
        // A playlist lookup yields a video list.
        makeCall(service.getDailymotionPlaylistInfos(playlistId), maxCache, callback)
    }
}
