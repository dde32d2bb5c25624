package jp.co.velralio.xgp.sdip.apl.pdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device program's application entry on a large panel: started as the Unified Client starts
 * it, on a device whose profile the server does not know, it shows the device registration
 * screen first.
 */
public class XgSDiPApplicationTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** the server answers every request: no such profile */
    static final ScreenProvider SERVER = (ScreenProvider) Proxy.newProxyInstance(
            ScreenProvider.class.getClassLoader(), new Class[] { ScreenProvider.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND, method.getName());
                }
            });

    @Test
    public void largePanelStartsAtDeviceRegistrationWhenTheServerHasNoProfile() throws Exception {
        File install = tmp.newFolder("install");
        FileUtils.copyDirectory(new File("install/etc"), new File(install, "etc"));
        FileUtils.copyDirectory(new File("install/uc-apps"), new File(install, "uc-apps"));
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        System.setProperty("uiparts.tempdir", tmp.newFolder("uiparts").getAbsolutePath());
        System.setProperty("dsdk.dsdk.version", "4.0");
        System.setProperty("dsdk.panel.panelsize", "WVGA");
        System.setProperty("dsdk.function", "MFP");
        UIPartsSystem.getInstance().setInstallPath(install.getAbsolutePath() + "/");

        InstanceProvider components = new InstanceProvider();
        components.setInstanceNames(Arrays.asList(new String[] { "ScreenProvider" }));
        components.setInstances(Arrays.asList(new Object[] { SERVER }));

        Map properties = new HashMap();
        properties.put(Property.PROFILE_ID.getKeyName(), "profile-1");
        properties.put(Property.ENABLED_SCANNER.getKeyName(), "true");
        ApplicationProperty.setProperties(properties);

        XgSDiPApplication app = new XgSDiPApplication();
        app.initialize(new XletContext(Frame.getRootFrame()));
        app.createGUI();
        app.showGUI();

        Screen first = ScreenManager.getInstance().getCurrentScreen();
        assertNotNull(first);
        assertEquals("ReverseSyncScreen", first.getScreenID());
    }
}
