/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.AttributeIcon): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.HashMap;
import java.util.Map;

/** Icons of a component per display attribute. */
public class AttributeIcon {

    private final Map icons = new HashMap();

    public AttributeIcon() {
    }

    public AttributeIcon(ImageIcon icon) {
        setIcon(icon);
    }

    public AttributeIcon(ImageIcon[] icons) {
        setIcon(icons);
    }

    public synchronized void setIcon(AttributeType type, ImageIcon icon) {
        icons.put(type, icon);
    }

    public synchronized void setIcon(ImageIcon icon) {
        icons.put(AttributeType.NONE, icon);
    }

    /** One icon per attribute, in the order NONE, INVERSE, GRAY, INV_GRAY, ... */
    public synchronized void setIcon(ImageIcon[] list) {
        Object[] types = AttributeType.NONE.family().toArray();
        for (int i = 0; list != null && i < list.length && i < types.length; i++) {
            if (list[i] != null) {
                icons.put(types[i], list[i]);
            }
        }
    }

    public synchronized ImageIcon getIcon(AttributeType type) {
        return (ImageIcon) icons.get(type);
    }

    public synchronized boolean contains(AttributeType type) {
        return icons.containsKey(type);
    }

    public synchronized boolean isEmpty() {
        return icons.isEmpty();
    }

    public synchronized void clear() {
        icons.clear();
    }
}
