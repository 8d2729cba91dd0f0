package fr.zenberel.modules.common.rest.exception;

/**
 * The server answered successfully but with no usable body.
 */
public class InvalidDataException extends Exception {
}
