/*
 * Builds the runway map filter panel and turns the check states of its rows into a selection of
 * ways and gallery categories for an OnFilterChangeListener. The first setupFilter call creates
 * the category rows (combined slope-and-lift, slope, lift, and one row per other category). It
 * also creates the way rows: only opened, only groomed, and groups of the slope levels and lift
 * types found in the ways. Each toggle updates the selected levels, types or categories, and the
 * listener is notified after every update. setupFilter then places the rows in the given container
 * in a fixed order and reports the selection. On user toggles, the slope, lift and combined rows
 * keep each other in step.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.LiftType;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopeLevel;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayMaintenance;
import fr.zenberel.components.runwaymap.core.model.WayState;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;

import java.util.ArrayList;
import java.util.List;

public class FilterViewDelegate {
    /**
     * Listener for event listening for filter change
     */
    public interface OnFilterChangeListener {
        /**
         * Called when a filter change happen
         * @param selectedWays list of selected ways
         * @param selectedCategories list of selected categories
         */
        void onFilterChange(List<Way> selectedWays, List<GalleryCategory> selectedCategories);
    }

    private final Context context;
    private final OnFilterChangeListener listener;
    private List<GalleryCategory> categories;
    /**
     * A null value marks that setupFilter has not run yet, which selects the build branch.
     */
    private List<Way> ways;

    /**
     * Container the rows are currently in. Comparing it with the argument lets repeated calls with
     * the same container skip adding rows again.
     */
    private ViewGroup filterList = null;

    /**
     * Levels and types are filled with every value found in the ways when their rows are built.
     */
    private final List<SlopeLevel> selectedSlopeLevels = new ArrayList<>();
    private final List<LiftType> selectedLiftTypes = new ArrayList<>();
    private final List<GalleryCategory> selectedCategories = new ArrayList<>();
    /**
     * Replaced by a new list on each recompute, while selectedCategories is changed in place, so a
     * listener that keeps the category list sees later changes through it.
     */
    private List<Way> selectedWays = new ArrayList<>();
    private FilterItemView slopeAndLiftCategoryFilter = null;
    private FilterItemView slopeCategoryFilter = null;
    private FilterItemView liftCategoryFilter = null;
    private final List<FilterItemView> otherCategoryFilters = new ArrayList<>();

    private FilterItemView onlyOpenedFilter = null;
    private FilterItemView onlyGroomedFilter = null;
    private FilterGroupView slopeLevelGroupFilter = null;
    private FilterGroupView LiftTypeGroupFilter = null;

    Predicate<Way> selectedSlopeLevelsPredicate = way -> way instanceof Slope && selectedSlopeLevels.contains(((Slope) way).getLevel());
    Predicate<Way> selectedLiftTypesPredicate = way -> way instanceof Lift && selectedLiftTypes.contains(((Lift) way).getLiftType());
    /**
     * Applied to slopes only; a slope counts as groomed when its maintenance id equals GROOMED.
     */
    Predicate<Way> groomedPredicate = way -> way instanceof Slope && ((Slope) way).getMaintenanceId() == WayMaintenance.GROOMED;
    /**
     * Used for slopes, lifts and links alike; WayState.isOpen decides from the way's state.
     */
    Predicate<Way> openedPredicate = way -> way != null && WayState.isOpen(way.getState());

    public FilterViewDelegate(Context context, OnFilterChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Setup all the filter. This method have to be called after way list and category list have loaded
     * @param filterList the viewGroup to add the filter view
     * @param categories the current gallery categories
     * @param ways the current ways
     * @param showWayFilters enables the way state, maintenance, slope level and lift type filters
     */
    public void setupFilter(ViewGroup filterList, List<GalleryCategory> categories, List<Way> ways, boolean showWayFilters) {
        // Views are built only on the first call. Later calls only swap in the new ways list and
        // refresh the selected ways, so levels, types or categories that are new in it get no
        // filter and stay unselected.
        if (this.ways == null) {
            this.ways = ways;
            this.categories = categories;
            // The setChecked calls in the category setup already notify the listener, with
            // selectedWays still empty at that point.
            setupCategoryFilters();
            setupWayFilters();
        }
        else {
            this.ways = ways;
            // Rebuilds selectedWays from the new list using the current check states, which also
            // notifies the listener.
            updateSelectedWays();
        }
        // Reusing the same container skips re-adding views, and the listener is not notified
        // again here.
        if(this.filterList == filterList){
            return;
        }
        if(this.filterList != null) {
            // Rows are removed from the old container before being added to the new one, because a
            // view can have only one parent.
            this.filterList.removeAllViews();
        }
        this.filterList = filterList;

        // Rows go in this order: combined, lift, slope, then the way filters, then the other
        // categories.
        if(slopeAndLiftCategoryFilter != null) {
            filterList.addView(slopeAndLiftCategoryFilter);
        }
        if(liftCategoryFilter != null) {
            this.filterList.addView(liftCategoryFilter);
        }
        if(slopeCategoryFilter != null) {
            this.filterList.addView(slopeCategoryFilter);
        }
        if(showWayFilters) {
            if (onlyOpenedFilter != null) {
                this.filterList.addView(onlyOpenedFilter);
            }
            if (onlyGroomedFilter != null) {
                this.filterList.addView(onlyGroomedFilter);
            }
            // The level and lift-type groups are always built but are shown only when the current
            // ways contain at least one slope or lift.
            if (slopeLevelGroupFilter != null && Iterables.any(ways, way -> way instanceof Slope)) {
                this.filterList.addView(slopeLevelGroupFilter);
            }
            if (LiftTypeGroupFilter != null && Iterables.any(ways, way -> way instanceof Lift)) {
                this.filterList.addView(LiftTypeGroupFilter);
            }
        }
        for(FilterItemView otherCategoryFilter : otherCategoryFilters) {
            this.filterList.addView(otherCategoryFilter);
        }

        // Reports the selection once more after the rows are attached.
        listener.onFilterChange(selectedWays, selectedCategories);
    }

    private void setupWayFilters() {

        // The opened and groomed rows exist only when some way matches. Otherwise their fields
        // stay null and updateSelectedWays skips those conditions.
        if (Iterables.any(ways, openedPredicate)) {
            onlyOpenedFilter = new FilterItemView(context);
            onlyOpenedFilter.setIcon(R.drawable.lp_runway_map_open_way);
            onlyOpenedFilter.setText(R.string.lp_runway_map_filter_opened);
            // No listener is attached yet, so this setChecked does not trigger a recompute.
            onlyOpenedFilter.setChecked(false);
            onlyOpenedFilter.addOnCheckedListener((isChecked, fromUser) -> updateSelectedWays());
        }
        if (Iterables.any(ways, way -> way instanceof Slope && ((Slope) way).getMaintenanceId() == WayMaintenance.GROOMED)) {
            onlyGroomedFilter = new FilterItemView(context);
            onlyGroomedFilter.setIcon(R.drawable.lp_runway_snow_groomer);
            onlyGroomedFilter.setText(R.string.lp_runway_map_filter_groomed);
            onlyGroomedFilter.setChecked(false);
            onlyGroomedFilter.addOnCheckedListener((isChecked, fromUser) -> updateSelectedWays());
        }

        slopeLevelGroupFilter = new FilterGroupView(context);
        slopeLevelGroupFilter.setText(R.string.lp_runway_map_filter_slope_group_title);
        for (SlopeLevel level : SlopeLevel.values()) {
            // EMPTY never gets a row, and any other level gets one only if some slope has it.
            if (level != SlopeLevel.EMPTY && Iterables.any(ways, way -> way instanceof Slope && ((Slope) way).getLevel() == level)) {
                // Selects the level up front; the call recomputes selectedWays and notifies the
                // listener for each level found.
                updateSelectedSlopeLevel(level, true);

                FilterItemView item = new FilterItemView(context, true);
                item.setText(level.getLabelRes());

                // US levels use their own icon; the others tint a shared skiing icon with the
                // level's colour.
                if (level.isUs()) {
                    item.setIcon(level.getIconRes());
                }
                else {
                    int color = ContextCompat.getColor(context, level.getColorRes());
                    item.setIcon(DrawableUtils.getTintedDrawable(context.getResources(), R.drawable.lp_runway_way_alpine_skiing, color));
                }

                item.addOnCheckedListener((isChecked, fromUser) -> updateSelectedSlopeLevel(level, isChecked));

                slopeLevelGroupFilter.addSubFilters(item);
            }
        }

        LiftTypeGroupFilter = new FilterGroupView(context);
        LiftTypeGroupFilter.setText(R.string.lp_runway_map_filter_lift_group_title);
        for(LiftType type : LiftType.values()) {
            if (Iterables.any(ways, way -> way instanceof Lift && ((Lift) way).getLiftType() == type)) {
                updateSelectedLiftType(type, true);

                FilterItemView item = new FilterItemView(context, true);
                item.setText(type.getLabelRes());
                // Lift-type icons are always tinted black.
                item.setIcon(DrawableUtils.getTintedDrawable(context.getResources(), type.getIconRes(), Color.BLACK));
                item.addOnCheckedListener((isChecked, fromUser) -> updateSelectedLiftType(type, isChecked));

                LiftTypeGroupFilter.addSubFilters(item);
            }
        }

        // Final recompute with every found level and type selected and the opened and groomed
        // conditions applied according to their rows.
        updateSelectedWays();
    }

    private void setupCategoryFilters() {
        // Only the other-category list is reset. The slope, lift and combined fields are
        // overwritten if a type appears twice, so the last one wins.
        otherCategoryFilters.clear();
        for (GalleryCategory category : categories) {
            // Null categories and categories without ski icons get no row.
            if (category == null || category.getSkiIcons() == null) {
                continue;
            }
            if (category.getType() == GalleryCategory.Type.SLOPE) {
                // After a user toggle of the slope row, the combined row is checked only if slope
                // and lift are both checked. Example: slope on and lift off gives combined off.
                slopeCategoryFilter = createCategoryFilter(category, (isChecked, fromUser) -> {
                    updateSelectedCategories(category, isChecked);
                    if(fromUser && slopeAndLiftCategoryFilter != null && liftCategoryFilter != null) {
                       slopeAndLiftCategoryFilter.setChecked(isChecked && liftCategoryFilter.isChecked());
                    }
                });
                // Slope, lift and combined rows start checked. Their listeners are already
                // attached, so this adds the category and notifies the listener.
                slopeCategoryFilter.setChecked(true);
            }
            else if(category.getType() == GalleryCategory.Type.LIFT) {
                // Mirrors the slope row: after a user toggle, the combined row is checked only
                // when lift and slope are both checked.
                liftCategoryFilter = createCategoryFilter(category, (isChecked, fromUser) -> {
                    updateSelectedCategories(category, isChecked);
                    if(fromUser && slopeAndLiftCategoryFilter != null && slopeCategoryFilter != null) {
                        slopeAndLiftCategoryFilter.setChecked(isChecked && slopeCategoryFilter.isChecked());
                    }
                });
                liftCategoryFilter.setChecked(true);
            }
            else if(category.getType() == GalleryCategory.Type.ALL) {
                slopeAndLiftCategoryFilter = createCategoryFilter(category, (isChecked, fromUser) -> {
                    updateSelectedCategories(category, isChecked);
                    if(fromUser && slopeCategoryFilter != null && liftCategoryFilter != null) {
                        // Programmatic setChecked reports fromUser false, so the slope and lift
                        // listeners update their categories without writing back to the combined
                        // row.
                        slopeCategoryFilter.setChecked(isChecked);
                        liftCategoryFilter.setChecked(isChecked);
                    }
                });
                slopeAndLiftCategoryFilter.setChecked(true);
            }
            else {
                FilterItemView item = createCategoryFilter(category, (isChecked, fromUser) -> updateSelectedCategories(category, isChecked));
                // Other categories start unchecked; this still notifies the listener and removes
                // the category if it was present.
                item.setChecked(false);
                otherCategoryFilters.add(item);
            }
        }
        // When there is no combined row but both slope and lift rows exist, slope starts
        // unchecked, leaving lift as the selected one.
        if (slopeAndLiftCategoryFilter == null) {
            if (liftCategoryFilter != null) {
                if (slopeCategoryFilter != null) {
                    slopeCategoryFilter.setChecked(false);
                }
            }
        }
    }

    private FilterItemView createCategoryFilter(GalleryCategory category, FilterItemView.OnCheckedChangeListener listener) {
        FilterItemView item = new FilterItemView(context);
        // The category background colour tints the icon; a fully transparent colour leaves the
        // image as loaded.
        item.setIcon(category.getCarouselUrl(), category.getBgColor());
        item.setText(category.getName());
        item.addOnCheckedListener(listener);
        return item;
    }

    private void updateSelectedCategories(GalleryCategory category, boolean isChecked) {
        if (isChecked) {
            // The contains check keeps each category in the list only once.
            if (!selectedCategories.contains(category)) {
                selectedCategories.add(category);
            }
        } else {
            selectedCategories.remove(category);
        }
        // Notifies with the current selectedWays, which is not recomputed for a category change.
        listener.onFilterChange(selectedWays, selectedCategories);
    }

    private void updateSelectedSlopeLevel(SlopeLevel level, boolean isChecked) {
        if (isChecked) {
            if (!selectedSlopeLevels.contains(level)) {
                selectedSlopeLevels.add(level);
            }
        } else {
            selectedSlopeLevels.remove(level);
        }
        updateSelectedWays();
    }

    private void updateSelectedLiftType(LiftType type, boolean isChecked) {
        if (isChecked) {
            if (!selectedLiftTypes.contains(type)) {
                selectedLiftTypes.add(type);
            }
        } else {
            selectedLiftTypes.remove(type);
        }
        updateSelectedWays();
    }

    private void updateSelectedWays() {
        // Slopefilter
        Iterable<Slope> filteredSlopes = Iterables.filter(ways, Slope.class);

        Predicate<Way> slopePredicate = selectedSlopeLevelsPredicate;
        // Slope conditions combine with AND: a selected level, then groomed if that row is
        // checked, then open if that row is checked. Example: with the level selected and the
        // groomed row checked, an ungroomed slope is left out.
        if (onlyGroomedFilter != null && onlyGroomedFilter.isChecked()) {
            slopePredicate = Predicates.and(selectedSlopeLevelsPredicate, groomedPredicate);
        }
        if (onlyOpenedFilter != null && onlyOpenedFilter.isChecked()) {
            slopePredicate = Predicates.and(slopePredicate, openedPredicate);
        }
        filteredSlopes = Iterables.filter(filteredSlopes, slopePredicate);

        // Lift filter
        Iterable<Lift> filteredLifts = Iterables.filter(ways, Lift.class);

        // Lifts are filtered only by selected type and the opened row; the groomed row does not
        // apply to them.
        Predicate<Way> liftPredicate = selectedLiftTypesPredicate;
        if (onlyOpenedFilter != null && onlyOpenedFilter.isChecked()) {
            liftPredicate = Predicates.and(liftPredicate, openedPredicate);
        }
        filteredLifts = Iterables.filter(filteredLifts, liftPredicate);

        Iterable<Link> filteredLinks = Iterables.filter(ways, Link.class);
        // Links have no level or type condition and are kept unless the opened row is checked and
        // the link is not open.
        if (onlyOpenedFilter != null && onlyOpenedFilter.isChecked()) {
            filteredLinks = Iterables.filter(filteredLinks, openedPredicate);
        }

        // Merge
        selectedWays = Lists.newArrayList(Iterables.concat(filteredLifts, filteredSlopes, filteredLinks));

        // The fresh list holds lifts first, then slopes, then links.
        listener.onFilterChange(selectedWays, selectedCategories);
    }
}
