/*
 * Holds one picture URL read from JSON; it stays null when the property is missing.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

public class ArticlePicture implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
