/*
 * Binds a list of ContactInfo rows to a RecyclerView, each row showing its text and an icon chosen
 * by its InfoType. The adapter sets no click listener: the caller fetches a row with getItem and
 * passes it to launchContact. launchContact picks an IntentUtils call from the type and adds the
 * article name to map and mail calls.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.utils.IntentUtils;

import java.util.List;

/**
 * The contact rows of an article (address, phones, mail, links, category), each an icon and a
 * text; a row opens the app that handles its kind.
 */
public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ViewHolder> {

    /**
     * A type added here gets the link icon and no action until both getIcon and launchContact
     * handle it.
     */
    public enum InfoType {ADDRESS, PHONE, MOBILE_PHONE, EMAIL, WEBSITE, FACEBOOK, TWITTER, INSTAGRAM, CATEGORY}

    private final String articleName;
    /**
     * The list is kept by reference; the caller's later changes show only after a notify call.
     */
    private final List<ContactInfo> infos;

    public ContactInfoAdapter(String articleName, List<ContactInfo> infos) {
        this.articleName = articleName;
        this.infos = infos;
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public ContactInfo getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return infos.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_article_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContactInfo info = getItem(position);
        holder.text.setText(info.text);
        // E.g. PHONE and MOBILE_PHONE share the phone icon, while WEBSITE, FACEBOOK, TWITTER and
        // INSTAGRAM all fall to the link icon.
        holder.icon.setImageResource(getIcon(info.type));
    }

    private static int getIcon(InfoType type) {
        // A null type throws NullPointerException here, so every ContactInfo needs a type.
        switch (type) {
            case ADDRESS:
                return R.drawable.lp_common_circle_map;
            case PHONE:
            case MOBILE_PHONE:
                return R.drawable.lp_article_contact_phone;
            case EMAIL:
                return R.drawable.lp_article_contact_mail;
            case CATEGORY:
                return R.drawable.lp_common_circle_info;
            default:
                return R.drawable.lp_article_contact_link;
        }
    }

    /**
     * Shows the address on a map (at its position when known), dials a number, writes a mail
     * about the article or opens a link; a category does nothing.
     */
    public void launchContact(ContactInfo info, Context context) {
        switch (info.type) {
            case ADDRESS:
                // hasPosition is set only by setPosition, so an explicit 0,0 is still used, and an
                // address never given a position falls back to its text.
                if (info.hasPosition) {
                    IntentUtils.launchMap(context, articleName, info.latitude, info.longitude);
                } else {
                    IntentUtils.launchMap(context, articleName, info.text);
                }
                break;
            case PHONE:
            case MOBILE_PHONE:
                // The displayed text is also the number handed to launchPhone.
                IntentUtils.launchPhone(context, info.text);
                break;
            case EMAIL:
                IntentUtils.launchMail(context, info.text, articleName);
                break;
            case WEBSITE:
            case FACEBOOK:
            case TWITTER:
            case INSTAGRAM:
                // Link rows open url, not text, so url must be set after construction for these
                // types.
                IntentUtils.launchWebBrowser(context, info.url);
                break;
            default:
                break;
        }
    }

    /**
     * One row: its kind, the text it shows and, for links, the address it opens.
     */
    public static class ContactInfo {
        private final InfoType type;
        private final String text;
        public String url;
        /**
         * False until setPosition runs; latitude and longitude count only when it is true.
         */
        private boolean hasPosition;
        private double latitude;
        private double longitude;

        public ContactInfo(InfoType type, String text) {
            this.type = type;
            this.text = text;
        }

        public void setPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.hasPosition = true;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }
}
