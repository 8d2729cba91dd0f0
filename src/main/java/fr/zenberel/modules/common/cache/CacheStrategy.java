/*
 * Names the zero and negative values that a cache-aware call accepts as its cache mode, so callers
 * pass these constants instead of bare numbers.
 */
package fr.zenberel.modules.common.cache;

/**
 * How ApiCache.makeCall may use the cache. A positive maxCache is not one of these: it accepts a
 * cached answer younger than that many seconds.
 */
public final class CacheStrategy {

    /** Network only; an error is reported as it is, even when a cached copy exists. */
    public static final int NO_CACHE = 0;
    /** Network only, like NO_CACHE. */
    public static final int ASYNC_ONLY = -1;
    /** The cached copy while the server's max-age holds it valid, else the network. */
    public static final int ASYNC_IF_NEEDED = -2;
    /** Any cached copy, else the network. */
    public static final int ASYNC_IF_NO_CACHE = -3;
    /** The cached copy at once, then the network's answer. */
    public static final int CACHE_THEN_ASYNC = -4;
    /** The cached copy only; none gives InvalidCacheException. */
    public static final int CACHE_ONLY = -5;

    /**
     * Holds only constants, so no instance is made.
     */
    private CacheStrategy() {
    }
}
