package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String user = setting("FTP_TEST_USER");
    private String password = setting("FTP_TEST_PASSWORD");

    static String setting(String name) {
        String value = System.getProperty(name);
        return (null != value) ? value : System.getenv(name);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
    }

    @Test
    public void documentIsUploadedByFtp() throws Exception {
        String url = setting("FTP_TEST_URL");
        Assume.assumeNotNull(url);
        String name = deliver(url);

        URI uri = new URI(url);
        FTPClient ftp = new FTPClient();
        ftp.connect(uri.getHost(), uri.getPort());
        try {
            assertTrue(ftp.login(user, password));
            ftp.enterLocalPassiveMode();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            assertTrue(ftp.retrieveFile(uri.getPath() + "/" + name + ".tif", got));
            assertEquals("scanned page", got.toString("US-ASCII"));
        } finally {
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

    /** The setting screen's connection test logs in with the dialog's values (server side). */
    @Test
    public void connectionTestOfSettingScreenChecksTheLogin() throws Exception {
        String url = setting("FTP_TEST_URL");
        Assume.assumeNotNull(url);
        Map dialog = new HashMap();
        dialog.put("url", url);
        dialog.put("authMode", "proxyUser");
        dialog.put("userName", user);
        dialog.put("password", password);
        ToFtp plugin = new ToFtp();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        assertTrue(plugin.uiEvent("ToFtpService_setting", "test_but_add", "onClick", dialog, new HashMap(), null,
                "en_US").isSuccess());

        dialog.put("password", "wrong");
        try {
            plugin.uiEvent("ToFtpService_setting", "test_but_add", "onClick", dialog, new HashMap(), null, "en_US");
            fail("wrong password accepted");
        } catch (PluginException e) {
            assertEquals(ExceptionHandler.TEST_AUTH_ERROR, e.getErrorCode());
        }
    }

    /** Runs a one-page document through ToFtp to the start point at url; returns its name. */
    private String deliver(String url) throws Exception {
        String name = "scan" + System.nanoTime();
        File page = tmp.newFile("page1.tif");
        Files.write(page.toPath(), "scanned page".getBytes(StandardCharsets.US_ASCII));
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-ftp");
        doc.addProperty("basic", "name", name);

        Map startPoint = new HashMap();
        startPoint.put("url", url);
        startPoint.put("displayName", "test server");
        startPoint.put("authMode", "proxyUser");
        startPoint.put("userName", user);
        startPoint.put("password", password);
        startPoint.put("encoding", "UTF-8");
        startPoint.put("createSubFolder", "0");
        List startPoints = new ArrayList();
        startPoints.add(startPoint);
        Map params = new HashMap();
        params.put("startPoints", startPoints);
        params.put("targetFolders", new ArrayList(Arrays.asList(new String[] {url})));

        OutputPluginInterface plugin = new ToFtp();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, 0);
        assertEquals(1, result.getInstruction());
        return name;
    }
}
