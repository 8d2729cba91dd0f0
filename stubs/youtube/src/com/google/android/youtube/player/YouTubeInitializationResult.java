// Stand-in for the YouTube Android Player API, which no Maven repository serves and which needs the YouTube app on a
// device. Only the members the app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Why a player could not be initialized.
 */
public enum YouTubeInitializationResult {

    /** The developer key is empty. */
    DEVELOPER_KEY_INVALID;

    /**
     * Whether the user could fix it (by installing or updating an app); never, for an invalid key.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    /**
     * A dialog that tells the user of the problem.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).setPositiveButton(android.R.string.ok, null).create();
    }
}
