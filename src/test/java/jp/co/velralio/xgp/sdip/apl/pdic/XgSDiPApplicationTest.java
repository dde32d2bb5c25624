/*
 * Starts XgSDiPApplication inside the test JVM in two ways. On a WVGA panel it uses a copied
 * install tree whose factory settings hold an empty ProfileId. It drives the registration screens
 * with taps, panel keys and soft-keyboard entry against a local AdminTool, then checks the device
 * record the tool writes. With panel type 4 it loads the entry class again in a fresh class loader
 * and checks which application its static _application field holds. Both tests change system
 * properties, so a snapshot taken before each test is restored after it. The helpers poll
 * Window.dumpShown and pause between taps, since the panel ignores a tap that comes right after
 * another.
 */
package jp.co.velralio.xgp.sdip.apl.pdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.admintool.AdminTool;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.SoftKeyboard;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;
import jp.co.velralio.xgp.sdip.apl.connection.GetRequestSyncMethod;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device program's application entry, started as the Unified Client starts it on the device
 * stand-in: on a large panel it runs the large-panel application, which on a device without a
 * profile shows the device registration screen first, where the operator registers the device with
 * the administration tool; on a 4-line panel it runs the 4-line one.
 */
public class XgSDiPApplicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Restoring this copy undoes the panel, path and function properties a test set, which would
     * otherwise carry over to later tests in the same JVM.
     */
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
    public void largePanelWithoutProfileStartsAtDeviceRegistrationAndRegisters() throws Exception {
        File install = tmp.newFolder("install");
        FileUtils.copyDirectory(new File("install/etc"), new File(install, "etc"));
        FileUtils.copyDirectory(new File("install/uc-apps"), new File(install, "uc-apps"));
        // a device with no profile set
        File gc = new File(install, "etc/gc-factory.xml");
        // The pattern consumes the ProfileId value up to the next "<". So <ProfileId
        // type="String">abc</ProfileId> becomes <ProfileId type="String"></ProfileId>, and only
        // the first such element changes.
        FileUtils.writeStringToFile(gc, FileUtils.readFileToString(gc, "UTF-8")
                .replaceFirst("<ProfileId type=\"String\">[^<]*", "<ProfileId type=\"String\">"), "UTF-8");
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        System.setProperty("uiparts.tempdir", tmp.newFolder("uiparts").getAbsolutePath());
        // A panel type of "4" selects the 4-line application, so it is cleared before the
        // large-panel run.
        System.clearProperty("dsdk.panel.paneltype");
        System.setProperty("dsdk.panel.panelsize", "WVGA");
        System.setProperty("dsdk.dsdk.version", "4.0");
        System.setProperty("dsdk.function", "MFP");
        System.setProperty("dsdk.function.scan.color", "FC");
        System.setProperty("dsdk.function.fax.storage", tmp.newFolder("fax").getAbsolutePath());
        UIPartsSystem.getInstance().setInstallPath(install.getAbsolutePath() + "/");

        Map properties = new HashMap();
        properties.put(Property.ENABLED_SCANNER.getKeyName(), "true");
        ApplicationProperty.setProperties(properties);
        // Clears the profile here as well, so neither the settings file nor the application
        // properties hold one.
        ApplicationProperty.clearProperty(Property.PROFILE_ID.getKeyName());

        XgSDiPApplication app = new XgSDiPApplication();
        app.initialize(new XletContext(Frame.getRootFrame()));
        app.createGUI();
        app.showGUI();

        Screen first = ScreenManager.getInstance().getCurrentScreen();
        assertNotNull(first);
        assertEquals("ReverseSyncScreen", first.getScreenID());
        assertNotNull(first.findUIParts("ReverseSync_Button_Connect"));
        // Connect with the port and site name empty: the input-error dialog, whose OK goes back
        assertTrue(Window.tap("ReverseSync_Button_Connect"));
        // The dialog's OK id is the sign that the input error was detected; the screen id is
        // checked after it is shown.
        waitFor("id=recoverError");
        assertEquals("Warn_EmptyProject", ScreenManager.getInstance().getCurrentScreen().getScreenID());
        assertTrue(Window.tap("recoverError"));
        waitFor("ReverseSync_Button_Connect");

        Properties settings = new Properties();
        // Port "0" lets the tool pick a free port, which is read back through getPort. devices is
        // the file the tool writes each registration to.
        settings.setProperty("port", "0");
        settings.setProperty("site", "admintool");
        File devices = new File(tmp.getRoot(), "devices.properties");
        settings.setProperty("devices", devices.getPath());
        // The keys' last parts, "office" and "invoices", are the ids the registration record must
        // hold. The values "Office" and "Invoices" are the labels the panel must show.
        settings.setProperty("profile.office", "Office");
        settings.setProperty("project.office.invoices", "Invoices");
        AdminTool tool = new AdminTool(settings);
        tool.start();
        try {
            String port = String.valueOf(tool.getPort());
            enterAdminTool(port);
            // not registered yet: the registration screen, with the tool's profiles
            waitFor("ReverseRegist_Button_OK");
            // The coordinates are panel positions of the registration screen's controls. Each tap
            // repeats until the expected text appears, so a layout change means new numbers here.
            tapUntil(526, 80, "Office");
            tapUntil(300, 120, "ReverseRegist_Button_OK");
            // A null text waits for a soft keyboard, which then takes the device name.
            tapUntil(300, 30, null);
            assertTrue(SoftKeyboard.enter("Front desk"));
            waitFor("Front desk");
            assertTrue(Window.tap("ReverseRegist_RadioButton_UseFax_Yes"));
            // Waits as long as waitFor does after its text appears, so the next tap is not
            // ignored.
            Thread.sleep(300);
            // the profile's projects, for fax reception
            tapUntil(526, 230, "Invoices");
            tapUntil(300, 270, "ReverseRegist_Button_OK");
            assertTrue(Window.tap("ReverseRegist_CheckBox_FaxType_G3-1"));
            Thread.sleep(300);
            assertTrue(Window.tap("ReverseRegist_Button_OK"));
            Properties recorded = new Properties();
            // Polls for up to 10 s until the file exists and loads at least one entry. If nothing
            // is recorded, next() at the address step throws NoSuchElementException and the test
            // fails.
            for (long end = System.currentTimeMillis() + 10000; recorded.isEmpty() && System.currentTimeMillis() < end;) {
                Thread.sleep(100);
                if (devices.exists()) {
                    InputStream in = new FileInputStream(devices);
                    recorded.load(in);
                    in.close();
                }
            }
            String address = ((String) recorded.stringPropertyNames().iterator().next()).replaceAll("\\.[^.]*$", "");
            assertEquals("Front desk", recorded.getProperty(address + ".deviceName"));
            assertEquals("office", recorded.getProperty(address + ".profileId"));
            assertEquals("invoices", recorded.getProperty(address + ".projectId"));
            assertEquals("true", recorded.getProperty(address + ".faxG3-1"));
            // registered now: the tool answers ok
            new GetRequestSyncMethod("127.0.0.1", port, "admintool", "en_US").execute();
        } finally {
            // Runs even when an assertion fails, so the tool's port is released.
            tool.stop();
        }
    }

    /** Types the tool's address, port and site name on ReverseSyncScreen and presses Connect. */
    private static void enterAdminTool(String port) throws Exception {
        // Taps the address field until its entry dialog shows.
        tapUntil(300, 110, "Dialog");
        String ip = "127000000001";
        for (int i = 0; i < ip.length(); i++) {
            // A digit character minus '0' gives its key number; for example, '7' gives 7.
            Window.pressPanelKey(ip.charAt(i) - '0');
        }
        assertTrue(Window.tap("OK"));
        waitFor("127.0.0.1");
        tapUntil(300, 160, null);
        assertTrue(SoftKeyboard.enter(port));
        waitFor(port);
        tapUntil(300, 210, null);
        assertTrue(SoftKeyboard.enter("admintool"));
        waitFor("admintool");
        assertTrue(Window.tap("ReverseSync_Button_Connect"));
    }

    /**
     * Taps the point until the panel shows the text (or, for null, a soft keyboard opens): a tap
     * right after the last one is ignored, as on the device.
     */
    private static void tapUntil(int x, int y, String text) throws Exception {
        // Repeats for up to 10 s. After each tap it checks 10 times at 50 ms intervals, about half
        // a second, before tapping again, so a tap the panel ignored is retried.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            Window.tapAt(x, y);
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                if (text == null ? SoftKeyboard.getShown() != null : Window.dumpShown().indexOf(text) >= 0) {
                    return;
                }
            }
        }
        // The panel dump shows what was on screen instead of the expected text.
        throw new AssertionError("no " + text + " after a tap at " + x + "," + y + ":\n" + Window.dumpShown());
    }

    /** Waits until the panel shows the text, then as long as the panel ignores taps after one. */
    private static void waitFor(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            if (Window.dumpShown().indexOf(text) >= 0) {
                // The 300 ms pause keeps the caller's next tap from following too closely and
                // being ignored.
                Thread.sleep(300);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + text + " on the panel:\n" + Window.dumpShown());
    }

    /**
     * The application is picked once per class loading, so the 4-line device gets a loader of
     * its own.
     */
    @Test
    public void fourLinePanelRunsTheFourLineApplication() throws Exception {
        // Set before the entry class loads again below, since the application is picked while that
        // class is being loaded.
        System.setProperty("dsdk.panel.paneltype", "4");
        List urls = new ArrayList();
        // The new loader gets the whole class path with the platform loader as parent. It
        // therefore loads the application classes itself instead of reusing the copies already
        // loaded in this JVM.
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        for (int i = 0; i < path.length; i++) {
            urls.add(new File(path[i]).toURI().toURL());
        }
        URLClassLoader device = new URLClassLoader((URL[]) urls.toArray(new URL[0]),
                ClassLoader.getPlatformClassLoader());
        try {
            // Passing true initializes the class in the new loader, which fills _application.
            Class entry = Class.forName(XgSDiPApplication.class.getName(), true, device);
            // Reads the private static field by reflection; get(null) works because the field is
            // static.
            Field application = entry.getDeclaredField("_application");
            application.setAccessible(true);
            assertEquals("jp.co.velralio.xgp.sdip.apl_4llcd.XgSDiPApplication",
                    application.get(null).getClass().getName());
        } finally {
            // Closing the loader releases the class-path files it opened.
            device.close();
        }
    }
}
