/*
 * Shows one social network's posts in a recycler list plus an action tile carrying the account's
 * like count, for a Network passed as a fragment argument. afterViews wires the subclass-supplied
 * adapter and its click listeners, styles the tile from the network, then calls load. load sets
 * the LOADING state and starts two independent requests. The returned items feed updateAdapter,
 * which picks DATA or EMPTY, and the account infos drive the tile and the likes text. Comment,
 * picture and link clicks each open another screen.
 */
package fr.zenberel.modules.socialplus.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.FullScreenImageFragment_;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.ui.WebViewFragment_;
import fr.zenberel.modules.common.utils.LinkUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.ThreadUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkAdapter;

import java.util.List;

import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

public abstract class SocialPlusNetworkFragment<E extends Item> extends BaseRecyclerViewFragment
		implements SocialPlusNetworkAdapter.OnCommentsButtonClickListener<E>,
		SocialPlusNetworkAdapter.OnPictureImageClickListener<E>,
		LinkUtils.OnLinkClickListener {

	private static final String COMMENTS_DIALOG = "COMMENTS_DIALOG";

	/**
	 * One manager per fragment instance, created at construction; load issues both requests
	 * through it.
	 */
	private SocialPlusManager socialPlusManager = new SocialPlusManager();

	/**
	 * Set in afterViews and read by updateAdapter, which therefore needs afterViews to have run
	 * first.
	 */
	private SocialPlusNetworkAdapter<E> adapter;

	@FragmentArg
	Network network;

	@ViewById
	LinearLayout background;
	
	@ViewById
	TextView actionLabel;

	@ViewById
	TextView optionalInformation;

    @Override
	protected void afterViews(){
		// The subclass supplies the instance; keeping it here lets updateAdapter reach the same
		// list the recycler shows.
		adapter = getAdapter();
		adapter.setOnCommentsButtonClickListener(this);
		adapter.setOnPictureImageClickListener(this);
		adapter.setOnLinkClickListener(this);
		recyclerView.setAdapter(adapter);

		// Hidden until the account request succeeds; the selector, label and logo are prepared now
		// so the tile is ready when shown.
		background.setVisibility(View.GONE);
		UiUtils.createSelector(background, network.getTileBackgroundColor());
		actionLabel.setText(getString(network.getType().actionLabelRes));
		actionLabel.setCompoundDrawablesWithIntrinsicBounds(network.getType().actionLogoRes, 0, 0, 0 );

		// Runs only once the adapter is attached, so items delivered by load have a list to land
		// in.
		load(CacheStrategy.CACHE_THEN_ASYNC);
	}
	
	@Override
	protected void load(int cacheStrategy) {
        // LOADING is set before both requests; only the items callback moves the state on, to
        // DATA, EMPTY or error, and the account callback never changes it.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		socialPlusManager.retrieveItems(network, cacheStrategy, new CacheCallbackNetworkItemsFetchedEvent());
		socialPlusManager.retrieveUserAccounts(network, cacheStrategy, new CacheCallbackNetworkAccountFetchedEvent());
    }
	
	@Override
	public void onCommentsButtonClick(E item) {
		// Comments open in a dialog tagged COMMENTS_DIALOG on the fragment manager, carrying this
		// network and the clicked item.
		SocialPlusCommentsDialogFragment_.builder()
				.network(network)
				.item(item)
				.build()
				.show(getFragmentManager(), COMMENTS_DIALOG);
	}

	@Override
	public void onPictureImageClick(E item) {
		// The viewer reuses this screen's current top-bar title and has sharing turned off.
		startFragment(FullScreenImageFragment_.builder()
                .overrideTitle(topBarConfig.getTitle())
                .url(item.getImageUrl())
                .menuShareIsPresent(false));
	}

    @Override
    public void onLinkClick(URLSpan url) {
        startFragment(WebViewFragment_.builder()
                .url(url.getURL()));
    }

    @Override
	protected void setupTopBarConfig(Context context) {
		super.setupTopBarConfig(context);
		// A network with no title gives the top bar a null title instead of failing on get.
		topBarConfig.setTitle(network.getTitle() == null ? null : network.getTitle().get());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to container, because the fragment manager adds the returned
		// view itself.
		return inflater.inflate(R.layout.lp_socialplus_action_button, container, false);
	}

	public abstract SocialPlusNetworkAdapter<E> getAdapter();

	void updateAdapter(List<? extends Item> data) {
		// The cast is unchecked: the list is assumed to hold the subclass's item type E, and a
		// mismatch surfaces only when the adapter uses an element.
		adapter.replaceAll((List<E>) data);
		// For example, a list of 3 items gives DATA and an empty list gives EMPTY.
		stateDelegate.setState(data.size() > 0 ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.EMPTY);
	}


    private class CacheCallbackNetworkAccountFetchedEvent implements ApiCache.Callback<NetworkInfos> {

        @Override
        public void onDataRetrieved(final NetworkInfos data, DateTime expirationDate, boolean wasInCache, Exception e) {
            ThreadUtils.executeOnUi(() -> {
                // In kiosk mode the action tile is never made visible. The views are gone once
                // the screen has been left.
                if(background != null && !ClientConfig.getInstance().isKiosk()) {
                    background.setVisibility(View.VISIBLE);
                }
                if(optionalInformation != null) {
                    // The label becomes visible only when likes exceed 0, but its text is set for
                    // any count; a network type outside the three cases leaves the text unchanged.
                    long like = data.getLikes();
                    if(like > 0) {
                        optionalInformation.setVisibility(View.VISIBLE);
                    }

                    switch (network.getType()) {
                        case TWITTER:
                            optionalInformation.setText(getString(R.string.lp_socialplus_optionnal_information_twitter, StringUtils.formatNumber(String.valueOf(like))));
                            break;
                        case FACEBOOK:
                            optionalInformation.setText(getString(R.string.lp_socialplus_optionnal_information_facebook, StringUtils.formatNumber(String.valueOf(like))));
                            break;
                        case INSTAGRAM:
                            optionalInformation.setText(getString(R.string.lp_socialplus_optionnal_information_instagram, StringUtils.formatNumber(String.valueOf(like))));
                            break;
                    }
                }
            });
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            ThreadUtils.executeOnUi(() -> {
                if (background != null) {
                    background.setVisibility(View.GONE);
                }
            });
        }

    }

    private class CacheCallbackNetworkItemsFetchedEvent implements ApiCache.Callback<List<? extends Item>> {

        @Override
        public void onDataRetrieved(final List<? extends Item> data, DateTime expirationDate, boolean wasInCache, Exception e) {
            ThreadUtils.executeOnUi(() -> updateAdapter(data));
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            // A failed item fetch puts the state delegate into its error state; the action tile is
            // handled only by the account callback.
            ThreadUtils.executeOnUi(() -> stateDelegate.error());
        }

    }

}
