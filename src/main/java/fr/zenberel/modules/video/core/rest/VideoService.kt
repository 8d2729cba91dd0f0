/*
 * Declares the Retrofit calls of the video module, each an unexecuted Call whose body is parsed
 * straight into the platform DTOs; Retrofit URL-encodes the path values.
 */
package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListPlayListDTO
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListVideoDTO
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The lists of the video platforms, through the CMS: the playlists of a channel, the videos of a playlist. The answers
 * are the platforms' own, not wrapped.
 */
interface VideoService {

    /**
     * The YouTube routes carry appId in the path, and both answer with the same YoutubeResultDTO
     * shape.
     */
    @GET("modulevideo/{appId}/youtube/channel/{channelId}")
    fun getYoutubeChannelInfos(@Path("appId") appId: Int, @Path("channelId") channelId: String): Call<YoutubeResultDTO>

    @GET("modulevideo/{appId}/youtube/playlist/{playlistId}")
    fun getYoutubePlaylistInfos(@Path("appId") appId: Int, @Path("playlistId") playlistId: String): Call<YoutubeResultDTO>

    /**
     * The Dailymotion routes take no appId, only the channel or playlist id.
     */
    @GET("modulevideo/dailymotion/channel/{channelId}")
    fun getDailymotionChannelInfos(@Path("channelId") channelId: String): Call<DailymotionListPlayListDTO>

    @GET("modulevideo/dailymotion/playlist/{playlistId}")
    fun getDailymotionPlaylistInfos(@Path("playlistId") playlistId: String): Call<DailymotionListVideoDTO>
}
