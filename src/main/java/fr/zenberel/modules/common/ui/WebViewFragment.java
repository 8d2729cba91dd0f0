package fr.zenberel.modules.common.ui;

import android.content.Context;

/**
 * A web page in the app, such as a link of a content item or of the settings.
 */
public class WebViewFragment extends BaseWebViewFragment {

    String url;

    boolean alwaysHideActionBar;

    void afterViews() {
        load(url);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        getTopBarConfig().setVisible(!alwaysHideActionBar);
    }
}
