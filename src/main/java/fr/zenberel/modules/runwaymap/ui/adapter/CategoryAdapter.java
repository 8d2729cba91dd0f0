/*
 * Shows each gallery category as an image in a RecyclerView and keeps the list of selected
 * category ids, turning selection changes into OnEvent calls that center the list and show or
 * remove map markers. Row taps, setCategories and setSelectedCategories all go through
 * setSelected, which keeps the id list and the marker callbacks in step. In single mode a new
 * selection first removes markers for each earlier selected category and clears the list, so one
 * id stays selected; in multi mode taps toggle and the row border is redrawn. The id list also
 * serves as the lock guarding itself and the categories list.
 */
package fr.zenberel.modules.runwaymap.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * center receives the adapter position of a category; showMarkers and removeMarkers receive
     * the category whose markers change.
     */
    public interface OnEvent {
        void center(int position);
        void showMarkers(GalleryCategory category);
        void removeMarkers(GalleryCategory category);
    }

    /**
     * Read on each bind and each setSelected call, so changing it only affects later selections
     * and redraws.
     */
    private boolean singleMode;
    /**
     * Holds ids rather than category objects, so a selection can be reapplied by id after the
     * category list is replaced.
     */
    private final ArrayList<Long> selectedCategories = new ArrayList<>();
    private List<GalleryCategory> categories;
    private final OnEvent event;

    public CategoryAdapter(OnEvent event) {
        this.event = event;

        categories = new ArrayList<>();
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public GalleryCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lp_runway_map_category_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position) {
        GalleryCategory category = categories.get(position);
        Picasso.get().load(category.getCarouselUrl()).into(holder.view);
        // The primary-color ring is drawn only in multi mode for a selected category; in single
        // mode every stroke stays white.
        holder.itemView.setBackground(getBackgroundBorder(holder.itemView.getContext(), !singleMode && isSelected(category), false, category.getBgColor()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Replaces the stored ids, then replays them over the current list. In single mode with ids
     * {3, 7} and both listed, selecting 3 clears the list, so 7 is then deselected and only the
     * first match in list order stays; an id with no listed category stays stored.
     */
    public void setSelectedCategories(long[] selectedCategories) {
        synchronized (this.selectedCategories) {
            this.selectedCategories.clear();

            for (long selectedCategoryId : selectedCategories) {
                this.selectedCategories.add(selectedCategoryId);
            }
        }

        setCategories(categories);
    }

    /**
     * Markers are removed for each incoming category before the swap, then setSelected shows
     * markers for those whose id is stored and removes them for the rest; notifyDataSetChanged
     * redraws every row.
     */
    public void setCategories(List<GalleryCategory> categories) {
        synchronized (selectedCategories) {
            for (GalleryCategory category : categories) {
                event.removeMarkers(category);
            }

            this.categories = categories;

            for (GalleryCategory category : categories) {
                setSelected(category, selectedCategories.contains(category.getId()));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Fills an oval, or a rectangle when square is true, with bgColor and strokes it with the
     * dimension-resource width, white when unselected and the theme's primary color when selected.
     */
    public static Drawable getBackgroundBorder(Context context, boolean selected, boolean square, int bgColor) {
        final int colorSelected = ResourceUtil.getColor(context, R.attr.zenberel_color_primary);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(square ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        circle.setColor(bgColor);
        circle.setStroke(context.getResources().getDimensionPixelSize(R.dimen.lp_runway_map_circle_stroke_width), !selected ? Color.WHITE : colorSelected);

        return circle;
    }

    /**
     * Does nothing when the category is not in the current list (indexOf uses equals). The id is
     * added at most once; the row is redrawn only in multi mode because only there does the border
     * depend on selection.
     */
    public void setSelected(GalleryCategory category, boolean selected) {
        synchronized (selectedCategories) {
            int indexOfCategory = categories.indexOf(category);

            if (indexOfCategory >= 0) {
                if (selected) {
                    if (singleMode) {
                        // On enleve les POI de la catégorie précédemment sélectionné
                        for (Long selectedCategoryId : selectedCategories) {
                            GalleryCategory galleryCategory = getCategory(selectedCategoryId);
                            if (galleryCategory != null) {
                                event.removeMarkers(galleryCategory);
                            }
                        }

                        selectedCategories.clear();

                        // Centering happens only in single mode here; multi mode taps center
                        // through the ViewHolder.
                        event.center(indexOfCategory);
                    }

                    if (!selectedCategories.contains(category.getId())) {
                        selectedCategories.add(category.getId());
                    }

                    // Affiche les marqueurs liés aux POI ajoutés
                    event.showMarkers(category);
                } else {
                    selectedCategories.remove(category.getId());

                    // Enleve les marqueurs liés aux POI retirés
                    event.removeMarkers(category);
                }

                if (!singleMode) {
                    notifyItemChanged(indexOfCategory);
                }
            }
        }
    }

    public boolean isSelected(GalleryCategory category) {
        synchronized (selectedCategories) {
            return selectedCategories.contains(category.getId());
        }
    }

    /**
     * A read-only view of the live list, so later selection changes show through it.
     */
    public List<Long> getSelectedCategoryIds() {
        return Collections.unmodifiableList(selectedCategories);
    }

    /**
     * Linear search by id that returns null when no listed category has it, letting single mode
     * skip stored ids without a listed category.
     */
    private GalleryCategory getCategory(long categoryId) {
        synchronized (selectedCategories) {
            for (GalleryCategory category : categories) {
                if (category.getId() == categoryId) {
                    return category;
                }
            }
        }

        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView view;

        ViewHolder(View view) {
            super(view);
            // The inflated root view must be an ImageView, or this cast fails.
            this.view = (ImageView) view;
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the adapter data is being updated; such taps are ignored.
            int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                GalleryCategory category = categories.get(position);
                event.center(position);

                // In single mode, tapping the category already selected clears and re-adds it, so
                // its markers are shown again.
                if (singleMode) {
                    setSelected(category, true);
                } else {
                    // Mettre à jour les marqueurs
                    if (isSelected(category)) {
                        setSelected(category, false);
                        event.removeMarkers(category);
                    } else {
                        setSelected(category, true);
                        event.showMarkers(category);
                    }

                    notifyItemChanged(position);
                }
            }
        }
    }
}
