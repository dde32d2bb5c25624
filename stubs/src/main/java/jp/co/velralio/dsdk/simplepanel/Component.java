/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Component): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thing on the 4-line panel. It keeps what is set on it (bounds, visibility, enabled, attribute);
 * nothing is drawn. Key listeners of both kinds (simplepanel and panel) can be added; a key
 * pressed on it (pressKey) is delivered to them.
 */
public class Component {

    private int x;
    private int y;
    private int width;
    private int height;
    private boolean visible = true;
    private boolean enabled = true;
    private AttributeType attributeType = AttributeType.NONE;
    private final CopyOnWriteArrayList keyListeners = new CopyOnWriteArrayList();
    Container parent;

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAttributeType(AttributeType type) {
        attributeType = type;
    }

    /** Nothing is drawn on a PC. */
    public void repaint() {
    }

    public void addKeyListener(jp.co.velralio.dsdk.simplepanel.event.KeyListener listener) {
        if (listener != null) {
            keyListeners.addIfAbsent(listener);
        }
    }

    public void addKeyListener(jp.co.velralio.dsdk.panel.event.KeyListener listener) {
        if (listener != null) {
            keyListeners.addIfAbsent(listener);
        }
    }

    public void removeKeyListener(jp.co.velralio.dsdk.simplepanel.event.KeyListener listener) {
        keyListeners.remove(listener);
    }

    public void removeKeyListener(jp.co.velralio.dsdk.panel.event.KeyListener listener) {
        keyListeners.remove(listener);
    }

    /** A hard key pressed and released while this component has the panel. */
    public void pressKey(int keyCode) {
        Object[] l = keyListeners.toArray();
        for (int i = 0; i < l.length; i++) {
            deliver(l[i], keyCode, true);
        }
        for (int i = 0; i < l.length; i++) {
            deliver(l[i], keyCode, false);
        }
    }

    private void deliver(Object listener, int keyCode, boolean pressed) {
        if (listener instanceof jp.co.velralio.dsdk.simplepanel.event.KeyListener) {
            jp.co.velralio.dsdk.simplepanel.event.KeyListener l = (jp.co.velralio.dsdk.simplepanel.event.KeyListener) listener;
            jp.co.velralio.dsdk.simplepanel.event.KeyEvent e = new jp.co.velralio.dsdk.simplepanel.event.KeyEvent(this, keyCode);
            if (pressed) {
                l.keyPressed(e);
            } else {
                l.keyReleased(e);
            }
        } else {
            jp.co.velralio.dsdk.panel.event.KeyListener l = (jp.co.velralio.dsdk.panel.event.KeyListener) listener;
            jp.co.velralio.dsdk.panel.event.KeyEvent e = new jp.co.velralio.dsdk.panel.event.KeyEvent(this, keyCode);
            if (pressed) {
                l.keyPressed(e);
            } else {
                l.keyReleased(e);
            }
        }
    }

    /** The text this component shows, or null. */
    public String getShownText() {
        return null;
    }

    /** One line: class, bounds, text and state. */
    public String describe() {
        String cls = getClass().getName();
        StringBuffer sb = new StringBuffer(cls.substring(cls.lastIndexOf('.') + 1));
        sb.append(" [").append(x).append(',').append(y).append(' ').append(width).append('x').append(height).append(']');
        if (getShownText() != null) {
            sb.append(" \"").append(getShownText()).append('"');
        }
        if (!enabled) {
            sb.append(" disabled");
        }
        if (attributeType != AttributeType.NONE) {
            sb.append(' ').append(attributeType);
        }
        return sb.toString();
    }
}
