/*
 * Binds FacebookItem posts into the shared post row: author, capitalised relative date, message
 * with links reported to onLinkClickListener, a pluralised likes and comments summary, and the
 * author picture and content image. It also decides whether the comments button and the video play
 * badge are visible. The author picture URL comes from
 * SocialPlusManager.retrieveFacebookPictureUrl, and its callback passes the URL to loadLogo.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.LinkUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;

import org.joda.time.DateTime;

public class SocialPlusNetworkFacebookAdapter
        extends SocialPlusNetworkAdapter<FacebookItem> {

    private SocialPlusManager socialPlusManager = new SocialPlusManager();

    int logoSize;

    @Override
    public void onBindViewHolder(SocialPlusNetworkAdapter.ViewHolder holder, int i) {
        final FacebookItem facebookItem = getItem(i);

        holder.name.setText(facebookItem.getFrom());

        holder.publishDate.setText(StringUtils.toUpperCaseFirstLetter(
                DateUtils.formatTimeAgo(context, facebookItem.getPublishDate())
        ));

        // SPANNABLE lets linkifyWithEvent add click spans to the stored text afterwards.
        holder.message.setText(facebookItem.getMessage(), TextView.BufferType.SPANNABLE);

        LinkUtils.linkifyWithEvent(holder.message, onLinkClickListener);

        // The comment count picks the plural form, and likes and comments are passed as format
        // arguments in that order. For example, 1 comment and 10 likes select the singular form in
        // locales that have one, while 10 is still shown as the likes number.
        String info = context.getResources().getQuantityString(
                R.plurals.lp_socialplus_facebook_comments, (int) facebookItem.getCommentsCount(),
                facebookItem.getLikesCount(), facebookItem.getCommentsCount()
        );

        holder.info.setText(info);

        loadFacebookImage(holder.logo, facebookItem.getFromId(), logoSize, logoSize);

        loadContentImage(holder.picture, holder.itemView, facebookItem, holder.progressBar);

        // The button is shown only when there is at least one comment.
        holder.seeComments.setVisibility(facebookItem.getCommentsCount() > 0 ? View.VISIBLE : View.GONE);

        holder.play.setVisibility(FacebookItem.TYPE_VIDEO.equals(facebookItem.getType()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests the author picture at the given width and height; the bind passes logoSize for
     * both. On failure nothing is done, so the logo view is left as it was.
     */
    void loadFacebookImage(final ImageView target, String objectId, int width, int height) {
        socialPlusManager.retrieveFacebookPictureUrl(
                objectId,
                width,
                height,
                new ApiCache.Callback<String>() {
                    @Override
                    public void onDataNotRetrieved(Exception e) {
                    }

                    @Override
                    public void onDataRetrieved(String data, DateTime expirationDate, boolean fromCache, Exception e) {
                        loadLogo(target, data);
                    }
                }
        );
    }
}
