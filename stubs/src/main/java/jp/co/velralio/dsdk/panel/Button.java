/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Button): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.concurrent.CopyOnWriteArrayList;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.dsdk.util.Enum;

/**
 * A button. tap() is what the device does when a person touches it: an enabled, visible button
 * sounds its buzzer and hands an ActionEvent to its action listeners.
 */
public class Button extends AbstractLabel {

    private String label = "";

    private ImageIcon icon;

    private AttributeIcon attributeIcon = new AttributeIcon();

    private Shape shape = Shape.NONE;

    private String actionCommand;

    private Buzzer buzzer;

    private final CopyOnWriteArrayList actionListeners = new CopyOnWriteArrayList();

    public Button() {
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public void setLabel(Text label) {
        setLabel(label == null ? null : label.toString());
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setAttributeIcon(AttributeIcon icon) {
        attributeIcon = icon;
    }

    public AttributeIcon getAttributeIcon() {
        return attributeIcon;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setActionCommand(String command) {
        actionCommand = command;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setBuzzer(Buzzer buzzer) {
        this.buzzer = buzzer;
    }

    public Buzzer getBuzzer() {
        return buzzer;
    }

    public void addActionListener(ActionListener listener) {
        if (listener != null) {
            actionListeners.addIfAbsent(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }

    public ActionListener[] getActionListeners() {
        return (ActionListener[]) actionListeners.toArray(new ActionListener[0]);
    }

    /** A touch on the button; false when it is disabled or hidden. */
    public boolean tap() {
        if (!isEnabled() || !isVisible()) {
            return false;
        }
        if (buzzer != null) {
            try {
                buzzer.play();
            } catch (BuzzerExecutionException e) {
                // the touch still counts
            }
        }
        ActionEvent e = new ActionEvent(this);
        ActionListener[] l = getActionListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].actionPerformed(e);
        }
        return true;
    }

    public String getShownText() {
        return getLabel();
    }

    /** Outline of a button. */
    public static class Shape extends Enum {

        public static final Shape NONE = new Shape("NONE");
        public static final Shape BGW = new Shape("BGW");
        public static final Shape COL_XB_D_02B = new Shape("COL_XB_D_02B");

        protected Shape(String name) {
            super(name);
        }
    }
}
