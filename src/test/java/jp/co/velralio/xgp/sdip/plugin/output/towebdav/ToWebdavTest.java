package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ToWebdav uploads a document to a WebDAV collection, as the output manager calls it. The server is
 * given by DAV_TEST_URL (http://host:port/collection), DAV_TEST_USER and DAV_TEST_PASSWORD (system
 * properties or environment variables, Basic authentication); the test is skipped without them.
 */
public class ToWebdavTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String setting(String name) {
        String value = System.getProperty(name);
        return (null != value) ? value : System.getenv(name);
    }

    @Test
    public void documentIsPutIntoTheCollection() throws Exception {
        String url = setting("DAV_TEST_URL");
        Assume.assumeNotNull(url);
        String user = setting("DAV_TEST_USER");
        String password = setting("DAV_TEST_PASSWORD");
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");

        String name = "scan" + System.nanoTime();
        File page = tmp.newFile("page1.tif");
        Files.write(page.toPath(), "scanned page".getBytes(StandardCharsets.US_ASCII));
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-dav");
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

        OutputPluginInterface plugin = new ToWebdav();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, 0);
        assertEquals(1, result.getInstruction());

        HttpURLConnection get = (HttpURLConnection) new URL(url.replaceAll("/*$", "/") + name + ".tif").openConnection();
        get.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, get.getResponseCode());
        InputStream in = get.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        in.transferTo(got);
        in.close();
        assertEquals("scanned page", got.toString("US-ASCII"));
    }

    /** The setting screen's connection test (server side) logs in to the start point's URL. */
    @Test
    public void connectionTestOfSettingScreenChecksTheLogin() throws Exception {
        String url = setting("DAV_TEST_URL");
        Assume.assumeNotNull(url);
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        Map dialog = new HashMap();
        dialog.put("url", url);
        dialog.put("authMode", "proxyUser");
        dialog.put("userName", setting("DAV_TEST_USER"));
        dialog.put("password", setting("DAV_TEST_PASSWORD"));
        ToWebdav plugin = new ToWebdav();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        assertTrue(plugin.uiEvent("ToWebdavService_setting", "test_but_add", "onClick", dialog, new HashMap(),
                null, "en_US").isSuccess());

        dialog.put("password", "wrong");
        try {
            plugin.uiEvent("ToWebdavService_setting", "test_but_add", "onClick", dialog, new HashMap(), null, "en_US");
            fail("wrong password accepted");
        } catch (PluginException e) {
            assertEquals(ExceptionHandler.TEST_AUTH_ERROR, e.getErrorCode());
        }
    }
}
