/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.AttributeColor): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.HashMap;
import java.util.Map;
import jp.co.velralio.dsdk.util.Enum;

/** Foreground and background colours of a component, per display attribute. */
public class AttributeColor {

    private final Map colors = new HashMap();

    public synchronized void setColor(AttributeType type, Color foreground, Color background) {
        setColor(type, Attribute.FG, foreground);
        setColor(type, Attribute.BG, background);
    }

    public synchronized void setColor(AttributeType type, Attribute which, Color color) {
        colors.put(type + "/" + which, color);
    }

    /** The colour for the plain (NONE) attribute. */
    public synchronized void setColor(Attribute which, Color color) {
        setColor(AttributeType.NONE, which, color);
    }

    public synchronized Color getColor(AttributeType type, Attribute which) {
        return (Color) colors.get(type + "/" + which);
    }

    /** The colour shown: the one set for the attribute, else the plain (NONE) one. */
    public synchronized Color getDispColor(AttributeType type, Attribute which) {
        Color c = getColor(type, which);
        return c != null ? c : getColor(AttributeType.NONE, which);
    }

    public synchronized void clear() {
        colors.clear();
    }

    /** Foreground or background. */
    public static class Attribute extends Enum {

        public static final Attribute FG = new Attribute("FG");
        public static final Attribute BG = new Attribute("BG");

        protected Attribute(String name) {
            super(name);
        }

        /** 0 for FG, 1 for BG. */
        public int getValue() {
            return family().indexOf(this);
        }
    }
}
