/*
 * Keeps String keys mapped to values in a Hashtable that is held only through a SoftReference, so
 * the garbage collector may drop the whole cache under memory pressure and the next put then
 * starts an empty one. Each value is wrapped in a CacheEntry that records when it was last used.
 * get refreshes that time, and it discards an entry once term milliseconds pass without use. When
 * put adds a new key and the map already holds limitation entries, checkSize first drops expired
 * entries and the least recently used one.
 */
package jp.co.velralio.xgp.common.cache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * <p>
 * キャッシュ。
 *
 * </p>
 *
 */
public class SimpleCache implements Cache {
    private static final Logger LOGGER = Logger.getLogger("jp.co.velralio.xgp.common.cache");

    /** キャッシュの上限値 */
    private final int limitation;

    /** 参照 */
    private SoftReference ref = null;

    /** キャッシュの有効期間 */
    private final long term;

    /**
     * コンストラクタ。
     * 
     * @param limit
     *            キャッシュの上限値
     * @param _term
     *            キャッシュの有効期間
     */
    public SimpleCache(final int limit, final long _term) {
        // limit is compared with the map size in checkSize; _term is the idle time in
        // milliseconds, since CacheEntry adds it to a System.currentTimeMillis value.
        this.limitation = limit;
        this.term = _term;
    }

    /**
     * {@inheritDoc}
     */
    public Object get(final String key) {

        // Null keys are rejected up front; the Hashtable behind the cache would also throw on a
        // null key.
        if (key == null) {
            throw new NullPointerException("Key is null!");
        }
        // Debug messages are built only after isDebugEnabled, so the string work costs nothing
        // when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuffer().append("Getting \"").append(key)
                .append("\"").toString());
        }

        // This may be null when no map was created yet or the collector cleared it; holding it in
        // a local keeps it reachable for the rest of the call.
        Map entries = getEntries();

        if (null != entries && entries.containsKey(key)) {
            CacheEntry entry = (CacheEntry)entries.get(key);

            if (entry.isValid()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(new StringBuffer()
                        .append("Getting \"").append(key)
                        .append("\" and it's found!").toString());
                }
                // Refreshing usedAt on each hit makes expiry slide: an entry read at least once
                // per term never expires.
                entry.update();
                return entry.getValue();
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(new StringBuffer()
                        .append("Getting \"").append(key)
                        .append("\" and it's found but expired.")
                        .toString());
                }
                // Expired entries are removed lazily here, and the method then falls through to
                // return null just as for a missing key.
                entries.remove(key);
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                if (null != entries) {
                    LOGGER.debug(new StringBuffer()
                        .append("Getting \"").append(key)
                        .append("\" but it's not found!").toString());
                } else {
                    LOGGER.debug("There is no cache.");
                }
            }
        }

        // null means missing, expired or no cache at all; put rejects null values, so a null
        // result never stands for a stored null.
        return null;
    }

    /**
     * エントリを取得します。
     * 
     * @return エントリ
     */
    private Map getEntries() {
        // Drops a reference whose map was collected, so the next put sees null and builds a new
        // map.
        if (null == ref || null == ref.get()) {
            ref = null;
        } else {
            return (Map)ref.get();
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void put(final String key, final Object value) {
        if (null == key) {
            throw new NullPointerException("key is null!");
        }
        if (null == value) {
            throw new NullPointerException("value is null!");
        }

        // The map is created lazily here and created again after the collector clears it, so any
        // put can start from an empty cache.
        // Reads the map into a local strong reference, so it cannot be collected during the
        // rest of this put.
        Map entries = (null == ref) ? null : (Map)ref.get();
        while (null == entries) {
            LOGGER.debug("Recreating cache.");
            ref = createReference();
            entries = (Map)ref.get();
        }

        // Overwriting an existing key never evicts, because the size does not grow; the old entry
        // is replaced by a fresh one whose usedAt is now.
        if (!entries.containsKey(key)) {
            checkSize(entries);
        }

        CacheEntry entry = createCacheEntry(value);
        entries.put(key, entry);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuffer().append("(key, entry)=(\"")
                .append(key).append("\", \"").append(entry)
                .append("\") is added.").toString());
        }
    }

    /**
     * 必要に応じてキャッシュを開放します。
     * 
     * @param entries
     *            キャッシュ全エントリ
     */
    private void checkSize(final Map entries) {

        // Eviction runs only once the size has reached limitation. For example, with limitation 3
        // and 3 entries, adding a fourth key first removes at least one entry, so the map ends
        // with at most 3.
        if (null != entries && entries.size() >= this.limitation) {
            LOGGER.debug("Cache is exceeding the limit.");

            Iterator i = entries.values().iterator();
            CacheEntry oldest = null;

            // A single pass finds the entry with the smallest usedAt and also removes expired
            // entries through the iterator, which is the way to delete from a Hashtable while
            // iterating over it.
            while (i.hasNext()) {
                CacheEntry entry = (CacheEntry)i.next();
                if (null == oldest || oldest.usedAt > entry.usedAt) {
                    oldest = entry;
                }
                if (!entry.isValid()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(new StringBuffer()
                            .append("Entry \"").append(entry)
                            .append("\" is expired.").toString());
                    }
                    i.remove();
                }
            }

            // Removes the least recently used entry by value, matched by Object identity since
            // CacheEntry declares no equals; if that entry was already dropped as expired above,
            // nothing more is removed here.
            entries.values().remove(oldest);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(new StringBuffer()
                    .append("Entry \"").append(oldest)
                    .append("\" is removed.").toString());
            }
        }
    }

    /**
     * キャッシュエントリを生成します。
     * 
     * @param value
     *            値
     * @return キャッシュエントリ
     */
    private CacheEntry createCacheEntry(final Object value) {
        return new CacheEntry(value, this.term);
    }

    /**
     * 参照を生成します。
     * 
     * @return 参照
     */
    private SoftReference createReference() {
        return new SoftReference(new Hashtable());
    }

    /**
     * <p>
     * 
     * キャッシュエントリ。
     * 
     * </p>
     *
     */
    public static class CacheEntry {

        /** キャッシュに登録された時間 */
        private final long addedAt;

        /** 保存期間 */
        private final long term;

        /** 最終使用日時 */
        private long usedAt = 0;

        /** 値 */
        private final Object value;

        /**
         * コンストラクタ。
         * 
         * @param _value
         *            値
         * @param _maxAge
         *            最大保存期間
         */
        public CacheEntry(final Object _value, final long _maxAge) {
            this.value = _value;
            this.addedAt = System.currentTimeMillis();
            // A new entry starts its idle clock at creation.
            this.usedAt = addedAt;
            this.term = _maxAge;
        }

        /**
         * 値を取得します。
         * 
         * @return 値
         */
        public Object getValue() {
            return value;
        }

        /**
         * キャッシュエントリが有効期限前かどうかを返します。
         * 
         * @return 有効期限内かどうか
         */
        public boolean isValid() {
            // With term 1000 and last use at 5000, the entry is still valid at 6000 and invalid
            // from 6001 on, because the comparison is strict.
            if (usedAt + term < System.currentTimeMillis()) {
                return false;
            }
            return true;
        }

        /**
         * キャッシュエントリを更新します。
         */
        synchronized void update() {
            // Called by get on each hit, which moves the entry away from the front of the eviction
            // order that checkSize uses.
            this.usedAt = System.currentTimeMillis();
        }
    }

}
