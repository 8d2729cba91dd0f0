/*
 * One filter option as read from JSON, where the key "name" carries the filter and the active flag
 * marks whether it is on.
 */
package fr.zenberel.modules.lifts.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FilterCategory implements Serializable {
    private boolean active;
    @JsonProperty("name")
    private Filter type;

    public boolean isActive() {
        return active;
    }

    public Filter getType() {
        return type;
    }

    /**
     * The string must equal a Filter constant name exactly; an unknown name is caught and leaves
     * type as it was, null if it was never set.
     */
    public void setType(String name) {
        try {
            this.type = Filter.valueOf(name);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
