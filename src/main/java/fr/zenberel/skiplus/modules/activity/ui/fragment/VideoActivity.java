/*
 * Plays a video under an optional toolbar. afterViews sets the title, attaches playback controls
 * to videoView and starts playing the parsed url; it runs once VideoActivity_ has read the extras
 * and bound videoView.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.skiplus.modules.activity.R;

/**
 * Plays the video of a ski pass from its address, under a toolbar with its title.
 */
public class VideoActivity extends AbstractActivity {

    VideoView videoView;

    String url;

    void afterViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            new ToolbarDelegate(toolbar).init(this);
        }
        setTitle(overidedTitle != null ? overidedTitle : "");

        videoView.setMediaController(new MediaController(this));
        // Without a url, the player only gets its controls and stays idle, while the title is
        // still set, to an empty string when none was given.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }
}
