/*
 * Lists a channel's playlists on YouTube or Dailymotion and opens a tapped one. afterViews points
 * its own VideoManager at the inherited sourceId, wires the adapter and loads. load picks the
 * retrieve method by platform, and the results come back through the ApiCache.Callback methods,
 * which fill the adapter and set the UI state.
 */
package fr.zenberel.modules.video.ui;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Playlist;
import fr.zenberel.modules.video.ui.adapter.ItemAdapter;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The playlists of a channel; a tap opens the playlist's videos.
 */
public class ChannelFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<Playlist>>, ArrayListRecyclerAdapter.OnClickListener<Playlist> {

    /**
     * Expected to be set before afterViews runs, as is platform.
     */
    String channelId;
    /**
     * "youtube" or "dailymotion"
     */
    String platform;

    private final VideoManager videoManager = new VideoManager();
    private final ItemAdapter<Playlist> adapter = new ItemAdapter<>();

    @Override
    protected void afterViews() {
        videoManager.setSourceId(sourceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int strategy) {
        // Set before the request so that the callback's DATA, EMPTY or error state is the one left
        // showing.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Compared with the literals VideoManager stores as plateforme; any other value starts no
        // request.
        if ("youtube".equals(platform))
            videoManager.retrieveYoutubeChannelInfos(channelId, this);
        if ("dailymotion".equals(platform))
            videoManager.retrieveDailymotionChannelInfos(channelId, this);
    }

    @Override
    public void onDataRetrieved(List<Playlist> playlists, DateTime expirationDate, boolean wasInCache, Exception exception) {
        adapter.replaceAll(playlists);
        stateDelegate.setState(playlists.size() > 0 ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        stateDelegate.error(exception);
    }

    @Override
    public void onItemClick(int position, Playlist playlist) {
        // The next fragment gets the same source and platform, together with the playlist's id.
        startFragment(PlaylistFragment_.builder().sourceId(sourceId).platform(platform).playlistId(playlist.getId()));
    }
}
