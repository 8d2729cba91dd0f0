/*
 * Shows a list of image URLs as pager pages, loading each with a placeholder URL as fallback. Taps
 * are reported by position through the base list adapter's click mechanism.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.PicassoUtil;

import java.util.ArrayList;

public class ImageAdapter extends ArrayListRecyclerAdapter<String, ImageAdapter.ViewHolder> {

    private final String placeholderUrl;

    public ImageAdapter(String placeholderUrl) {
        this.placeholderUrl = placeholderUrl;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_article_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String url = getItem(position);

        // Ordered candidates for PicassoUtil: the page's own URL first, then the shared
        // placeholder URL.
        ArrayList<String> placeholders = new ArrayList<>();
        placeholders.add(url);
        placeholders.add(placeholderUrl);

        PicassoUtil.loadMultipleUrls(placeholders, (ImageView) holder.itemView);
    }

    /**
     * Non-static so a tap can reach the enclosing adapter's fireOnClick with the holder's current
     * adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole page is the tap target; the holder registers itself once at creation and
            // is reused across binds.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ImageAdapter.this.fireOnClick(getAdapterPosition());
        }
    }
}
