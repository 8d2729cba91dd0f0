/*
 * Minimal person reference with only an id and a name. It serves as the comment author and as each
 * entry of a likes list.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookPersonDTO {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
