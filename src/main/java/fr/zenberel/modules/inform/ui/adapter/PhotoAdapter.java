/*
 * Reads the photo list from the sheet on every call, so after sheet.getPhotos() changes this
 * adapter must be notified. Positions below the photo count show photos. The one extra position is
 * the add tile, present only when editable and below MAX_PHOTOS. Taps go back to the fragment:
 * getPhoto for the tile, and removePhoto with the current position for a delete button.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.ui.InformDetailFragment;

import java.io.File;

/**
 * The photos of a sheet, from their files or, for a sent sheet, from the server. While the sheet
 * can be edited, each photo has a delete button and a last tile adds one, up to MAX_PHOTOS.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

   /** As many photos as the form's counter allows. */
   public static final int MAX_PHOTOS = 4;

   private final InformDetailFragment fragment;
   private final InformSheet sheet;
   private final boolean editable;

   public PhotoAdapter(InformDetailFragment fragment, InformSheet sheet, boolean editable) {
      this.fragment = fragment;
      this.sheet = sheet;
      this.editable = editable;
   }

   @Override
   public int getItemCount() {
      int count = sheet.getPhotos().size();
      // For example, 2 photos while editable give 3 rows; 4 photos give 4 rows and no add tile; a
      // read-only sheet gives exactly its photo count.
      return editable && count < MAX_PHOTOS ? count + 1 : count;
   }

   @Override
   public int getItemViewType(int position) {
      // The layout id serves as the view type, so onCreateViewHolder inflates it unchanged.
      return position < sheet.getPhotos().size() ? R.layout.lp_inform_photo_item : R.layout.lp_inform_photo_add_item;
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
      // A holder with no photo view is treated as the add tile, and its whole row asks for a new
      // photo.
      if (holder.photo == null) {
         holder.itemView.setOnClickListener(v -> fragment.getPhoto());
         return;
      }
      String path = sheet.getPhotos().get(position);
      // A path starting with "/" is loaded as a local file; anything else is passed to Picasso as
      // a string, as for a sent sheet's server photos.
      RequestCreator request = path.startsWith("/") ? Picasso.get().load(new File(path)) : Picasso.get().load(path);
      request.placeholder(R.drawable.placeholder_item).fit().centerCrop().into(holder.photo);
      holder.delete.setVisibility(editable ? View.VISIBLE : View.GONE);
      // The position is read when tapped, so after earlier deletions shift the rows, the photo
      // shown is still the one removed.
      holder.delete.setOnClickListener(v -> fragment.removePhoto(holder.getAdapterPosition()));
   }

   static class ViewHolder extends RecyclerView.ViewHolder {

      final ImageView photo;
      final View delete;

      ViewHolder(View itemView) {
         super(itemView);
         photo = itemView.findViewById(R.id.photo);
         delete = itemView.findViewById(R.id.delete);
      }
   }
}
