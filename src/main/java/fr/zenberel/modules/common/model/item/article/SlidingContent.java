/*
 * Holds a section title, the pages of the section and a highlightContent number read from JSON.
 * Missing properties leave content null and highlightContent 0.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled section of pages the user slides through, starting on the highlighted one.
 */
public class SlidingContent implements Serializable {
    private String sectionTitle;
    private ArrayList<SlidingContentItem> content;
    private int highlightContent;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public ArrayList<SlidingContentItem> getContent() {
        return content;
    }

    public int getHighlightContent() {
        return highlightContent;
    }
}
