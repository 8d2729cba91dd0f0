/*
 * Once the views exist, the fragment ties its WebcamManager to sourceId, attaches the adapter and
 * loads. load puts the screen into LOADING, and the manager answers through onDataRetrieved or
 * onDataNotRetrieved. A result replaces the whole list and picks EMPTY or DATA; a failure is
 * handed to the state delegate. A tap opens WebcamImageFragment_ for the tapped webcam.
 */
package fr.zenberel.modules.webcam.ui;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.webcam.core.WebcamManager;
import fr.zenberel.modules.webcam.core.model.WebcamItem;
import fr.zenberel.modules.webcam.ui.adapter.WebcamAdapter;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The webcams of the source; a tap shows the webcam's picture.
 */
public class WebcamListFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<WebcamItem>>, ArrayListRecyclerAdapter.OnClickListener<WebcamItem> {

    private final WebcamManager webcamManager = new WebcamManager();
    private final WebcamAdapter adapter = new WebcamAdapter();

    @Override
    protected void afterViews() {
        // Must come before load, because getWebcams sends the manager's source id.
        webcamManager.setSourceId(sourceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        // The adapter and click listener are attached first, so the first result has a list to
        // fill and its rows respond to taps.
        load(CacheStrategy.CACHE_THEN_ASYNC);
    }

    @Override
    protected void load(int strategy) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        webcamManager.getWebcams(strategy, this);
    }

    @Override
    public void onDataRetrieved(List<WebcamItem> webcams, DateTime expirationDate, boolean wasInCache, Exception error) {
        adapter.replaceAll(webcams);
        // The state follows the list just received; an empty list shows EMPTY even if the adapter
        // held items before.
        stateDelegate.setState(webcams.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception error) {
        stateDelegate.error(error);
    }

    @Override
    public void onItemClick(int position, WebcamItem webcam) {
        startFragment(WebcamImageFragment_.builder().webcamItem(webcam));
    }
}
