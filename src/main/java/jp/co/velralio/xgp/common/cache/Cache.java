package jp.co.velralio.xgp.common.cache;

public interface Cache {
    /**
     * Sentinel value that callers may use to stand for a known absent result; the cache itself
     * never treats it specially.
     */
    public static final Object NULL = new Object();

    /**
     * Returns the value from the cache.
     * @param key must be non-null.
     * @return null when the key is not found in the cache.
     * @throws NullPointerException, when key is null.
     */
    public Object get(String key);

    /**
     * Puts the value in the cache.
     * @param key must be non-null.
     * @param value must be non-null. In general, we should not put Cache.NULL
     *   in the cache.
     */
    public void put(String key, Object value);
}
