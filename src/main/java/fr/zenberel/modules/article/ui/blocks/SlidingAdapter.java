/*
 * Recycler adapter that shows each sliding content item as an HTML page in its own WebView, one
 * view per row. Link taps inside a page are not loaded in place; each is turned into a Network
 * model and passed to the owning fragment's redirectDataModel.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.article.SlidingContentItem;
import fr.zenberel.modules.common.utils.StringUtils;

public class SlidingAdapter extends ArrayListRecyclerAdapter<SlidingContentItem, SlidingAdapter.ViewHolder> {
	private final AbstractModuleFragment abstractModuleFragment;

	SlidingAdapter(AbstractModuleFragment abstractModuleFragment) {
		super();
		this.abstractModuleFragment = abstractModuleFragment;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The WebView is built in code rather than inflated, and its layout params are set in the
		// holder constructor.
		return new ViewHolder(new WebView(parent.getContext()));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		SlidingContentItem content = getItem(position);
		holder.webView.loadDataWithBaseURL(null, StringUtils.buildHTML(holder.webView.getContext(), content.getContent(), 0), "text/html", "text/html; charset=UTF-8", null);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		final WebView webView;

		public ViewHolder(@NonNull WebView webView) {
			super(webView);
			this.webView = webView;
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(
						@NonNull WebView view,
						@NonNull WebResourceRequest request
				) {
					// Returning true below stops the WebView from loading the tapped URL itself,
					// and the fragment decides where the link leads.
					Network linkedModule = new Network(null, request.getUrl().toString(), false);
					abstractModuleFragment.redirectDataModel(linkedModule);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// With a wrap-content height, a new layout pass after the page finishes lets
					// the row grow to fit the loaded content.
					ViewHolder.this.webView.requestLayout();
				}
			});
		}
	}
}
