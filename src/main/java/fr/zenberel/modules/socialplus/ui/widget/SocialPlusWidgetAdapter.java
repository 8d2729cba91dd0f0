/*
 * Fills a home-screen widget with one static tile per social network. The constructor sets the
 * widget's source id on a SocialPlusManager and starts an account lookup for each network. Each
 * lookup callback stores the network's like count, or 0 when the lookup fails, then adds the
 * network through the deduplicating add and clears the loading state. Tiles therefore show up in
 * the order the callbacks arrive. Binding shows a per-network count text or the title, and a tile
 * picture fetched from the source's URL with a bundled placeholder.
 */
package fr.zenberel.modules.socialplus.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;

import java.util.List;

import org.joda.time.DateTime;

/**
 * <p/>
 * This class accepts a List of {@link Network}.
 * <p/>
 */
public class SocialPlusWidgetAdapter extends BaseWidgetRecyclerAdapter<Network, StaticWidgetView> {

    public SocialPlusWidgetAdapter(Context context, FlippingWidgetView parentView, WidgetHolder widgetHolder, List<Network> socialNetworks) {
        super(parentView, widgetHolder);

        SocialPlusManager manager = new SocialPlusManager();
        // The source id must be set before retrieveUserAccounts is called, since the lookups are
        // made for this widget's source.
        manager.setSourceId(widgetHolder.getSource().getId());

        // Each network gets its own callback object, so the result is always tied back to the
        // Network that asked for it.
        for (Network net : socialNetworks) {
            manager.retrieveUserAccounts(net, CacheStrategy.CACHE_THEN_ASYNC,
                    new SocialNetworkCall(net));
        }
    }

    @Override
    public void add(Network item) {
        // A negative position means the network is not in the list yet. This keeps repeated
        // callbacks for the same network from adding duplicate tiles.
        if (getPosition(item) < 0) {
            super.add(item);
        }
        // The refresh runs even when nothing was added, so an updated count on a network already
        // in the list is still redrawn.
        notifyDataSetChanged();
    }

    @Override
    public StaticWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StaticWidgetView(parent, "SOCIAL_PLUS");
    }

    @Override
    public void onBindViewHolder(StaticWidgetView holder, int position) {
        Network item = getItem(position);
        if (item != null) {
            holder.itemView.setBackgroundColor(item.getTileBackgroundColor());
            if (holder.name != null) {
                // A count of 0, which is also the value after a failed lookup, falls back to the
                // title. For example, a Twitter count of 1200 is passed as the string "1200" to
                // formatNumber and inserted into the Twitter text.
                if (item.getNumber() > 0) {
                    switch (item.getType()) {
                        case TWITTER:
                            holder.name.setText(
                                    holder.name.getContext().getString(
                                            R.string.lp_socialplus_optionnal_information_twitter,
                                            StringUtils.formatNumber(String.valueOf(item.getNumber()))));
                            break;

                        case FACEBOOK:
                            holder.name.setText(
                                    holder.name.getContext().getString(
                                            R.string.lp_socialplus_optionnal_information_facebook,
                                            StringUtils.formatNumber(String.valueOf(item.getNumber()))));
                            break;

                        case INSTAGRAM:
                            holder.name.setText(
                                    holder.name.getContext().getString(
                                            R.string.lp_socialplus_optionnal_information_instagram,
                                            StringUtils.formatNumber(String.valueOf(item.getNumber()))));
                            break;

                        default:
                            // Types other than the three named ones always show their title, even
                            // when they have a count.
                            holder.name.setText(item.getTitle() != null ? item.getTitle().get() : null);
                    }
                } else {
                    holder.name.setText(item.getTitle() != null ? item.getTitle().get() : null);
                }
                // Every branch uses the tile view's text color, not the network's own text color.
                holder.name.setTextColor(widgetHolder.getTileView().getTextColor());
            }

            if (holder.icon != null) {
                // The URL is rootUrl + "/modulesocialplus/" + sourceId + "/tile/picture/" +
                // userId; for example, source 5 and user 42 give
                // ".../modulesocialplus/5/tile/picture/42".
                RequestCreator creator = Picasso.get()
                        .load(ClientConfig.getInstance().rootUrl +
                                "/modulesocialplus/"
                                + widgetHolder.getSource().getId()
                                + "/tile/picture/"
                                + item.getUserId());

                // The bundled tile icon is only a placeholder while the remote picture loads. It
                // is skipped when no resource matches, which is when resId is 0.
                int resId = DrawableUtils.retrieveDrawableRes(holder.icon.getContext(), item.getTileIcon());
                if (resId != 0) {
                    creator.placeholder(resId);
                }
                creator.into(holder.icon);
            }
        }
    }

    /**
     * Forwards both the success and the failure of one network's lookup to refreshNetwork.
     */
    private class SocialNetworkCall implements ApiCache.Callback<NetworkInfos> {

        private final Network network;

        private SocialNetworkCall(Network network) {
            this.network = network;
        }

        @Override
        public void onDataRetrieved(NetworkInfos data, DateTime refreshDate, boolean isCachedData, Exception lastRequestError) {
            refreshNetwork(network, data);
        }

        @Override
        public void onDataNotRetrieved(Exception lastRequestError) {
            // A failed lookup still shows the network, with a count of 0, so its tile appears with
            // its title.
            refreshNetwork(network, null);
        }
    }

    /**
     * The passed Network is changed in place, so the count is also visible to any other holder of
     * that object. Loading ends as soon as the first network arrives.
     */
    private void refreshNetwork(Network network, NetworkInfos infos) {
        network.setNumber(infos == null ? 0L : infos.getLikes());
        add(network);
        setLoadingState(false);
    }
}
