/*
 * Binds search results, each an ItemSearch wrapping either a WayRepresentation or a BaseItem, to
 * rows with an icon, a title, a subtitle and a favorite button. The text set by setBoldText is
 * passed with each title and subtitle to StringUtils.selectText, and mapData's id selects which
 * way a representation resolves to for the favorite icon and toggling. Row taps go to the base
 * adapter's fireOnClick, while favorite taps toggle the favorite and redraw the row.
 */
package fr.zenberel.modules.runwaymap.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.ui.RunwayMapFragment;

public class SearchAdapter extends ArrayListRecyclerAdapter<RunwayMapFragment.ItemSearch, SearchAdapter.ViewHolder> {

    /**
     * Setting it does not notify the adapter; the new value shows only as rows are rebound.
     */
    private String boldText;
    private final MapData mapData;

    public SearchAdapter(MapData mapData) {
        this.mapData = mapData;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lp_runway_search_item, viewGroup, false));
    }

    public void setBoldText(String boldText) {
        this.boldText = boldText;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RunwayMapFragment.ItemSearch item = getItem(position);
        // Resolved in either branch so the favorite icon below reflects the same item as the row.
        BaseItem way = null;

        if (item.obj instanceof WayRepresentation) {
            WayRepresentation wayRepresentation = (WayRepresentation)item.obj;

            WayRepresentation.setWayImageView(wayRepresentation, holder.icon, true);
            holder.title.setText(StringUtils.selectText(holder.title.getContext(), wayRepresentation.getName(), boldText));
            holder.subTitle.setText(StringUtils.selectText(holder.subTitle.getContext(), wayRepresentation.getSector(), boldText));

            // The same representation can yield different ways, so the map id picks the one for
            // this map.
            way = wayRepresentation.getWay(mapData.getId());
        } else if (item.obj instanceof BaseItem) {
            way = (BaseItem)item.obj;

            // BaseItem rows take their icon image and tint color from the item's category.
            Picasso.get().load(item.category.getCarouselUrl()).into(holder.icon);
            Drawable background = ResourcesCompat.getDrawable(holder.icon.getResources(), R.drawable.lp_runway_round_square_background, null);
            background = DrawableUtils.getTintedDrawable(background, item.category.getBgColor());
            holder.icon.setBackground(background);
            holder.title.setText(StringUtils.selectText(holder.title.getContext(), way.getName(), boldText));
            // Cleared because a recycled row may still show an earlier way's sector.
            holder.subTitle.setText("");
        }

        holder.favorite.setImageResource(FavoriteManager.getActionIconDrawable(holder.favorite.getContext(), way, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView icon;
        final TextView title;
        final TextView subTitle;
        final ImageView favorite;

        ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subTitle);
            favorite = view.findViewById(R.id.favorite);

            view.setOnClickListener(this);

            // Visibility is fixed once per holder when it is created, not per bind.
            favorite.setVisibility(FavoriteManager.isSupported() ? View.VISIBLE : View.GONE);
            favorite.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();

            // Excludes NO_POSITION (-1), which occurs while the adapter data is updating.
            if (position >= 0) {
                RunwayMapFragment.ItemSearch item = getItem(position);

                if (v == favorite) {
                    if (item.obj instanceof WayRepresentation) {
                        WayRepresentation wayRepresentation = (WayRepresentation) item.obj;

                        // A representation without a way type is not toggled, though the row is
                        // still redrawn.
                        if (wayRepresentation.getWayType() != null) {
                            FavoriteManager.toggle(favorite.getContext(), wayRepresentation.getWay(mapData.getId()));
                        }
                    } else {
                        // Any object that is not a WayRepresentation is treated as a BaseItem
                        // here.
                        FavoriteManager.toggle(favorite.getContext(), (BaseItem) item.obj);
                    }

                    // Rebinding reloads the favorite icon from FavoriteManager after the toggle.
                    notifyItemChanged(position);
                } else {
                    fireOnClick(position);
                }
            }
        }
    }
}
