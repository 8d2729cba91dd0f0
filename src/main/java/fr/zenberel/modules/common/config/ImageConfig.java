package fr.zenberel.modules.common.config;

import android.content.Context;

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
     * A Picasso request for the image, asking the server for the screen's density when
     * dependingOnDensity; null when there is no URL.
     */
    public RequestCreator load(Context context, boolean dependingOnDensity) {
        if (!StringUtils.hasLength(url)) {
            return null;
        }
        return Picasso.get().load(dependingOnDensity ? ServerUtils.getIconUrlDependingOnScreenDPI(context, url) : url);
    }
}
