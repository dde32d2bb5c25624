/*
 * Stand-in for the device SDK's scan job. scan() starts the job on its own thread, as the device
 * does: after a short feed delay (system property dsdk.function.scan.feedDelay, ms, default 300)
 * it takes the unfed originals (see ScanService), writes each one to the output folder as
 * prefix + 4-digit page number + the flavour's extension (the bytes are copied: no conversion),
 * and after each page reports ScanJobImpressionsCompleted / ScanJobMediaSheetsCompleted to the
 * attribute listeners that asked for those categories.
 * ADF mode ends the job when the originals are done. SADF and manual mode, a stop request, and a
 * scan asked with ScanReqConfirm.PAUSE_ON pause the job instead (scanner STOPPED + PAUSED,
 * scanJobRequiresAttention or scanJobReqConfirmPaused); continueScanJob scans the originals
 * put on since, endScanJob ends it, cancelScanJob cancels it.
 * Events: scanJobScanEnd, then scanJobCompleted / scanJobCanceled / scanJobFailed, then
 * scanJobNoMoreEvents; the scanner's IDLE state is announced after that.
 */
package jp.co.velralio.dsdk.function.scan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.AttributeSet;
import jp.co.velralio.dsdk.function.image.ThumbnailSource;
import jp.co.velralio.dsdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanJobImpressionsCompleted;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanJobMediaSheetsCompleted;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanReqConfirm;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanSourceMode;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAdapter;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.dsdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanJobReqConfirmEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanJobReqConfirmListener;

public class DocScanJob {

    private static final int NONE = 0;
    private static final int CONTINUE = 1;
    private static final int END = 2;
    private static final int CANCEL = 3;

    private final ScanService service;
    private final List<ScanJobAdapter> listeners = new ArrayList<ScanJobAdapter>();
    private final List<Object[]> attributeListeners = new ArrayList<Object[]>();
    private final HashScanJobAttributeSet attributes = new HashScanJobAttributeSet();

    private SimpleScanDoc doc;
    private ThumbnailSource thumbnails;
    private boolean started = false;
    private boolean stopRequested = false;
    private int command = NONE;

    DocScanJob(ScanService service) {
        this.service = service;
        attributes.add(new ScanJobImpressionsCompleted(0));
        attributes.add(new ScanJobMediaSheetsCompleted(0));
    }

    public ScanService getScanService() {
        return service;
    }

    public void addScanJobListener(ScanJobAdapter listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /** The listener hears the job attributes whose categories are in the given set. */
    public void addScanJobAttributeListener(ScanJobAttributeListener listener, AttributeSet categories) {
        if (listener != null) {
            synchronized (attributeListeners) {
                attributeListeners.add(new Object[] {listener, categories});
            }
        }
    }

    public void removeScanJobAttributeListener(ScanJobAttributeListener listener) {
        synchronized (attributeListeners) {
            for (int i = attributeListeners.size() - 1; i >= 0; i--) {
                if (attributeListeners.get(i)[0] == listener) {
                    attributeListeners.remove(i);
                }
            }
        }
    }

    /**
     * Starts the job. Returns false when the scanner is busy with another job.
     */
    public boolean scan(SimpleScanDoc doc, AttributeSet requestAttributes) throws ScanException {
        if (doc == null) {
            throw new ScanException("no document");
        }
        synchronized (this) {
            if (started) {
                throw new ScanException("job already started");
            }
            if (!service.acquire(this)) {
                return false;
            }
            started = true;
            this.doc = doc;
            this.thumbnails = new ThumbnailSource(doc.getOutputFiles());
        }
        final Attribute mode = requestAttributes == null ? null : requestAttributes.get(ScanSourceMode.class);
        final boolean confirm = requestAttributes != null && requestAttributes.containsValue(ScanReqConfirm.PAUSE_ON);
        Thread t = new Thread("ScanJob") {
            public void run() {
                runJob(mode, confirm);
            }
        };
        t.setDaemon(true);
        t.start();
        return true;
    }

    public synchronized void continueScanJob() {
        command = CONTINUE;
        notifyAll();
    }

    /** Stops feeding after the current page; the job then pauses. */
    public synchronized void stopScanJob() {
        stopRequested = true;
        notifyAll();
    }

    public synchronized void endScanJob() {
        command = END;
        notifyAll();
    }

    public synchronized void cancelScanJob() {
        command = CANCEL;
        notifyAll();
    }

    private void runJob(Attribute mode, boolean confirm) {
        int outcome = END;
        try {
            sleep(Long.getLong("dsdk.function.scan.feedDelay", 300L).longValue());
            service.fireAttributeUpdate();
            int page = 0;
            while (true) {
                List<File> originals = service.unfedOriginals();
                if (mode == ScanSourceMode.MANUAL_MODE && originals.size() > 1) {
                    originals = originals.subList(0, 1);
                }
                for (int i = 0; i < originals.size() && !isCanceled() && !isStopRequested(); i++) {
                    File original = originals.get(i);
                    File pageFile = doc.getOutputFiles().getPageFile(++page, extension(original));
                    Files.copy(original.toPath(), pageFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    service.markFed(original);
                    thumbnails.addPage(pageFile);
                    synchronized (this) {
                        attributes.add(new ScanJobImpressionsCompleted(page));
                        attributes.add(new ScanJobMediaSheetsCompleted(page));
                    }
                    fireJobAttributes();
                }
                if (isCanceled()) {
                    outcome = CANCEL;
                    break;
                }
                boolean pause = isStopRequested() || confirm
                    || mode == ScanSourceMode.SADF_MODE || mode == ScanSourceMode.MANUAL_MODE;
                if (!pause) {
                    break;
                }
                int c = pause(confirm);
                if (c != CONTINUE) {
                    outcome = c;
                    break;
                }
            }
            if (outcome != CANCEL) {
                fire("scanJobScanEnd");
                fire("scanJobCompleted");
            } else {
                fire("scanJobCanceled");
            }
        } catch (IOException e) {
            e.printStackTrace();
            fire("scanJobFailed");
        } finally {
            service.release(this);
            fire("scanJobNoMoreEvents");
            service.fireAttributeUpdate();
        }
    }

    /** Pauses the job and waits for continue, end or cancel. */
    private int pause(boolean confirm) {
        synchronized (this) {
            command = NONE;
        }
        service.setPaused(true);
        service.fireAttributeUpdate();
        if (confirm) {
            fire("scanJobReqConfirmPaused");
        } else {
            fire("scanJobRequiresAttention");
        }
        int c;
        synchronized (this) {
            while (command == NONE) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    command = CANCEL;
                }
            }
            c = command;
            command = NONE;
            stopRequested = false;
        }
        service.setPaused(false);
        service.fireAttributeUpdate();
        return c;
    }

    private synchronized boolean isCanceled() {
        return command == CANCEL;
    }

    private synchronized boolean isStopRequested() {
        return stopRequested;
    }

    private String extension(File original) {
        String ext = doc.getDocFlavor().getExtension();
        if (ext == null) {
            String n = original.getName().toLowerCase();
            ext = n.endsWith(".jpg") || n.endsWith(".jpeg") ? ".jpeg" : ".tiff";
        }
        return ext;
    }

    private void fireJobAttributes() {
        Object[][] ls;
        synchronized (attributeListeners) {
            ls = attributeListeners.toArray(new Object[attributeListeners.size()][]);
        }
        Attribute[] all;
        synchronized (this) {
            all = attributes.toArray();
        }
        for (int i = 0; i < ls.length; i++) {
            AttributeSet categories = (AttributeSet) ls[i][1];
            HashScanJobAttributeSet changed = new HashScanJobAttributeSet();
            for (int j = 0; j < all.length; j++) {
                if (categories == null || categories.containsKey(all[j].getCategory())) {
                    changed.add(all[j]);
                }
            }
            if (changed.size() > 0) {
                try {
                    ((ScanJobAttributeListener) ls[i][0]).attributeUpdate(new ScanJobAttributeEvent(this, changed));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void fire(String event) {
        ScanJobAdapter[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new ScanJobAdapter[listeners.size()]);
        }
        for (int i = 0; i < ls.length; i++) {
            try {
                if ("scanJobReqConfirmPaused".equals(event)) {
                    if (ls[i] instanceof ScanJobReqConfirmListener) {
                        ((ScanJobReqConfirmListener) ls[i]).scanJobReqConfirmPaused(
                            new ScanJobReqConfirmEvent(this, thumbnails));
                    } else {
                        ls[i].scanJobRequiresAttention(new ScanJobEvent(this, null, thumbnails));
                    }
                    continue;
                }
                ScanJobEvent ev = new ScanJobEvent(this, null, thumbnails);
                if ("scanJobRequiresAttention".equals(event)) {
                    ls[i].scanJobRequiresAttention(ev);
                } else if ("scanJobScanEnd".equals(event)) {
                    ls[i].scanJobScanEnd(ev);
                } else if ("scanJobCompleted".equals(event)) {
                    ls[i].scanJobCompleted(ev);
                } else if ("scanJobCanceled".equals(event)) {
                    ls[i].scanJobCanceled(ev);
                } else if ("scanJobFailed".equals(event)) {
                    ls[i].scanJobFailed(ev);
                } else if ("scanJobNoMoreEvents".equals(event)) {
                    ls[i].scanJobNoMoreEvents(ev);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
