/*
 * Adapts a list of Badge items into a RecyclerView using the badge point cell layout, and opens
 * the badge screen on tap. onCreateViewHolder inflates one cell per holder. onBindViewHolder fills
 * it through the holder's setData and installs a click listener that passes the badge id to the
 * hosting fragment's startFragment.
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
import fr.zenberel.skiplus.modules.challenge.ui.view.BadgeDetailViewHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;

public class BadgeDetailRecyclerAdapter extends ArrayListRecyclerAdapter<Badge, BadgeDetailViewHolder> {

    /**
     * Host fragment used to start the badge screen; it is dereferenced on every click that finds a
     * valid adapter position.
     */
    private AbstractModuleFragment mAbstractModuleFragment;
    private static final String ARG_ID_BADGE = "ARG_ID_BADGE";

    public BadgeDetailRecyclerAdapter(AbstractModuleFragment abstractModuleFragment) {
        mAbstractModuleFragment = abstractModuleFragment;
    }

    @Override
    public BadgeDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent is passed only to resolve the cell's layout params; attachToRoot is false
        // because RecyclerView adds the cell itself.
        return new BadgeDetailViewHolder(inflater.inflate(R.layout.lp_skiplus_challenge_badge_point_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final BadgeDetailViewHolder viewHolder, int position) {
        final Badge badge = getItem(position);


        viewHolder.setData(badge);



        // The listener is replaced on every bind, so it captures the badge of the current binding
        // rather than one bound earlier to this recycled holder.
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BadgeFragment_.FragmentBuilder_ fragmentBuilder = BadgeFragment_.builder();
                // The holder may no longer be bound to an adapter position
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    // The same key literal is used by all three badge adapters in this package.
                    fragmentBuilder.arg(ARG_ID_BADGE, badge.getId());
                    mAbstractModuleFragment.startFragment(fragmentBuilder);
                }

            }
        });
    }


}
