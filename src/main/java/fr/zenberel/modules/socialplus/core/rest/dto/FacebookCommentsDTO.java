/*
 * Page of comments, where data holds FacebookCommentDTO entries and summary carries the reported
 * total count and order.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookCommentsDTO {
    private List<FacebookCommentDTO> data;
    private FacebookSummaryDTO summary;

    public List<FacebookCommentDTO> getData() {
        return data;
    }

    public FacebookSummaryDTO getSummary() {
        return summary;
    }
}
