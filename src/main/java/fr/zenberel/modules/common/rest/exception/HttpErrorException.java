/*
 * Is the checked exception for an HTTP error status. It keeps the status code and the raw error
 * body for callers.
 */
package fr.zenberel.modules.common.rest.exception;

/**
 * The server answered with an HTTP error status; the error body is kept for callers that read it.
 */
public class HttpErrorException extends Exception {

    private final int code;
    private final String body;

    public HttpErrorException(int code, String message, String body) {
        // The message joins code and text with a space; for example, 404 and "Not Found" give "404
        // Not Found".
        super(code + " " + message);
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
