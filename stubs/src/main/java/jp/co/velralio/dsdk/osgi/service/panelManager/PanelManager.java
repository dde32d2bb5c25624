/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.panelManager.PanelManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.panelManager;

/**
 * Whether the device shows a system screen or an authentication screen over the Xlets' panel.
 * A PC shows neither.
 */
public class PanelManager {

    private static final PanelManager instance = new PanelManager();

    public static PanelManager getInstance() {
        return instance;
    }

    public boolean getSystemScrnState() {
        return false;
    }

    public boolean getAuthScrnState() {
        return false;
    }
}
