/*
 * Runs the WebDAV output plug-in against a live server and checks the result with plain HTTP
 * requests. Each test reads its settings through setting and is skipped by Assume when the URL is
 * absent; the user and password are not checked and may be null. The upload goes through
 * TestPluginEnvironment.deliver, and the test then reads the file back with its own request
 * instead of through the plug-in. The keyword search test creates its own collection on the server
 * and deletes it again.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment.setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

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

    @Test
    public void documentIsPutIntoTheCollection() throws Exception {
        // setting reads the system property first and falls back to the environment variable.
        String url = setting("DAV_TEST_URL");
        // Only the URL decides whether the test runs.
        Assume.assumeNotNull(url);
        String user = setting("DAV_TEST_USER");
        String password = setting("DAV_TEST_PASSWORD");
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        // deliver sends a one-page document holding "scanned page" under a unique name, asserts
        // instruction 1 itself and returns that name.
        String name = TestPluginEnvironment.deliver(new ToWebdav(), tmp, "job-dav", url, user, password);

        // The test expects the file in the collection at url, named after the document plus .tif.
        HttpURLConnection get = (HttpURLConnection) new URL(url.replaceAll("/*$", "/") + name + ".tif").openConnection();
        // Basic authentication is built by hand: the Base64 of user:password in UTF-8.
        get.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, get.getResponseCode());
        InputStream in = get.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        in.transferTo(got);
        in.close();
        // The body must equal the page content that onePageDocument wrote, so the upload arrived
        // unchanged.
        assertEquals("scanned page", got.toString("US-ASCII"));
    }

    /** The setting screen's connection test (server side) logs in to the start point's URL. */
    @Test
    public void connectionTestOfSettingScreenChecksTheLogin() throws Exception {
        String url = setting("DAV_TEST_URL");
        Assume.assumeNotNull(url);
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        Map dialog = TestPluginEnvironment.startPoint(url, setting("DAV_TEST_USER"), setting("DAV_TEST_PASSWORD"));
        ToWebdav plugin = new ToWebdav();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        // The connection test must first succeed with the right password, so the later failure can
        // only come from the password.
        assertTrue(plugin.uiEvent("ToWebdavService_setting", "test_but_add", "onClick", dialog, new HashMap(),
                null, "en_US").isSuccess());

        dialog.put("password", "wrong");
        try {
            // fail sits inside the try, but it throws an AssertionError that the catch for
            // PluginException does not take, so an accepted wrong password fails the test.
            plugin.uiEvent("ToWebdavService_setting", "test_but_add", "onClick", dialog, new HashMap(), null, "en_US");
            fail("wrong password accepted");
        } catch (PluginException e) {
            // The error code tells an authentication failure apart from other connection errors.
            assertEquals(ExceptionHandler.TEST_AUTH_ERROR, e.getErrorCode());
        }
    }

    /** A keyword search over a start point without uuid finds a folder that has no displayname (mod_dav). */
    @Test
    public void keywordSearchFindsSubFolder() throws Exception {
        String url = setting("DAV_TEST_URL");
        Assume.assumeNotNull(url);
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        // nanoTime keeps the folder name unique across runs, so a folder left behind by an earlier
        // run is not found by mistake.
        String folder = "found" + System.nanoTime();
        HttpRequest.Builder sub = HttpRequest.newBuilder(URI.create(url.replaceAll("/*$", "/") + folder + "/")).header(
                "Authorization", "Basic " + Base64.getEncoder().encodeToString((setting("DAV_TEST_USER") + ":"
                        + setting("DAV_TEST_PASSWORD")).getBytes(StandardCharsets.UTF_8)));
        HttpClient http = HttpClient.newHttpClient();
        // MKCOL creates the collection; 201 means it was newly created.
        assertEquals(201, http.send(sub.method("MKCOL", HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode());
        Map startPoint = TestPluginEnvironment.startPoint(url, setting("DAV_TEST_USER"), setting("DAV_TEST_PASSWORD"));
        startPoint.put("displayName", "test server");
        Map params = new HashMap();
        params.put("startPoints", Arrays.asList(startPoint));
        params.put("searchCondition", folder);
        ToWebdav plugin = new ToWebdav();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        Object found = ((UIEventResult) plugin.uiEvent("ToWebdavService_setting", "folder_tree", "onSearch", params,
                new HashMap(), null, "en_US")).getResult();
        // The same builder, now with DELETE, removes the folder before the assertion, so a failed
        // match does not leave it on the server.
        http.send(sub.DELETE().build(), HttpResponse.BodyHandlers.discarding());
        // The search result is checked only as text that contains the folder name; that text is
        // also the failure message.
        assertTrue(String.valueOf(found), String.valueOf(found).contains(folder));
    }
}
