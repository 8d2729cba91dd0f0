package fr.zenberel.modules.common.rest.exception;

/**
 * The cache was asked for data it does not hold.
 */
public class InvalidCacheException extends Exception {
}
