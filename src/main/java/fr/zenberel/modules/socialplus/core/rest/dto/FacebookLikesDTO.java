/*
 * Page of likes, where data lists the liking people as FacebookPersonDTO entries and summary
 * carries the overall total and order.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

public class FacebookLikesDTO {

    private List<FacebookPersonDTO> data;
    private FacebookSummaryDTO summary;

    public List<FacebookPersonDTO> getData() {
        return data;
    }

    public FacebookSummaryDTO getSummary() {
        return summary;
    }

}
