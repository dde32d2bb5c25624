/*
 * Forwards boot-screen calls to one delegate picked once, at class initialization, from the
 * device's display size; all instances share it.
 */
package jp.co.velralio.xgp.sdip.apl.pdic;

import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.UCBootScreen;

public class BootScreen implements UCBootScreen {
    static private UCBootScreen _bootScreen;
    // Pick the implementation that fits the device's display size
    static {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String displaySize;
        displaySize = deviceInfo.getDisplaySize();
        try {
            // A null display size compares unequal here, so it selects the else branch.
            if(("4LINE").equalsIgnoreCase(displaySize)) {
                _bootScreen = (UCBootScreen)Class.forName
                    ("jp.co.velralio.xgp.sdip.apl_4llcd.BootScreen").newInstance();
            } else {
                _bootScreen = (UCBootScreen)Class.forName
                    ("jp.co.velralio.xgp.sdip.apl.BootScreen").newInstance();
            }
        } catch (Exception e) {
            // Lookup, instantiation and cast failures end here; throwing from the static block
            // fails class initialization, so this class becomes unusable.
            throw new IllegalStateException();
        }
    }

    public void destroyGUI() {
        _bootScreen.destroyGUI();
    }

    public void initialize(XletContext xletContext) {
        _bootScreen.initialize(xletContext);
    }

    public void showGUI() {
        _bootScreen.showGUI();
    }

}
