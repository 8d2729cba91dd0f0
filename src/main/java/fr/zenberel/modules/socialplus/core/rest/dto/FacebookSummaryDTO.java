/*
 * Summary block of a paged list: an order string plus total_count, which @JsonProperty maps to
 * totalCount. The likes and comments pages both use it.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookSummaryDTO {

    private String order;
    @JsonProperty("total_count")
    private long totalCount;

    public String getOrder() {
        return order;
    }

    public long getTotalCount() {
        return totalCount;
    }

}
