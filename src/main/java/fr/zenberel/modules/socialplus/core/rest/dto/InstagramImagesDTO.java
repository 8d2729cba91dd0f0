/*
 * Groups three renditions of a post's image, each an InstagramImageDTO. @JsonProperty maps
 * low_resolution and standard_resolution onto camelCase fields, while thumbnail already matches by
 * name.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"UnusedDeclaration"})
public class InstagramImagesDTO {

    private InstagramImageDTO thumbnail;
    @JsonProperty("low_resolution")
    private InstagramImageDTO lowResolution;
    @JsonProperty("standard_resolution")
    private InstagramImageDTO standardResolution;


    public InstagramImageDTO getThumbnail() {
        return thumbnail;
    }

    public InstagramImageDTO getLowResolution() {
        return lowResolution;
    }

    public InstagramImageDTO getStandardResolution() {
        return standardResolution;
    }
}
