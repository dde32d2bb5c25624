package jp.co.velralio.xgp.common.boot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import jp.co.velralio.dsdk.starter.DeviceStarter;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Profile;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * A scan from the device program, started by its own command in a JVM of its own, reaches the
 * output folder of the server program started here, with the settings both install trees ship
 * (the server's profile "Scan to folder" in its data-store seed folder, the device's server mode
 * and profile): the user presses Start on the 4-line panel and the two pages on the scanner land
 * in the project's ToFolder folder, in page order. Faxes received while the device program is stopped are
 * forwarded at its next start to the project of the server's Device item, into the same folder;
 * the one on the switched-off line is not. The server, restarted, keeps its settings.
 */
public class DeviceServerLinkTest {

    private File tmp;

    private Process device;

    /**
     * The copy is taken when the test object is made, and tearDown puts it back, undoing the
     * properties set below.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.destroy();
            // destroy comes first so the program can shut down, and it is killed only if still
            // running after 60 seconds.
            if (!device.waitFor(60, TimeUnit.SECONDS)) {
                device.destroyForcibly();
            }
        }
        // The server is stopped before tmp is deleted, since its data folder lies inside tmp.
        ServerMain.stop();
        FileUtils.deleteQuietly(tmp);
        System.setProperties(saved);
    }

    @Test
    public void scannedPagesReachTheOutputFolder() throws Exception {
        Assume.assumeTrue("Apache Felix is not on the class path",
                ServiceLoader.load(FrameworkFactory.class).iterator().hasNext());
        tmp = Files.createTempDirectory("link").toFile();

        // the server, from a copy of its install tree; its project delivers under this data path
        File serverInstall = new File(tmp, "server/install");
        FileUtils.copyDirectory(new File("install-server"), serverInstall);
        File data = new File(tmp, "server/data");
        File scans = new File(data, "scans");
        scans.mkdirs();
        // Each seed file has /tmp/server-data/ replaced by this run's data path, so the shipped
        // profile delivers into the scans folder watched below.
        for (File f : FileUtils.listFiles(new File(serverInstall, "datastore"), null, true)) {
            String s = FileUtils.readFileToString(f, "UTF-8");
            FileUtils.writeStringToFile(f, s.replace("/tmp/server-data/", data.getAbsolutePath() + "/"), "UTF-8");
        }
        // Port 0 lets the server pick a free port, which start returns.
        System.setProperty("xgp.webPort", "0");
        System.setProperty("gsnx.type", "server");
        int port = ServerMain.start(serverInstall.getPath(), data.getPath());

        // the device's install tree, pointed at this server
        File deviceInstall = new File(tmp, "device/install");
        FileUtils.copyDirectory(new File("install"), deviceInstall);
        // This lands beside device/install just as src/main/manifest lies beside install in the
        // project.
        FileUtils.copyDirectory(new File("src/main/manifest"),
                new File(tmp, "device/src/main/manifest"));
        // its runtime settings: the server on this port; fax switched on, line G3-1 on, G3-2 off
        FileUtils.writeStringToFile(new File(deviceInstall, "etc/gc-runtime.xml"), "<configuration><common><remoteSites"
                + " type=\"StringArray\">http://127.0.0.1:" + port + "/gsnx</remoteSites></common><XG-SDiP_Application>"
                + "<Environment><Fax><Enabled type=\"boolean\">true</Enabled><EnabledG3-1 type=\"boolean\">true</EnabledG3-1>"
                + "<EnabledG3-2 type=\"boolean\">false</EnabledG3-2></Fax></Environment></XG-SDiP_Application></configuration>",
                "UTF-8");
        File fax = new File(tmp, "fax");
        fax.mkdirs();

        // two pages on the scanner
        File originals = new File(tmp, "originals");
        originals.mkdirs();
        byte[][] pages = {page(200), page(300)};
        Files.write(new File(originals, "page1.tif").toPath(), pages[0]);
        Files.write(new File(originals, "page2.tif").toPath(), pages[1]);

        // the device program by its own command, in a JVM of its own
        ServerSocket free = new ServerSocket(0);
        // A free port is found by binding port 0 and closing the socket again; the device binds it
        // later.
        int devicePort = free.getLocalPort();
        free.close();
        File log = new File(tmp, "device.log");
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // the test JVM's own --add-exports flags (surefire's argLine)
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // Only the --add-exports flags of the test JVM are passed on.
            if (arg.startsWith("--add-exports")) {
                command.add(arg);
            }
        }
        command.add("-Ddevice.http.host=127.0.0.1");
        command.add("-Ddevice.http.port=" + devicePort);
        command.add("-Ddsdk.function.scan.originals=" + originals.getAbsolutePath());
        command.add("-Ddsdk.function.fax.storage=" + fax.getAbsolutePath());
        command.add("-Ddsdk.function.fax.g3lines=2");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(DeviceStarter.class.getName());
        command.add("4line");
        command.add(deviceInstall.getPath());
        command.add(new File(tmp, "device/work").getPath());
        // Output and error both go to the log file that waitFor reads.
        ProcessBuilder starter = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
        device = starter.start();

        // the project list of the shipped profile, then Start
        assertTrue(waitFor(device, log, "\"Scan to folder\"", 180));
        // Start is sent only after the log shows the shipped profile's project, which can take up
        // to 180 seconds.
        OutputStream panel = device.getOutputStream();
        // The device takes panel commands from its standard input, one per line.
        panel.write("key 14\n".getBytes("UTF-8"));
        panel.flush();

        long end = System.currentTimeMillis() + 120000;
        while (FileUtils.listFiles(scans, null, false).size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        File[] out = scans.listFiles();
        assertEquals(FileUtils.readFileToString(log, "UTF-8"), 2, out.length);
        // Files are sorted by name, which has to follow page order for the comparisons below.
        Arrays.sort(out);
        assertArrayEquals(pages[0], Files.readAllBytes(out[0].toPath()));
        assertArrayEquals(pages[1], Files.readAllBytes(out[1].toPath()));

        // faxes received while the device is stopped: a 1-page and a 2-page one on line 1, one on line 2
        device.destroy();
        // The device must have exited before the fax folders are written, so they count as
        // received while stopped.
        assertTrue(device.waitFor(60, TimeUnit.SECONDS));
        // The folder is emptied so the counts below see only the forwarded faxes.
        FileUtils.cleanDirectory(scans);
        byte[][] faxPages = {page(210), page(220), page(230), page(240)};
        File[] docs = {new File(fax, "doc1"), new File(fax, "doc2"), new File(fax, "doc3")};
        int[] lines = {1, 1, 2};
        int[] pageCounts = {1, 2, 1};
        // p runs across all documents, so doc1 gets faxPages[0], doc2 gets [1] and [2], and doc3
        // gets [3].
        for (int i = 0, p = 0; i < docs.length; i++) {
            docs[i].mkdirs();
            for (int n = 1; n <= pageCounts[i]; n++) {
                Files.write(new File(docs[i], "page" + n + ".tif").toPath(), faxPages[p++]);
            }
            FileUtils.writeStringToFile(new File(docs[i], "document.properties"), "line=" + lines[i] + "\n", "UTF-8");
        }
        // started again, the device forwards those of the switched-on line, with no action
        File log2 = new File(tmp, "device2.log");
        // The same builder is reused with a new log, since redirectOutput returns the builder
        // itself.
        device = starter.redirectOutput(log2).start();
        // This waits up to 180 seconds for three files and for doc2's folder to be gone, since the
        // last file may land before the device deletes its document.
        end = System.currentTimeMillis() + 180000;
        // (the device deletes a document once the server has it)
        while ((FileUtils.listFiles(scans, null, false).size() < 3 || docs[1].exists())
                && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        out = scans.listFiles();
        assertEquals(FileUtils.readFileToString(log2, "UTF-8"), 3, out.length);
        Arrays.sort(out);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(faxPages[i], Files.readAllBytes(out[i].toPath()));
        }
        // doc3 stays in the fax folder because its line is switched off.
        assertTrue(new File(docs[2], "page1.tif").isFile());

        // a profile added to the running server is still there, beside the shipped one, after a restart
        DistSetting ds = ((DistSettingManager) InstanceProvider.getInstance("DistSettingManager")).createDistSetting();
        Profile added = new Profile();
        ds.addItem(added, null);
        // The whole UUID list, shipped and added profiles alike, must be unchanged after the
        // restart.
        List profiles = ds.getItemUUIDList(DistSettingConsts.ItemType.PROFILE);
        ServerMain.stop();
        ServerMain.start(serverInstall.getPath(), data.getPath());
        ds = ((DistSettingManager) InstanceProvider.getInstance("DistSettingManager")).createDistSetting();
        assertEquals(profiles, ds.getItemUUIDList(DistSettingConsts.ItemType.PROFILE));
        assertTrue(profiles.contains(added.getDataID()));
    }

    /** A blank one-page TIFF of the width given. */
    private static byte[] page(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 100, BufferedImage.TYPE_BYTE_BINARY), "tiff", out);
        return out.toByteArray();
    }

    /** Whether the log of the running program shows the text within the time. */
    static boolean waitFor(Process program, File log, String text, int seconds) throws Exception {
        // The long literal keeps a large seconds value from overflowing int; 180 gives 180000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The loop gives up early once the program has exited.
        while (System.currentTimeMillis() < end && program.isAlive()) {
            // The log file may not exist yet right after the start.
            if (log.isFile() && FileUtils.readFileToString(log, "UTF-8").contains(text)) {
                return true;
            }
            Thread.sleep(500);
        }
        return false;
    }
}
