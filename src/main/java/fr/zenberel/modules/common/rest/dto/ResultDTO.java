/*
 * Is the generic wrapper Jackson reads a CMS answer into, keeping only its data property.
 */
package fr.zenberel.modules.common.rest.dto;

import java.io.Serializable;

/**
 * The CMS's wrapped answer: {"data": ...}.
 */
public class ResultDTO<T> implements Serializable {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
