package jp.co.velralio.xgp.common.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.ssa.Connector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the server program from a copy of install-server on a free port, in this JVM.
 */
public class ServerMainTest {

    private static int port;

    private static File tmp;

    @BeforeClass
    public static void startServer() throws Exception {
        tmp = Files.createTempDirectory("server").toFile();
        File install = new File(tmp, "install");
        FileUtils.copyDirectory(new File("install-server"), install);
        System.setProperty("xgp.webPort", "0");
        System.setProperty("gsnx.type", "server");
        port = ServerMain.start(install.getPath(), new File(tmp, "data").getPath());
    }

    @AfterClass
    public static void stopServer() {
        ServerMain.stop();
        FileUtils.deleteQuietly(tmp);
    }

    /** The built-in administrator lists the job queue. */
    @Test
    public void jobControllerServiceListsTheQueue() throws Exception {
        Profile profile = ProfileManager.INSTANCE.createProfile("admin");
        profile.addAuthType("builtin");
        profile.setEncryptedAuthenticationProperty("builtin", "password", "secret".getBytes("UTF-8"));
        profile.commit();

        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/gsnx/AdminService/JobControllerService/list").openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
        OutputStream out = http.getOutputStream();
        out.write(("<request><cred><userInfo><key id=\"authProfileId\" type=\"string\">admin</key>"
                + "<key id=\"credential\" type=\"map\"><key id=\"user_name\" type=\"string\">admin</key>"
                + "<key id=\"password\" type=\"string\">secret</key></key></userInfo></cred>"
                + "<target>normal</target></request>").getBytes("UTF-8"));
        out.close();
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        String body = IOUtils.toString(in, "UTF-8");
        in.close();
        assertTrue(body, body.contains("<jobs><normal>"));
    }

    /** The device's remote ScreenAgent, pointed at this server. */
    private static Connector connector() {
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        gc.setStringArray("common.remoteSites", new String[] { "http://127.0.0.1:" + port + "/gsnx" });
        Connector connector = new Connector();
        connector.setGlobalConfiguration(gc);
        return connector;
    }

    /** The device reads the server's settings through /ssa/adapter. */
    @Test
    public void connectorCallsTheServerScreenAgent() throws Exception {
        Connector connector = connector();
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        gc.setString("system-settings.general.default-language", "ja");
        assertEquals("ja", connector.getDefaultLanguage());
    }

    /** A scanned page sent by the device arrives at the server's ScreenAgent under its upload id. */
    @Test
    public void connectorTransmitsAFile() throws Exception {
        File page = new File(tmp, "page1.tif");
        FileUtils.writeStringToFile(page, "page", "UTF-8");
        Connector connector = connector();

        assertEquals(1, connector.transmit("upload1", "0", page.getPath(), new HashMap()));
        assertEquals(Collections.singletonList("0"), connector.getTransmitedFileInfo("upload1"));
    }
}
