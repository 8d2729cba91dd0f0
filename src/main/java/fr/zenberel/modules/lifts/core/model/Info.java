/*
 * Bundles a station's broadcast message with its list of filter categories; either may be null,
 * and Domain checks the message for null before using it.
 */
package fr.zenberel.modules.lifts.core.model;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {
    private MessageDiffusion messageDiffusion;
    private List<FilterCategory> categories;

    public MessageDiffusion getMessageDiffusion() {
        return messageDiffusion;
    }

    public List<FilterCategory> getCategories() {
        return categories;
    }
}
