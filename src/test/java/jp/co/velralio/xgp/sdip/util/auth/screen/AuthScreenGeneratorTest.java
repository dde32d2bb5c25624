/*
 * Feeds a one-field PluginUI log-in screen through AuthScreenGenerator, then loads the written
 * file with the device UI framework's ScreenManager to check the result. setUpDevice must run once
 * before the test, so that the install path property and the test device environment exist before
 * the generator and ScreenManager are used. The class rule gives one temporary folder to the whole
 * class. The test then looks up the label, the edit box and the log-in button by id on the loaded
 * screen.
 */
package jp.co.velralio.xgp.sdip.util.auth.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.TestDeviceEnvironment;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The log-in UI of the authentication manager becomes the device's "Authentication" screen
 * with its fields and the log-in button that the fields' Enter actions target.
 */
public class AuthScreenGeneratorTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUpDevice() throws Exception {
        // The value is the absolute path of the install folder under the working directory, with a
        // trailing slash. Nothing resets it after the class, so later tests in the same JVM still
        // see it.
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        TestDeviceEnvironment.install(tmp.getRoot());
    }

    @Test
    public void loginUiBecomesAuthenticationScreen() throws Exception {
        // The Enter action targets __LOGIN_BUTTON_ID__, the same id the test later expects as a
        // part of the built screen.
        String loginUi = "<PluginUI><Screen id=\"Authentication01\" label=\"Authentication\"><Section><Set>"
                + "<Label id=\"userLabel\" label=\"User\" row=\"0\" column=\"0\" rowspan=\"1\" colspan=\"6\"/>"
                + "<EditBox id=\"user\" required=\"true\" isPassword=\"false\" row=\"0\" column=\"6\" rowspan=\"1\" colspan=\"10\">"
                + "<Action id=\"onEnter\"><SendEvent target=\"__LOGIN_BUTTON_ID__.onClick\"/></Action></EditBox>"
                + "</Set></Section></Screen></PluginUI>";
        File out = new File(tmp.getRoot(), "nocache/auth.xml");

        AuthScreenGenerator.getInstance().generateScreen("profile1",
                new ByteArrayInputStream(loginUi.getBytes("UTF-8")), out.getPath(), "en");

        ScreenManager manager = ScreenManager.getInstance();
        // The id passed here is Authentication, not the Authentication01 of the input screen, so
        // the generated file must carry the new id.
        Screen screen = manager.changeScreen(out.getPath(), "Authentication");
        assertEquals("Authentication", screen.getScreenID());
        assertNotNull(screen.findUIParts("user"));
        assertNotNull(screen.findUIParts("userLabel"));
        assertNotNull(screen.findUIParts("__LOGIN_BUTTON_ID__"));
    }
}
