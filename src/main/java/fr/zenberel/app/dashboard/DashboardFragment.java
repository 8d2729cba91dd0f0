package fr.zenberel.app.dashboard;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.app.R;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.tile.RoundedTileLayout;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard: the widgets of the configured dashboard on a grid of TileUtil's columns, each in
 * a RoundedTileLayout, drawn by its module or, for a module without a widget, as a tile that
 * opens it. When the dashboard allows it, the user moves widgets (MOVE) and also removes and adds
 * them (EDIT); Dashboard keeps those choices.
 */
public class DashboardFragment extends AbstractModuleFragment {

    private Dashboard dashboard;
    private LinearLayout tiles;
    private View addButton;
    private boolean editing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_app_dashboard_fragment);
    }

    void afterViews() {
        tiles = getView().findViewById(R.id.tiles);
        addButton = getView().findViewById(R.id.add_widget);
        addButton.setOnClickListener(v -> showAddDialog());
        dashboard = DashboardManager.getInstance().getDashboard();
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (dashboard != null && dashboard.getConfiguration().customization != DashboardCustomization.OFF) {
            inflater.inflate(R.menu.lp_app_dashboard_menu, menu);
            menu.findItem(R.id.customize).setTitle(editing ? R.string.lp_app_dashboard_done : R.string.lp_app_dashboard_customize);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.customize) {
            editing = !editing;
            requireActivity().invalidateOptionsMenu();
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lays the visible widgets out in rows of the grid's columns, in the order TileUtil packs them.
     */
    private void refresh() {
        tiles.removeAllViews();
        addButton.setVisibility(editing && dashboard != null && dashboard.showAddButton() ? View.VISIBLE : View.GONE);
        if (dashboard == null) {
            return;
        }
        Resources resources = getResources();
        int columns = TileUtil.getColumnsNumber(resources);
        int tileHeight = dashboard.getDefaultRowHeight();
        int padding = TileUtil.convertPadding(resources, TileUtil.DEFAULT_PADDING);
        int cellSize = (resources.getDisplayMetrics().widthPixels - padding) / columns;
        List<WidgetHolder> holders = TileUtil.reOrderData(dashboard.getVisibleWidgetHolders(), false, tileHeight, columns);

        LinearLayout row = null;
        int used = columns;
        for (WidgetHolder holder : holders) {
            int width = Math.min(columns, holder.getWidth() * TileUtil.getSizeMultiplier(holder, tileHeight, columns));
            if (used + width > columns) {
                row = new LinearLayout(getContext());
                row.setPadding(padding / 2, padding / 2, padding / 2, 0);
                tiles.addView(row);
                used = 0;
            }
            used += width;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * cellSize, holder.getHeight() * cellSize);
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            row.addView(buildTile(holder), params);
        }
    }

    private View buildTile(WidgetHolder holder) {
        RoundedTileLayout tile = new RoundedTileLayout(requireContext());
        applyTileLook(tile, holder);

        BaseWidgetView widgetView = holder.getSource().getFactory().getDynamicWidgetView(holder, tile);
        View content = widgetView != null ? widgetView.itemView : buildModuleTile(holder, tile);
        tile.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (editing) {
            View controls = LayoutInflater.from(getContext()).inflate(R.layout.lp_app_dashboard_tile_controls, tile, false);
            View moveButton = controls.findViewById(R.id.move_button);
            moveButton.setOnClickListener(v -> moveBefore(holder));
            View removeButton = controls.findViewById(R.id.remove_button);
            boolean removable = dashboard.getConfiguration().customization == DashboardCustomization.EDIT;
            removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
            removeButton.setOnClickListener(v -> {
                dashboard.removeVisibleWidget(requireContext(), holder.getUuid());
                refresh();
            });
            tile.addView(controls);
        } else if (widgetView != null && widgetView.hasCustomClickActions()) {
            tile.setOnClickListener(v -> widgetView.customClickActions((ModuleFragmentListener) requireActivity()));
        } else {
            tile.setOnClickListener(v -> {
                if (getActivity() instanceof NavigationListener) {
                    ((NavigationListener) getActivity()).startModule(holder.getSource(), false);
                }
            });
        }
        if (widgetView != null) {
            // A widget may learn its tile's look late (an item's tile), and from any thread.
            widgetView.setListener(() -> tile.post(() -> applyTileLook(tile, holder)));
        }
        return tile;
    }

    private static void applyTileLook(RoundedTileLayout tile, WidgetHolder holder) {
        TileView tileView = holder.getTileView();
        tile.applyRoundedCorners((int) tileView.getTopLeftRadius(), (int) tileView.getTopRightRadius(),
                (int) tileView.getBottomLeftRadius(), (int) tileView.getBottomRightRadius());
        tile.setBackgroundColor(tileView.getBackgroundColor());
        tile.setContentDescription(holder.getTitle());
    }

    /**
     * The tile of a module without a widget of its own: its icon and, by the tile's label type, its
     * name.
     */
    private View buildModuleTile(WidgetHolder holder, ViewGroup parent) {
        TileView tileView = holder.getTileView();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lp_app_dashboard_module_tile, parent, false);
        TextView name = view.findViewById(R.id.name);
        name.setText(holder.getTitle());
        name.setTextColor(tileView.getTextColor());
        name.setVisibility(tileView.getLabelType() == TileView.LabelType.NONE ? View.GONE : View.VISIBLE);
        if (tileView.getLabelType() == TileView.LabelType.TEXTBOX) {
            name.setBackgroundColor(Color.argb(128, 0, 0, 0));
        }
        ImageView icon = view.findViewById(R.id.icon);
        RequestCreator creator = tileView.getIcon() != null ? tileView.getIcon().load(requireContext(), true) : null;
        if (creator != null) {
            creator.into(icon);
        }
        ImageView background = view.findViewById(R.id.background);
        creator = tileView.getBackgroundImage() != null ? tileView.getBackgroundImage().load(requireContext(), false) : null;
        if (creator != null) {
            creator.fit().centerCrop().into(background);
        }
        return view;
    }

    /**
     * Moves a widget one place earlier.
     */
    private void moveBefore(WidgetHolder holder) {
        List<WidgetHolder> holders = dashboard.getVisibleWidgetHolders();
        int index = holders.indexOf(holder);
        if (index > 0) {
            holders.get(index - 1).setOrder(index);
            holder.setOrder(index - 1);
            dashboard.reOrder();
            refresh();
        }
    }

    private void showAddDialog() {
        List<WidgetHolder> candidates = dashboard.getInvisibleWidgetHolders();
        List<String> titles = new ArrayList<>();
        for (WidgetHolder candidate : candidates) {
            titles.add(candidate.getTitle());
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.lp_app_dashboard_add)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> {
                    dashboard.addVisibleWidget(requireContext(), candidates.get(which));
                    refresh();
                })
                .show();
    }
}
