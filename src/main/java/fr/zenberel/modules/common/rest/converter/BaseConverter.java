/*
 * Turns web-service DTOs into model objects. Subclasses implement the single-object fromDTO, and
 * the list form applies it to each element.
 */
package fr.zenberel.modules.common.rest.converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a transfer object of the web service into a model object.
 */
public abstract class BaseConverter<M, D> {

    public abstract M fromDTO(D dto);

    /**
     * Converts each element; a null list gives an empty one.
     */
    public List<M> fromDTO(List<D> dtos) {
        List<M> models = new ArrayList<>();
        if (dtos != null) {
            for (D dto : dtos) {
                // Order is kept, and null elements are passed to fromDTO unchanged.
                models.add(fromDTO(dto));
            }
        }
        return models;
    }
}
