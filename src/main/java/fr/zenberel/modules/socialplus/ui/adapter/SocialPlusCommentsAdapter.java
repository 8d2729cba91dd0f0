/*
 * Recycler adapter that shows one lp_socialplus_comment_item row per Comment, filling in the
 * author, the message with links made clickable, and the relative publish date with its first
 * letter capitalised.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Comment;

public class SocialPlusCommentsAdapter extends ArrayListRecyclerAdapter<Comment, SocialPlusCommentsAdapter.ViewHolder> {

    @Override
    public SocialPlusCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_socialplus_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // getItem comes from ArrayListRecyclerAdapter and returns the comment at this position.
        Comment comment = getItem(position);

        holder.usernameText.setText(comment.getFrom());
        holder.messageText.setText(comment.getMessage());

        // Turns URLs, email addresses, phone numbers and similar text into clickable spans. It
        // must run after setText because it scans the text that is already set, and it runs again
        // on every rebind of a recycled row.
        Linkify.addLinks(holder.messageText, Linkify.ALL);

        holder.publishDateText.setText(StringUtils.toUpperCaseFirstLetter(
                DateUtils.formatTimeAgo(holder.publishDateText.getContext(), comment.getPublishDate())
        ));
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView usernameText;
        public final TextView messageText;
        public final TextView publishDateText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            usernameText = itemView.findViewById(R.id.usernameText);
            messageText = itemView.findViewById(R.id.messageText);
            publishDateText = itemView.findViewById(R.id.publishDateText);
        }
    }
}
