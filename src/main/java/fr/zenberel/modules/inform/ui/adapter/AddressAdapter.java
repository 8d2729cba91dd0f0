/*
 * Lists Address results, formats each one through getCompleteAddress, and reports taps through the
 * base adapter's fireOnClick.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses a search found, one a row; a tap hands the address to the click listener.
 */
public class AddressAdapter extends ArrayListRecyclerAdapter<Address, AddressAdapter.ViewHolder> {

   /**
    * The address as one line: its address lines joined by commas, or, when it has none, its
    * street, postcode and town.
    */
   public static String getCompleteAddress(Address address) {
      List<String> parts = new ArrayList<>();
      for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
         parts.add(address.getAddressLine(i));
      }
      // The fallback applies only when no address lines exist, and it skips empty parts. For
      // example, a street and a town with no postcode join as "street, town".
      if (parts.isEmpty()) {
         for (String part : new String[]{address.getThoroughfare(), address.getPostalCode(), address.getLocality()}) {
            if (StringUtils.hasLength(part)) {
               parts.add(part);
            }
         }
      }
      return StringUtils.collectionToDelimitedString(parts, ", ");
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_inform_address_item, parent, false));
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
      holder.address.setText(getCompleteAddress(getItem(position)));
   }

   class ViewHolder extends RecyclerView.ViewHolder {

      final TextView address;

      ViewHolder(View itemView) {
         super(itemView);
         address = itemView.findViewById(R.id.address);
         // The position is read at click time, so a rebound row reports its current item.
         itemView.setOnClickListener(v -> fireOnClick(getAdapterPosition()));
      }
   }
}
