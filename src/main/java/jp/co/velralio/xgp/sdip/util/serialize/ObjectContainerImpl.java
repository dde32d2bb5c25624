/*
 * Stores objects by string key in a HashMap, so adding under an existing key replaces its value.
 * getObject returns null both for a missing key and for a key stored with a null value;
 * containsObject is the way to tell the two apart.
 */
package jp.co.velralio.xgp.sdip.util.serialize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * {@link ObjectContainer}のデフォルトの実装クラスです。<br>
 *
 */
public class ObjectContainerImpl implements ObjectContainer {

    /** 保持するオブジェクト */
    private Map entries;

    /**
     * コンストラクタです。
     */
    public ObjectContainerImpl() {

        entries = new HashMap();

    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer#addObject(java.lang.String, java.lang.Object)
     */
    public void addObject(String key, Object obj) {
        entries.put(key, obj);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer#containsObject(java.lang.String)
     */
    public boolean containsObject(String key) {

        // Tests containsKey rather than getObject != null, so a key stored with a null value still
        // counts as present.
        if (entries.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer#deleteObject(java.lang.String)
     */
    public void deleteObject(String key) {
        entries.remove(key);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer#getObject(java.lang.String)
     */
    public Object getObject(String key) {
        return entries.get(key);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer#getObjectKeyArray()
     */
    public String[] getObjectKeyArray() {
        Set keys = entries.keySet();
        String[] allKeys = new String[keys.size()];
        Iterator it = keys.iterator();
        // Keys are copied in HashMap iteration order, which is not insertion order, so callers
        // must not rely on the order of the returned array.
        for (int index = 0; it.hasNext(); index++) {
            allKeys[index] = (String)it.next();
        }

        return allKeys;
    }

}
