/*
 * Binds one TwitterItem into the shared network ViewHolder. It fills in the author, a relative
 * publish date with its first letter capitalised, the message with clickable links, a retweet and
 * favorite summary and the @username, then hands the logo and content image to the parent's
 * loaders.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.view.View;
import android.widget.TextView;

import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.LinkUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.TwitterItem;

public class SocialPlusNetworkTwitterAdapter extends SocialPlusNetworkAdapter<TwitterItem> {

    @Override
    public void onBindViewHolder(SocialPlusNetworkAdapter.ViewHolder holder, int position) {
        TwitterItem item = getItem(position);
        holder.name.setText(item.getFrom());
        holder.publishDate.setText(StringUtils.toUpperCaseFirstLetter(DateUtils.formatTimeAgo(context, item.getPublishDate())));
        // SPANNABLE is set so that linkifyWithEvent can attach link spans to the text already in
        // the view.
        holder.message.setText(item.getMessage(), TextView.BufferType.SPANNABLE);
        LinkUtils.linkifyWithEvent(holder.message, onLinkClickListener);

        // The plural form is picked by the retweet count, and the format arguments are the
        // favorite count and then the retweet count. For example, 3 retweets and 10 favorites
        // picks the form for 3 and fills it with 10 and 3.
        String infos = context.getResources()
                .getQuantityString(R.plurals.lp_socialplus_twitter_comments,
                        item.getRetweetCount(),
                        item.getFavoriteCount(),
                        item.getRetweetCount());
        holder.info.setText(infos);
        holder.user.setText("@" + item.getUsername());

        loadLogo(holder.logo, item.getIconUrl());
        loadContentImage(holder.picture, holder.itemView, item, holder.progressBar);

        // The comments button is hidden on every bind, so a recycled holder never shows it for a
        // tweet.
        holder.seeComments.setVisibility(View.GONE);

    }
}
