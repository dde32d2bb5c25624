/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Container): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import java.util.ArrayList;
import java.util.List;

/** A component that holds others; dump() prints the visible tree below it. */
public class Container extends Component {

    private final List children = new ArrayList();

    public synchronized Component add(Component c) {
        if (c.parent != null) {
            c.parent.remove(c);
        }
        children.add(c);
        c.parent = this;
        return c;
    }

    /** A window removed from its owner is no longer shown. */
    public synchronized void remove(Component c) {
        if (children.remove(c)) {
            c.parent = null;
        }
        if (c instanceof Window && ((Window) c).getOwner() == this) {
            c.setVisible(false);
        }
    }

    public synchronized void removeAll() {
        while (!children.isEmpty()) {
            remove((Component) children.get(0));
        }
    }

    public synchronized Component[] getComponents() {
        return (Component[]) children.toArray(new Component[children.size()]);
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
}
