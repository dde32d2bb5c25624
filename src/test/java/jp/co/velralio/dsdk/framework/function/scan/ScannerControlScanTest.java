package jp.co.velralio.dsdk.framework.function.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.panel.Window;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One scan job through ScannerControl, started with the panel's Start key, on the device
 * scanner stand-in: the page lying in the originals folder ends up in the output folder.
 */
public class ScannerControlScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startKeyScansTheOriginalIntoTheOutputFolder() throws Exception {
        File originals = tmp.newFolder("originals");
        File out = tmp.newFolder("out");
        // The page content; the last assertion compares the scanned file with these bytes, so any
        // change made along the scan path fails the test.
        byte[] page = {0x49, 0x49, 0x2a, 0x00, 1, 2, 3};
        Files.write(new File(originals, "page1.tif").toPath(), page);
        System.setProperty("dsdk.function", "MFP");
        System.setProperty("dsdk.function.scan.color", "FC");
        System.setProperty("dsdk.dsdk.version", "12.09");
        System.setProperty("dsdk.function.scan.originals", originals.getPath());

        final List<Result> results = new ArrayList<Result>();
        // Adds each event's source, cast to Result, under the list's lock, and wakes the waiting
        // test thread with notifyAll so its wait ends before the 200 ms timeout.
        ScannerControlEventHandler handler = new ScannerControlEventHandler() {
            public void actionEvent(ScannerControlEvent event) {
                synchronized (results) {
                    results.add((Result) event.getSource());
                    results.notifyAll();
                }
            }
        };
        Window window = new Window(null);
        window.show();
        Result last = null;
        try {
            ScannerControl control = new ScannerControl(window, out.getPath(), new ScanData(), handler);
            control.setImageFileName("scan");

            Window.pressPanelKey(14);

            // Each pass waits at most 200 ms and then rereads the newest Result, so only the
            // latest event decides the exit. On timeout, last may still be null or some other
            // event, and the assertions below report which.
            long end = System.currentTimeMillis() + 10000;
            synchronized (results) {
                while ((last == null || last.getEvent() != ScannerStateInfo.SCAN_EVENT_COMPLETED)
                    && System.currentTimeMillis() < end) {
                    results.wait(200);
                    last = results.isEmpty() ? null : results.get(results.size() - 1);
                }
            }
        } finally {
            // In finally, so the window is disposed even when construction or the wait throws.
            window.dispose();
        }
        assertNotNull("no scanner event", last);
        assertEquals("last reason " + last.getReason(), ScannerStateInfo.SCAN_EVENT_COMPLETED, last.getEvent());
        // With image name "scan", the first page is expected as scan0001.tiff in the output
        // folder.
        File scanned = new File(out, "scan0001.tiff");
        assertTrue(scanned + " missing; out holds " + java.util.Arrays.toString(out.list()), scanned.isFile());
        assertArrayEquals(page, Files.readAllBytes(scanned.toPath()));
    }
}
