/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.ExtraButton): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;

/** A button with several lines of label and several icons. */
public class ExtraButton extends Button {

    private final List labels = new ArrayList();

    private final List icons = new ArrayList();

    public ExtraButton(String label) {
        super();
        setLabel(label);
    }

    public synchronized void setLabel(String label) {
        labels.clear();
        if (label != null && label.length() > 0) {
            labels.add(label);
        }
    }

    public synchronized String getLabel() {
        return labels.isEmpty() ? "" : (String) labels.get(0);
    }

    public synchronized int addLabel(String label) {
        labels.add(label == null ? "" : label);
        return labels.size() - 1;
    }

    public synchronized int addLabel(Text label) {
        return addLabel(label == null ? null : label.toString());
    }

    public synchronized void addLabel(String[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            addLabel(list[i]);
        }
    }

    public synchronized void addLabel(Text[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            addLabel(list[i]);
        }
    }

    public synchronized void addLabel(int index, String label) {
        labels.add(Math.max(0, Math.min(index, labels.size())), label == null ? "" : label);
    }

    public synchronized void addLabel(int index, Text label) {
        addLabel(index, label == null ? null : label.toString());
    }

    public synchronized String getLabel(int index) {
        return index >= 0 && index < labels.size() ? (String) labels.get(index) : null;
    }

    public synchronized void setLabel(String label, int index) {
        if (index >= 0 && index < labels.size()) {
            labels.set(index, label == null ? "" : label);
        }
    }

    public synchronized void setLabel(Text label, int index) {
        setLabel(label == null ? null : label.toString(), index);
    }

    public synchronized void removeLabel(String label) {
        labels.remove(label);
    }

    public synchronized void removeText(Text label) {
        if (label != null) {
            labels.remove(label.toString());
        }
    }

    public synchronized Text[] getTextList() {
        Text[] t = new Text[labels.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = new Text((String) labels.get(i));
        }
        return t;
    }

    public synchronized void removeLabel(int index) {
        if (index >= 0 && index < labels.size()) {
            labels.remove(index);
        }
    }

    public synchronized String[] getStringList() {
        return (String[]) labels.toArray(new String[labels.size()]);
    }

    /** Adds an icon set and returns its place. */
    public synchronized int addAttributeIcon(AttributeIcon icon) {
        icons.add(icon);
        return icons.size() - 1;
    }

    public synchronized void removeAttributeIcon(AttributeIcon icon) {
        icons.remove(icon);
    }

    public synchronized void setIcon(AttributeIcon icon, int index) {
        while (icons.size() <= index) {
            icons.add(null);
        }
        icons.set(index, icon);
    }

    public synchronized String getShownText() {
        return String.join("|", labels);
    }
}
