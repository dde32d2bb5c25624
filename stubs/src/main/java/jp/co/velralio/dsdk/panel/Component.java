/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Component): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.concurrent.CopyOnWriteArrayList;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;

/**
 * A thing on the panel. It keeps what is set on it (bounds, name, font, colours, attributes,
 * visibility, key listeners); nothing is drawn. describe() gives the one line that
 * Container.dump() prints for it.
 */
public class Component {

    private static final Object TREE_LOCK = new Object();

    private int x;
    private int y;
    private int width;
    private int height;
    private String name;
    private boolean visible = true;
    private boolean enabled = true;
    private Font font = Font.F16;
    private ColorDef foreground;
    private ColorDef background;
    private AttributeType attributeType = AttributeType.NONE;
    private AttributeColor attributeColor;
    private BlinkSettings blinkSettings;
    private final CopyOnWriteArrayList keyListeners = new CopyOnWriteArrayList();
    Container parent;

    public final Object getTreeLock() {
        return TREE_LOCK;
    }

    public Container getParent() {
        return parent;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isValid() {
        return parent == null || parent.isValid();
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setForeground(ColorDef color) {
        foreground = color;
    }

    public ColorDef getForeground() {
        return foreground;
    }

    public void setBackground(ColorDef color) {
        background = color;
    }

    public ColorDef getBackground() {
        return background;
    }

    public void setAttributeType(AttributeType type) {
        attributeType = type;
    }

    public AttributeType getAttributeType() {
        return attributeType;
    }

    public void setAttributeColor(AttributeColor color) {
        attributeColor = color;
    }

    public AttributeColor getAttributeColor() {
        return attributeColor;
    }

    public void setBlinkSettings(BlinkSettings settings) {
        blinkSettings = settings;
    }

    public BlinkSettings getBlinkSettings() {
        return blinkSettings;
    }

    /** Nothing is drawn on a PC. */
    public void repaint() {
    }

    public void addKeyListener(KeyListener listener) {
        if (listener != null) {
            keyListeners.addIfAbsent(listener);
        }
    }

    public void removeKeyListener(KeyListener listener) {
        keyListeners.remove(listener);
    }

    public KeyListener[] getKeyListeners() {
        return (KeyListener[]) keyListeners.toArray(new KeyListener[0]);
    }

    /** A hard key pressed and released while this component has the panel. */
    public void pressKey(int keyCode) {
        KeyEvent e = new KeyEvent(this, keyCode);
        KeyListener[] l = getKeyListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].keyPressed(e);
        }
        for (int i = 0; i < l.length; i++) {
            l[i].keyReleased(e);
        }
    }

    /** The text this component shows, or null. */
    public String getShownText() {
        return null;
    }

    /** The id an application's subclass gives this component (its getId()), or null. */
    public String getShownId() {
        try {
            Object id = getClass().getMethod("getId", (Class[]) null).invoke(this, (Object[]) null);
            return id instanceof String ? (String) id : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** One line: class, id, name, bounds, text and state. */
    public String describe() {
        StringBuffer sb = new StringBuffer();
        String cls = getClass().getName();
        sb.append(cls.substring(cls.lastIndexOf('.') + 1));
        String id = getShownId();
        if (id != null) {
            sb.append(" id=").append(id);
        }
        if (name != null) {
            sb.append(" name=").append(name);
        }
        sb.append(" [").append(x).append(',').append(y).append(' ').append(width).append('x').append(height).append(']');
        String text = getShownText();
        if (text != null) {
            sb.append(" \"").append(text).append('"');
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
