package jp.co.velralio.xgp.common.uc;

import static jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jp.co.velralio.dsdk.document.image.TestTiffs;
import jp.co.velralio.dsdk.panel.OperationPanel;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.starter.DeviceStarter;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * In embedded mode (etc/gc-embedded.xml as the runtime settings) the device shows the project of
 * its own shipped profile; a tap on it and the Start key scan two pages, and the device's own
 * filter and output managers run the flow: ImageConverterForEmbedded merges the pages into one
 * multi-page TIFF that ToFolder writes into the shared folder; the device's system log (the ring
 * files of data/1/logs/syslog) holds ToFolder's records of the job. Back at the project selector
 * (after the profile's auto log-off), the project whose flow starts with ImplicitConverter has the pages of
 * its scan format (MultiPageTiff) merged by the converter mapped to it, ImageConverterForEmbedded,
 * into a second file. The share is given by SMB_TEST_URL,
 * SMB_TEST_USER and SMB_TEST_PASSWORD (as for ToFolderTest); skipped without them.
 */
public class DeviceEmbeddedScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanIsMergedAndSavedByTheDevice() throws Exception {
        // Skipped rather than failed when ServiceLoader finds no FrameworkFactory.
        Assume.assumeTrue("Apache Felix is not on the class path",
                ServiceLoader.load(FrameworkFactory.class).iterator().hasNext());
        String url = setting("SMB_TEST_URL");
        Assume.assumeNotNull(url);
        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("", setting("SMB_TEST_USER"),
                setting("SMB_TEST_PASSWORD"));
        // A folder of its own per run (nanoTime), so files from earlier runs do not change the
        // counts asserted below.
        SmbFile folder = new SmbFile(url.replaceAll("/*$", "/") + "embedded" + System.nanoTime() + "/", auth);
        folder.mkdir();
        String share = folder.getPath().replaceFirst("^smb:", "").replace('/', '\\').replaceAll("\\\\+$", "");

        // the install tree in embedded mode, its projects asking for one multi-page TIFF in the share
        File install = new File(tmp.getRoot(), "install");
        FileUtils.copyDirectory(new File("install"), install);
        FileUtils.copyDirectory(new File("src/main/manifest"),
                new File(tmp.getRoot(), "src/main/manifest"));
        // The embedded settings become the runtime settings the device boots with.
        FileUtils.copyFile(new File(install, "etc/gc-embedded.xml"), new File(install, "etc/gc-runtime.xml"));
        for (File preset : FileUtils.listFiles(new File(install, "datastore"), new String[] {"xml"}, true)) {
            if (preset.getName().startsWith("PluginPreSetting")) {
                // Plain text replacements: a preset written differently is left unchanged without
                // any error. MultiPageTiff makes one file hold all the pages.
                FileUtils.writeStringToFile(preset, FileUtils.readFileToString(preset, "UTF-8")
                        .replace("SinglePageTiff", "MultiPageTiff")
                        .replace("\\\\127.0.0.1\\scans", share)
                        .replace("\"ftptest\"", "\"" + setting("SMB_TEST_USER") + "\"")
                        .replace("\"smb-pw\"", "\"" + setting("SMB_TEST_PASSWORD") + "\""), "UTF-8");
            }
        }

        // two pages on the scanner
        File originals = tmp.newFolder("originals");
        TestTiffs.write(new File(originals, "page1.tif"), new byte[] {(byte) 0x81, 0x42, 0x24, 0x18}, 1);
        TestTiffs.write(new File(originals, "page2.tif"), new byte[] {(byte) 0xff, (byte) 0x81, (byte) 0xff}, 1);

        // Restored in the finally block, since the device is configured through system properties.
        Properties saved = (Properties) System.getProperties().clone();
        // Binding port 0 finds a free port. It is closed before the device takes it, so another
        // process could grab it in between.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("device.http.host", "127.0.0.1");
        System.setProperty("device.http.port", String.valueOf(free.getLocalPort()));
        free.close();
        System.setProperty("dsdk.function.scan.originals", originals.getPath());
        File work = tmp.newFolder("device");
        DeviceStarter device = DeviceStarter.start("large", install, work);
        try {
            String screen = device.waitForScreen(60000);
            assertTrue(screen, screen.indexOf("\"Scan to folder\"") >= 0);
            assertTrue(Window.tap("Scan to folder"));
            assertTrue(Window.dumpShown(), waitFor(() -> Window.dumpShown().indexOf("press Start") >= 0));
            OperationPanel.getInstance().pressKey(14);

            // Polls for up to 90 s. On a timeout waitFor gives false and the assertion fails.
            assertTrue(waitFor(() -> folder.list().length > 0));
            SmbFile[] files = folder.listFiles();
            assertEquals(1, files.length);
            // One file with two pages shows the pages were merged, not written as one file each.
            assertEquals(2, pages(files[0]));
            File syslog = new File(work, "data/1/logs/syslog");
            assertTrue(waitFor(() -> {
                // Only the ".csv" ring files directly in the syslog folder are read, not its
                // subfolders.
                for (File ring : FileUtils.listFiles(syslog, new String[] {"csv"}, false)) {
                    if (FileUtils.readFileToString(ring, "UTF-8")
                            .contains("\"succeed to send to all folders\",\"ToFolder.java\"")) {
                        return true;
                    }
                }
                return false;
            }));

            // Tapping is retried because the selector only comes back after the profile's auto
            // log-off.
            assertTrue(Window.dumpShown(), waitFor(() -> Window.tap("Scan by format")));
            assertTrue(Window.dumpShown(), waitFor(() -> Window.dumpShown().indexOf("press Start") >= 0));
            // The second job's pages are written only once the device waits for the key press.
            TestTiffs.write(new File(originals, "page3.tif"), new byte[] {0x18, 0x24, 0x42}, 1);
            TestTiffs.write(new File(originals, "page4.tif"), new byte[] {(byte) 0x81, (byte) 0xff}, 1);
            OperationPanel.getInstance().pressKey(14);
            assertTrue(waitFor(() -> folder.list().length > 1));
            SmbFile[] both = folder.listFiles();
            assertEquals(2, both.length);
            // listFiles gives no fixed order, so the new file is the one whose name differs from
            // the first job's.
            assertEquals(2, pages(both[both[0].getName().equals(files[0].getName()) ? 1 : 0]));
        } finally {
            device.stop();
            System.setProperties(saved);
            folder.delete();
        }
    }

    /**
     * Copied to a local file for ImageIO. If no reader knows the format, next() throws
     * NoSuchElementException. getNumImages(true) reads through the whole file to count.
     */
    private int pages(SmbFile file) throws Exception {
        File local = tmp.newFile();
        InputStream in = file.getInputStream();
        try {
            FileUtils.copyInputStreamToFile(in, local);
        } finally {
            in.close();
        }
        ImageInputStream image = ImageIO.createImageInputStream(local);
        try {
            ImageReader reader = (ImageReader) ImageIO.getImageReaders(image).next();
            reader.setInput(image);
            return reader.getNumImages(true);
        } finally {
            image.close();
        }
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls every 200 ms for up to 90 s and gives false on timeout. An exception from the
     * condition ends the wait at once.
     */
    private static boolean waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            if (condition.met()) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }
}
