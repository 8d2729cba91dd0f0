/*
 * Base for screens that show a web page. onViewCreated binds the WebView, enables JavaScript, DOM
 * storage and geolocation, and adds the chrome client and each module's bridge. Each load call
 * then installs a client that moves stateDelegate to LOADING and then DATA, or to the error view
 * when the main document fails. A page's position request is answered at once when
 * requestLocationPermission returns true. Otherwise it waits in two fields for
 * onRequestLocationPermissionResult.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * A module screen that shows web pages. Links are routed by CustomWebViewClient, the JavaScript
 * bridge of each configured module is added to the pages, and a page's full-screen video is shown
 * over it.
 */
public abstract class BaseWebViewFragment extends AbstractModuleFragment {

    protected WebView webView;
    protected FrameLayout customViewContainer;

    protected boolean alwaysHideActionBar;

    /**
     * Set together while a page's position request waits for the permission result; a null
     * callback means nothing is waiting.
     */
    private String pendingGeolocationOrigin;
    private GeolocationPermissions.Callback pendingGeolocationCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_web_view_fragment);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Neither view is null-checked: the layout must hold webView and customViewContainer, and
        // the chrome client uses the latter.
        webView = view.findViewById(R.id.webView);
        customViewContainer = view.findViewById(R.id.customViewContainer);
        stateDelegate = new UIStateDelegate(view, R.id.webView);
        View retryButton = view.findViewById(R.id.retry_button);
        if (retryButton != null) {
            // reload goes through the client set by load, whose onPageStarted puts the screen back
            // into LOADING.
            retryButton.setOnClickListener(v -> webView.reload());
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View customView, CustomViewCallback callback) {
                // The full-screen view the page hands over is added to customViewContainer;
                // onHideCustomView empties the container and hides it again.
                customViewContainer.addView(customView);
                customViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                customViewContainer.removeAllViews();
                customViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                requestGeolocationPermissions(origin, callback);
            }
        });

        // Each factory may offer a bridge, which page scripts see as a global object named by its
        // type key; a null bridge adds nothing. The bridges are added before load runs, so the
        // first page already sees them.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            BaseJavascriptInterface javascriptInterface = factory.getJavascriptInterface(this);
            if (javascriptInterface != null) {
                webView.addJavascriptInterface(javascriptInterface, factory.getType().getKey());
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Loads the page, with the language and platform the CMS expects on its own pages.
     */
    protected void load(String url) {
        // The client is built with the main domain of the transformed URL, the one actually
        // loaded. Each call replaces the previous client with a new one.
        String transformedUrl = StringUtils.getTransformedUri(url);
        webView.setWebViewClient(new CustomWebViewClient(StringUtils.getMainDomainName(transformedUrl)) {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // Every page start, including a followed link, shows the loading state again.
                stateDelegate.setState(UIStateDelegate.UIState.LOADING);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                // Only LOADING moves to DATA: WebView still calls onPageFinished after a failed
                // load, and this check keeps the error view up in that case.
                if (stateDelegate.getState() == UIStateDelegate.UIState.LOADING) {
                    stateDelegate.setState(UIStateDelegate.UIState.DATA);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts or frames are ignored; only a failure of the main
                // document shows the error view.
                if (request.isForMainFrame()) {
                    displayError();
                }
            }
        });
        webView.loadUrl(transformedUrl);
    }

    protected void displayError() {
        stateDelegate.error();
    }

    /**
     * Hides the top bar when the screen was opened with alwaysHideActionBar.
     */
    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        getTopBarConfig().setVisible(!alwaysHideActionBar);
    }

    /**
     * Answers a page that asks for the position, once the user has granted or refused it.
     */
    public void requestGeolocationPermissions(String origin, GeolocationPermissions.Callback callback) {
        // A true result is taken as granted and answers the page at once. The last argument,
        // false, asks WebView not to remember the choice for that origin.
        if (requestLocationPermission()) {
            callback.invoke(origin, true, false);
        } else {
            pendingGeolocationOrigin = origin;
            pendingGeolocationCallback = callback;
        }
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        super.onRequestLocationPermissionResult(granted);
        // Answers the waiting page with the user's choice, then clears the callback so a later
        // result is not sent to it again.
        if (pendingGeolocationCallback != null) {
            pendingGeolocationCallback.invoke(pendingGeolocationOrigin, granted, false);
            pendingGeolocationCallback = null;
        }
    }

    /**
     * Goes back in the page's history first.
     */
    @Override
    public boolean onBackPressed() {
        // webView is null before onViewCreated, so the press then goes straight to the superclass.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
