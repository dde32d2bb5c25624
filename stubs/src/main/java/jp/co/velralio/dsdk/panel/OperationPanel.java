/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.OperationPanel): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/**
 * The panel's hard keys. Its key listeners hear every key pressed on the panel (pressKey),
 * before the shown window does.
 */
public class OperationPanel extends Component {

    private static final OperationPanel instance = new OperationPanel();

    public static OperationPanel getInstance() {
        return instance;
    }

    /** A hard key pressed on the panel. */
    public void pressKey(int keyCode) {
        super.pressKey(keyCode);
        Window.pressPanelKey(keyCode);
    }
}
