/*
 * Binds InstagramItem posts: author, short relative date, a likes line hidden at zero, and a
 * single HTML message block. That block holds the caption followed by each embedded comment, with
 * bold names tinted by socialplusNetworkItemNameColor. seeComments shows how many comments exist
 * beyond the embedded ones. Only then is it clickable, routing through the holder's onClick to
 * onCommentsButtonClickListener.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.InstagramItem;

import java.util.List;

public class SocialPlusNetworkInstagramAdapter
        extends SocialPlusNetworkAdapter<InstagramItem> {

    int socialplusNetworkItemNameColor;

    /**
     * The caption comes first, then each embedded comment on its own line after a <br/>. A null
     * comments list leaves just the caption, and fromHtml turns the markup into styled spans.
     */
    private Spanned buildCommentsHtml(InstagramItem postItem) {
        StringBuilder message = new StringBuilder();

        message.append(buildCommentHtml(postItem.getFrom(), postItem.getMessage()));

        if (postItem.getComments() != null) {
            for (InstagramItem.InstagramComment instagramComment : postItem.getComments()) {
                message.append("<br/>").append(buildCommentHtml(instagramComment.getUsername(), instagramComment.getMessage()));
            }
        }

        return StringUtils.fromHtml(message.toString());
    }

    private String buildCommentHtml(String username, String message) {
        // The colour is inserted as the raw int value, and username and message are HTML-escaped
        // so any markup inside them is shown as plain text.
        return "<b>" + "<font color=\"" + socialplusNetworkItemNameColor + "\">" + escapeHtml(username) +
                "</font>" + "</b> " + escapeHtml(message);
    }

    /**
     * htmlEncode replaces characters such as <, >, & and quotes with entities; a null text is
     * returned as null without encoding.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    public void onBindViewHolder(SocialPlusNetworkAdapter.ViewHolder holder, int i) {
        final InstagramItem post = getItem(i);

        holder.name.setText(post.getFrom());
        holder.publishDate.setText(DateUtils.formatTimeAgoShort(post.getPublishDate()));

        if (post.getLikesCount() == 0) {
            holder.info.setVisibility(View.GONE);
        } else {
            holder.info.setVisibility(View.VISIBLE);

            holder.info.setText(context.getString(R.string.lp_socialplus_instagram_likes,
                    post.getLikesCount()));
        }

        // Stays 0 when the message block is hidden or there are no embedded comments, so
        // seeComments then shows the empty text.
        int remainingComments = 0;

        List<InstagramItem.InstagramComment> comments = post.getComments();

        // The message view is hidden only when the post has neither embedded comments nor a
        // caption.
        if (CollectionUtils.isEmpty(comments) && TextUtils.isEmpty(post.getMessage())) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(buildCommentsHtml(post));

            if (!CollectionUtils.isEmpty(comments)) {
                // Counts the comments not shown inline. For example, commentsCount 12 with 3
                // embedded gives 9, while a count of 2 with 3 embedded would give -1 and is
                // clamped to 0.
                remainingComments = Math.max(0, post.getCommentsCount() - comments.size());
            }
        }

        if (remainingComments == 0) {
            holder.seeComments.setText(R.string.lp_socialplus_comments_empty);
            // Removes the holder listener that a previous bind of this recycled row may have set,
            // so tapping the empty text does nothing.
            holder.seeComments.setOnClickListener(null);
        } else {
            holder.seeComments.setText(
                    context.getResources().getQuantityString(R.plurals.lp_socialplus_instagram_comments,
                            remainingComments, remainingComments));
            // Registers the holder again, so its onClick sends the item to
            // onCommentsButtonClickListener.
            holder.seeComments.setOnClickListener(holder);
        }

        loadLogo(holder.logo, post.getIconUrl());

        loadContentImage(holder.picture, holder.itemView, post, holder.progressBar);
    }
}
