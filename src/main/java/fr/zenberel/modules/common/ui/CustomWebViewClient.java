/*
 * Intercepts link clicks in a WebView. In kiosk mode it blocks links whose main domain differs
 * from the starting one. Otherwise it routes URLs naming an app package, tel:, mailto:, intent:
 * and deep links to native screens or activities. Returning true from shouldOverrideUrlLoading
 * stops the WebView from loading the URL itself.
 */
package fr.zenberel.modules.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {
	private final String originalDomain;

	public CustomWebViewClient(String originalDomain) {
		this.originalDomain = originalDomain;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		String mainDomain = StringUtils.getMainDomainName(url);

		// A link is blocked only when both main domains are known and differ, ignoring case; a
		// null on either side lets it through.
		if (ClientConfig.getInstance().isKiosk() && originalDomain != null && mainDomain != null && !originalDomain.equalsIgnoreCase(mainDomain)) {
			return true;
		}

		if (!ClientConfig.getInstance().isKiosk()) {
			String packageName = IntentUtils.getPackageNameFromUrl(url);
			if (packageName != null) {
				ThirdPartyApplication app = new ThirdPartyApplication(packageName);
				Config.showUi(view.getContext(), Config.getInstance().getDataModelUi(view.getContext(), app, null));
				return true;
			} else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			} else if (url.startsWith("intent:")) {
				try {
					// An http or https browser_fallback_url is loaded in the WebView; any other
					// fallback is dropped, but the link is still consumed. With no fallback, or on
					// a parse error, control falls through to the deep-link lookup.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					String fallbackUrl = intent.getStringExtra("browser_fallback_url");
					if (fallbackUrl != null) {
						String scheme = Uri.parse(fallbackUrl).getScheme();
						if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
							view.loadUrl(fallbackUrl);
						}
						return true;
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			// A matching deep link opens its screen, but the returned value still comes from the
			// default handling.
			Object dataModel = Config.getInstance().getDeepLink(view.getContext(), null, url);
			if (dataModel != null) {
				Config.showUi(view.getContext(), dataModel);
			}
		}

		return super.shouldOverrideUrlLoading(view, request);
	}

	/**
	 * Leaves SSL errors to the default WebViewClient behavior.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}
}
