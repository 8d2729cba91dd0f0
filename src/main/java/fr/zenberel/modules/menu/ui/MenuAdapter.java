/*
 * Adapter that lists menu entries, each wrapped in a MenuWrapper, plus one trailing footer row
 * when the theme defines a footer image with a URL. View types are layout ids: section, footer, an
 * entry's own nonzero view type, or the default item layout. Holders for custom types come from
 * the source factory of the first entry with that type. Row clicks and footer links go to the
 * OnMenuItemClicked callback.
 */
package fr.zenberel.modules.menu.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.MenuSectionHolder;
import fr.zenberel.modules.common.menu.StaticMenuItemHolder;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.menu.R;

import java.util.ArrayList;

/*package*/ class MenuAdapter extends RecyclerView.Adapter<BaseClickableViewHolder> implements BaseClickableViewHolder.OnItemClicked, StaticMenuFooterHolder.OnLinkClicked {

    interface OnMenuItemClicked {

        void onMenuItemClicked(MenuHolder holder);

        void onLinkSelected(String link);

    }

    private final ArrayList<MenuWrapper> items = new ArrayList<>();

    private final Config.Theme.MenuImage menuFooter;

    private final OnMenuItemClicked callback;


    /*package*/ MenuAdapter(OnMenuItemClicked callback) {
        this.callback = callback;

        Config.Theme theme = Config.getInstance().getTheme();
        // The footer is kept only when the theme, its footer and a non-empty full URL are all
        // present. Otherwise it is null and getItemCount adds no extra row.
        menuFooter = theme != null && theme.menuFooter != null && StringUtils.hasLength(theme.menuFooter.getFullUrl()) ? theme.menuFooter : null;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the entries can only be the footer, because getItemCount counts it only
        // when menuFooter is set.
        if (position >= items.size()) {
            return R.layout.lp_menu_footer;
        } else {
            MenuWrapper item = items.get(position);
            if (item.getHolder() instanceof MenuSectionHolder) {
                return R.layout.lp_menu_section;
            } else if (item.getViewType() != 0) {
                return item.getViewType();
            }
        }

        return R.layout.lp_config_sliding_menu_item;
    }

    @Override
    public BaseClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseClickableViewHolder vh = null;

        if (viewType == R.layout.lp_menu_section) {
            vh = new StaticMenuSectionHolder(parent);
        } else if (viewType == R.layout.lp_menu_footer) {
            vh = new StaticMenuFooterHolder(parent, menuFooter, this);
        } else {

            if (viewType != R.layout.lp_config_sliding_menu_item) {
                // Let the factory of the first item with this view type create the holder
                for (MenuWrapper item : items) {
                    if (item.getViewType() == viewType) {
                        vh = item.getHolder().getSource().getFactory().createGenericViewHolder(parent, viewType);
                        break;
                    }
                }
            }

            // Falls back to the default holder when no entry has this type or its factory returns
            // null.
            if (vh == null) {
                vh = new StaticMenuItemHolder(parent);
            }
            // Only item holders get the click callback. Section holders get none, and the footer
            // receives its listener through its constructor.
            vh.setCallback(this);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(BaseClickableViewHolder holder, int position) {
        // The footer position is skipped, because its holder gets the image when it is created.
        if (position < items.size()) {
            MenuWrapper item = items.get(position);

            if (holder instanceof StaticMenuSectionHolder) {
                ((StaticMenuSectionHolder) holder).onBindViewHolder(item.getHolder());
            } else {
                item.getHolder().getSource().getFactory().bindGenericViewHolder(holder, null, item.getHolder());
            }
        }
    }

    @Override
    public void onViewRecycled(BaseClickableViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
       // For example, 5 entries with a footer give 6 rows, and 5 without one give 5.
       return menuFooter != null ? items.size() + 1 : items.size();
    }

    public void add(MenuHolder item) {
        items.add(new MenuWrapper(item));
    }

    @Override
    public void onItemClicked(int position) {
        // Footer positions and a null callback are ignored. Footer links go through onLinkClicked
        // instead.
        if (callback != null && position < items.size()) {
            callback.onMenuItemClicked(items.get(position).getHolder());
        }
    }

    @Override
    public void onLinkClicked(String url) {
        if (callback != null) {
            callback.onLinkSelected(url);
        }
    }

}
