/*
 * Base for per-network post adapters: it inflates lp_socialplus_post_item rows into a shared
 * ViewHolder and leaves onBindViewHolder to subclasses. Subclasses fill the text fields and call
 * loadContentImage and loadLogo, which fetch images with Picasso. The owner sets the link,
 * comments-button and picture listeners, and these are read when a row is bound or clicked. The
 * ViewHolder sends clicks on the picture and on seeComments to the matching listener, along with
 * the item at the holder's current position. The context field is used when binding, so it must be
 * assigned beforehand; SocialPlusNetworkFacebookAdapter_ does this in init_.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.BitmapUtils;
import fr.zenberel.modules.common.utils.LinkUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Item;

public abstract class SocialPlusNetworkAdapter<E extends Item>
        extends ArrayListRecyclerAdapter<E, SocialPlusNetworkAdapter.ViewHolder> {

    protected LinkUtils.OnLinkClickListener onLinkClickListener;
    protected OnCommentsButtonClickListener<E> onCommentsButtonClickListener;
    protected OnPictureImageClickListener onPictureImageClickListener;
    Context context;

    /**
     * With no image URL, both the picture and the progress bar are hidden. Otherwise both are
     * shown and the load is deferred with post(), so that itemView has been laid out and getWidth
     * returns its real width.
     */
    protected void loadContentImage(final ImageView picture, final View itemView, final Item item,
                                    final View progressBar) {
        final String imageUrl = item.getImageUrl();

        if (StringUtils.isEmpty(imageUrl)) {
            picture.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            picture.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the bitmap left over from the previous item in a recycled row, so the
                    // old image is not shown while the new one loads.
                    picture.setImageDrawable(null);

                    ViewGroup.LayoutParams params = picture.getLayoutParams();
                    final int width = itemView.getWidth();
                    // The height comes from BitmapUtils.getMaxImageHeight, using the row width and
                    // the item's declared image size. It is written into the layout params before
                    // loading so the row takes its final height immediately.
                    final int height = BitmapUtils.getMaxImageHeight(width, item.getImageWidth(),
                            item.getImageHeight());
                    params.height = height;

                    picture.setLayoutParams(params);

                    RequestCreator creator = Picasso.get().load(imageUrl);

                    // A positive height gives Picasso an exact target, and onlyScaleDown stops
                    // smaller images from being enlarged. Otherwise fit() sizes the image to the
                    // ImageView.
                    if (height > 0) {
                        creator.resize(width, height).onlyScaleDown();
                    } else {
                        creator.fit();
                    }

                    // centerCrop fills the target box and crops the overflow. Both callbacks hide
                    // the progress bar, so it never stays visible after a failed load.
                    creator.centerCrop().placeholder(R.drawable.placeholder_item).into(picture, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Resizes the logo to a square of the logoSize dimension, only ever shrinking it. centerInside
     * keeps the whole logo visible within that square.
     */
    void loadLogo(ImageView logo, String url) {
        Picasso.get().load(url)
                .resizeDimen(R.dimen.socialplus_network_item_logoSize, R.dimen.socialplus_network_item_logoSize)
                .onlyScaleDown()
                .centerInside()
                .into(logo);
    }

    public void setOnCommentsButtonClickListener(OnCommentsButtonClickListener<E> onCommentsButtonClickListener) {
        this.onCommentsButtonClickListener = onCommentsButtonClickListener;
    }

    public void setOnLinkClickListener(LinkUtils.OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    @Override
    public SocialPlusNetworkAdapter<E>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_socialplus_post_item, parent, false));
    }

    public void setOnPictureImageClickListener(OnPictureImageClickListener onPictureImageClickListener) {
        this.onPictureImageClickListener = onPictureImageClickListener;
    }

    public interface OnCommentsButtonClickListener<E extends Item> {
        void onCommentsButtonClick(E item);
    }

    public interface OnPictureImageClickListener<E extends Item> {
        void onPictureImageClick(E item);
    }

    /**
     * The holder is its own click listener for the picture and the seeComments view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView logo;
        final TextView name;
        final TextView user;
        final TextView publishDate;
        final ImageView picture;
        final View progressBar;
        final View play;
        final TextView message;
        final TextView info;
        final TextView seeComments;

        public ViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            user = itemView.findViewById(R.id.user);
            publishDate = itemView.findViewById(R.id.publishDate);
            picture = itemView.findViewById(R.id.picture);
            progressBar = itemView.findViewById(R.id.progressBar);
            play = itemView.findViewById(R.id.play);
            message = itemView.findViewById(R.id.message);
            info = itemView.findViewById(R.id.info);
            seeComments = itemView.findViewById(R.id.seeComments);

            picture.setOnClickListener(this);
            seeComments.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // NO_POSITION means the holder is no longer tied to a valid item, for example while a
            // data change awaits layout. The click is ignored rather than reading a stale index.
            int adapterPosition = getAdapterPosition();

            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }

            E item = getItem(adapterPosition);

            // A click is dropped when the listener for the clicked view is unset.
            if (view == seeComments && onCommentsButtonClickListener != null) {
                onCommentsButtonClickListener.onCommentsButtonClick(item);
            } else if (view == picture && onPictureImageClickListener != null) {
                SocialPlusNetworkAdapter.this.onPictureImageClickListener.onPictureImageClick(item);
            }
        }
    }
}
