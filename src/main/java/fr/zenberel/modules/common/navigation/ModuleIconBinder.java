/*
 * Builds bar icon views through each source's own factory and records every icon's config and view
 * holder in two parallel lists at the same index. getView must run for an icon before refresh,
 * setSelectedSource or containsSource can act on it.
 */
package fr.zenberel.modules.common.navigation;

import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;

import java.util.ArrayList;

public class ModuleIconBinder {
    /**
     * Alpha for icons whose source is not the selected one; the selected icon stays fully opaque.
     */
    private static final float NOT_SELECTED_ALPHA = 0.4f;

    /**
     * Indexes match holders, so entry i of each list describes the same icon.
     */
    private final ArrayList<Config.BarIcon> icons = new ArrayList<>();
    private final ArrayList<BaseClickableViewHolder> holders = new ArrayList<>();

    public View getView(final ViewGroup group, final Config.BarIcon config, final ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> listener) {
        BaseModuleFactory factory = config.getSource().getFactory();

        // No item is passed, so the factory picks the view type and binds from the config alone.
        int viewType = factory.getGenericViewType(null, config);
        BaseClickableViewHolder viewHolder = factory.createGenericViewHolder(group, viewType);
        factory.bindGenericViewHolder(viewHolder, null, config);

        // The click goes on the group, and the listener always gets position 0 with this icon's
        // config.
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(0, config);
            }
        });
        group.setContentDescription(config.getSource().getName());
        icons.add(config);
        holders.add(viewHolder);


        return viewHolder.itemView;
    }

    public void refresh() {
        for (int i = icons.size() - 1; i >= 0; i--) {
            Config.BarIcon config = icons.get(i);
            config.getSource().getFactory().bindGenericViewHolder(holders.get(i), null, config);
        }
    }

    public void setSelectedSource(long sourceId) {
        for (int i = icons.size() - 1; i >= 0; i--) {
            Config.BarIcon config = icons.get(i);

            // Alpha goes on the holder's parent, so the returned item view must already be
            // attached to a container when this runs.
            View icon = (View) holders.get(i).itemView.getParent();
            // With sourceId 5, the icon whose source id is 5 gets 1.0 and every other icon gets
            // 0.4.
            icon.setAlpha(config.getSource().getId() == sourceId ? 1.0f : NOT_SELECTED_ALPHA);
        }
    }

    public boolean containsSource(long id) {
        for (Config.BarIcon icon : icons) {
            if (icon.getSource().getId() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return icons.isEmpty();
    }
}
