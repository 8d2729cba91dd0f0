/*
 * Shows one webcam picture in a WebView with pinch zoom. The picture comes either from a webcam
 * item passed in, used directly, or from a webcam id resolved through WebcamManager. In the second
 * case the fetch callback fills in the item, the top bar title and the picture. afterViews must
 * run after webView is bound. loadPicture wraps the image URL in a small HTML page, and finishing
 * that page clears the loading indicator.
 */
package fr.zenberel.modules.webcam.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.webcam.R;
import fr.zenberel.modules.webcam.core.WebcamManager;
import fr.zenberel.modules.webcam.core.WebcamUtils;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

import org.joda.time.DateTime;

public class WebcamImageFragment extends AbstractModuleFragment {

    WebView webView;
    WebcamItem webcamItem;
    String webcamId;
    private boolean isFullScreen = false;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // The title is null when only an id was given, until the fetch callback sets it.
        topBarConfig.setTitle(webcamItem != null ? webcamItem.getName() : null);
    }

    void afterViews() {
        // The loading indicator switched on below is cleared only when the WebView finishes a page
        // or when the fetch fails.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url){
                setLoadingState(false);
            }
        });

        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        setLoadingState(true);

        if (webcamItem != null) {
            // Web cam item as argument : construct url from it
            loadPicture(WebcamUtils.getDefinition(webcamItem, false));
        } else {
            // webcam ID as argument : load through the webcam manager
            new WebcamManager().getWebcam(CacheStrategy.CACHE_THEN_ASYNC, webcamId, new ApiCache.Callback<WebcamItem>() {
                @Override
                public void onDataRetrieved(WebcamItem webcamItem, DateTime expirationDate, boolean wasInCache, Exception error) {
                    // The fetched item replaces the field before the title and picture are derived
                    // from it, so later reads such as setupTopBarConfig see the same item.
                    WebcamImageFragment.this.webcamItem = webcamItem;
                    topBarConfig.setTitle(webcamItem.getName());
                    requestNavigationBarsUpdate();
                    loadPicture(WebcamUtils.getDefinition(webcamItem, false));
                }

                @Override
                public void onDataNotRetrieved(Exception e) {
                    setLoadingState(false);
                    showToast(getString(R.string.rest_errorGeneric), Toast.LENGTH_LONG);
                }
            });
        }
    }

    void loadPicture(String url) {
        // A null URL, or a fragment no longer attached to an activity, returns early and leaves
        // the WebView as it was.
        if ( url == null) {
            return;
        }

        Logger.debug("Showing webcam bitmap from url %s", url);

        if (getActivity() == null) return;

        // The image fills the viewport height on a black, scrollable page, and the URL goes as-is
        // into the src attribute.
        String content = "<html><head><style>html, body { margin: 0; padding: 0; width: 100%; height: 100%; overflow: scroll; background-color: #000;}</style></head><body><img style=\"height: 100%\" src=\"" + url + "\"/></body></html>";

        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        requestNavigationBarsUpdate();
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandled = false;
        // While isFullScreen is set, back only leaves full screen and reports the event handled;
        // otherwise the base class decides.
        if (isFullScreen) {
            isHandled = true;
            isFullScreen = false;
            requestNavigationBarsUpdate();
        } else {
            isHandled = super.onBackPressed();
        }
        return isHandled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Landscape hides the action bar and any other orientation shows it; the WebView
                // is then reloaded at the new size.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }

        }

        webView.reload();
    }
}
