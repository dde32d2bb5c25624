/*
 * Runs ToFolder and its folder command the way the output manager and the setting screen use them.
 * A @Before step installs a fresh environment. The deliver helpers build a start-point map and a
 * targetFolders entry that names it by uuid, run the plug-in on a document and require a success
 * instruction. The tests then look for the file on the local disk or on the SMB share. Separate
 * tests cover rolling back a sub-folder creation, an empty generated file name, and the folder
 * selector's first display.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import static org.junit.Assert.assertEquals;
import static jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment.setting;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ToFolder saves a document into a folder on the local disk and into a shared folder over SMB1
 * (jcifs), as the output manager calls it. The share is given by SMB_TEST_URL
 * (smb://host/share/folder), SMB_TEST_USER and SMB_TEST_PASSWORD (system properties or environment
 * variables); that test is skipped without them.
 */
public class ToFolderTest {

    /** Separates a start point's id from the folder in a target folder entry. */
    private static final String UUID_DELIMITER = new String(Character.toChars(20));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestPluginEnvironment.install(tmp.newFolder("install"), tmp.newFolder("data"));
    }

    @Test
    public void documentIsSavedInLocalFolder() throws Exception {
        File folder = tmp.newFolder("scans");
        String name = deliver(folder.getAbsolutePath(), "anonymous", "", "");
        // The page must be saved under the document's name property plus ".tif" and hold the text
        // "scanned page".
        assertEquals("scanned page", new String(Files.readAllBytes(new File(folder, name + ".tif").toPath()),
                StandardCharsets.US_ASCII));
    }

    @Test
    public void documentIsSavedInSharedFolder() throws Exception {
        String url = setting("SMB_TEST_URL");
        Assume.assumeNotNull(url);
        String user = setting("SMB_TEST_USER");
        String password = setting("SMB_TEST_PASSWORD");
        // the plug-in's form of a share: \\host\share\folder
        String path = url.replaceFirst("^smb:", "").replace('/', '\\').replaceAll("\\\\+$", "");
        String name = deliver(path, "proxyUser", user, password);

        // Reads the saved file back with jcifs, passing the user and password with an empty
        // domain.
        SmbFile file = new SmbFile(url.replaceAll("/*$", "/") + name + ".tif",
                new NtlmPasswordAuthentication("", user, password));
        InputStream in = file.getInputStream();
        // 64 bytes leave room for the 12-byte page text; n is the count actually read.
        byte[] got = new byte[64];
        int n = in.read(got);
        in.close();
        assertEquals("scanned page", new String(got, 0, n, StandardCharsets.US_ASCII));
    }

    @Test
    public void rollbackKeepsSubFolderThatExistedBefore() throws Exception {
        File base = tmp.newFolder("base");
        new File(base, "old").mkdir();
        // Only "new" is missing before execute, so the rollback must remove it and leave "old",
        // which existed before the command ran.
        CreateFolderCommand command = new CreateFolderCommand(base.getAbsolutePath(),
                new String[] {"old", "new"}, false, new LocalFileSystem());
        command.execute();
        command.unexecute();
        assertEquals(false, new File(base, "old/new").exists());
        assertEquals(true, new File(base, "old").isDirectory());
    }

    @Test
    public void emptyFileNameDoesNotAbortTheJob() throws Exception {
        File folder = tmp.newFolder("scans");
        File page = tmp.newFile("page1");
        Files.write(page.toPath(), "scanned page".getBytes(StandardCharsets.US_ASCII));
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-folder");
        // a date with no pattern gives an empty file name
        deliver(doc, folder.getAbsolutePath(), "anonymous", "", "", "{page:D}");
        // The save must still produce exactly one file in the folder, and deliver still requires a
        // successful instruction.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void folderSelectorInitializesWithoutTargetFolders() throws Exception {
        Map params = new HashMap();
        // No targetFolders entry is given; the selector must start with an empty selectedItems
        // list.
        params.put("scanToHome", "0");
        UIEventResult result = (UIEventResult) new ToFolder().uiEvent("Shared_Folder", "FolderSelector", "onInit",
                params, null, null, "en");
        assertEquals(new ArrayList(), ((Map) result.getResult()).get("selectedItems"));
    }

    /** Runs a one-page document through ToFolder to the start point at path; returns its name. */
    private String deliver(String path, String authMode, String user, String password) throws Exception {
        // System.nanoTime keeps names distinct between runs, which matters on a share that
        // outlives the temporary folder.
        String name = "scan" + System.nanoTime();
        DocumentHandler doc = TestPluginEnvironment.onePageDocument(tmp, "job-folder");
        doc.addProperty("basic", "name", name);
        deliver(doc, path, authMode, user, password, null);
        return name;
    }

    /** Runs doc through ToFolder to the start point at path, its files named by fileName if given. */
    private void deliver(DocumentHandler doc, String path, String authMode, String user, String password,
            String fileName) throws Exception {
        Map startPoint = new HashMap();
        // The uuid "sp1" must match the prefix of the targetFolders entry built below.
        startPoint.put("uuid", "sp1");
        startPoint.put("url", path);
        startPoint.put("displayName", "scans");
        startPoint.put("authMode", authMode);
        startPoint.put("userName", user);
        startPoint.put("password", password);
        startPoint.put("domainName", "");
        startPoint.put("encoding", "UTF-8");
        startPoint.put("createSubFolder", "0");
        startPoint.put("nativeCheck", "0");
        // fileName is left out when null, so the plug-in uses its default naming; the first two
        // tests expect that to be the name property.
        if (null != fileName) {
            startPoint.put("fileName", fileName);
        }
        List startPoints = new ArrayList();
        startPoints.add(startPoint);
        Map params = new HashMap();
        params.put("startPoints", startPoints);
        // Each target entry is the start point's uuid, the delimiter (character 20) and the folder
        // path.
        params.put("targetFolders", new ArrayList(Arrays.asList(new String[] {"sp1" + UUID_DELIMITER + path})));
        params.put("scanToHome", "0");

        OutputPluginInterface plugin = new ToFolder();
        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, 0);
        // Every delivery, including the empty-file-name case, must report instruction 1.
        assertEquals(1, result.getInstruction());
    }
}
