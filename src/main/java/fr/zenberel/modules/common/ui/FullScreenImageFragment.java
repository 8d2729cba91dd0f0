/*
 * Shows one picture, from a Photo or a URL, in a zoomable image view loaded by Picasso. A state
 * delegate switches between loading, data and error as Picasso's callback reports. Zooming past
 * the minimum enters a fullscreen mode that hides the top bar and the title; back and onStop leave
 * it.
 */
package fr.zenberel.modules.common.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Photo;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

public class FullScreenImageFragment extends AbstractModuleFragment implements Callback, TouchImageView.OnZoomListener {

    Photo photo;

    String title;

    String url;

    TextView titleText;

    TouchImageView pictureImage;

    MenuItem menuShare;

    boolean menuShareIsPresent = true;

    private UIStateDelegate stateDelegate;

    /**
     * Creates stateDelegate before loadPicture, because loadPicture sets its state right away.
     */
    void afterViews() {
        stateDelegate = new UIStateDelegate(getView(), R.id.container);

        if (StringUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        pictureImage.setOnZoomListener(this);

        loadPicture();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the share item when it was turned off through menuShareIsPresent.
        if (!menuShareIsPresent) {
            menuShare.setVisible(false);
        }
    }

    /**
     * A Photo's image URL wins. Otherwise an absolute path gets a file scheme; for example,
     * /sdcard/a.jpg becomes file:/sdcard/a.jpg.
     */
    void loadPicture() {
        if (photo != null) {
            url = photo.getImageURL();
        } else if (url.startsWith("/")) {
            url = "file:" + url;
        }

        // LOADING ends in onSuccess or onError. In the request below, height 0 keeps the aspect
        // ratio, so an 8000x4000 image decodes at 5000x2500, while a 3000-wide one is left as is.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        // Only scale down, capping the decoded width
        Picasso.get().load(url).resize(5000, 0).onlyScaleDown().into(pictureImage, this);
    }

    /**
     * The title is toggled only when one exists, because afterViews already hid an empty title.
     */
    public void setFullscreen(boolean fullscreen) {
        topBarConfig.setVisible(!fullscreen);

        requestNavigationBarsUpdate();

        if (!StringUtils.isEmpty(title)) {
            titleText.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // A hidden top bar means fullscreen. Back then restores the bar and resets zoom to the
        // minimum instead of leaving.
        if (!topBarConfig.isVisible()) {
            setFullscreen(false);
            pictureImage.setZoom(pictureImage.getMinZoom());
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Restores the bar before stopping, and cancels any pending load so Picasso does not call
        // back afterwards.
        if (!topBarConfig.isVisible()) {
            setFullscreen(false);
        }
        Picasso.get().cancelRequest(pictureImage);
        super.onStop();
    }

    void menuShare() {
        // Shares the URL as loadPicture resolved it, which can be a Photo URL or a file: path.
        ShareUtils.shareUrlOrText(requireContext(), title, url);
    }

    @Override
    public void onSuccess() {
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onError(Exception exception) {
        stateDelegate.error(exception);
    }

    @Override
    public void notifyZoomChange() {
        if (pictureImage != null) {
            // Fullscreen is on exactly while the zoom is above the minimum, so zooming back out
            // restores the bars.
            setFullscreen(pictureImage.getCurrentZoom() > pictureImage.getMinZoom());
        }
    }
}
