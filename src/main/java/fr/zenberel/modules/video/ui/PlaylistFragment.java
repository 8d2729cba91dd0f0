/*
 * Shows the videos of one playlist in a recycler list and opens a player when one is tapped. After
 * the views exist it asks VideoManager for the playlist, choosing the YouTube or Dailymotion
 * request from platform. The manager answers through onDataRetrieved or onDataNotRetrieved, which
 * fill the adapter and move the screen to its data, empty or error state.
 */
package fr.zenberel.modules.video.ui;

import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.ui.WebViewFragment_;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.ui.adapter.PlaylistAdapter;

import java.util.List;

import org.androidannotations.annotations.FragmentArg;
import org.joda.time.DateTime;

/**
 * Liste des video d'une playlist
 */
public class PlaylistFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<Video>>, ArrayListRecyclerAdapter.OnClickListener<Video> {
    /**
     * Filled from the fragment's arguments; load compares platform against exact lowercase names.
     */
    @FragmentArg
    String playlistId;
    @FragmentArg
    String platform;

    private VideoManager videoManager = new VideoManager();
    private final PlaylistAdapter adapter = new PlaylistAdapter();

    @Override
    protected void afterViews() {
        // The source id is handed to the manager before load issues the first request.
        videoManager.setSourceId(sourceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int strategy) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Any other platform value, null included, sends no request, so the state set just above
        // stays LOADING.
        if ("youtube".equals(platform))
            videoManager.retrieveYoutubePlaylistInfos(playlistId, this);
        if ("dailymotion".equals(platform))
            videoManager.retrieveDailymotionPlaylistInfos(playlistId, this);
    }

    @Override
    public void onDataRetrieved(List<Video> data, DateTime expirationDate, boolean dataWasInCache, Exception exception) {
        adapter.replaceAll(data);
        // An empty list switches to the empty state instead of showing a blank list.
        stateDelegate.setState(data.size() > 0 ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        stateDelegate.error(exception);
    }

    @Override
    public void onItemClick(int position, Video video) {
        // Dailymotion videos open their embed address from getURL in an in-app web view; every
        // other platform goes to the YouTube player activity with the bare platform id.
        if ("dailymotion".equals(video.getPlateforme())) {
            startFragment(WebViewFragment_.builder().url(video.getURL()));
        } else
            VideoYoutubeActivity_.intent(getActivity()).videoId(video.getVideoId()).start();


    }
}
