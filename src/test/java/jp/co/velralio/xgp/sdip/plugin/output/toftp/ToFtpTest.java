/*
 * Integration tests that run a one-page document through ToFtp with TestPluginEnvironment.deliver
 * and then check the result on the server with their own client, either Commons Net FTPClient or
 * JSch. Each test reads its server URL with setting and is skipped when that URL is absent. The
 * user and password fields are shared by the plugin's delivery and by the checking client. setUp
 * runs before each test and points the install and data paths at fixed locations, so deliveries
 * write into this test's temporary folder. Other tests cover the stored SFTP host key, the setting
 * screen's login test and the folder search.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment.setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * ToFtp delivers a document to an FTP and an SFTP server, as the output manager calls it. The
 * servers are given by FTP_TEST_URL (ftp://host:port/folder) / SFTP_TEST_URL
 * (sftp://host:port/folder) with FTP_TEST_USER, FTP_TEST_PASSWORD (system properties or
 * environment variables); a test is skipped without its URL.
 */
public class ToFtpTest {

    /**
     * Gives each test a fresh root folder that is removed after it; setUp, deliver and the host
     * key test all create folders under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read once for each test instance, so every test in a run uses the same credentials.
     */
    private String user = setting("FTP_TEST_USER");
    private String password = setting("FTP_TEST_PASSWORD");

    @Before
    public void setUp() throws Exception {
        // Both paths end with a separator, and the data path sits in this test's temporary folder,
        // so each test starts with empty plugin data.
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
    }

    @Test
    public void documentIsUploadedByFtp() throws Exception {
        String url = setting("FTP_TEST_URL");
        // assumeNotNull makes the test count as skipped, not failed, when no FTP server is
        // configured.
        Assume.assumeNotNull(url);
        String name = deliver(url);

        URI uri = new URI(url);
        FTPClient ftp = new FTPClient();
        ftp.connect(uri.getHost(), uri.getPort());
        try {
            assertTrue(ftp.login(user, password));
            // Passive mode has the client open the data connection; it must be set before
            // retrieveFile.
            ftp.enterLocalPassiveMode();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            assertTrue(ftp.retrieveFile(uri.getPath() + "/" + name + ".tif", got));
            assertEquals("scanned page", got.toString("US-ASCII"));
        } finally {
            // Disconnecting in finally closes the control connection even when a login or content
            // assertion fails.
            ftp.disconnect();
        }
    }

    @Test
    public void documentIsUploadedBySftp() throws Exception {
        String url = setting("SFTP_TEST_URL");
        Assume.assumeNotNull(url);
        String name = deliver(url);

        URI uri = new URI(url);
        Session session = new JSch().getSession(user, uri.getHost(), uri.getPort());
        session.setPassword(password);
        // Lets this checking session connect without a stored key for the server; it is separate
        // from the plugin's own known_hosts.
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        try {
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            sftp.get(uri.getPath() + "/" + name + ".tif", got);
            assertEquals("scanned page", got.toString("US-ASCII"));
            sftp.disconnect();
        } finally {
            session.disconnect();
        }
    }

    /** The SFTP server's key is kept at the first delivery; a later delivery that meets another key fails. */
    @Test
    public void sftpDeliveryFailsWhenTheServerKeyChanged() throws Exception {
        String url = setting("SFTP_TEST_URL");
        Assume.assumeNotNull(url);
        // This data folder holds the plugin's known_hosts, which the first delivery writes and
        // which is read back below.
        File data = tmp.newFolder("server");
        TestPluginEnvironment.install(new File("install"), data);
        deliver(url);
        File knownHosts = new File(data, "plugins/@ToFtp/known_hosts");
        // A known_hosts line is "host keytype base64key"; keeping fields 0 and 1 and replacing the
        // key keeps the host matching while the stored key no longer matches.
        String[] entry = FileUtils.readFileToString(knownHosts, "US-ASCII").trim().split(" ");
        FileUtils.writeStringToFile(knownHosts, entry[0] + " " + entry[1] + " "
                + Base64.getEncoder().encodeToString("another key".getBytes("US-ASCII")) + "\n", "US-ASCII");
        // A second folder under the same root gives the second delivery fresh job files, while the
        // data folder with the edited known_hosts stays in place.
        TemporaryFolder again = new TemporaryFolder(tmp.getRoot());
        again.create();
        try {
            TestPluginEnvironment.deliver(new ToFtp(), again, "job-ftp", url, user, password);
            fail("delivered to a changed server key");
        } catch (PluginException e) {
            // A key mismatch surfaces as the general upload failure code.
            assertEquals(ExceptionHandler.FAILED_TO_UPLOAD, e.getErrorCode());
        }
    }

    /** The setting screen's connection test logs in with the dialog's values (server side). */
    @Test
    public void connectionTestOfSettingScreenChecksTheLogin() throws Exception {
        String url = setting("FTP_TEST_URL");
        Assume.assumeNotNull(url);
        // The same map is reused for the failing attempt below, with only its password changed.
        Map dialog = TestPluginEnvironment.startPoint(url, user, password);
        ToFtp plugin = new ToFtp();
        // Both uiEvent tests call initialize in global mode before any uiEvent.
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        assertTrue(plugin.uiEvent("ToFtpService_setting", "test_but_add", "onClick", dialog, new HashMap(), null,
                "en_US").isSuccess());

        // Only the password differs from the passing call, so the failure can only come from the
        // login and must carry TEST_AUTH_ERROR.
        dialog.put("password", "wrong");
        try {
            plugin.uiEvent("ToFtpService_setting", "test_but_add", "onClick", dialog, new HashMap(), null, "en_US");
            fail("wrong password accepted");
        } catch (PluginException e) {
            assertEquals(ExceptionHandler.TEST_AUTH_ERROR, e.getErrorCode());
        }
    }

    /** A folder search over a start point without a uuid (as deliver's) finds the matching folder. */
    @Test
    public void folderSearchFindsTheFolder() throws Exception {
        String url = setting("FTP_TEST_URL");
        Assume.assumeNotNull(url);
        // The nanoTime suffix keeps earlier runs from leaving a folder with the same name, so
        // exactly one match is expected.
        String folder = "found" + System.nanoTime();
        URI uri = new URI(url);
        FTPClient ftp = new FTPClient();
        ftp.connect(uri.getHost(), uri.getPort());
        try {
            assertTrue(ftp.login(user, password));
            // The folder is made with a plain FTP client before the plugin searches, so the search
            // sees existing server state.
            assertTrue(ftp.makeDirectory(uri.getPath() + "/" + folder));
        } finally {
            ftp.disconnect();
        }
        List startPoints = new ArrayList();
        startPoints.add(TestPluginEnvironment.startPoint(url, user, password));
        Map param = new HashMap();
        param.put("startPoints", startPoints);
        // The condition is the new folder's full name, which the search is expected to match once.
        param.put("searchCondition", folder);
        ToFtp plugin = new ToFtp();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        UIEventResult found = (UIEventResult) plugin.uiEvent("ToFtpService_LCD", "folders", "onSearch", param,
                new HashMap(), null, "en_US");
        assertEquals(1, ((List) found.getResult()).size());
    }

    /** Runs a one-page document through ToFtp to the start point at url; returns its name. */
    private String deliver(String url) throws Exception {
        return TestPluginEnvironment.deliver(new ToFtp(), tmp, "job-ftp", url, user, password);
    }
}
