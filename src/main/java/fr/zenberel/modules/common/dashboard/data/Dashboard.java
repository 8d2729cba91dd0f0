/*
 * Keeps the ordered list of widgets that one dashboard shows, built from the holders in its
 * DashboardConfiguration, and persists the user's layout with Hawk under a key made from the
 * configuration reference. The constructor fills a default list, and loadCustomization can then
 * replace it from storage. The customization mode gates behaviour: EDIT allows adding and removing
 * widgets within each source's tile limit, MOVE only restores order, and OFF ignores stored
 * layouts. Each change renumbers the list, saves it, and in EDIT mode asks UserPreferenceManager
 * to send the customization.
 */
package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.modules.moduleNotification.model.WidgetCustomizationInformation;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Dashboard {

    private final static String DASHBOARD_KEY = "dashboard_";

    /**
     * List order is the display order, and every save renumbers each holder's order to match it.
     */
    private final List<WidgetHolder> visibleWidgetHolders = new ArrayList<>();

    private final DashboardConfiguration configuration;

    /**
     * The default layout is an empty copy of each holder that is both visible and marked to show
     * on the dashboard, in configuration order.
     */
    public Dashboard(DashboardConfiguration configuration){
        this.configuration = configuration;

        //add visible and shown on dashboard elements to the dashboard
        for(WidgetHolder w : configuration.getWidgetHolders()) {
            if(w.isVisible() && w.showOnDashboard()) {
                visibleWidgetHolders.add(w.getEmptyCopy());
            }
        }
    }

    public DashboardConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Only EDIT mode accepts the widget. A holder that ignores config skips the visibility and
     * per-source limit checks. Note that the given instance is stored, not a copy.
     */
    public boolean addVisibleWidget(Context context, WidgetHolder w) {
        if(configuration.customization == DashboardCustomization.EDIT) {
            if (w.isIgnoreConfig() || (getRemainingWidgetHolderTilesAvailable(w) > 0 && w.isVisible())) {
                visibleWidgetHolders.add(w);
                saveCustomization();
                UserPreferenceManager.getInstance().forceCustomizationSend(context);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first widget whose uuid matches. Removing inside the for-each is only safe
     * because the method returns at once, before the iterator advances again.
     */
    public boolean removeVisibleWidget(Context context, String itemId) {
        if(configuration.customization == DashboardCustomization.EDIT) {
            for (WidgetHolder w : visibleWidgetHolders) {
                if (itemId.equals(w.getUuid())) {
                    visibleWidgetHolders.remove(w);
                    saveCustomization();
                    UserPreferenceManager.getInstance().forceCustomizationSend(context);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Offers an empty copy of each visible configured holder whose source still has free tile
     * slots. Outside EDIT mode the list is always empty.
     */
    public List<WidgetHolder> getInvisibleWidgetHolders() {
        ArrayList<WidgetHolder> list = new ArrayList<>();

        if(configuration.customization == DashboardCustomization.EDIT) {
            for (WidgetHolder w : configuration.getWidgetHolders()) {
                if (w.isVisible() && getRemainingWidgetHolderTilesAvailable(w) > 0) {
                    list.add(w.getEmptyCopy());
                }
            }
        }

        return list;
    }

    public List<WidgetHolder> getVisibleWidgetHolders() {
        return Collections.unmodifiableList(visibleWidgetHolders);
    }

    public boolean showAddButton() {
        return getInvisibleWidgetHolders().size() > 0 && configuration.customization == DashboardCustomization.EDIT;
    }

    /**
     * Counts visible widgets from the same source instance that do not ignore config, then
     * subtracts that from the source's maximum. For example, a max of 3 with 2 counted widgets
     * leaves 1.
     */
    private int getRemainingWidgetHolderTilesAvailable(WidgetHolder w) {
        int usedCount = 0;
        for(WidgetHolder h : visibleWidgetHolders) {
            if(!h.isIgnoreConfig() && h.getSource() == w.getSource()) {
                usedCount ++;
            }
        }

        return w.getSource().getMaxTiles() - usedCount;
    }

    /**
     * Replaces stored orders with list positions 0..n-1, so gaps and duplicates disappear.
     */
    private void resetOrder() {
        int i = 0;
        for(WidgetHolder w : visibleWidgetHolders) {
            w.setOrder(i);
            i++;
        }
    }

    /**
     * Sorts ascending by current order. The sort is stable, so ties keep list order. Saving then
     * renumbers the list, so orders 5, 2, 9 become positions 0, 1, 2 for the holders previously at
     * 2, 5, 9.
     */
    public boolean reOrder() {
        if(configuration.customization != DashboardCustomization.OFF) {
            Collections.sort(visibleWidgetHolders, new Comparator<WidgetHolder>() {
                @Override
                public int compare(WidgetHolder a, WidgetHolder b) {
                    return a.getOrder() - b.getOrder();
                }
            });
            saveCustomization();

            return true;
        }

        return false;
    }

    private void saveCustomization() {
        // Renumbering first makes each stored order equal its list position.
        resetOrder();
        ArrayList<WidgetCustomization> widgetCustomizations = new ArrayList<>();
        for(WidgetHolder w : visibleWidgetHolders) {
            // The holder's tile reference is stored as sourceId. Loading matches config holders
            // against it.
            widgetCustomizations.add(new WidgetCustomization(w.getOrder(), w.getItemId(), w.getCategoryId(), w.getTileReference(), w.isIgnoreConfig()));
        }

        Hawk.put(DASHBOARD_KEY + configuration.reference, widgetCustomizations);
    }

    /**
     * Package-private and meant to run after construction: with no stored list, or in OFF mode,
     * the constructor's default list is kept.
     */
    void loadCustomization() {
        //the default behaviour should only depend on DashboardCustomization mode
        if(configuration.customization != DashboardCustomization.OFF) {
            ArrayList<WidgetCustomization> customizations = Hawk.get(DASHBOARD_KEY + configuration.reference);
            if(customizations != null) {

                // Clearing before the rebuild matters, because the EDIT limit check counts the
                // list as it grows back.
                visibleWidgetHolders.clear();

                // Saved entries are replayed in saved order, and the stored order field itself is
                // not read. Every config holder with a matching tile reference gets a copy. Once a
                // source reaches its max, further non-ignoring entries are dropped, as are entries
                // whose holder is no longer visible.
                if (configuration.customization == DashboardCustomization.EDIT) {
                    for (WidgetCustomization w : customizations) {
                        for (WidgetHolder h : configuration.getWidgetHolders()) {
                            if (h.getTileReference() == w.sourceId &&
                                    (w.ignoreTileCount || (h.isVisible() && getRemainingWidgetHolderTilesAvailable(h) > 0))) {
                                WidgetHolder copy = h.getEmptyCopy();
                                copy.setItemId(w.itemId);
                                copy.setCategoryId(w.categoryId);
                                copy.setIgnoreConfig(w.ignoreTileCount);

                                // Add the dashboard widget to the visible list
                                visibleWidgetHolders.add(copy);
                            }
                        }
                    }
                } else if (configuration.customization == DashboardCustomization.MOVE) {
                    // MOVE keeps only the saved ordering. Copies carry no restored item or
                    // category, and holders no longer visible or shown on the dashboard are
                    // dropped.
                    for (WidgetCustomization w : customizations) {
                        for (WidgetHolder h : configuration.getWidgetHolders()) {
                            if (h.isVisible() && h.showOnDashboard() && h.getTileReference() == w.sourceId) {
                                WidgetHolder copy = h.getEmptyCopy();

                                // Add the dashboard widget to the visible list
                                visibleWidgetHolders.add(copy);
                            }
                        }
                    }

                    // Holders whose source has no widget yet are appended after the saved ones, so
                    // newly enabled widgets still appear.
                    for (WidgetHolder h : configuration.getWidgetHolders()) {
                        if (h.isVisible() && h.showOnDashboard()) {
                            boolean isNewlyVisible = true;

                            for (WidgetHolder w : visibleWidgetHolders) {
                                if (h.getSource() == w.getSource()) {
                                    isNewlyVisible = false;
                                    break;
                                }
                            }

                            if (isNewlyVisible) {
                                WidgetHolder copy = h.getEmptyCopy();
                                visibleWidgetHolders.add(copy);
                            }
                        }
                    }
                }

                resetOrder();
            }
        }
    }

    /**
     * Each widget's source factory builds its information, which is paired with the widget's tile
     * reference, in display order.
     */
    public List<WidgetCustomizationInformation> getAllVisibleWidgetCustomization(Context context) {
        List<WidgetCustomizationInformation> widgetCustomizationInformations = new ArrayList<>();
        for (WidgetHolder h : visibleWidgetHolders) {
            BaseModuleFactory baseModuleFactory = h.getSource().getFactory();

            widgetCustomizationInformations.add(new WidgetCustomizationInformation(h.getTileReference(),
                    baseModuleFactory.getWidgetCustomizationInformation(context, h)));
        }

        return widgetCustomizationInformations;
    }

    public int getDefaultRowHeight() {
        // Computed from every configured holder, not just the visible ones.
        return TileUtil.getDefaultTileHeight(configuration.getWidgetHolders());
    }

    /**
     * Persisted shape of one dashboard entry. Its list position is what actually drives restored
     * order.
     */
    private static class WidgetCustomization {
        public int order;
        public String itemId;
        public String categoryId;
        public long sourceId;
        /**
         * Stays false for entries filled through the no-argument constructor when the field is not
         * set.
         */
        public boolean ignoreTileCount = false;

        public WidgetCustomization() {
        }

        WidgetCustomization(int order, String itemId, String categoryId, long sourceId, boolean ignoreTileCount) {
            this.order = order;
            this.itemId = itemId;
            this.categoryId = categoryId;
            this.sourceId = sourceId;
            this.ignoreTileCount = ignoreTileCount;
        }
    }

}
