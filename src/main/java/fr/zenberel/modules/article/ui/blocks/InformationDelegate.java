/*
 * Builds the information section of an article page from its contact fields and shows it as a
 * plain stack of rows inside the inflated stub. init first collects one ContactInfo per non-empty
 * field. Only if at least one was found does it inflate the stub and style the header. It then
 * drives ContactInfoAdapter's view-holder methods by hand to create, bind and append each row,
 * with a click handler that hands the entry back to the adapter's launchContact.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.ContactInfo;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.InfoType;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.ViewHolder;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InformationDelegate extends BlockDelegate {

	public InformationDelegate(@NonNull Article article, @NonNull ViewStub viewStub) {
		super(article, viewStub);
	}

	@Override
	public void init(Context context) {

		List<ContactInfo> listInfo = new ArrayList<>();

		// The address is added only when the article has one and its formatted text is non-empty.
		// Coordinates are attached only when the article reports a position, so an address without
		// coordinates still appears.
		if (article.getAddress() != null && StringUtils.hasLength(article.getAddress().toFormattedString())) {
			final ContactInfo info = new ContactInfo(InfoType.ADDRESS, article.getAddress().toFormattedString());
			if (article.hasPosition()) {
				info.setPosition(article.getLatitude(), article.getLongitude());
			}
			listInfo.add(info);
		}
		if (StringUtils.hasLength(article.getPhoneNumber())) {
			listInfo.add(new ContactInfo(InfoType.PHONE, article.getPhoneNumber()));
		}
		if (StringUtils.hasLength(article.getMobilePhoneNumber())) {
			listInfo.add(new ContactInfo(InfoType.MOBILE_PHONE, article.getMobilePhoneNumber()));
		}
		if (StringUtils.hasLength(article.getMail())) {
			listInfo.add(new ContactInfo(InfoType.EMAIL, article.getMail()));
		}
		if (StringUtils.hasLength(article.getWebsite())) {
			// Link entries show a localized label as their text and keep the real link in url, so
			// the row reads as the website label while a tap uses the stored link.
			ContactInfo wSite = new ContactInfo(InfoType.WEBSITE, context.getString(R.string.lp_article_website));
			wSite.url = article.getWebsite();
			listInfo.add(wSite);
		}
		if (StringUtils.hasLength(article.getFacebook())) {
			ContactInfo facebook = new ContactInfo(InfoType.FACEBOOK, context.getString(R.string.lp_article_facebook));
			facebook.url = article.getFacebook();
			listInfo.add(facebook);
		}
		if (StringUtils.hasLength(article.getTwitter())) {
			ContactInfo twitter = new ContactInfo(InfoType.TWITTER, context.getString(R.string.lp_article_twitter));
			twitter.url = article.getTwitter();
			listInfo.add(twitter);
		}
		if (StringUtils.hasLength(article.getInstagram())) {
			ContactInfo instagram = new ContactInfo(InfoType.INSTAGRAM, context.getString(R.string.lp_article_instagram));
			instagram.url = article.getInstagram();
			listInfo.add(instagram);
		}
		if (StringUtils.hasLength(article.getCategory())) {
			listInfo.add(new ContactInfo(InfoType.CATEGORY, article.getCategory()));
		}

		// Nothing is inflated when no field is filled. Rows keep the order they were added: with
		// only a phone and a website, position 0 is the phone and position 1 is the website.
		if (!listInfo.isEmpty() && viewStub != null && viewStub.get() != null) {
			final ViewGroup header = (ViewGroup) viewStub.get().inflate();
			final TextView headerView = header.findViewById(R.id.header);
			applySectionStyle(headerView, R.string.lp_article_section_informations);
			final ContactInfoAdapter adapter = new ContactInfoAdapter(article.getName(), listInfo);
			final int length = adapter.getItemCount();
			// The adapter is used without a RecyclerView. Each position gets its view type, a
			// holder created with header as parent and a bind, and then its item view is appended
			// to header.
			for (int i = 0; i < length; ++i) {
				final int finalI = i;
				final int viewType = adapter.getItemViewType(finalI);
				final ViewHolder holder = adapter.createViewHolder(header, viewType);
				adapter.bindViewHolder(holder, finalI);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.launchContact(adapter.getItem(finalI), holder.itemView.getContext());
					}
				});
				header.addView(holder.itemView);
			}
		}
	}
}
