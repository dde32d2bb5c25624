package jp.co.velralio.xgp.sdip.apl_4llcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.simplepanel.Window;
import jp.co.velralio.dsdk.xlet.XletContext;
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
 * showGUI) on the device stand-in, with the profile the server has set: its first screen is the
 * profile's project list, loaded from the server.
 */
public class XgSDiPApplicationTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Properties saved;

    private static XgSDiPApplication app;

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
                                            ? "<preset><plugins/><metadata/></preset>" : "<screens/>";
                            FileUtils.writeStringToFile(new File((String) files.get(id)), xml, "UTF-8");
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

    @Test
    public void startsAtTheProfilesProjectList() throws Exception {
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
        app.setProperties(properties);

        app.createGUI();
        app.showGUI();

        assertEquals("ProjectSelector",
                ScreenTransitionManager.getInstance().getCurrentScreen().getScreenId());
        String shown = Window.dumpShown();
        assertTrue(shown, shown.contains("\"Office\""));
        assertTrue(shown, shown.contains("\"Scan to folder\""));
    }
}
