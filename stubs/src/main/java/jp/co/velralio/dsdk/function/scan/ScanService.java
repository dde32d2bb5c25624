/*
 * Stand-in for the device SDK's scanner service (the device's scanner). Off the device, the
 * "originals" lying on the scanner are the files in the folder named by the system property
 * dsdk.function.scan.originals; each file is one page. A file counts as fed once a job has
 * scanned it (until it is replaced), so ORIGINAL_SET is reported while unfed files are there.
 * The flavours the scanner takes are named by dsdk.function.scan.flavors (comma list, default
 * all: TIFF,JPEG,PDF,PDF_A,HCPDF,ACS).
 * Attributes it reports: ScannerState (IDLE / PROCESSING / STOPPED while a job is paused) and
 * ScannerStateReasons (REPORT: ORIGINAL_SET, PAUSED). Listeners hear every state change.
 */
package jp.co.velralio.dsdk.function.scan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.Severity;
import jp.co.velralio.dsdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ReverseSideImageRotationCorrection;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.dsdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanServiceAttributeListener;

public class ScanService {

    /** System property naming the folder of originals. */
    public static final String ORIGINALS_PROPERTY = "dsdk.function.scan.originals";

    private static final ScanService DEVICE_SCANNER = new ScanService();

    private final List<ScanServiceAttributeListener> listeners = new ArrayList<ScanServiceAttributeListener>();
    private final Set<String> fed = new HashSet<String>();
    private DocScanJob activeJob = null;
    private boolean paused = false;
    private Object rotationCorrection = ReverseSideImageRotationCorrection.SYSTEM_SETTINGS;

    private ScanService() {
    }

    static ScanService getDeviceScanner() {
        return DEVICE_SCANNER;
    }

    public synchronized ScanServiceAttributeSet getAttributes() {
        ScanServiceAttributeSet set = new ScanServiceAttributeSet();
        set.add(activeJob == null ? ScannerState.IDLE : (paused ? ScannerState.STOPPED : ScannerState.PROCESSING));
        ScannerStateReasons reasons = new ScannerStateReasons();
        if (!unfedOriginals().isEmpty()) {
            reasons.put(ScannerStateReason.ORIGINAL_SET, Severity.REPORT);
        }
        if (paused) {
            reasons.put(ScannerStateReason.PAUSED, Severity.REPORT);
        }
        set.add(reasons);
        return set;
    }

    public Attribute getAttribute(Class category) {
        return getAttributes().get(category);
    }

    public boolean isDocFlavorSupported(ScanDocFlavor flavor) {
        if (flavor == null) {
            return false;
        }
        String list = System.getProperty("dsdk.function.scan.flavors", "TIFF,JPEG,PDF,PDF_A,HCPDF,ACS");
        return Arrays.asList(list.toUpperCase().split("\\s*,\\s*")).contains(flavor.getName());
    }

    public DocScanJob createScanJob() {
        return new DocScanJob(this);
    }

    public void addScanServiceAttributeListener(ScanServiceAttributeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeScanServiceAttributeListener(ScanServiceAttributeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized void setRotationCorrection(Object correction) {
        rotationCorrection = correction;
    }

    public synchronized Object getRotationCorrection() {
        return rotationCorrection;
    }

    // ---- used by DocScanJob ----

    /** Takes the scanner for a job; false while another job holds it. */
    synchronized boolean acquire(DocScanJob job) {
        if (activeJob != null) {
            return false;
        }
        activeJob = job;
        paused = false;
        return true;
    }

    synchronized void release(DocScanJob job) {
        if (activeJob == job) {
            activeJob = null;
            paused = false;
        }
    }

    synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The originals not fed yet, sorted by name. */
    synchronized List<File> unfedOriginals() {
        List<File> pages = new ArrayList<File>();
        String dir = System.getProperty(ORIGINALS_PROPERTY);
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && !fed.contains(key(files[i]))) {
                    pages.add(files[i]);
                }
            }
        }
        return pages;
    }

    synchronized void markFed(File original) {
        fed.add(key(original));
    }

    private static String key(File f) {
        return f.getAbsolutePath() + "|" + f.lastModified() + "|" + f.length();
    }

    void fireAttributeUpdate() {
        ScanServiceAttributeListener[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new ScanServiceAttributeListener[listeners.size()]);
        }
        if (ls.length == 0) {
            return;
        }
        ScanServiceAttributeSet attributes = getAttributes();
        for (int i = 0; i < ls.length; i++) {
            try {
                ls[i].attributeUpdate(new ScanServiceAttributeEvent(this, attributes));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
