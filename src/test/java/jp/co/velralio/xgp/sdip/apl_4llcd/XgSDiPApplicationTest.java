package jp.co.velralio.xgp.sdip.apl_4llcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.simplepanel.Window;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.StringLengthAdjustor;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsException;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsExceptionType;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.PropertiesData;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgSDiPConstants;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 4-line panel application, started as the Unified Client starts it (initialize, createGUI,
 * showGUI, start) on the device stand-in, with the profile the server has set: its first screen is
 * the profile's project list, loaded from the server; the panel's keys scan the originals, whose
 * pages the server gets in order; a fax received on an enabled line is forwarded to the server.
 */
public class XgSDiPApplicationTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Properties saved;

    private static XgSDiPApplication app;

    /** the file lists the device has sent to the server (transmit), in the order sent */
    static final List TRANSMITTED = new ArrayList();

    private static File originals;

    private static File faxStorage;

    /** held here: InstanceProvider keeps only a weak reference */
    private static Object settings;

    /** the profile's project selector: one group with one one-action project */
    static final String PROJECT_SELECTOR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<screens><screen id=\"ProjectSelector\">"
            + "<part id=\"title\" type=\"Label\" label=\"Select a project\"/>"
            + "<navigator id=\"profile-1\" type=\"Navigator\">"
            + "<item windowId=\"group-1\" type=\"Group\" label=\"Office\"><page><group>"
            + "<part id=\"project-1\" type=\"Button\" label=\"Scan to folder\"/>"
            + "</group></page></item></navigator></screen></screens>";

    /** the server's answers, written to the files the device names */
    static final ScreenProvider SERVER = (ScreenProvider) Proxy.newProxyInstance(
            ScreenProvider.class.getClassLoader(), new Class[] { ScreenProvider.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String name = method.getName();
                    if (name.equals("getDistSettingItemProp")) {
                        Map item = new HashMap();
                        if (SSAConstants.DIST_ITEM_TYPE_PROFILE.equals(args[1])) {
                            item.put(SSAConstants.DIST_PROFILE_PROP_ID_LOG_OFF_TIME, "60");
                            item.put(SSAConstants.DIST_PROFILE_PROP_ID_VERSION, "1");
                            item.put(SSAConstants.DIST_SYSTEM_PROP_ID_VERSION, "1");
                        } else {
                            item.put(SSAConstants.DIST_PROJECT_PROP_ID_PROJECT_TYPE, "oneAction");
                        }
                        return item;
                    }
                    if (name.equals("loadScreenById") || name.equals("loadScreen")) {
                        Map files = (Map) args[2];
                        for (Iterator it = files.keySet().iterator(); it.hasNext();) {
                            String id = (String) it.next();
                            String xml = "ProjectSelector".equals(id) ? PROJECT_SELECTOR
                                    : "PluginPreSetting.xml".equals(id)
                                            ? "<preset><plugins><plugin id=\"@ScanSettingPlugin\" index=\"0\"/></plugins><metadata/></preset>" : "<screens/>";
                            FileUtils.writeStringToFile(new File((String) files.get(id)), xml, "UTF-8");
                        }
                        return null;
                    }
                    if (name.equals("initialize")) {
                        return "job-1";
                    }
                    if (name.equals("transmit")) {
                        synchronized (TRANSMITTED) {
                            TRANSMITTED.add(new ArrayList((List) args[1]));
                            TRANSMITTED.notifyAll();
                        }
                        return null;
                    }
                    if (name.equals("getDefaultLanguage")) {
                        return "en_US";
                    }
                    if (name.equals("login")) {
                        return new Subject();
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    @BeforeClass
    public static void saveSystemProperties() {
        saved = (Properties) System.getProperties().clone();
    }

    /** the panel type and the properties set here must not leak into a later test's device */
    @AfterClass
    public static void restoreSystemProperties() throws Exception {
        if (app != null) {
            app.clearProperties();
        }
        System.setProperties(saved);
    }

    @BeforeClass
    public static void startTheApplication() throws Exception {
        File install = tmp.newFolder("install");
        FileUtils.copyDirectory(new File("install/etc"), new File(install, "etc"));
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        // what the 4-line device reports about itself
        System.setProperty("dsdk.panel.paneltype", "4");
        System.setProperty("dsdk.dsdk.version", "12.09");
        System.setProperty("dsdk.function", "MFP");
        System.setProperty("dsdk.function.scan.color", "FC");
        System.setProperty("dsdk.function.scan.maxsize", "A3");
        originals = tmp.newFolder("originals");
        System.setProperty("dsdk.function.scan.originals", originals.getPath());
        faxStorage = tmp.newFolder("fax");
        System.setProperty("dsdk.function.fax.storage", faxStorage.getPath());
        System.setProperty("dsdk.function.fax.g3lines", "2");
        System.setProperty("dsdk.function.fax.pollInterval", "200");

        XletContext context = new XletContext(null);
        context.setXletProperty("jp.co.velralio.dsdk.xlet.args", new String[] { "debug=false" });
        app = new XgSDiPApplication();
        app.initialize(context);
        // the "ScreenProvider" component that the device's container would hand over
        SsaAdapter.getInstance().setScreenProvider(SERVER);

        // the properties as the server sets them
        Map properties = new HashMap();
        properties.put(Property.MODE.getKeyName(), XgSDiPConstants.PropertyValue.MODE_SERVER);
        properties.put(Property.ENABLED_SCANNER.getKeyName(), "true");
        properties.put(Property.PROFILE_ID.getKeyName(), "profile-1");
        // fax on, line 1 switched on, line 2 off
        properties.put(Property.ENABLED_FAX.getKeyName(), "true");
        properties.put(Property.ENABLED_FAX_G3_1.getKeyName(), "true");
        properties.put(Property.ENABLED_FAX_G3_2.getKeyName(), "false");
        app.setProperties(properties);

        app.createGUI();
        app.showGUI();
        // the settings component that the device's container hands on by name
        InstanceProvider provider = new InstanceProvider();
        provider.setInstanceNames(Collections.singletonList("GlobalConfiguration"));
        settings = GlobalConfigurationFactory.getInstance();
        provider.setInstances(Collections.singletonList(settings));
        app.start();
    }

    @Test
    public void startsAtTheProfilesProjectList() throws Exception {
        assertEquals("ProjectSelector",
                ScreenTransitionManager.getInstance().getCurrentScreen().getScreenId());
        String shown = Window.dumpShown();
        assertTrue(shown, shown.contains("\"Office\""));
        assertTrue(shown, shown.contains("\"Scan to folder\""));
    }

    /** Start scans the two originals, OK closes the completion dialog: the project list again. */
    @Test
    public void startAndOkKeysScanThePagesInOrderAndShowTheListAgain() throws Exception {
        byte[] page1 = { 0x49, 0x49, 0x2a, 0x00, 1 };
        byte[] page2 = { 0x49, 0x49, 0x2a, 0x00, 2 };
        Files.write(new File(originals, "page1.tif").toPath(), page1);
        Files.write(new File(originals, "page2.tif").toPath(), page2);

        Window.pressPanelKey(ActionKeyConstant.ACTION_KEY_START);
        List pages = waitForTransmitted("tmp/1");
        assertEquals(pages.toString(), 2, pages.size());
        assertArrayEquals(page1, Files.readAllBytes(new File(pages.get(0).toString()).toPath()));
        assertArrayEquals(page2, Files.readAllBytes(new File(pages.get(1).toString()).toPath()));

        // the completion dialog, then OK
        long end = System.currentTimeMillis() + 10000;
        while (!"scanCompleteDlg".equals(DialogManager.getInstance().getCurrentDialogId())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("scanCompleteDlg", DialogManager.getInstance().getCurrentDialogId());
        Thread.sleep(500);
        // its message from the apps' catalog (sdipesac), not the id SDiP_4LLCD_B17
        String shown = Window.dumpShown();
        assertTrue(shown, shown.contains("\"Scan complete.\""));
        Window.pressPanelKey(ActionKeyConstant.ACTION_KEY_OK);
        assertTrue(Window.dumpShown(), waitForList());
    }

    /** A JPEG page cut short before its end marker is still sent (its size is read as unknown). */
    @Test
    public void aTruncatedJpegPageIsSent() throws Exception {
        byte[] page = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1 };
        int sent = TRANSMITTED.size();
        Files.write(new File(originals, "page3.jpg").toPath(), page);

        Window.pressPanelKey(ActionKeyConstant.ACTION_KEY_START);
        long end = System.currentTimeMillis() + 20000;
        while (TRANSMITTED.size() == sent && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(TRANSMITTED.toString(), sent + 1, TRANSMITTED.size());
        List pages = (List) TRANSMITTED.remove(sent); // the other scan test looks for its own list
        assertArrayEquals(page, Files.readAllBytes(new File(pages.get(0).toString()).toPath()));
        while (!"scanCompleteDlg".equals(DialogManager.getInstance().getCurrentDialogId())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Window.pressPanelKey(ActionKeyConstant.ACTION_KEY_OK);
        assertTrue(Window.dumpShown(), waitForList());
    }

    /** A fax that arrives after start on a switched-on line is forwarded; one on a switched-off line is not. */
    @Test
    public void faxOnASwitchedOnLineIsForwardedAfterStart() throws Exception {
        receiveFax("doc0001", 1, new byte[] { 0x49, 0x49, 0x2a, 0x00, 3 });
        receiveFax("doc0002", 2, new byte[] { 0x49, 0x49, 0x2a, 0x00, 4 });

        List sent = waitForTransmitted("faxData");
        assertEquals(sent.toString(), 1, sent.size());
        Thread.sleep(2000);
        int faxes = 0;
        synchronized (TRANSMITTED) {
            for (Iterator it = TRANSMITTED.iterator(); it.hasNext();) {
                faxes += it.next().toString().contains("faxData") ? 1 : 0;
            }
        }
        assertEquals(TRANSMITTED.toString(), 1, faxes);
        assertTrue(new File(faxStorage, "doc0002").isDirectory());
    }

    /** A text in a font other than F12/F16 (here the numeric NUM9) is measured, not refused. */
    @Test
    public void textInANumericFontIsMeasured() {
        StringLengthAdjustor adjustor = StringLengthAdjustor.getInstance();
        assertEquals("0123", adjustor.getCutString("0123", 100, adjustor.getFont("NUM9")));
    }

    @Test
    public void partsFailureSurvivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new UIPartsException(UIPartsExceptionType.NO_SUCH_ELEMENT, "no label"));
        out.close();
        UIPartsException e = (UIPartsException) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(UIPartsExceptionType.NO_SUCH_ELEMENT, e.getType());
    }

    /** A metadata value entered and then cleared (at log-out) gives way to the preset's again. */
    @Test
    public void aClearedUpdateGivesTheDefaultAgain() {
        Map defaults = new HashMap();
        defaults.put("name", "scan");
        PropertiesData data = new PropertiesData(defaults, null, null);
        data.updateProperties(Collections.singletonMap("name", "invoice"), null, null);
        assertEquals("invoice", data.getProperty("name"));
        data.clearUpdateProperties();
        assertEquals("scan", data.getProperty("name"));
    }

    /** Two settings built on one preset map: when one is collected, the other keeps its values. */
    @Test
    public void aCollectedSettingLeavesTheSharedPresetAlone() {
        Map preset = new HashMap();
        preset.put("name", "scan");
        PropertiesData kept = new PropertiesData(preset, null, null);
        new PropertiesData(preset, null, null);
        for (int i = 0; i < 5; i++) {
            System.gc();
            System.runFinalization();
        }
        assertEquals("scan", kept.getProperty("name"));
    }

    /** The updated values, changed and handed back to replace themselves, are kept. */
    @Test
    public void updatesReplacedByThemselvesAreKept() {
        PropertiesData data = new PropertiesData(null, null, null);
        data.updateProperties(Collections.singletonMap("name", "invoice"), null, null);
        Map updates = data.getUpdatedProperties();
        updates.put("title", "March");
        data.replaceUpdateProperties(updates, null, null);
        assertEquals("invoice", data.getProperty("name"));
        assertEquals("March", data.getProperty("title"));
    }

    private void receiveFax(String name, int line, byte[] page) throws Exception {
        File doc = new File(tmp.getRoot(), name);
        doc.mkdir();
        Files.write(new File(doc, "0001.tif").toPath(), page);
        FileUtils.writeStringToFile(new File(doc, "document.properties"), "line=" + line, "UTF-8");
        assertTrue(doc.renameTo(new File(faxStorage, name)));
    }

    /** The first file list sent to the server whose paths contain the text (waits 20 s at most). */
    private static List waitForTransmitted(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        synchronized (TRANSMITTED) {
            while (System.currentTimeMillis() < end) {
                for (Iterator it = TRANSMITTED.iterator(); it.hasNext();) {
                    List files = (List) it.next();
                    if (files.toString().contains(text)) {
                        return files;
                    }
                }
                TRANSMITTED.wait(200);
            }
        }
        fail("nothing sent with " + text + ": " + TRANSMITTED);
        return null;
    }

    /** Waits (10 s at most) until the panel shows the project list. */
    private static boolean waitForList() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (Window.dumpShown().contains("\"Scan to folder\"")) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
