package jp.co.velralio.xgp.common.cache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Key-value cache whose whole map is held through a SoftReference, with per-entry time-to-live and
 * a cap on entry count enforced on insert of a new key.
 */
public class SimpleCache implements Cache {
    //////////////////////////////////////////////////////////////////////
    // fields
    //////////////////////////////////////////////////////////////////////
    private static final Logger logger =
        Logger.getLogger("jp.co.velralio.xgp.common.cache");

    /**
     * The map the cache is stored in. Use a SoftReference so that garbage
     * collection will remove the map and its values during low memory
     * periods.
     */
    private SoftReference cacheMap = null;

    /** The time in milliseconds to allow values to remain in the cache. */
    private final long timeToLive;

    /** The upper limit of number of cache entries. */
    private final int maxEntries;

    //////////////////////////////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////////////////////////////
    /**
     * @param maxEntries the upper limit of number of cache entries. Before
     *   the new entry is added, the expired entry will be removed. If there
     *   are still no less than maxEntries entries, then the entry that is
     *   accessed most earliy is removed before the new entry is added.
     * @param timeToLive the number of milliseconds that a value should
     *   remain in the cache. 
     */
    public SimpleCache(int maxEntries, long timeToLive) {
        this.maxEntries = maxEntries;
        this.timeToLive = timeToLive;
    }

    //////////////////////////////////////////////////////////////////////
    // public methods: jp.co.velralio.xgp.common.cache
    //////////////////////////////////////////////////////////////////////
    public Object get(String key) {
        if (key == null) {
            throw new NullPointerException("Key is null!");
        }

        logger.debug("Getting \"" + key + "\"");
        // The map may have been collected; in that case the reference is dropped.
        Map cacheMap;
        // Both reads of the reference matter: a collection between the check and the cast could
        // still yield null, so the map is re-read only once it was just seen non-null.
        if (this.cacheMap != null && this.cacheMap.get() != null) {
            cacheMap = (Map)this.cacheMap.get();
        } else {
            // Dropping the cleared reference lets the next put rebuild a fresh map.
            this.cacheMap = null;
            cacheMap = null;
        }
        CacheEntry cacheEntry = null;
        if (null != cacheMap
                && cacheMap.containsKey(key)) {
            cacheEntry = (CacheEntry)cacheMap.get(key);
            // Expired entries are removed lazily on lookup, so a miss and an expiry both return
            // null.
            if (cacheEntry.isValid()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Getting \"" + key + "\" and it's found!");
                }
                // Touching on hit extends the entry's life, because validity is measured from the
                // last access, not from creation.
                cacheEntry.touch();
                return cacheEntry.getValue();
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Getting \"" + key + "\" and it's found but expired.");
                }
                cacheMap.remove(key);
            }
        } else if (logger.isDebugEnabled()) {
            if (null != cacheMap) {
                logger.debug("Getting \"" + key + "\" but it's not found!");
            } else {
                logger.debug("There is no cache.");
            }
        }
        return null;
    }

    public void put(String key, Object value) {
        if (null == key) {
            throw new NullPointerException("key is null!");
        }
        if (null == value) {
            throw new NullPointerException("value is null!");
        }

        // The map is recreated after the garbage collector cleared it, so all earlier entries are
        // gone at that point.
        // This strong local reference keeps the map alive for the rest of the method.
        Map cacheMap = (null == this.cacheMap) ? null : (Map)this.cacheMap.get();
        if (null == cacheMap) {
            logger.debug("Recreating cache.");
            cacheMap = new Hashtable();
            this.cacheMap = new SoftReference(cacheMap);
        }
        // Replacing an existing key never evicts, since the entry count does not grow.
        if (!cacheMap.containsKey(key)) {
            evictEntries(cacheMap);
        }
        // A replaced value gets a new entry, so its access time restarts at now.
        CacheEntry cacheEntry = new CacheEntry(value, timeToLive);
        cacheMap.put(key, cacheEntry);
        if (logger.isDebugEnabled()) {
            logger.debug("(key, entry)=(\"" + key + "\", \""
                         + cacheEntry + "\") is added.");
        }
    }

    //////////////////////////////////////////////////////////////////////
    // private methods: jp.co.velralio.xgp.common.cache
    //////////////////////////////////////////////////////////////////////
    /**
     * Removes expired entries or one with the earliest lastAccessTime when
     * the cache is exceeding the limit.
     * @param cache the map in which entries are removed, if necessary.
     */
    private void evictEntries(Map cache) {
        // Eviction runs only when the map already holds maxEntries or more; with maxEntries of 0
        // or less every new key triggers it.
        if (null != cache) {
            if (cache.size() >= maxEntries) {
                logger.debug("Cache is exceeding the limit.");
                // One pass both drops expired entries and finds the least recently accessed one;
                // the earliest may be one already removed as expired, in which case the second
                // removal finds nothing.
                Iterator iterator = cache.values().iterator();
                CacheEntry earliestAccessed = null;
                while (iterator.hasNext()) {
                    CacheEntry entry = (CacheEntry)iterator.next();
                    if (null == earliestAccessed
                        || CacheEntry.getLastAccessTime(earliestAccessed)
                           > CacheEntry.getLastAccessTime(entry)) {
                        earliestAccessed = entry;
                    }
                    if (!entry.isValid()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Entry \"" + entry + "\" is expired.");
                        }
                        iterator.remove();
                    }
                }
                // Removal by value removes one mapping holding this exact entry; after this, at
                // most one slot is freed beyond the expired ones.
                cache.values().remove(earliestAccessed);
                if (logger.isDebugEnabled()) {
                    logger.debug("Entry \"" + earliestAccessed
                                 + "\" is removed.");
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    // inner class : CacheEntry
    //////////////////////////////////////////////////////////////////////

    public static class CacheEntry {
        private final long creationTime;
        private final long timeToLive;
        /**
         * Starts equal to creationTime and then moves only through touch.
         */
        private long lastAccessTime = 0L;
        private final Object value;

        /**
         * @param value the cached value.
         * @param timeToLive the value should remain in the cache for
         *   this number of milliseconds after the last access.
         */
        public CacheEntry(Object value, long timeToLive) { 
            this.value = value;
            creationTime = System.currentTimeMillis();
            lastAccessTime = creationTime;
            this.timeToLive = timeToLive;
        }

        /**
         * @return the value
         */
        public Object getValue() {
            return this.value;
        }

        /**
         * @return true if this entry is still valid (hasn't timed out).
         */
        public boolean isValid() {
            // A negative or very large timeToLive can make the sum overflow or expire at once;
            // zero keeps the entry valid only in the same millisecond.
            if (lastAccessTime + timeToLive < System.currentTimeMillis()) {
                return false;
            }
            return true;
        }

        /**
         * Touches this cache entry. All touch events have to go through this
         * method. Otherwise, record for lastAccessTime will be broken.
         */
        final synchronized void touch() {
            lastAccessTime = System.currentTimeMillis();
        }

        static long getLastAccessTime(CacheEntry entry) {
            return entry.lastAccessTime;
        }
    }
}
