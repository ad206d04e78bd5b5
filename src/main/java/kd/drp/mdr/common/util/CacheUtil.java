/*
 * Holds values in one static map shared by the whole process, with typed reads.
 */
package kd.drp.mdr.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A process-wide cache of values by key (page-specific keys carry the page id). */
public class CacheUtil {

    /**
     * Entries never expire; one leaves the map only when put is called with a null value for its
     * key.
     */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /** The cached value, or null when there is none or it is not of the asked type. */
    public static <T> T get(String key, Class<T> type) {
        Object value = key == null ? null : CACHE.get(key);
        // A missing key gives null because isInstance is false for null. A value of another type
        // also gives null, for example a cached Long read as String.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Caches the value under the key; a null value removes the key. */
    public static void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }
}
