/*
 * Static helper that changes a given Jackson ObjectMapper in place and keeps no state of its own.
 * A mapper gets this behaviour only once configureObjectMapper has been called on it, and it is
 * best configured before first use, since Jackson caches what it learns about each class.
 */
package fr.zenberel.modules.common.rest.httpconverter.jsonconverter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

/**
 * The JSON mapping shared by the web service converters: models are read and written through their
 * fields (most have no setters), Joda dates are understood, and unknown properties are ignored.
 */
public class CustomJacksonHttpMessageConverter {

    private CustomJacksonHttpMessageConverter() {
    }

    public static void configureObjectMapper(ObjectMapper mapper) {
        mapper.registerModule(new JodaModule());
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // With fields visible at any access level and getters hidden, JSON property names come
        // from field names, private ones included, and a getter adds no extra property.
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }
}
