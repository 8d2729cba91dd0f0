/*
 * Exception that carries the failure of a web service call as its cause.
 */
package fr.zenberel.modules.common.rest.exception;

/**
 * A call that did not reach the server or whose answer could not be read.
 */
public class RestException extends Exception {

    public RestException(Throwable cause) {
        super(cause);
    }
}
