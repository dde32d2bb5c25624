package jp.co.velralio.xgp.common.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;
import java.util.ServiceLoader;

import jp.co.velralio.dsdk.starter.DeviceStarter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The device program starts as the device starts it: 009's activator in Felix starts
 * UnifiedClientXlet, which boots from the install tree, handles the start messages, shows its first
 * screen and serves its servlets on loopback.
 */
public class DeviceProgramStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsFromTheBundleActivatorAndServes() throws Exception {
        Assume.assumeTrue("Apache Felix is not on the class path",
                ServiceLoader.load(FrameworkFactory.class).iterator().hasNext());
        Properties saved = (Properties) System.getProperties().clone();
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("device.http.host", "127.0.0.1");
        System.setProperty("device.http.port", String.valueOf(port));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeOutputStream(out, log), true));
        // the shipped install tree on a device with no profile set
        File install = new File(tmp.getRoot(), "install");
        FileUtils.copyDirectory(new File("install"), install);
        FileUtils.copyDirectory(new File("src/main/manifest"),
                new File(tmp.getRoot(), "src/main/manifest"));
        File gc = new File(install, "etc/gc-factory.xml");
        FileUtils.writeStringToFile(gc, FileUtils.readFileToString(gc, "UTF-8")
                .replaceFirst("<ProfileId type=\"String\">[^<]*", "<ProfileId type=\"String\">"), "UTF-8");
        DeviceStarter device = DeviceStarter.start("large", install, tmp.newFolder("device"));
        try {
            String screen = device.waitForScreen(60000);
            // no profile yet: the device asks for the admin tool (ReverseSyncScreen)
            assertTrue(screen, screen.indexOf("ReverseSync_Label_IpAddress") >= 0);
            // the screen comes up while the boot still goes on (GLOBAL_INIT, START_SERVICE, servlets)
            String base = "http://127.0.0.1:" + port + "/gsnx/SyncService";
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end
                    && (log.toString("UTF-8").indexOf("Receive message : START_SERVICE") < 0 || status(base) != 200)) {
                Thread.sleep(200);
            }
            String text = log.toString("UTF-8");
            assertTrue(text.indexOf("Receive message : LOCAL_INIT") >= 0);
            assertTrue(text.indexOf("Receive message : GLOBAL_INIT") >= 0);
            assertTrue(text.indexOf("Receive message : START_SERVICE") >= 0);
            assertEquals(200, status(base));
            HttpURLConnection post = (HttpURLConnection) new URL(base + "/getVersion").openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.getOutputStream().close();
            assertEquals(200, post.getResponseCode());
            InputStream in = post.getInputStream();
            String version = IOUtils.toString(in, "UTF-8");
            in.close();
            assertTrue(version, version.indexOf("<app-ver>1.2</app-ver>") >= 0);
            // a POST with no path is refused and leaves the sync lock free for the next request
            assertEquals(400, post(base));
            assertEquals(200, post(base + "/getVersion"));
        } finally {
            device.stop();
            System.setOut(out);
            System.setProperties(saved);
        }
    }

    @Test
    public void startFailureSurvivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, "install failed"));
        out.close();
        UnifiedClientException e = (UnifiedClientException) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(UCExceptionType.UNEXPECTED_EXCEPTION, e.getType());
    }

    /** The status of an empty POST to the URL. */
    private static int post(String url) throws java.io.IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().close();
        try {
            return post.getResponseCode();
        } finally {
            post.disconnect();
        }
    }

    /** The status of a GET of the URL (0 when nothing answers). */
    private static int status(String url) {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
            try {
                return get.getResponseCode();
            } finally {
                get.disconnect();
            }
        } catch (java.io.IOException e) {
            return 0;
        }
    }
}
