/*
 * Chooses one link for a webcam by a fixed fallback order.
 */
package fr.zenberel.modules.webcam.core;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

/**
 * Picks a webcam's picture.
 */
public class WebcamUtils {

    private WebcamUtils() {
    }

    /**
     * The high- or normal-definition picture as asked, else the other of the two, the low-definition one, then the
     * webcam's url; null when it has none.
     */
    public static String getDefinition(WebcamItem webcam, boolean hd) {
        String[] links = hd
                ? new String[]{webcam.getHighDefLink(), webcam.getNormalDefLink(), webcam.getLowDefLink(), webcam.getUrl()}
                : new String[]{webcam.getNormalDefLink(), webcam.getHighDefLink(), webcam.getLowDefLink(), webcam.getUrl()};
        // The first link that hasLength accepts wins; for example, with hd false and a
        // normal-definition link that hasLength rejects, the high-definition link is tried next,
        // before the low-definition one.
        for (String link : links) {
            if (StringUtils.hasLength(link)) {
                return link;
            }
        }
        return null;
    }
}
