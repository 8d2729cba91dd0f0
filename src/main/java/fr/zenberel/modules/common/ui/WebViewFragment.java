/*
 * Loads the page at url, which WebViewFragment_ fills from the arguments, once the views exist.
 */
package fr.zenberel.modules.common.ui;

/**
 * A web page in the app, such as a link of a content item or of the settings.
 */
public class WebViewFragment extends BaseWebViewFragment {

    String url;

    void afterViews() {
        load(url);
    }
}
