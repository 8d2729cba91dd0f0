/*
 * Generic envelope holding a single data payload of type E, read through getData.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

public class NetworkResultDTO<E> {

    private E data;

    public E getData() {
        return data;
    }

}
