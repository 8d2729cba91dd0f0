/*
 * Layout entry that builds an ImageView, scaled by a single flag.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * An image of a server-defined layout, cropped to fill its box or fitted inside it.
 */
public class ImageViewCfg extends ViewCfg {
    private boolean crop;

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        // The default, false, fits the whole image inside the box. True crops it to fill the box.
        imageView.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
