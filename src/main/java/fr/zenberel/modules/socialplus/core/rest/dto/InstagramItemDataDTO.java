/*
 * Generic block pairing a count with a data list of E; InstagramItemDTO uses it for both likes and
 * comments.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class InstagramItemDataDTO<E> {
    private int count;
    private List<E> data;

    public int getCount() {
        return count;
    }

    public List<E> getData() {
        return data;
    }
}
