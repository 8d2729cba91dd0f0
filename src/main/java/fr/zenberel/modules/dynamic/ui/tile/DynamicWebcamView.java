/*
 * Webcam tile that replaces the generic binding completely, filling only the title and image, and
 * only for Webcam models. The image comes from the webcam URL or the configuration placeholder
 * URL. Once Picasso reports a successful load, the date view shows the last modified date looked
 * up for that same URL.
 */
package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.ImageUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Item;

import org.joda.time.DateTime;

/**
 * Represents a view holder for a {@link Webcam} instance.
 *
 * @see Webcam
 */
public class DynamicWebcamView extends DynamicItemView {

    public DynamicWebcamView(ViewGroup parent, String analytics, boolean carousel) {
        super(parent, carousel ? "CAROUSEL_WEBCAM" : "DYNAMIC_WEBCAM", analytics);
    }

    @Override
    public void setData(Context context, Item item) {

        // Non-webcam data leaves every view untouched, and none of the base lines, favorite or
        // badges are bound by this override.
        if (!(item.getData() instanceof Webcam)) {
            return;
        }

        final Webcam webcam = (Webcam) item.getData();

        // Set the title of the item.
        if (title != null) {
            title.setText(StringUtils.selectText(context, webcam.getName(), highLight));
        }

        if (image != null) {
            // The scale type is set to centre crop before loading, matching the centerCrop request
            // below.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Fetch the URL of the image to display
            String url = null;
            if (StringUtils.hasLength(webcam.getUrl())) {
                url = webcam.getUrl();
            }
            if (url == null && configuration != null && StringUtils.hasLength(configuration.getPlaceholderUrl())) {
                url = configuration.getPlaceholderUrl();
            }

            // Finally load this URL in the view with a placeholder while loading
            if (StringUtils.hasLength(url)) {
                // The callback needs an effectively final copy of the URL, since url is reassigned
                // above.
                final String finalUrl = url;
                Picasso.get()
                       .load(url)
                       .fit()
                       .centerCrop()
                       .placeholder(R.drawable.widget_placeholder)
                       .into(image, new Callback() {

                           @Override
                           public void onSuccess() {

                               // The image was loaded, so display its last modified date
                               if (date != null) {
                                   // The date is written only after a successful load, so a failed
                                   // load or a null last modified date leaves the earlier date
                                   // text in place.
                                   final DateTime lastModifiedDate = ImageUtils.getLastModifiedDate(finalUrl);
                                   if (lastModifiedDate != null) {
                                       date.setText(DateUtils.formatShortDateTime(lastModifiedDate));
                                   }
                               }
                           }

                           @Override
                           public void onError(Exception e) {
                           /* Errors are silently ignored */
                           }
                       });
            } else {
                // With neither URL available, the bundled placeholder is shown and the date is not
                // touched.
                image.setImageResource(R.drawable.widget_placeholder);
            }
        }
    }
}
