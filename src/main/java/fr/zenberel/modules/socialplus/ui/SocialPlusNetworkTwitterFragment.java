/*
 * The network fragment for Twitter. It hands its feed adapter to the parent and can open the
 * account's profile outside the app.
 */
package fr.zenberel.modules.socialplus.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.zenberel.modules.socialplus.core.model.TwitterItem;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusNetworkTwitterAdapter;

/**
 * Twitter network.
 */
public class SocialPlusNetworkTwitterFragment extends SocialPlusNetworkFragment<TwitterItem> {

    /**
     * The parent reaches the adapter only through getAdapter.
     */
    SocialPlusNetworkTwitterAdapter adapter;

    @Override
    public SocialPlusNetworkTwitterAdapter getAdapter() {
        return adapter;
    }

    /**
     * Opens the account's Twitter profile in an external app. It does nothing if the fragment is
     * detached.
     */
    void background() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The network key is appended as it is, with no encoding, so it must already be a valid
        // path segment such as a bare user name.
        String profileUrl = "https://twitter.com/" + network.getKey();

        // If no app can handle the URL, nothing happens.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl)));
        } catch (Exception e) {
        }
    }
}
