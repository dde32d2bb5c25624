/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Container): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * A component that holds others. dump() prints the visible tree below it, one component a line,
 * and find() looks a component up by id, name or the text it shows.
 */
public class Container extends Component {

    private final List children = new ArrayList();

    private boolean valid = true;

    public Component add(Component c) {
        return add(c, -1);
    }

    public Component add(Component c, int index) {
        synchronized (getTreeLock()) {
            if (c.parent != null) {
                c.parent.remove(c);
            }
            if (index < 0 || index > children.size()) {
                children.add(c);
            } else {
                children.add(index, c);
            }
            c.parent = this;
            valid = false;
        }
        return c;
    }

    public void remove(Component c) {
        synchronized (getTreeLock()) {
            if (children.remove(c)) {
                c.parent = null;
                valid = false;
            }
        }
    }

    public void remove(int index) {
        synchronized (getTreeLock()) {
            remove((Component) children.get(index));
        }
    }

    public void removeAll() {
        synchronized (getTreeLock()) {
            while (!children.isEmpty()) {
                remove((Component) children.get(0));
            }
        }
    }

    public int getComponentCount() {
        synchronized (getTreeLock()) {
            return children.size();
        }
    }

    public Component getComponent(int index) {
        synchronized (getTreeLock()) {
            return (Component) children.get(index);
        }
    }

    public Component[] getComponents() {
        synchronized (getTreeLock()) {
            return (Component[]) children.toArray(new Component[children.size()]);
        }
    }

    public void invalidate() {
        valid = false;
    }

    public void validate() {
        valid = true;
    }

    public boolean isValid() {
        return valid && super.isValid();
    }

    /** The visible component tree below this one as text, one component a line. */
    public String dump() {
        StringBuffer sb = new StringBuffer();
        dump(sb, "");
        return sb.toString();
    }

    void dump(StringBuffer sb, String indent) {
        sb.append(indent).append(describe()).append('\n');
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            if (!c[i].isVisible()) {
                continue;
            }
            if (c[i] instanceof Container) {
                ((Container) c[i]).dump(sb, indent + "  ");
            } else {
                sb.append(indent).append("  ").append(c[i].describe()).append('\n');
            }
        }
    }

    /** The visible button below this one at the point (x, y) of this container, the last added first. */
    Button buttonAt(int x, int y) {
        Component[] c = getComponents();
        for (int i = c.length - 1; i >= 0; i--) {
            if (!c[i].isVisible() || x < c[i].getX() || y < c[i].getY()
                    || x >= c[i].getX() + c[i].getWidth() || y >= c[i].getY() + c[i].getHeight()) {
                continue;
            }
            if (c[i] instanceof Button) {
                return (Button) c[i];
            }
            if (c[i] instanceof Container) {
                Button b = ((Container) c[i]).buttonAt(x - c[i].getX(), y - c[i].getY());
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The first visible component below this one whose id, name or shown text is the key. */
    public Component find(String key) {
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            if (!c[i].isVisible()) {
                continue;
            }
            if (key.equals(c[i].getShownId()) || key.equals(c[i].getName()) || key.equals(c[i].getShownText())) {
                return c[i];
            }
            if (c[i] instanceof Container) {
                Component f = ((Container) c[i]).find(key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
