package jp.co.velralio.dsdk.opt.usb.kbd.core.prov;

import java.util.HashMap;
import java.util.Map;

public class DeadKeyContext {

    public final static char KEY_NONE = '\u0000';

    public final static char CIRCUMFLEX = '\u005E'; // 94 ^
    public final static char ACUTEACCENT = '\u00B4'; // 180
    public final static char GRAVEACCENT = '\u0060'; // 96 `
    public final static char DIAERESIS = '\u00A8'; // 168
    public final static char TILDE = '\u007E'; // 126 ~
    public final static char CEDILLA = '\u00B8'; // 184

    private Map deadKeyMap = null;

    private char keyCache;

    public DeadKeyContext(Map deadKeyMap) {
        if (deadKeyMap == null) {
            throw new IllegalArgumentException("Null input");
        }
        this.deadKeyMap = deadKeyMap;
        this.keyCache = KEY_NONE;
    }

    public boolean getState() {
        return keyCache != KEY_NONE;
    }

    public boolean setState(char key) {
        boolean ret = false;

        Character cKey = new Character(key);
        if (deadKeyMap.containsKey(cKey)) {
            this.keyCache = key;
            ret = true;
        }
        return ret;
    }

    public char getCombinatedKey(char key) {
        char ret = KEY_NONE;

        Map dict = (Map) deadKeyMap.get(new Character(keyCache));
        if (dict != null) {
            Character c = (Character) dict.get(new Character(key));
            if (c != null) {
                ret = c.charValue();
            }
        }
        return ret;
    }

    public char getActualKey() {
        return keyCache;
    }

    public void clear() {
        this.keyCache = KEY_NONE;
    }

    public static Map get(char key) {
        Map map = new HashMap();
        if (key == CIRCUMFLEX) {
            map.put(new Character('a'), new Character('\u00e2'));
            map.put(new Character('i'), new Character('\u00ee'));
            map.put(new Character('u'), new Character('\u00fb'));
            map.put(new Character('e'), new Character('\u00ea'));
            map.put(new Character('o'), new Character('\u00f4'));
            map.put(new Character('A'), new Character('\u00c2'));
            map.put(new Character('I'), new Character('\u00ce'));
            map.put(new Character('U'), new Character('\u00db'));
            map.put(new Character('E'), new Character('\u00ca'));
            map.put(new Character('O'), new Character('\u00d4'));
        } else if (key == ACUTEACCENT) {
            map.put(new Character('a'), new Character('\u00e1'));
            map.put(new Character('i'), new Character('\u00ed'));
            map.put(new Character('u'), new Character('\u00fa'));
            map.put(new Character('e'), new Character('\u00e9'));
            map.put(new Character('o'), new Character('\u00f3'));
            map.put(new Character('y'), new Character('\u00fd'));
            map.put(new Character('A'), new Character('\u00c1'));
            map.put(new Character('I'), new Character('\u00cd'));
            map.put(new Character('U'), new Character('\u00da'));
            map.put(new Character('E'), new Character('\u00c9'));
            map.put(new Character('O'), new Character('\u00d3'));
            map.put(new Character('Y'), new Character('\u00dd'));
        } else if (key == GRAVEACCENT) {
            map.put(new Character('a'), new Character('\u00e0'));
            map.put(new Character('i'), new Character('\u00ec'));
            map.put(new Character('u'), new Character('\u00f9'));
            map.put(new Character('e'), new Character('\u00e8'));
            map.put(new Character('o'), new Character('\u00f2'));
            map.put(new Character('A'), new Character('\u00c0'));
            map.put(new Character('I'), new Character('\u00cc'));
            map.put(new Character('U'), new Character('\u00d9'));
            map.put(new Character('E'), new Character('\u00c8'));
            map.put(new Character('O'), new Character('\u00d2'));
        } else if (key == DIAERESIS) {
            map.put(new Character('a'), new Character('\u00e4'));
            map.put(new Character('i'), new Character('\u00ef'));
            map.put(new Character('u'), new Character('\u00fc'));
            map.put(new Character('e'), new Character('\u00eb'));
            map.put(new Character('o'), new Character('\u00f6'));
            map.put(new Character('A'), new Character('\u00c4'));
            map.put(new Character('I'), new Character('\u00cf'));
            map.put(new Character('U'), new Character('\u00dc'));
            map.put(new Character('E'), new Character('\u00cb'));
            map.put(new Character('O'), new Character('\u00d6'));
            map.put(new Character('y'), new Character('\u00ff'));
        } else if (key == TILDE) {
            map.put(new Character('a'), new Character('\u00e3'));
            map.put(new Character('n'), new Character('\u00f1'));
            map.put(new Character('o'), new Character('\u00f5'));
            map.put(new Character('A'), new Character('\u00c3'));
            map.put(new Character('N'), new Character('\u00d1'));
            map.put(new Character('O'), new Character('\u00d5'));
        } else if (key == CEDILLA) {
            map.put(new Character('c'), new Character('\u00e7'));
            map.put(new Character('C'), new Character('\u00c7'));
        }

        if (map.size() == 0) {
            map = null;
        }

        return map;
    }
}
