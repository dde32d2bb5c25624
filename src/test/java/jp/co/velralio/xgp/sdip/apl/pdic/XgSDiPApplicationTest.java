package jp.co.velralio.xgp.sdip.apl.pdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device program's application entry, started as the Unified Client starts it on the device
 * stand-in: on a large panel it runs the large-panel application, which on a device without a
 * profile shows the device registration screen first; on a 4-line panel it runs the 4-line one.
 */
public class XgSDiPApplicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Properties saved;

    @Before
    public void saveSystemProperties() {
        saved = (Properties) System.getProperties().clone();
    }

    @After
    public void restoreSystemProperties() {
        System.setProperties(saved);
    }

    @Test
    public void largePanelWithoutProfileStartsAtDeviceRegistration() throws Exception {
        File install = tmp.newFolder("install");
        FileUtils.copyDirectory(new File("install/etc"), new File(install, "etc"));
        FileUtils.copyDirectory(new File("install/uc-apps"), new File(install, "uc-apps"));
        // a device with no profile set
        File gc = new File(install, "etc/gc-factory.xml");
        FileUtils.writeStringToFile(gc, FileUtils.readFileToString(gc, "UTF-8")
                .replaceFirst("<ProfileId type=\"String\">[^<]*", "<ProfileId type=\"String\">"), "UTF-8");
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        System.setProperty("uiparts.tempdir", tmp.newFolder("uiparts").getAbsolutePath());
        System.clearProperty("dsdk.panel.paneltype");
        System.setProperty("dsdk.panel.panelsize", "WVGA");
        System.setProperty("dsdk.dsdk.version", "4.0");
        System.setProperty("dsdk.function", "MFP");
        System.setProperty("dsdk.function.scan.color", "FC");
        UIPartsSystem.getInstance().setInstallPath(install.getAbsolutePath() + "/");

        Map properties = new HashMap();
        properties.put(Property.ENABLED_SCANNER.getKeyName(), "true");
        ApplicationProperty.setProperties(properties);
        ApplicationProperty.clearProperty(Property.PROFILE_ID.getKeyName());

        XgSDiPApplication app = new XgSDiPApplication();
        app.initialize(new XletContext(Frame.getRootFrame()));
        app.createGUI();
        app.showGUI();

        Screen first = ScreenManager.getInstance().getCurrentScreen();
        assertNotNull(first);
        assertEquals("ReverseSyncScreen", first.getScreenID());
        assertNotNull(first.findUIParts("ReverseSync_Button_Connect"));
    }

    /**
     * The application is picked once per class loading, so the 4-line device gets a loader of
     * its own.
     */
    @Test
    public void fourLinePanelRunsTheFourLineApplication() throws Exception {
        System.setProperty("dsdk.panel.paneltype", "4");
        List urls = new ArrayList();
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        for (int i = 0; i < path.length; i++) {
            urls.add(new File(path[i]).toURI().toURL());
        }
        URLClassLoader device = new URLClassLoader((URL[]) urls.toArray(new URL[0]),
                ClassLoader.getPlatformClassLoader());
        try {
            Class entry = Class.forName(XgSDiPApplication.class.getName(), true, device);
            Field application = entry.getDeclaredField("_application");
            application.setAccessible(true);
            assertEquals("jp.co.velralio.xgp.sdip.apl_4llcd.XgSDiPApplication",
                    application.get(null).getClass().getName());
        } finally {
            device.close();
        }
    }
}
