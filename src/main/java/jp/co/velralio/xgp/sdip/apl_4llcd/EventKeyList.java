/*
 * Keeps a set of key codes without duplicates and tests whether a key passes; an empty set lets
 * every key pass.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.ArrayList;

public class EventKeyList {
    private ArrayList keys;
    
    public EventKeyList(int[] keyCodes) {
        if (keyCodes == null) {
            keys = new ArrayList(0);
            return;
        }
        keys = new ArrayList(keyCodes.length);
        for (int i = 0; i < keyCodes.length; i++) {
            addKey(keyCodes[i]);
        }
    }
    
    public void addKey(int keyCode) {
        Integer val = new Integer(keyCode);
        if (!keys.contains(val)) {
            keys.add(val);
        }
    }
    
    public void removeKey(int keyCode) {
        keys.remove(new Integer(keyCode));
    }
    
    public boolean containsKey(int keyCode) {
        if (keys.size() == 0) {
            // E.g. new EventKeyList(null).containsKey(5) is true, and removing the last key also
            // turns the list into match-all.
            return true;
        }
        return keys.contains(new Integer(keyCode));
    }
}
