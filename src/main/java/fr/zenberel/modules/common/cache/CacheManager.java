/*
 * Keeps cached objects for the life of the process in one shared map; callers read, replace and
 * drop them by key.
 */
package fr.zenberel.modules.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's store of cached answers, keyed by URL. Entries live in memory: ApiCache's headers
 * are not serializable.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /**
     * ConcurrentHashMap accepts neither null keys nor null values, hence the guards in get and del
     * and the removal for a null value in put.
     */
    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the entry stored under the key, or null (also for a null key).
     */
    public Object get(String key) {
        return key != null ? entries.get(key) : null;
    }

    /**
     * Stores the value under the key; a null value removes the entry.
     */
    public void put(String key, Object value) {
        if (value == null) {
            del(key);
        } else {
            entries.put(key, value);
        }
    }

    public void del(String key) {
        if (key != null) {
            entries.remove(key);
        }
    }
}
