/*
 * Shows a single YouTube video in a player, with a toolbar whose back arrow closes the screen. The
 * videoId field and the toolbar and player views must be set before afterViews runs. afterViews
 * turns videoId from a URL into a bare id when it can, then starts asynchronous player
 * initialization with this activity as the listener. On success the video is cued, and an idle
 * timer is held off while the video loads or plays and restarted when it ends or fails. On failure
 * the user sees either a recovery dialog or a toast.
 */
package fr.zenberel.components.youtube;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.thirdparty.Keystore;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoYoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code given to the recovery dialog shown when player initialization fails with an
     * error the user can resolve.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private static Pattern YOUTUBE_ID_PATTERN = Pattern
            .compile("^.*(?:(?:youtu\\.be\\/|v\\/|vi\\/|u\\/\\w\\/|embed\\/)|(?:(?:watch)?\\?v(?:i)?=|\\&v(?:i)?=))([^#\\&\\?]*).*");

    Toolbar toolbar;

    YouTubePlayerView videoPlayer;

    String videoId;

    void afterViews() {
        toolbar.setNavigationIcon(DrawableUtils.getTintedDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_left, null), Color.WHITE));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A value that does not match, such as a bare id "abc123", returns null, so videoId stays
        // unchanged. videoId must be non-null here, because Pattern.matcher throws on null.
        String youtubeId = extractYoutubeIdFromUrl(videoId);
        if (StringUtils.hasLength(youtubeId)) {
            videoId = youtubeId;
        }
        // Initialization is asynchronous and reports back through onInitializationSuccess or
        // onInitializationFailure on this activity.
        videoPlayer.initialize(Keystore.getKey(this, Keystore.ThirdParty.GOOGLE), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already holds its earlier video and state, so cueing and listener
        // setup run only for a fresh player.
        if (!wasRestored) {
            // cueVideo prepares the video without starting playback.
            youTubePlayer.cueVideo(videoId);

            if (ClientConfig.getInstance().isKiosk()) {
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            }

            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    // Each loading, ad or playback-start event cancels the idle timer. Only the
                    // end of the video or an error starts it again.
                    AbstractActivity.cancelIdleTimer();
                }

                @Override
                public void onLoaded(String videoId) {
                    AbstractActivity.cancelIdleTimer();
                }

                @Override
                public void onAdStarted() {
                    AbstractActivity.cancelIdleTimer();
                }

                @Override
                public void onVideoStarted() {
                    AbstractActivity.cancelIdleTimer();
                }

                @Override
                public void onVideoEnded() {
                    AbstractActivity.startIdleTimer();
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    AbstractActivity.startIdleTimer();
                }
            });
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's own dialog, tagged with RECOVERY_DIALOG_REQUEST,
        // so the user can resolve the problem. Any other error appears as a long toast with the
        // result's name.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, errorReason.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public static String extractYoutubeIdFromUrl(String youTubeUrl) {
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(youTubeUrl);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }
}
