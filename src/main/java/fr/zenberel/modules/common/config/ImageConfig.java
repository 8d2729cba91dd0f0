/*
 * Wraps one configuration image URL and turns a site-relative path into an absolute URL on the
 * host of ClientConfig's root URL. It then builds a Picasso request for that URL, optionally
 * through ServerUtils' screen-density variant. TutorialScreen reuses the static resolver.
 */
package fr.zenberel.modules.common.config;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * An image of the configuration, given by its URL.
 */
public class ImageConfig implements Serializable {

    private final String url;

    public ImageConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL, a path of the CMS's site (starting with "/") made absolute on the CMS's host.
     */
    public String getFullUrl() {
        return getFullUrl(url);
    }

    static String getFullUrl(String url) {
        if (url != null && url.startsWith("/")) {
            Uri root = Uri.parse(ClientConfig.getInstance().rootUrl);
            return root.getScheme() + "://" + root.getEncodedAuthority() + url;
        }
        return url;
    }

    /**
     * A Picasso request for the image, asking the server for the screen's density when
     * dependingOnDensity; null when there is no URL.
     */
    public RequestCreator load(Context context, boolean dependingOnDensity) {
        // Callers get null instead of a request when StringUtils.hasLength rejects the URL, so
        // they must check the result before using it.
        if (!StringUtils.hasLength(url)) {
            return null;
        }
        return Picasso.get().load(dependingOnDensity ? ServerUtils.getIconUrlDependingOnScreenDPI(context, getFullUrl()) : getFullUrl());
    }
}
