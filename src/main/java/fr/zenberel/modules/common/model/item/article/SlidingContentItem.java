/*
 * Holds one page of a sliding section: its title and its HTML text, read from JSON.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

/**
 * One page of a sliding section: a title and HTML content.
 */
public class SlidingContentItem implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
