/*
 * Shows a list of Network entries as rows with a capitalised title in the network's text color and
 * an icon. A bundled drawable named by the network is used when one exists. Otherwise the icon is
 * downloaded with Picasso from a URL built by buildUrl plus the network's user id. Row clicks go
 * back through the base adapter's fireOnClick.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Network;

/**
 * <p/>
 * This class accepts a List of {@link Network}.
 * <p/>
 */
public class SocialPlusNetworksAdapter
        extends ArrayListRecyclerAdapter<Network, SocialPlusNetworksAdapter.ViewHolder> {

    /**
     * Starts as rootUrl + "/modulesocialplus". buildUrl must add the source segment before rows
     * are bound, because binding appends only the user id.
     */
    private String iconUrl;

    public SocialPlusNetworksAdapter() {
        super();
        iconUrl = ClientConfig.getInstance().rootUrl + "/modulesocialplus";
    }

    /**
     * Appends "/{sourceId}/picture/" once. A second call with the same id finds the segment and
     * leaves the URL alone. For example, with sourceId 5 the URL becomes rootUrl +
     * "/modulesocialplus/5/picture/", and a user id of 42 later gives ".../5/picture/42".
     */
    public void buildUrl(Long sourceId){
        if(!iconUrl.contains("/" + sourceId + "/picture/")){
            iconUrl += "/" + sourceId + "/picture/";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View layout = inflater.inflate(R.layout.lp_socialplus_networks_item, viewGroup, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Network item = getItem(position);
        // A null title is shown as an empty string, which is capitalised as-is.
        String titleString = item.getTitle() == null ? "" : item.getTitle().get();
        holder.titleText.setText(
                StringUtils.toUpperCaseFirstLetter(titleString)
        );
        holder.titleText.setTextColor(item.getTextColor());

        // A result of 0 means no drawable resource matches the list icon name, so the remote image
        // is fetched instead.
        int drawableId = DrawableUtils.retrieveDrawableRes(holder.icon.getContext(), item.getListIcon());
        if(drawableId != 0){
            holder.icon.setImageResource(drawableId);
        }
        else{
            // The image is resized to the logo dimension on both sides, and centerInside keeps its
            // aspect ratio within that square.
            Picasso.get()
                    .load(iconUrl + item.getUserId())
                    .resizeDimen(R.dimen.socialplus_network_item_logoSize, R.dimen.socialplus_network_item_logoSize)
                    .centerInside()
                    .into(holder.icon);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is
            // being removed or rebound, and that value is passed on to fireOnClick unchanged.
            fireOnClick(getAdapterPosition());
        }
    }
}
