// Stand-in for the YouTube Android Player API, which no Maven repository serves and which needs the YouTube app on a
// device. Only the members the app calls.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The player's screen: a black box that shows the id of the cued video. {@link #initialize} answers on the main looper:
 * a player for a developer key, a failure for an empty one.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TextView videoText;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoText = new TextView(context);
        videoText.setTextColor(Color.WHITE);
        videoText.setGravity(Gravity.CENTER);
        addView(videoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                }
            }
        });
    }

    /**
     * Cues a video by showing its id; the state listener hears it load on the main looper.
     */
    private class Player implements YouTubePlayer {

        private PlayerStateChangeListener listener;

        @Override
        public void cueVideo(final String videoId) {
            // Only the id is shown as text and nothing is fetched, so onLoaded follows for any id,
            // whereas the YouTube player loads the video's thumbnail and reports a bad id through
            // onError.
            videoText.setText(videoId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoading();
                        listener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // This player has no controls for a style to show or hide.
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
