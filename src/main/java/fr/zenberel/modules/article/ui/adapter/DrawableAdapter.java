/*
 * Feeds a fixed list of drawable resource ids into a grid, one image per cell, optionally tinted
 * with the theme's content color. Each cell's inflated root view is used directly as the
 * ImageView.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;

import java.util.List;

public class DrawableAdapter extends RecyclerView.Adapter<DrawableAdapter.ViewHolder> {

    private final List<Integer> drawables;
    /**
     * When true, every bound cell gets the color from the zenberel_style_content_color theme
     * attribute applied over its drawable.
     */
    private final boolean tintDrawables;

    public DrawableAdapter(List<Integer> drawables, boolean tintDrawables) {
        this.drawables = drawables;
        this.tintDrawables = tintDrawables;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lp_article_grid_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ((ImageView) viewHolder.itemView).setImageResource(drawables.get(i));
        // The drawable is set before tinting, so the color applies to the image just loaded.
        if (tintDrawables) {
            DrawableUtils.applyColorToImageView(ResourceUtil.getColor(viewHolder.itemView.getContext(), R.attr.zenberel_style_content_color), ((ImageView) viewHolder.itemView));
        }
    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
