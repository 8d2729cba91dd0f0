/*
 * A Retrofit converter factory whose Jackson ObjectMapper is set up by
 * CustomJacksonHttpMessageConverter. Each create call builds a new mapper.
 */
package fr.zenberel.modules.common.rest.httpconverter.jsonconverter

import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Converter
import retrofit2.converter.jackson.JacksonConverterFactory

class JsonConverterFactory {

    companion object {

        /**
         * Create a Jackson converter factory using the CustomJacksonHttpMessageConverter mapper configuration.
         */
        @JvmStatic
        fun create(): Converter.Factory {
            val mapper = ObjectMapper()
            CustomJacksonHttpMessageConverter.configureObjectMapper(mapper)
            return JacksonConverterFactory.create(mapper)
        }
    }
}
