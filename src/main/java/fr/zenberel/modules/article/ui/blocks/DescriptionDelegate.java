/*
 * Shows an article's HTML description in a WebView inside an inflated stub section. Main-frame
 * link taps are not followed in place; they are routed back to the owning fragment as a new
 * network data model. Pages that open a new window get a temporary child WebView, and its first
 * navigation is sent to the external browser.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.StringUtils;

public class DescriptionDelegate extends BlockDelegate {

    /**
     * Receives redirected main-frame navigations and supplies the title used for the resulting
     * network screen.
     */
    private final ArticleFragment articleFragment;

    public DescriptionDelegate(Article article, ViewStub viewStub, ArticleFragment articleFragment) {
        super(article, viewStub);
        this.articleFragment = articleFragment;
    }

    @Override
    public void init(final Context context) {
        // A non-empty description and an available stub are both required; otherwise nothing is
        // inflated.
        if (!StringUtils.isEmpty(article.getDescription()) && viewStub != null && viewStub.get() != null) {

            View view = viewStub.get().inflate();

            TextView header = view.findViewById(R.id.header);
            applySectionStyle(header, R.string.article_section_description);

            WebView webView = view.findViewById(R.id.description);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Only top-level navigations are intercepted; iframe loads return false and
                    // proceed inside the WebView.
                    if (request.isForMainFrame()) {
                        articleFragment.redirectDataModel(new Network(articleFragment.getTopBarConfig().getTitle(), request.getUrl().toString(), false));
                        return true;
                    }
                    return false;
                }
            });
            WebSettings settings = webView.getSettings();
            // Multiple-window support makes the WebView call onCreateWindow for new-window
            // requests instead of loading them in place.
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(
                    new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                                      final boolean isUserGesture, Message resultMsg) {

                            // The transport must receive a WebView and the message must be sent
                            // back, or the window request is not completed. The new view exists
                            // only to catch the URL it is asked to load.
                            WebView tempWebView = new WebView(view.getContext());
                            view.addView(tempWebView);
                            ((WebView.WebViewTransport) resultMsg.obj).setWebView(tempWebView);
                            resultMsg.sendToTarget();
                            tempWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    IntentUtils.launchWebBrowser(webView.getContext(), request.getUrl().toString());
                                    return true;
                                }
                            });
                            return true;
                        }
                    }
            );
            // The asset base URL lets relative references in the generated HTML resolve against
            // the app's bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", StringUtils.buildHTML(context, article.getDescription(), 0), "text/html", "utf-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
