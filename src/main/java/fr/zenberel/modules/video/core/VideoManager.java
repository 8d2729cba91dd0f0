/*
 * Fetches channel playlists and playlist videos through VideoRepository and turns the platform
 * answers into Playlist and Video models. Each retrieve method hands the repository a
 * MappingCallback subclass that says where the item list sits in the answer and how to map one
 * item. MappingCallback then maps the whole list in order and forwards it, with the cache details,
 * to the caller's callback. Every call uses CacheStrategy.ASYNC_IF_NEEDED, so callers cannot
 * choose a strategy.
 */
package fr.zenberel.modules.video.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.core.model.Thumbnail;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.core.rest.VideoRepository;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListPlayListDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListVideoDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResultDTO;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Loads the playlists of a channel and the videos of a playlist, from YouTube or Dailymotion, as the app's models.
 */
public class VideoManager extends AbstractManager {

    /**
     * Stored as each model's plateforme; they are the same literals ChannelFragment tests its
     * platform field against.
     */
    private static final String YOUTUBE = "youtube";
    private static final String DAILYMOTION = "dailymotion";

    /**
     * Created with the manager, so each VideoManager instance uses its own repository.
     */
    private final VideoRepository repository = new VideoRepository();

    public void retrieveYoutubeChannelInfos(String channelId, ApiCache.Callback<List<Playlist>> callback) {
        repository.getYoutubeChannelInfos(channelId, CacheStrategy.ASYNC_IF_NEEDED, new MappingCallback<YoutubeResultDTO, YoutubeResultDTO.ItemDTO, Playlist>(callback) {
            @Override
            List<YoutubeResultDTO.ItemDTO> items(YoutubeResultDTO data) {
                return data.getItems();
            }

            @Override
            Playlist map(YoutubeResultDTO.ItemDTO item) {
                // For a channel answer the item id is the playlist's id; the url argument is null
                // for every item built here.
                YoutubeResultDTO.SnippetDTO snippet = item.getSnippet();
                return new Playlist(item.getId(), snippet.getTitle(), YOUTUBE, parseDate(snippet.getPublishedAt()),
                        youtubeThumbnails(snippet.getThumbnails()), null);
            }
        });
    }

    public void retrieveYoutubePlaylistInfos(String playlistId, ApiCache.Callback<List<Video>> callback) {
        repository.getYoutubePlaylistInfos(playlistId, CacheStrategy.ASYNC_IF_NEEDED, new MappingCallback<YoutubeResultDTO, YoutubeResultDTO.ItemDTO, Video>(callback) {
            @Override
            List<YoutubeResultDTO.ItemDTO> items(YoutubeResultDTO data) {
                return data.getItems();
            }

            @Override
            Video map(YoutubeResultDTO.ItemDTO item) {
                YoutubeResultDTO.SnippetDTO snippet = item.getSnippet();
                YoutubeResultDTO.ContentDetailsDTO details = item.getContentDetails();
                // Period.parse reads ISO-8601, so "PT1H2M" gives 1 hour 2 minutes; a missing
                // contentDetails or duration gives Period.ZERO.
                Period duration = details != null && details.getDuration() != null ? Period.parse(details.getDuration()) : Period.ZERO;
                // Video receives the item's id first and resourceId.videoId as a separate
                // argument; Dailymotion passes its id for both.
                return new Video(item.getId(), snippet.getTitle(), YOUTUBE, parseDate(snippet.getPublishedAt()),
                        youtubeThumbnails(snippet.getThumbnails()), null, snippet.getResourceId().getVideoId(), duration);
            }
        });
    }

    public void retrieveDailymotionChannelInfos(String channelId, ApiCache.Callback<List<Playlist>> callback) {
        repository.getDailymotionChannelInfos(channelId, CacheStrategy.ASYNC_IF_NEEDED, new MappingCallback<DailymotionListPlayListDTO, DailymotionListPlayListDTO.PlaylistDTO, Playlist>(callback) {
            @Override
            List<DailymotionListPlayListDTO.PlaylistDTO> items(DailymotionListPlayListDTO data) {
                return data.getList();
            }

            @Override
            Playlist map(DailymotionListPlayListDTO.PlaylistDTO playlist) {
                // created_time is in seconds and the long multiplication gives milliseconds:
                // 1500000000 becomes 1500000000000, read in the default time zone.
                return new Playlist(playlist.getId(), playlist.getName(), DAILYMOTION, new DateTime(playlist.getCreatedTime() * 1000),
                        dailymotionThumbnails(playlist.getThumbnailUrl()), null);
            }
        });
    }

    public void retrieveDailymotionPlaylistInfos(String playlistId, ApiCache.Callback<List<Video>> callback) {
        repository.getDailymotionPlaylistInfos(playlistId, CacheStrategy.ASYNC_IF_NEEDED, new MappingCallback<DailymotionListVideoDTO, DailymotionListVideoDTO.VideoDTO, Video>(callback) {
            @Override
            List<DailymotionListVideoDTO.VideoDTO> items(DailymotionListVideoDTO data) {
                return data.getList();
            }

            @Override
            Video map(DailymotionListVideoDTO.VideoDTO video) {
                // 1000L makes the duration product a long, so large second counts cannot overflow
                // int; 253 seconds becomes new Period(253000), that is 4 minutes 13 seconds.
                return new Video(video.getId(), video.getTitle(), DAILYMOTION, new DateTime(video.getCreatedTime() * 1000),
                        dailymotionThumbnails(video.getThumbnailUrl()), null, video.getId(), new Period(video.getDuration() * 1000L));
            }
        });
    }

    private static DateTime parseDate(String date) {
        // A null date gives a null updateDate; a string DateTime.parse cannot read throws
        // IllegalArgumentException inside the mapping.
        return date != null ? DateTime.parse(date) : null;
    }

    /**
     * The sizes the app knows, under their YouTube keys ("default", "medium", "high").
     */
    private static Map<Thumbnail.Quality, Thumbnail> youtubeThumbnails(Map<String, YoutubeResultDTO.ThumbnailDTO> dtos) {
        // Never returns null: a null map, or one without the three keys, gives an empty EnumMap,
        // which keeps qualities in DEFAULT, MEDIUM, HIGH order.
        Map<Thumbnail.Quality, Thumbnail> thumbnails = new EnumMap<>(Thumbnail.Quality.class);
        if (dtos != null) {
            for (Thumbnail.Quality quality : Thumbnail.Quality.values()) {
                // Locale.ROOT makes "HIGH" lowercase to "high" under any default locale, where a
                // Turkish locale would give a dotless i; keys other than the three names are
                // ignored.
                YoutubeResultDTO.ThumbnailDTO dto = dtos.get(quality.name().toLowerCase(Locale.ROOT));
                if (dto != null) {
                    thumbnails.put(quality, new Thumbnail(dto.getUrl(), dto.getWidth(), dto.getHeight()));
                }
            }
        }
        return thumbnails;
    }

    /**
     * Dailymotion gives one picture, of unknown size.
     */
    private static Map<Thumbnail.Quality, Thumbnail> dailymotionThumbnails(String url) {
        Map<Thumbnail.Quality, Thumbnail> thumbnails = new EnumMap<>(Thumbnail.Quality.class);
        if (url != null) {
            // The one picture goes under DEFAULT, so MEDIUM and HIGH are always absent; a null url
            // gives an empty map.
            thumbnails.put(Thumbnail.Quality.DEFAULT, new Thumbnail(url, 0, 0));
        }
        return thumbnails;
    }

    /**
     * Hands on the items of a platform's answer (D, a list of E) as the app's models (T), or its failure.
     */
    private abstract static class MappingCallback<D, E, T> implements ApiCache.Callback<D> {

        /**
         * The caller's callback, which receives the mapped list in place of the raw answer.
         */
        private final ApiCache.Callback<List<T>> callback;

        MappingCallback(ApiCache.Callback<List<T>> callback) {
            this.callback = callback;
        }

        /**
         * The items of the answer; null for none.
         */
        abstract List<E> items(D data);

        /**
         * Maps one item; called once per item, in list order.
         */
        abstract T map(E dto);

        @Override
        public void onDataRetrieved(D data, DateTime expirationDate, boolean wasInCache, Exception e) {
            // A fresh list on each call; null items give an empty list, delivered as data, not as
            // a failure.
            List<T> models = new ArrayList<>();
            List<E> dtos = items(data);
            if (dtos != null) {
                for (E dto : dtos) {
                    models.add(map(dto));
                }
            }
            // The expiration date, the cache flag and the exception pass through unchanged.
            callback.onDataRetrieved(models, expirationDate, wasInCache, e);
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            // A failure skips the mapping entirely.
            callback.onDataNotRetrieved(e);
        }
    }
}
