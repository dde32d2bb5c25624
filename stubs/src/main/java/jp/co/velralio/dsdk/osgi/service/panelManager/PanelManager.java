/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.panelManager.PanelManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.panelManager;

/**
 * Whether the device shows a system screen or an authentication screen over the Xlets' panel.
 * A PC shows neither unless told to.
 */
public class PanelManager {

    private static final PanelManager instance = new PanelManager();

    private boolean systemScrnState = false;

    private boolean authScrnState = false;

    public static PanelManager getInstance() {
        return instance;
    }

    public synchronized boolean getSystemScrnState() {
        return systemScrnState;
    }

    public synchronized boolean getAuthScrnState() {
        return authScrnState;
    }

    public synchronized void setSystemScrnState(boolean shown) {
        systemScrnState = shown;
    }

    public synchronized void setAuthScrnState(boolean shown) {
        authScrnState = shown;
    }
}
