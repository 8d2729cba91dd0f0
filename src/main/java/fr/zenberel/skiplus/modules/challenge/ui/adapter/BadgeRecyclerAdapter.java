/*
 * Binds a list of Badge items to RecyclerView cells built from the badge cell layout, and opens
 * the badge screen when a cell is tapped. Holders are created by inflation and filled by setData
 * on bind. Each bind also gives the holder a listener that hands the tapped badge's id to the
 * hosting fragment through a builder.
 */
package fr.zenberel.skiplus.modules.challenge.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.view.BadgeViewHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;

public class BadgeRecyclerAdapter extends ArrayListRecyclerAdapter<Badge,BadgeViewHolder> {

    /**
     * Fragment that launches the badge screen; it is dereferenced on every click that finds a
     * valid adapter position.
     */
    private AbstractModuleFragment mAbstractModuleFragment;
    private static final String ARG_ID_BADGE = "ARG_ID_BADGE";

    public BadgeRecyclerAdapter(AbstractModuleFragment abstractModuleFragment){
        mAbstractModuleFragment = abstractModuleFragment;
    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the cell itself; the parent is passed
        // only to resolve layout params.
        return new BadgeViewHolder(inflater.inflate(R.layout.lp_skiplus_challenge_badge_cell, parent,false));
    }

    @Override
    public void onBindViewHolder(final BadgeViewHolder viewHolder, int position) {
        final Badge badge = getItem(position);

        viewHolder.setData(badge);
        // Setting a fresh listener on each bind keeps the captured badge in step with the recycled
        // holder's current item.
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BadgeFragment_.FragmentBuilder_ fragmentBuilder = BadgeFragment_.builder();
                // The holder may no longer be bound to an adapter position
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Only the badge id is passed here; no challenge id is added.
                    fragmentBuilder.arg(ARG_ID_BADGE, badge.getId());
                    mAbstractModuleFragment.startFragment(fragmentBuilder);
                }

            }
        });
    }
}
