/*
 * Shows one network as a web page: afterViews loads the network's URL into the inherited web view,
 * and the top bar takes the network's title.
 */
package fr.zenberel.modules.socialplus.ui;

import android.content.Context;

import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.socialplus.core.model.Network;

import org.androidannotations.annotations.FragmentArg;

/**
 * A network shown as its web page in the app: the network's url, or its key for an OTHER network.
 */
public class SocialPlusNetworkOtherFragment extends BaseWebViewFragment {

    @FragmentArg
    Network network;

    /**
     * network must already be set when this runs; the generated subclass calls it once the view
     * exists.
     */
    void afterViews() {
        load(network.getUrl().get());
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // A missing title object leaves the bar's title null instead of calling get on it.
        topBarConfig.setTitle(network.getTitle() == null ? null : network.getTitle().get());
    }
}
