package jp.co.velralio.xgp.sdip.apl.pdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.OperationPanel;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The RIS edition on a large panel, with the install tree's screens: it starts at the sign-in
 * screen, and a PIN typed on the panel's keys is refused (the sign-in service refuses everyone)
 * with the PIN-error dialog. The edition is read once per class loading, so it has a class of its
 * own (each test class runs in a JVM of its own).
 */
public class RisSignInTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pinIsRefusedWithThePinErrorDialog() throws Exception {
        File install = tmp.newFolder("install");
        // Only etc and uc-apps are copied, the parts the application reads at start.
        FileUtils.copyDirectory(new File("install/etc"), new File(install, "etc"));
        FileUtils.copyDirectory(new File("install/uc-apps"), new File(install, "uc-apps"));
        // This must be set before XgSDiPApplication is loaded, since the edition is read once per
        // class loading.
        System.setProperty("gsnx.edition", "ris");
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        System.setProperty("uiparts.tempdir", tmp.newFolder("uiparts").getAbsolutePath());
        System.setProperty("dsdk.panel.panelsize", "WVGA");
        System.setProperty("dsdk.dsdk.version", "4.0");
        System.setProperty("dsdk.function", "MFP");
        System.setProperty("dsdk.function.scan.color", "FC");
        UIPartsSystem.getInstance().setInstallPath(install.getAbsolutePath() + "/");
        Map properties = new HashMap();
        properties.put(Property.ENABLED_SCANNER.getKeyName(), "true");
        ApplicationProperty.setProperties(properties);

        XgSDiPApplication app = new XgSDiPApplication();
        app.initialize(new XletContext(Frame.getRootFrame()));
        app.createGUI();
        app.showGUI();
        assertEquals("AuthScreen", ScreenManager.getInstance().getCurrentScreen().getScreenID());

        // The dump in the message shows what the panel held when a step fails.
        assertTrue(Window.dumpShown(), Window.tap("loginPin"));
        assertTrue(Window.dumpShown(), waitForPanel("id=ok"));
        // Keys 1 to 4 make a four-digit PIN, shown masked as "****".
        for (int key = 1; key <= 4; key++) {
            OperationPanel.getInstance().pressKey(key);
        }
        assertTrue(Window.dumpShown(), waitForPanel("\"****\""));
        assertTrue(Window.tap("ok"));
        assertTrue(Window.dumpShown(), waitForPanel("id=errcode"));
    }

    /** Waits (10 s at most) until the shown window's tree holds the text. */
    private static boolean waitForPanel(String text) throws InterruptedException {
        // Polls every 100 ms for up to 10 s. It gives false, not an exception, so the caller's
        // assertion carries the dump.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (Window.dumpShown().contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
