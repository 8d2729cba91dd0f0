/*
 * Shows a fixed list of Network entries passed in as a fragment argument and opens a per-network
 * fragment when one is tapped. afterViews gives the sourceId to the manager and the adapter, fills
 * the adapter, disables swipe refresh and moves the UI state straight to DATA, and load does
 * nothing.
 */
package fr.zenberel.modules.socialplus.ui;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.socialplus.ModuleSocialPlusFactory;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworksAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.api.builder.FragmentBuilder;

@EFragment
public class SocialPlusNetworksFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<Network> {

    /* ******************************************************
        ATTRIBUTES
     ****************************************************** */

    private final SocialPlusNetworksAdapter adapter = new SocialPlusNetworksAdapter();
    /**
     * Supplied through the fragment arguments and given as-is to adapter.replaceAll in afterViews.
     */
    @FragmentArg
    ArrayList<Network> networks;
    private SocialPlusManager socialPlusManager = new SocialPlusManager();

    /* ******************************************************
        METHODS
     ****************************************************** */

    @AfterViews
    @Override
    protected void afterViews() {
        // sourceId comes from the superclass and is set on the manager before the adapter's URL is
        // built from it.
        socialPlusManager.setSourceId(sourceId);

        adapter.buildUrl(sourceId);

        adapter.setOnClickListener(this);
        adapter.replaceAll(networks);
        recyclerView.setAdapter(adapter);
        // The list never reloads, which matches the empty load, so pull-to-refresh is turned off.
        setEnabledSwipeRefreshLayout(false);
        // No loading phase: the list is shown at once.
        this.stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    protected void load(int cacheStrategy) {

    }

    @Override
    public void onItemClick(int position, Network data) {
        // The factory may return null for a network, and then the tap does nothing.
        FragmentBuilder networkFragment = ModuleSocialPlusFactory.getNetworkFragment(data);
        if (networkFragment != null) {
            startFragment(networkFragment);
        }
    }
}
