/*
 * Shows the article's prices section. The stub is inflated only when the prices text is non-empty;
 * its header then gets the section style and title, and the prices string is rendered as HTML into
 * the prices view.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.StringUtils;

public class PriceDelegate extends BlockDelegate {

	public PriceDelegate(@NonNull Article article, @NonNull ViewStub viewStub) {
		super(article, viewStub);
	}

	@Override
	public void init(Context context) {

		String prices = article.getPrices();
		if (StringUtils.hasLength(prices) && viewStub != null && viewStub.get() != null) {
			View header = viewStub.get().inflate();

			final TextView view = header.findViewById(R.id.header);
			applySectionStyle(view, R.string.article_section_prices);

			applyHTML((TextView) header.findViewById(R.id.prices), prices);
		}
	}


}
