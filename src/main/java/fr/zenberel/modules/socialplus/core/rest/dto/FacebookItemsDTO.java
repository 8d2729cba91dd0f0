/*
 * Wraps a response's data array as a list of FacebookItemDTO entries, exposed read-only.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookItemsDTO {

    private List<FacebookItemDTO> data;

    public List<FacebookItemDTO> getData() {
        return data;
    }
    
}
