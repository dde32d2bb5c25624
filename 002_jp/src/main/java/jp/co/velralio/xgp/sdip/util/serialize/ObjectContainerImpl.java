/*
 * Holds named objects in one hash map shared by every method, so each add, lookup, delete and key
 * listing acts on the same entries.
 */
package jp.co.velralio.xgp.sdip.util.serialize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectContainerImpl implements ObjectContainer {

    /**
     * Adding under a name already present replaces the earlier object.
     */
    final Map _objectMap = new HashMap();

    @Override
    public void addObject(String name, Object obj) {
        _objectMap.put(name, obj);
    }

    @Override
    public boolean containsObject(String name) {
        return _objectMap.containsKey(name);
    }

    @Override
    public void deleteObject(String name) {
        _objectMap.remove(name);
    }

    @Override
    public Object getObject(String name) {
        return _objectMap.get(name);
    }

    @Override
    public String[] getObjectKeyArray() {
        Set keySet = _objectMap.keySet();
        // Sized to the key count, so an empty container yields a zero-length array; keys come in
        // the map's unspecified iteration order.
        String[] returnKeyArray = new String[keySet.size()];
        int cntKey = 0;

        for (Iterator<String> ite = keySet.iterator(); ite.hasNext();) {
            returnKeyArray[cntKey] = (String) ite.next();
            cntKey++;
        }

        return returnKeyArray;
    }

}
