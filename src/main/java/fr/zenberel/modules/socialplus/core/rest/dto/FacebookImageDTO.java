/*
 * Holds a single image URL string, read through its getter.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookImageDTO {

    private String url;

    public String getUrl() {
        return url;
    }
    
}
