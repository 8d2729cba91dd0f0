/*
 * Callback that receives a media list, a Boolean flag, and any failure.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.media;

import java.util.ArrayList;

public interface CallbackMedia {
    void done(Boolean downloaded, ArrayList<MediaObject> list, Exception exception);
}
