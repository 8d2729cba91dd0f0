/*
 * Generic wrapper for a response whose data array holds elements of any type E, exposed as a
 * read-only list.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookResultsDTO<E> {

    private List<E> data;

    public List<E> getData() {
        return data;
    }

}
