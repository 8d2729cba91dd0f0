// Stand-in for the YouTube Android Player API, which no Maven repository serves and which needs the YouTube app on a
// device. Only the members the app calls.
package com.google.android.youtube.player;

/**
 * A player given to {@link OnInitializedListener#onInitializationSuccess} once its view is initialized.
 */
public interface YouTubePlayer {

    /**
     * Shows the video of this id, ready to play, without playing it.
     */
    void cueVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /**
     * What initializes players: a {@link YouTubePlayerView}.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told whether a provider's initialization gave a player.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * Told as a cued video loads, plays and ends.
     */
    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    enum ErrorReason {
        NOT_PLAYABLE, UNKNOWN
    }
}
