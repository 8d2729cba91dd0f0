/*
 * Renders an article's opening hours as HTML in a WebView under a styled section header. The stub
 * is inflated whenever the list has items. The header is then shown or hidden depending on whether
 * any entry produced text.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.OpenHour;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

public class ScheduleDelegate extends BlockDelegate {

	public ScheduleDelegate(@NonNull Article article, @NonNull ViewStub viewStub) {
		super(article, viewStub);
	}

	@Override
	public void init(Context context) {

		final List<OpenHour> openHours = article.getOpenHours();
		if (CollectionUtils.hasItems(openHours) && viewStub != null && viewStub.get() != null) {

			final View header = viewStub.get().inflate();
			final TextView view = header.findViewById(R.id.header);
			applySectionStyle(view, R.string.article_section_calendar);

			final WebView webView = header.findViewById(R.id.schedule);

			final StringBuilder summary = new StringBuilder();
			// Each entry adds its date interval when both dates exist, then its summary, then its
			// comment. A double break separates a new interval from earlier text and a single
			// break precedes a summary, so two entries with dates and summaries give
			// interval1<br/>summary1<br/><br/>interval2<br/>summary2.
			for (int i = 0; i < openHours.size(); i++) {
				OpenHour openHour = openHours.get(i);
				if (openHour.getStartDate() != null && openHour.getEndDate() != null) {
					if (summary.length() > 0) {
						summary.append("<br/><br/>");
					}
					summary.append(DateUtils.formatInterval(context, openHour.getStartDate(), openHour.getEndDate()));
				}

				if (StringUtils.hasLength(openHour.getSummary())) {
					if (summary.length() > 0) {
						summary.append("<br/>");
					}
					summary.append(openHour.getSummary());
				}
				if (StringUtils.hasLength(openHour.getComment())) {
					summary.append(openHour.getComment());
				}
			}

			if (summary.length() > 0) {
				String html = StringUtils.buildHTML(webView.getContext(), summary.toString(), 0);
				// The asset base URL lets relative references in the generated HTML resolve to the
				// app's assets. The transparent background lets the section's own background show
				// through.
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
				webView.setBackgroundColor(Color.TRANSPARENT);
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}
}
