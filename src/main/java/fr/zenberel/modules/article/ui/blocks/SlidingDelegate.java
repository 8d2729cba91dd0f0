/*
 * Shows an article's sliding content as a horizontally paged list of HTML pages, with a title line
 * and previous/next arrows above it. The index field is shared state. Arrow taps change it and
 * scroll, a scroll listener resets it from the first visible page once scrolling stops, and
 * refreshHeader reads it to update the title and arrow visibility. init must run before any of
 * these, because it assigns the views and items they use.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.SlidingContent;
import fr.zenberel.modules.common.model.item.article.SlidingContentItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;

public class SlidingDelegate extends BlockDelegate {
	private RecyclerView flipper;
	/**
	 * Position of the page currently shown; it starts at the highlighted item, or at 0 when a page
	 * is selected by name.
	 */
	private int index = 0;
	private View previousView;
	private View nextView;
	private TextView title;
	private ArrayList<SlidingContentItem> items;
	private final ArticleFragment articleFragment;

	public SlidingDelegate(
			@NonNull Article article,
			@NonNull ViewStub viewStub,
			@NonNull ArticleFragment articleFragment
	) {
		super(article, viewStub);
		this.articleFragment = articleFragment;
	}

	@Override
	public void init(Context context) {
		if (article == null)
			return;

		final SlidingContent
				slidingContent = article.getSlidingContent();

		// The section is skipped entirely when it has no title or no content item.
		if (slidingContent == null
				|| slidingContent.getSectionTitle() == null
				|| !CollectionUtils.hasItems(slidingContent.getContent())
				|| viewStub == null
		)
			return;

		ViewStub stub = viewStub.get();
		if (stub == null) return;

		final ViewGroup header = (ViewGroup) stub.inflate();
		final TextView headerTextView = header.findViewById(R.id.header);

		applySectionStyle(headerTextView, R.string.article_section_video);
		headerTextView.setText(slidingContent.getSectionTitle());

		flipper = header.findViewById(R.id.flipper);
		// The snap helper makes each fling settle on a single page.
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(flipper);
		flipper.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					if (layoutManager != null) {
						// When scrolling stops, the first visible page becomes the current one.
						// The header follows it, and that page is asked to lay out again.
						index = layoutManager.findFirstVisibleItemPosition();
						refreshHeader();
						View currentView = layoutManager.findViewByPosition(index);
						if (currentView != null) {
							currentView.requestLayout();
						}
					}
				}
			}
		});

		SlidingAdapter slidingAdapter = new SlidingAdapter(articleFragment);
		slidingAdapter.addAll(slidingContent.getContent());
		flipper.setAdapter(slidingAdapter);

		previousView = header.findViewById(R.id.previousView);
		title = header.findViewById(R.id.title);
		nextView = header.findViewById(R.id.nextView);

		this.items = slidingContent.getContent();
		if (this.items != null) {
			index = slidingContent.getHighlightContent();
			// If the fragment names a page to select, the first item whose title matches is moved
			// to the front and becomes the current page. break ends the for-each right after the
			// list is changed, so its iterator is not advanced again.
			if (StringUtils.hasLength(articleFragment.getSlidingSelectName())) {
				int i = 0;
				for (SlidingContentItem item : this.items) {
					if (articleFragment.getSlidingSelectName().equals(item.getTitle())) {
						this.items.remove(i);
						this.items.add(0, item);
						index = 0;
						break;
					}
					i++;
				}
			}
			previousView.setOnClickListener(v -> {
				// Arrows step one page within bounds: with three items, previous does nothing at 0
				// and next does nothing at 2.
				if (index > 0) {
					index--;
					flipper.smoothScrollToPosition(index);
				}
			});
			nextView.setOnClickListener(v -> {
				if (index < this.items.size() - 1) {
					index++;
					flipper.smoothScrollToPosition(index);
				}
			});
		}

		// DEFINE POSITION
		flipper.scrollToPosition(index);
		// REFRESH TITLE AND ARROWS
		refreshHeader();
	}

	private void refreshHeader() {
		if (items != null) {
			title.setText(items.get(index).getTitle());
			// INVISIBLE rather than GONE keeps each arrow's space in the layout.
			previousView.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
			nextView.setVisibility(index == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
