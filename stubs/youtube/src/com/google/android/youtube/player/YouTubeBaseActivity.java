// Stand-in for the YouTube Android Player API, which no Maven repository serves and which needs the YouTube app on a
// device. Only the members the app calls.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity that hosts a {@link YouTubePlayerView}.
 */
public class YouTubeBaseActivity extends Activity {
}
