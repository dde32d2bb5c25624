package jp.co.velralio.dsdk.framework.function.scan;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;

import jp.co.velralio.dsdk.framework.util.common.ApLogStream;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.dsdk.framework.util.common.Monitor;
import jp.co.velralio.dsdk.framework.util.common.TimeoutHandler;
import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.AttributeSet;
import jp.co.velralio.dsdk.function.image.ThumbnailSource;
import jp.co.velralio.dsdk.function.image.ThumbnailSystem;
import jp.co.velralio.dsdk.function.scan.DocScanJob;
import jp.co.velralio.dsdk.function.scan.ScanException;
import jp.co.velralio.dsdk.function.scan.attribute.ScanAttributeException;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanJobImpressionsCompleted;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanJobMediaSheetsCompleted;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAdapter;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAttributeEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.dsdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanServiceAttributeEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanServiceAttributeListener;
import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.BuzzerExecutionException;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.LED;
import jp.co.velralio.dsdk.panel.LEDExecutionException;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;

/**
 * Document scanning control interface class.
 *
 */
public class ScannerControl {
    /**
     * Scan begins.
     */
    public static final int JOB_ACCEPT = 1;
    /**
     * Key input is invalid.
     */
    public static final int JOB_REJECT = 2;
    /**
     * Scan ends.
     */
    public static final int JOB_END    = 3;

    /**
     * Full-panel window; it stays null when the simplepanel constructor is used. initialize and
     * BuzzerControl use whichever window is set, testing simpleParent first.
     */
    private Window parent                                   = null;
    /** The window on the 4-line panel, used in place of parent */
    private jp.co.velralio.dsdk.simplepanel.Window simpleParent = null;
    /**
     * Receives every ScannerControlEvent. Without it paramCheck fails, so no key listener or LED
     * is created, and execScanStart sends no report at all.
     */
    private ScannerControlEventHandler eventCallback        = null;
    /**
     * Base name passed to ScannerComponent.execScan and used by getThumbnailName. It starts empty
     * and setImageFileName ignores null, so it is never null.
     */
    private String imageFileName                            = "";
    /**
     * Folder handed to execScan for the scanned images. The constructor stores it as given;
     * setOutputPath ignores null.
     */
    private String outputPath                               = "";
    /**
     * Created in initialize only when paramCheck passes, so without a callback or window it stays
     * null and LedControl does nothing.
     */
    private LED Led                                         = null;
    /**
     * Job parameters read by almost every step; execScanStart reports event 15, reason 201 when it
     * is null.
     */
    private ScanData scanData                               = null;
    /**
     * Service attribute listener registered with ScannerComponent in initialize. It is removed
     * from the job's scan service when the job fails or sends its last event.
     */
    private ScanServiceEventHandler scanSeviceEventHandler  = null;
    private ScannerComponent scannerComponent               = null;
    /**
     * The running job, assigned only from execScan in execScanStart and cleared only by resetScan.
     * A non-null value means a job was started and has not yet reached scanJobNoMoreEvents or a
     * start error.
     */
    private DocScanJob scanJob                              = null;
    /**
     * Holds the state, reason and Result that every report to the callback is built from. It is
     * created from scanData in initialize and given new data by setScanData and execScanStart.
     */
    private ScannerCondition scannerCondition               = null;

    /**
     * True from a successful execScan until cancel, stop without a job, scanJobFailed or resetScan
     * clears it; destroy keeps looping while it is true.
     */
    private boolean Scanning                    = false;
    /**
     * Timer and its Monitor task. A non-null timeoutMonitor is what isActivateTimer reports as a
     * running timer, and stopTimer nulls both.
     */
    private Timer timeoutCheck                  = null;
    private Monitor timeoutMonitor              = null;
    /**
     * reset clears this so the next checkContinue refuses with event 15, reason 100;
     * scannerControlInitialize sets it again.
     */
    private boolean isContinue                  = true;
    /**
     * Panel key gates: Start gates execScanStart and Clear/Stop gates execScanPause. A disabled
     * Clear/Stop key also tells checkContinue and scanJobRequiresAttention that a pause was
     * requested from the panel.
     */
    private boolean isStartKey                  = true;
    private boolean isClearStopKey              = true;
    private boolean isSharpKey                  = true;
    /**
     * Timeout in seconds (per setTimeout) that startTimer() uses outside batch mode.
     */
    private long TimeoutValue                   = 60;
    /**
     * waitCancel and waitStop keep cancel and stop from being issued twice; they are cleared when
     * a job starts, continues or sends its last event. forceExit, set by destroy, makes
     * execScanStart ignore Start and makes scanJobRequiresAttention cancel.
     */
    private boolean waitCancel                  = false;
    private boolean waitStop                    = false;
    private boolean forceExit                   = false;
    /**
     * Last job marker, written by the job callbacks and by execScanStart and continueScanJob;
     * destroy chooses between stop and cancel from it. Every reset path writes 12, a new execScan
     * writes 0 and a continuation writes 1.
     */
    private int scanJobEventCondition           = 12;

    /**
     * Modes accepted by changeSourceMode; only ADF and manual rewrite scanData's source mode
     * string.
     */
    private static final int ADF_MODE           = 0;
    private static final int SADF_MODE          = 1;
    private static final int MANUAL_MODE        = 2;

    /**
     * Key listener registered on the active window in initialize.
     */
    private KeyEventHandler keyEvent = null;
    /**
     * cancel sets cancelling, and scanJobCanceled clears it and sets canceled. Either flag makes
     * cancel return early until scannerControlInitialize clears both.
     */
    private boolean cancelling = false;
    private boolean canceled = false;
    /**
     * Result taken from a ScanJobEvent in scanJobFailed and scanJobRequiresAttention, or given
     * through setResult.
     */
    private Result result = new Result();
    /**
     * Raw list holding handlers of several types. Each dispatch method selects its own type with
     * instanceof, and every access synchronizes on the list itself.
     */
    private ArrayList scnEvHandlerList = new ArrayList();
    /**
     * Job attribute listener registered with ScannerComponent. It is removed from the job together
     * with the service listener.
     */
    private ScanJobAttributeListener jobAttLitener = null;

    /** Identification information of option. <br> **/
    public static int THUMBNAIL_TYPE_LARGE = 0x01;
    /**
     * Type codes compared by getThumbnailName to choose the S or L suffix; any other value gives
     * no name.
     */
    public static int THUMBNAIL_TYPE_SMALL = 0x02;
    /* Kept as Object; it is cast to ThumbnailSource where it is used. */
    private static Object thumSource = null;

    /**
     * Folder from the last createThumbnail call; getThumbnailName returns null while it is unset.
     */
    private String thumbnailPath = null;
    /**
     * Pieces of a thumbnail name: base "scan", page 3 and the small type give "scan-00003-S.jpg".
     */
    private String HIFN = "-";
    private String SMALL = "S";
    private String LARGE = "L";
    private String JPEG_EXT = ".jpg";

    /**
     * Constructor<br>
     *
     * Initializes ScannerControl instance.
     *
     * @param parent
     *                  Instance of Window which will have the return value.
     * @param outputPath
     *                  Scanned image save folder.
     * @param scanData
     *                  Scan job parameters.
     * @param eventCallback
     *                  Event action handler that this method calls.
     *
     */
    public ScannerControl(Window parent, String outputPath, ScanData scanData,
                            ScannerControlEventHandler eventCallback) {
        // Fields are assigned before initialize because paramCheck and the key and LED setup read
        // parent and eventCallback.
        this.parent = parent;
        this.outputPath = outputPath;
        this.scanData = scanData;
        this.eventCallback = eventCallback;
        initialize();
    }

    /**
     * Constructor for the 4-line panel, whose window is a simplepanel Window; the Start and
     * Clear/Stop keys, the LED and the buzzer are handled through that window.
     */
    public ScannerControl(jp.co.velralio.dsdk.simplepanel.Window parent, String outputPath,
                            ScanData scanData, ScannerControlEventHandler eventCallback) {
        this.simpleParent = parent;
        this.outputPath = outputPath;
        this.scanData = scanData;
        this.eventCallback = eventCallback;
        // A non-null simpleParent is what later makes initialize and BuzzerControl use the 4-line
        // panel's key listener, LED and buzzer.
        initialize();
    }

    /**
     * Set job parameters.
     *
     * @param scanData
     *                  Scan job parameters.
     */
    public void setScanData(ScanData scanData) {
        this.scanData = scanData;
        // The condition keeps its own reference, so both are updated together; execScanStart does
        // the same before checkContinue.
        scannerCondition.setScanData(scanData);
    }

    /**
     * Get job parameters.
     *
     * @return Job parameters.
     */
    public ScanData getScanData() {
        return scanData;
    }

    /**
     * Set output path.
     * If outputPath is null, This parameter will be invalid.
     *
     * @param outputPath
     *                  Image output folder.
     */
    public void setOutputPath(String outputPath) {
        if (outputPath != null) {
            this.outputPath = outputPath;
        }
    }

    /**
     * Get output path.
     *
     * @return outputPath Image output folder.
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Set image file name (base name of file).
     * If imageFileName is null, This parameter will be invalid.
     *
     * @param imageFileName
     *                  Base name of scanned image file.
     */
    public void setImageFileName(String imageFileName) {
        if (imageFileName != null) {
            this.imageFileName = imageFileName;
        }
    }

    /**
     * Get image file name (base name of file).
     *
     * @return imageFileName Base name of scanned image file.
     */
    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * Initialize scanning control settings.
     *
     */
    public void scannerControlInitialize() {
        // Clears every cancel, stop and exit flag and sets the marker back to 12 so a new job
        // starts clean. execScanStart calls this right after setting event 11 for a new job.
        canceled = false;
        cancelling = false;
        isContinue = true;
        waitCancel = false;
        waitStop = false;
        forceExit = false;
        scanJobEventCondition = 12;
    }

    /**
     * Undo the action thus far.
     *
     */
    public void reset() {
        // Unlike scannerControlInitialize, this clears isContinue, so the next checkContinue
        // refuses with event 15, reason 100. cancelling, canceled and forceExit are left as they
        // are.
        isContinue = false;
        waitCancel = false;
        waitStop = false;
        scanJobEventCondition = 12;
    }

    /**
     * Executes LED control.
     *
     * @param green
     *                  set 'true' for green LED.
     */
    public void LedControl(boolean green) {
        // The LED is absent when initialize rejected the callback or window.
        if (Led == null) {
            return;
        }
        // Green is chosen by stop when there is no job to stop. Red (false) follows a successful
        // start or continuation and execScanEnd.
        if (green) {
            Led.setOperation(LED.Operation.GRN_ON);
        } else {
            Led.setOperation(LED.Operation.RED_ON);
        }

        // A failed blink is ignored.
        try {
            Led.blink();
        } catch (LEDExecutionException e) {
        }
    }

    /**
     * Controls the buzzer.
     *
     * @param type
     *                  Default value is 'JOB_REJECT'.
     *                  'JOB_ACCEPT','JOB_REJECT', or 'JOB_END' is acceptable.
     */
    public void BuzzerControl(int type) {
        // Values outside JOB_ACCEPT..JOB_END play nothing.
        if (type < JOB_ACCEPT || type > JOB_END) {
            /* invalid */
        } else {
            // The switch has no default, so the variable needs this initial value; each in-range
            // case overwrites it.
            Buzzer.Beep beep = Buzzer.Beep.KEY_REJECT;
            switch (type) {
            case JOB_ACCEPT:
                beep = Buzzer.Beep.KEY_ACCEPT;
                break;
            case JOB_REJECT:
                beep = Buzzer.Beep.KEY_REJECT;
                break;
            case JOB_END:
                beep = Buzzer.Beep.JOB_END;
                break;
            }

            try {
                // The buzzer is tied to whichever window type this instance was built with.
                Buzzer buzzer = (simpleParent != null)
                        ? new Buzzer(simpleParent, beep) : new Buzzer(parent, beep);
                buzzer.play();
            } catch (BuzzerExecutionException e) {
            }
        }
    }

    /**
     * Stops or cancels the running scan job and waits for it to end.
     * If no job is active, the job end is reported to the event handler.
     *
     */
    public void destroy() {
        // Records whether this loop has already sent stop, so a later marker of 16 is not also
        // answered with cancel.
        boolean bStopCalled = false;
        if (Scanning) {
            // forceExit makes Start presses ignored and turns attention events into cancels, so
            // the job moves toward its end while this loop waits.
            forceExit = true;
            while (Scanning) {
                // Marker 0 or 1 (set after a start or continuation) with no pending request gets
                // stop(). stop sets waitStop, so it is sent only once.
                if ((scanJobEventCondition == 0 || scanJobEventCondition == 1) && !waitStop && !waitCancel) {
                    bStopCalled = true;
                    stop();
                }
                else if ((scanJobEventCondition == 10) ||
                    (scanJobEventCondition == 16 && !bStopCalled && !waitCancel)) {
                    // Marker 10 (written by scanJobRequiresAttention) gets cancel. Marker 16 also
                    // gets cancel when this loop has not stopped the job and no cancel is pending;
                    // cancel's own guard makes repeated calls return early.
                    cancel("destroy()");
                }
                try {
                    // Polls every 100 ms. The loop ends only when another path clears Scanning:
                    // cancel, stop without a job, scanJobFailed, or resetScan from
                    // scanJobNoMoreEvents.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        } else {
            // With no job active, event 15 is set with the current reason and reported at once, so
            // the caller still receives a final event.
            ApLogStream.getInstance().println(TAG + "destroy() Job is not active.");
            changeStateCondition(15, ((Result)scannerCondition.getResult().clone()).getReason(), false);
            eventCallback.actionEvent(
                new ScannerControlEvent(
                    (Result)scannerCondition.getResult().clone()));
        }
    }

    /**
     * Set scanner timeout period if the scanJob continues.
     *
     * @param timeout
     *              unit: seconds
     */
    public void setTimeout(long timeout) {
        // Read when startTimer() next runs; an already running timer keeps its timeout.
        TimeoutValue = timeout;
    }

    /**
     * Add EventHandler
     *
     * @param handler
     *              EventHandler instance
     */
    public void addScannerEventHandler(ScannerEventHandler handler) {
        // Synchronized on the list, like every dispatch loop, so handlers can be added or removed
        // while events are delivered from another thread.
        synchronized (scnEvHandlerList) {
            scnEvHandlerList.add(handler);
        }
    }

    /**
     * Remove EventHandler.
     *
     * @param handler
     *              EventHandler instance
     */
    public void removeScannerEventHandler(ScannerEventHandler handler) {
        synchronized (scnEvHandlerList) {
            scnEvHandlerList.remove(handler);
        }
    }

    /**
     * Register attributes to ScannerComponent.
     * ScannerComponent sets this attributes to ScanJob.
     */
    private void setScanJobAttribute() {
        // Called just before execScan. Adds one zero-valued counter attribute per registered
        // impressions or media-sheets handler, so a handler added after the job starts has no
        // attribute in that job.
        synchronized (scnEvHandlerList) {
            for (Object obj : scnEvHandlerList) {
                if (obj instanceof ImpressionsCountHandler) {
                    scannerComponent.addScanJobAttribute(new ScanJobImpressionsCompleted(0));
                } else if (obj instanceof MediaSheetsCountHandler) {
                    scannerComponent.addScanJobAttribute(new ScanJobMediaSheetsCompleted(0));
                }
            }
        }
    }

    /**
     * Executes EventHandler of count of ScanJobImpressionsCompleted.
     *
     */
    private void procImpressionHandler(ScanCompletedCountEvent ev) {
        // Called by FwScanJobAttrListener with the impressions count; handlers run while the list
        // lock is held.
        synchronized (scnEvHandlerList) {
            for (Object obj : scnEvHandlerList) {
                if (obj instanceof ImpressionsCountHandler) {
                    ((ImpressionsCountHandler)obj).attributeUpdate(ev);
                }
            }
        }
    }

    /**
     * Executes EventHandler of count of ScanJobMediaSheetsCompleted.
     *
     */
    private void procMediaSheetsHandler(ScanCompletedCountEvent ev) {
        // Same as procImpressionHandler, for the media-sheets count.
        synchronized (scnEvHandlerList) {
            for (Object obj : scnEvHandlerList) {
                if (obj instanceof MediaSheetsCountHandler) {
                    ((MediaSheetsCountHandler)obj).attributeUpdate(ev);
                }
            }
        }
    }

    /**
     * Executes EventHandler for timer.
     *
     */
    private void procTimerEvHandler(long restTime) {
        // Called by TimeoutAction with a Long that it receives, passed on as the remaining time.
        synchronized (scnEvHandlerList) {
            for (Object obj : scnEvHandlerList) {
                if (obj instanceof ScannerTimerEventHandler) {
                    ((ScannerTimerEventHandler)obj).updateRestTimeCount(restTime);
                }
            }
        }
    }

    /**
     * Initialize scanner control.
     *
     */
    private void initialize() {
        // Resets the request flags and marker as scannerControlInitialize does. Then the service,
        // job and attribute listeners are registered with ScannerComponent before any job exists.
        waitCancel = false;
        waitStop = false;
        forceExit = false;
        scanJobEventCondition = 12;
        scanSeviceEventHandler = new ScanServiceEventHandler();
        scannerComponent = new ScannerComponent();
        scannerComponent.setScanServiceEventCallback(scanSeviceEventHandler);
        // When thumbnails are supported the job listener is the thumbnail wrapper; otherwise a
        // plain ScanJobListener receives job events directly.
        if (AppConfig.getInstance().supportScanThumbnail()) {
            ApLogStream.getInstance().println(TAG + "ScanControl = Support ScanThumbnail");
            setScanJobThumbnailListenerToSC();
        } else {
            ApLogStream.getInstance().println(TAG + "ScanControl = Donot support ScanThumbnail");
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        }

        jobAttLitener = new FwScanJobAttrListener();
        scannerComponent.setScanJobAttributeListener(jobAttLitener);

        // Built from the constructor's scanData, which may be null here; execScanStart later
        // rejects a null scanData with reason 201.
        scannerCondition = new ScannerCondition(scanData);
        // Without a callback or window no key listener or LED is created, so panel keys never
        // reach this instance.
        if (!paramCheck()) {
            /* invalid */
        } else {
            keyEvent = new KeyEventHandler(this);
            // The simplepanel window takes precedence when set.
            if (simpleParent != null) {
                simpleParent.addKeyListener(keyEvent);
                Led = new LED(simpleParent);
            } else {
                ((Component )parent).addKeyListener(keyEvent);
                Led = new LED(parent);
            }
        }
    }

    /**
     * Loads the thumbnail job listener by reflection and registers it.
     * Falls back to ScanJobListener if it cannot be created.
     */
    private void setScanJobThumbnailListenerToSC() {
        // Loading by name means a missing class ends in ClassNotFoundException and the fallback,
        // not a link failure. The looked-up constructor takes (ScannerControl, ScanJobListener)
        // and receives a fresh plain listener as its second argument.
        ScanJobAdapter sa = null;
        try {
            Class clazz = Class.forName("jp.co.velralio.dsdk.framework.function.scan.ScanJobThumbnailListener");
            Class[] classes = new Class[2];
            classes[0] = ScannerControl.class;
            classes[1] = ScanJobListener.class;
            Constructor ctor = clazz.getConstructor(classes);
            sa = (ScanJobAdapter) ctor.newInstance(new Object[] { this , new ScanJobListener(this)});
            scannerComponent.setScanJobEndCallback(sa);
        } catch (SecurityException e) {
            // Each listed failure prints a stack trace and registers a plain ScanJobListener, so
            // every caught case still installs a job listener.
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        } catch (InstantiationException e) {
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            scannerComponent.setScanJobEndCallback(new ScanJobListener(this));
        }
    }

    /**
     * Job Parameter validator.
     *
     * @return 'true' if validation passes.
     */
    private boolean paramCheck() {
        // Checks only that a callback and at least one window exist; execScanStart checks scanData
        // separately.
        boolean res = true;

        if (eventCallback == null) {
            res = false;
        }

        if (parent == null && simpleParent == null) {
            res = false;
        }

        return res;
    }

    /**
     * Stop scanning.
     *
     */
    public void stop() {
        final String TAG2 = TAG + "stop() ";
        ApLogStream.getInstance().println(TAG2 + "called!!");

        // A second stop while one is pending returns early, so stopScanJob is not sent twice.
        // execScanStart, continueScanJob and scanJobNoMoreEvents clear waitStop.
        if (waitStop) {
            ApLogStream.getInstance().println(TAG + "waitStop == true so, end stop()");
            return;
        }

        // The timer is stopped before the stop request. Scanning stays true here and is cleared
        // later, by scanJobFailed or by resetScan from scanJobNoMoreEvents.
        if (scanJob != null) {
            stopTimer();
            scanJob.stopScanJob();
            waitStop = true;
            waitCancel = false;
        } else {
            // With no job there is nothing to stop, so the current result is reported and Scanning
            // is cleared directly.
            LedControl(true);
            eventCallback.actionEvent(
                new ScannerControlEvent(
                    (Result)scannerCondition.getResult().clone()));
            Scanning = false;
        }

        ApLogStream.getInstance().println(TAG + "end stop()");
    }

    /**
     * Cancel scanning.
     *
     */
    private void cancel(String caller) {
        final String TAG2 = TAG + "cancel() called from " + caller;
        ApLogStream.getInstance().println(TAG2);

        // A pending, running or finished cancel makes this a no-op. scanJobFailed clears
        // waitCancel before calling here, so the waitCancel part of this guard does not block it.
        if (waitCancel || canceled || cancelling) {
            ApLogStream.getInstance().println(TAG + "waitCancel == true so, end cancel()");
            return;
        }

        // Both flags are set before cancelScanJob, so any callback arriving from then on sees a
        // cancel as pending.
        waitCancel = true;
        cancelling = true;

        if (scanJob != null) {
            stopTimer();
            scanJob.cancelScanJob();
        }

        // Event 15 is set with the current reason and Scanning is cleared without waiting for
        // scanJobCanceled; clearing Scanning is what releases destroy's loop.
        changeStateCondition(15, scannerCondition.getResult().getReason(), false);

        Scanning = false;

        ApLogStream.getInstance().println(TAG + "end cancel()");
    }

    /**
     * Set event condition
     *
     */
    public void setScanJobEventCondition(int scanJobEventCondition) {
        // Lets other classes set the marker, for example to 16, which destroy and continueScanJob
        // test; nothing in this class writes 16.
        this.scanJobEventCondition = scanJobEventCondition;
    }

    /**
     * Cancel state.
     *
     * @return 'true' while a cancel request is pending.
     */
    public boolean getWaitCancel() {
        return waitCancel;
    }

    /**
     * Return result of scanning.
     *
     * @return Scanning result.
     */
    public ScannerCondition getScannerCondition() {
        return scannerCondition;
    }

    /**
     * Sets the scanning result.
     * @param result
     *                  Scanning result.
     */
    public void setResult(Result result) {
        // Only stores the field; it does not change what scannerCondition reports to the callback.
        this.result = result;
    }

    /**
    * Set the ThumbnailSource.
    * @param thumSource
    *                  Source of the thumbnail images.
    */
    public void setThumbSource(jp.co.velralio.dsdk.function.image.ThumbnailSource thumSource) {
        // The field is static, so every ScannerControl instance shares the source; createThumbnail
        // and getScannedAllThumbnailPage read it.
        ScannerControl.thumSource = thumSource;
    }


    /**
     * Get the event handler.
     *
     * @return Event handler.
     */
    public ScannerControlEventHandler getScannerControlEventHandler() {
        return eventCallback;
    }

    /**
     * Create a thumbnail.
     *
     * @param page                  Page number.
     * @param type                  Type.
     * @param thumbnailPath         Thumbnail image output folder.
     */
     public boolean createThumbnail(int page, int type, String thumbnailPath)
                    throws ThumbnailCreateException {
        final String TAG2 = TAG + "createThumbnail!! ";
        ApLogStream.getInstance().println(TAG2 + "page [" + page + "]");
        ApLogStream.getInstance().println(TAG2 + "type [" + type + "]");
        ApLogStream.getInstance().println(TAG2 + "path [" + thumbnailPath + "]");

        // Stored so getThumbnailName can check whether the file exists in this folder.
        this.thumbnailPath = thumbnailPath;
        boolean bRet = false;

        ThumbnailSystem thum = new ThumbnailSystem();
        try {
            // An IOException maps to code 2 and any other exception to code 1; a false return from
            // ThumbnailSystem is passed back unchanged.
            bRet = thum.reqCreateThumbnial((ThumbnailSource)thumSource, page, type, thumbnailPath);
        } catch (IOException ex) {
            throw new ThumbnailCreateException(2);
        } catch (Exception ex) {
            throw new ThumbnailCreateException(1);
        }

        return bRet;
     }

    /**
     * Get the thumbnail file name.
     *
     * @param page
     *                  Page number.
     * @param type
     *                  Thumbnail type.
     * @return Path of thumbnail image.
     */
    public String getThumbnailName(int page, int type) {
        final String TAG2 = TAG + "getThumbnailName!! ";
        String ret = null;
        ApLogStream.getInstance().println(TAG2 + "[" + page + "] [" + type + "]");

        // Pads the page number to five digits: page 12 becomes 00012, and a page above 99999 keeps
        // all its digits.
        NumberFormat nf = new DecimalFormat("00000");
        String basename = getImageFileName();
        ApLogStream.getInstance().println(TAG2 + "basename [" + basename + "]");

        // A type other than the two constants leaves ret null.
        if (type == THUMBNAIL_TYPE_SMALL) {
            ret = basename + HIFN + nf.format(page) + HIFN + SMALL + JPEG_EXT;
        } else if (type == THUMBNAIL_TYPE_LARGE) {
            ret = basename + HIFN + nf.format(page) + HIFN + LARGE + JPEG_EXT;
        }

        File thumbFile = null;

        // A name is returned only when thumbnailPath is set and the file exists. A separator is
        // added only when the path lacks one, so with '/' both "out" and "out/" check
        // out/scan-00003-S.jpg.
        if (thumbnailPath != null) {
            if (thumbnailPath.endsWith(File.separator)) {
                thumbFile = new File(thumbnailPath + ret);
            } else {
                thumbFile = new File(thumbnailPath + File.separator + ret);
            }
            if (!thumbFile.exists()) {
                ret = null;
            }
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Get the all scan page.
     *
     *
     * @return all scan page.
     */
    public int getScannedAllThumbnailPage() {
        // Returns 0 until setThumbSource supplies a source.
        int ret = 0;
        if (thumSource != null) {
            ret = ((ThumbnailSource)thumSource).getScannedAllPage();
        }
        return ret;
    }

    /**
     * Initialize the thumbnail resource.
     *
     *
     */
    private void initThumbnailResource() {
        // The field is static, so this clears the source for every instance.
        thumSource = null;
    }

    /**
     * Execute scanning.
     *
     */
    protected void execScanStart() {
        // Start is ignored while the key is disabled or while destroy is forcing an exit.
        if (!isEnableStartKey() || forceExit) {
            /* invalid */
        } else {
            // Both keys are disabled first so presses are ignored while the request is handled.
            // Start is not re-enabled on any path through this method; enableStartKey has to be
            // called before Start works again.
            disableClearStopKey();
            disableStartKey();
            scannerCondition.clear();

            // A missing scanData or a failed paramCheck is reported as event 15, reason 201, but
            // only when a callback exists to receive it.
            if (scanData == null) {
                ApLogStream.getInstance().println(TAG + "null data detected [scanData]");
                if (eventCallback != null) {
                    changeStateCondition(15, 201, false);
                    eventCallback.actionEvent(
                        new ScannerControlEvent(
                            (Result)scannerCondition.getResult().clone()));
                }
                return;
            }

            if (!paramCheck()) {
                if (eventCallback != null) {
                    changeStateCondition(15, 201, false);
                    eventCallback.actionEvent(
                        new ScannerControlEvent(
                            (Result)scannerCondition.getResult().clone()));
                }
                return;
            }

            ApLogStream.getInstance().println(TAG +"KeyEventHandler called.");
            /* If new job approve it. */
            if (!Scanning) {
                changeStateCondition(11, 100, true);
                scannerControlInitialize();
                eventCallback.actionEvent(
                    new ScannerControlEvent(
                        (Result)scannerCondition.getResult().clone()));
                if (!scanData.isSADFMode()) {
                    changeSourceMode(ADF_MODE);
                } else {
                    changeSourceMode(SADF_MODE);
                }
                if (!scanData.isManualMode()) {
                    if (isPostCardSize()) {
                        changeSourceMode(MANUAL_MODE);
                    }
                }
            }

            scannerCondition.setScanData(scanData);
            // checkContinue may refuse, for example after reset or for SADF with a postcard size
            // (201). Its state is then reported and Clear/Stop is re-enabled, while Start stays
            // disabled.
            if (!checkContinue(scannerCondition)) {
                eventCallback.actionEvent(
                    new ScannerControlEvent(
                        (Result)scannerCondition.getResult().clone()));
                enableClearStopKey();
                return;
            }

            enableClearStopKey();

            boolean error = false;
            // Reason 100 is the default; a ScanException maps to 107 and a ScanAttributeException
            // to 202.
            int errValue = 100;
            try {
                if (!Scanning) {
                    ApLogStream.getInstance().println(TAG + "[execScan Start!!]");
                    // Outside manual mode the job needs an original set. Without one the start is
                    // reported as event 15, reason 110 and no job is created.
                    if (!scanData.isManualMode()) {
                        if (!scannerCondition.isOriginalSet()) {
                            ApLogStream.getInstance().println(TAG + "ADF Mode but is not OriginalSet");
                            changeStateCondition(15, 110, true);
                            eventCallback.actionEvent(
                                new ScannerControlEvent(
                                    (Result)scannerCondition.getResult().clone()));
                            scannerCondition.clear();
                            return;
                        } else {
                            enableClearStopKey();
                        }
                    }
                    BuzzerControl(JOB_ACCEPT);
                    // Counter attributes are added before execScan creates the job.
                    setScanJobAttribute();
                    scanJob = scannerComponent.execScan(scanData, outputPath, imageFileName);
                    // Marker 0 tells destroy that this job can be stopped.
                    scanJobEventCondition = 0;
                    Scanning = true;
                    waitStop = false;
                    waitCancel = false;
                } else {
                    // A Start during a job is a continue request, accepted only while the
                    // condition is paused; otherwise the reject beep plays.
                    if (scanJob != null) {
                        if (!scannerCondition.isPaused()) {
                            BuzzerControl(JOB_REJECT);
                            return;
                        }
                        /* continue job */
                        waitStop = false;
                        waitCancel = false;
                        // Event 12, reason 100 is reported before continueScanJob, and marker 1 is
                        // set afterward.
                        changeStateCondition(12, 100, true);
                        eventCallback.actionEvent(
                            new ScannerControlEvent(
                                (Result)scannerCondition.getResult().clone()));
                        BuzzerControl(JOB_ACCEPT);
                        scanJob.continueScanJob();
                        scanJobEventCondition = 1;
                        ApLogStream.getInstance().println(TAG + "[execScan Start!!]:SCAN_EVENT_CONTINUE_START");
                    }
                }
            } catch (ScanException ex) {
                error = true;
                errValue = 107;
            } catch (ScanAttributeException ex) {
                error = true;
                errValue = 202;
            }
            // On an exception the job is dropped by resetScan and the error reason is reported; on
            // success the LED switches to red and blinks.
            if (error) {
                resetScan();
                changeStateCondition(15, errValue, false);
                eventCallback.actionEvent(
                    new ScannerControlEvent(
                        (Result)scannerCondition.getResult().clone()));
            } else {
                LedControl(false);
            }
        }
    }

    /**
     * Pause scanning.
     *
     */
    public void execScanPause() {
        // Clear/Stop acts only on a started job with the key enabled; the condition is refreshed
        // from the job before deciding.
        if (Scanning && isEnableClearStopKey() && (scanJob != null)) {
            scannerCondition.setScanJob(scanJob);
            // While the job is active, manual mode ignores the key; otherwise the key is disabled
            // and stop() is sent. scanJobRequiresAttention later reads the disabled key and
            // reports event 13, reason 113.
            if (scannerCondition.isActive()) {
                if (scanData.isManualMode()) {
                    return;
                }
                BuzzerControl(JOB_ACCEPT);
                disableClearStopKey();
                if (!scanData.isManualMode()) {
                    stop();
                }
            } else if (scannerCondition.isPaused()) {
                // While paused, the key ends the pause. The timer stops, event 13, reason 113 is
                // reported, and the timer restarts with timeout 0, which ScanServiceEventHandler
                // does not treat as an active timer.
                stopTimer();
                BuzzerControl(JOB_ACCEPT);
                disableClearStopKey();
                changeStateCondition(13, 113, true);
                eventCallback.actionEvent(
                    new ScannerControlEvent(
                        (Result)scannerCondition.getResult().clone()));
                scannerCondition.clear();
                enableClearStopKey();
                startTimer(0);
            }
        }
    }

    /**
     * Halt scanning.
     *
     */
    public void execScanEnd() {
        if (!isEnableSharpKey()) {
        }
        // Only a running, paused job in a non-ADF mode is ended here.
        if (!scanData.isADFMode()) {
            if (Scanning) {
                if (scannerCondition.isPaused()) {
                    disableSharpKey();
                    disableStartKey();
                    LedControl(false);
                    BuzzerControl(JOB_ACCEPT);
                    // A null argument takes the same path as timer expiry: the timer stops and
                    // endScanJob is sent to the current job.
                    new TimeoutAction().actionEvent(null);
                }
            }
        }
    }

    /**
     * Check the error or warning status of scan job.
     *
     * @return 'true' if the job can continue.
     */
    private boolean checkContinue(ScannerCondition condition) {
        final String TAG2 = TAG + "checkContinue ";
        ApLogStream.getInstance().println(TAG2 + "called!!");

        // Checks run in order and the first failing one decides: reset requested, SADF with
        // postcard size, manual auto-detect with unknown size, other error, then the reason from
        // getStateInfo.
        if (!isContinue) {
            changeStateCondition(15, 100, false);
            return false;
        }

        if (scanData.isSADFMode()) {
            if(isPostCardSize()) {
                ApLogStream.getInstance().println(TAG + "scanData.isSADFMode() && isPostCardSize()");
                changeStateCondition(15, 201, false);
                return false;
            }
        }

        /* Manual mode with auto detection cannot scan an original of unknown size. */
        if (!condition.isErrorOccurred()) {
            // The unknown-size state is static in ScannerCondition. It is updated from service
            // events and cleared in scanJobNoMoreEvents, and combined with manual auto detect it
            // cancels the job with reason 108.
            if (ScannerCondition.getIsSizeUnknown()) {
                if (isManualAutoDetect()) {
                    cancel("checkContinue() [1]");
                    changeStateCondition(15, 108, false);
                    return false;
                }
            }
        }

        // Outside manual mode, before a job starts, with no original set, this returns true after
        // the optional switch to manual; execScanStart then applies its own original-set check.
        if (!scanData.isManualMode() && !Scanning && !condition.isOriginalSet()) {
            if (AppConfig.isScanSourceModeManual()) {
                changeSourceMode(MANUAL_MODE);
            }
            return true;
        }

        // A null Result from getStateInfo counts as reason 100; any other reason stops the timer
        // outside ADF mode.
        Result res = condition.getStateInfo(scanData);
        int reason = 100;
        if (res != null) {
            reason = res.getReason();
        }
        if (reason != 100 && !scanData.isADFMode()) {
            stopTimer();
        }

        // An other error cancels the job, whatever the reason value.
        if (condition.isOtherError()) {
            ApLogStream.getInstance().println(TAG + "Error occurred. So execute scanner job cancel.");
            cancel("checkContinue() [2]");
            return false;
        }

        // A non-100 reason refuses, with one exception: no original set while Clear/Stop is
        // disabled (a pause requested by execScanPause) sets event 13, reason 113 and returns
        // true.
        if (reason != 100) {
            if (!scannerCondition.isOriginalSet()) {
                if (!isEnableClearStopKey()) {
                    changeStateCondition(13, 113, true);
                    return true;
                }
                // For a paused SADF scan with no original, the condition's own event and reason
                // are written back as its state before refusing.
                if ((scanData.isSADFMode() && Scanning) && scannerCondition.isPaused()) {
                    changeStateCondition(condition.getEvent(), condition.getReason(), true);
                }
            }
            return false;
        }

        ApLogStream.getInstance().println(TAG + "end checkContinue");
        return true;
    }

    /**
     * Controls the state of the key.
     * If 'true' is returned, key input enabled.
     *
     * @return 'true' if Start key is enabled.
     */
    public boolean isEnableStartKey() {
        return isStartKey;
    }

    /**
     * Enables Start key.
     *
     */
    public void enableStartKey() {
        isStartKey = true;
    }

    /**
     * Disables Start key.
     *
     */
    public void disableStartKey() {
        isStartKey = false;
    }

    /**
     * Controls the state of the key.
     * If 'true' is returned, key input enabled.
     *
     * @return 'true' if Clear/Stop key is enabled.
     */

    public boolean isEnableClearStopKey() {
        return isClearStopKey;
    }

    /**
     * Enables Clear/Stop key.
     *
     */
    public void enableClearStopKey() {
        isClearStopKey = true;
    }

    /**
     * Disables Clear/Stop key.
     *
     */
    public void disableClearStopKey() {
        isClearStopKey = false;
    }

    /**
     * Controls the state of the key.
     * If 'true' is returned, key input enabled.
     *
     * @return 'true' if Enter key is enabled.
     */
    public boolean isEnableSharpKey() {
        return isSharpKey;
    }

    /**
     *  Enables Enter key.
     */
    public void enableSharpKey() {
        isSharpKey = true;
    }

    /**
     *  Disables Enter key.
     */
    public void disableSharpKey() {
        isSharpKey = false;
    }

    /**
     * Executes the job continuation.
     * If job condition is good.
     */
    public void continueScanJob() {
        final String TAG2 = TAG + "continueScanJob() ";

        // Marker 16 continues the job directly and skips the pause and checkContinue checks; flags
        // and marker are left unchanged.
        if (scanJobEventCondition == 16) {
            ApLogStream.getInstance().println(TAG2 + "from thumbneil pause.");
            scanJob.continueScanJob();
        } else {
            // Without a job or a paused condition nothing continues, and event 15 is set with the
            // current reason and reported.
            if (scanJob == null || !scannerCondition.isPaused()) {
                ApLogStream.getInstance().println(TAG2 + "Job is not active.");
                changeStateCondition(15, ((Result)scannerCondition.getResult().clone()).getReason(), false);
                eventCallback.actionEvent(
                    new ScannerControlEvent(
                        (Result)scannerCondition.getResult().clone()));
            } else {
                ApLogStream.getInstance().println(TAG2 + "Job is active.");
                // The timer is stopped and the condition cleared so checkContinue judges fresh
                // state; a refusal is reported with the state checkContinue set.
                stopTimer();
                scannerCondition.clear();
                if (!checkContinue(scannerCondition)) {
                    ApLogStream.getInstance().println(TAG2 + "checkContinue == false");
                    eventCallback.actionEvent(
                        new ScannerControlEvent(
                            (Result)scannerCondition.getResult().clone()));
                    return;
                }

                // Enter and Start are disabled and Clear/Stop is enabled for the continued scan.
                // waitStop and waitCancel are cleared so that stop or cancel can be sent again.
                disableSharpKey();
                disableStartKey();
                LedControl(false);

                enableClearStopKey();

                waitStop = false;
                waitCancel = false;
                scanJob.continueScanJob();
                // Marker 1 lets destroy stop the continued job.
                scanJobEventCondition = 1;
            }
        }
    }

/*Timer start*/

    /**
     * Check the activity of the timer.
     *
     */
    private boolean isActivateTimer() {
        // A timer counts as running until stopTimer clears the monitor.
        if (timeoutMonitor != null) {
            return true;
        }
        return false;
    }

    /**
     * Get the start the timer.
     *
     */
    private void startTimer()
    {
        // Batch mode always starts the monitor with timeout 0; otherwise TimeoutValue is used.
        long timeout = TimeoutValue;
        if (scanData.isBATCHMode()) {
            timeout = 0;
        }
        startTimer(timeout);
    }

    /**
     * Start the timer.
     *
     */
    private void startTimer(long timeout) {
        final String TAG2 = TAG + "startTimer!!";
        ApLogStream.getInstance().println(TAG2);

        // Any existing timer is cancelled first, so each instance runs at most one Timer.
        if (timeoutCheck != null) {
            timeoutCheck.cancel();
            timeoutCheck = null;
            ApLogStream.getInstance().println(TAG + "old timer has been canceled.");
        }
        // The Timer is not a daemon, so its thread keeps the JVM running until the Timer is
        // cancelled. The monitor runs at once and then every 1000 ms, with TimeoutAction as its
        // handler.
        timeoutCheck = new Timer(false);
        timeoutMonitor = new Monitor();
        timeoutMonitor.setTimeout(timeout);
        timeoutMonitor.setTimeoutHandler(new TimeoutAction());
        try {
            timeoutCheck.schedule(this.timeoutMonitor, 0, 1000);
        } catch (IllegalStateException e) {
            ApLogStream.getInstance().println(TAG + "catched [IllegalStateException] timeoutCheck.schedule!!");
            timeoutCheck.cancel();
            timeoutCheck = null;
        } catch (IllegalArgumentException le) {
            ApLogStream.getInstance().println(TAG + "catched [IllegalArgumentException] timeoutCheck.schedule!!");
            timeoutCheck.cancel();
            timeoutCheck = null;
        }
    }

    /**
     * Stop the timer
     *
     */
    private void stopTimer() {
        final String TAG2 = TAG + "stopTimer!!";
        ApLogStream.getInstance().println(TAG2);

        // Cancelling the Timer stops further monitor runs, and both references are cleared so
        // isActivateTimer returns false.
        if (timeoutMonitor != null) {
            timeoutCheck.cancel();
        }

        timeoutMonitor = null;
        timeoutCheck = null;
    }

    /**
     * Reset scan job.
     *
     */
    private void resetScan() {
        final String TAG2 = TAG + "resetScan!!";
        ApLogStream.getInstance().println(TAG2);

        // Sets marker 12, drops the job and clears Scanning, which ends destroy's loop.
        scanJobEventCondition = 12;
        scanJob = null;
        Scanning = false;
    }

    /* utility methods ++ */
    private void changeStateCondition(int event, int reason, boolean resultCode) {
        // All state changes pass through here to scannerCondition.
        scannerCondition.changeState(event, reason, resultCode);
    }

    private boolean isPostCardSize() {
        return scanData.isPostCardSize();
    }

   /**
    * Confirm whether Manual mode and Auto detect setting is the condition which cannot be performed.
    */
    private boolean isManualAutoDetect() {
        // checkContinue rejects this combination with reason 108 when the original size is
        // unknown.
        if (scanData.isManualMode() && scanData.isAutoDetect()) {
            return true;
        }
        return false;
    }

    private void changeSourceMode(int mode) {
        // Every mode enables Clear/Stop. SADF leaves scanData's source mode string unchanged, and
        // an unknown mode does nothing.
        switch (mode) {
            case ADF_MODE:
                scanData.setScanSourceMode("ADF_MODE");
                enableClearStopKey();
                break;

            case SADF_MODE:
                enableClearStopKey();
                break;

            case MANUAL_MODE:
                scanData.setScanSourceMode("MANUAL_MODE");
                enableClearStopKey();
                break;
        }
    }

    /**
     * Logs the state and reason flags of the scanner.
     */
    private void errorReasonTrace(ScannerCondition scannerCondition) {
        // Logging only; the condition and marker are read but never changed.
        ApLogStream.getInstance().println(TAG + "Reasons");
        ApLogStream.getInstance().println(TAG + "State IDLE            ? [" + (scannerCondition.isIDLE()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "State PROCESSING      ? [" + (scannerCondition.isPROCESSING()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "State STOPPED         ? [" + (scannerCondition.isSTOPPED()? "true] " : "false] "));

        ApLogStream.getInstance().println(TAG + "Error Reason");
        ApLogStream.getInstance().println(TAG + "isJam                 ? [" + (scannerCondition.isJam()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isCoverOpen           ? [" + (scannerCondition.isCoverOpen()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isDown                ? [" + (scannerCondition.isDown()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isOtherError          ? [" + (scannerCondition.isOtherError()? "true] " : "false] "));

        ApLogStream.getInstance().println(TAG + "Warnning Reason");
        ApLogStream.getInstance().println(TAG + "isConnectingToDevice  ? [" + (scannerCondition.isConnectingToDevice()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isDPXOriginalLeft     ? [" + (scannerCondition.isDPXOriginalLeft()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isLiftUp              ? [" + (scannerCondition.isLiftUp()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isOriginalSizeUnknown ? [" + (scannerCondition.isOriginalSizeUnknown()? "true] " : "false] "));

        ApLogStream.getInstance().println(TAG + "isOriginalExist       ? [" + (scannerCondition.isOriginalExist()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isOriginalLeft        ? [" + (scannerCondition.isOriginalLeft()? "true] " : "false] "));

        ApLogStream.getInstance().println(TAG + "Report Reason");
        ApLogStream.getInstance().println(TAG + "isOriginalSet         ? [" + (scannerCondition.isOriginalSet()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "isPaused              ? [" + (scannerCondition.isPaused()? "true] " : "false] "));
        ApLogStream.getInstance().println(TAG + "scanJobEventCondition = " + scanJobEventCondition);
    }

    /**
     * Logs the reasons carried by a scan job event.
     */
    private void reasonTrace(ScanJobEvent event) {
        // Each reason byte is logged as a signed decimal number.
        byte[] reasons = event.getReasons();

        if (reasons == null) {
            ApLogStream.getInstance().println(TAG + "reasonTrace:reasons = null!!");
        } else {
            ApLogStream.getInstance().println(TAG + "reasonTrace:reasons = [" + reasons.length + "]");
            for (int i = 0; i < reasons.length; i++) {
                ApLogStream.getInstance().println(TAG + "reason = [" + reasons[i] + "]");
            }
        }
    }

    private class TimeoutAction implements TimeoutHandler {
        /**
         * A null argument ends the job (execScanEnd calls it that way), a Long is forwarded as
         * remaining time to timer handlers, and any other value is ignored.
         */
        public void actionEvent(java.lang.Object param) {
            if (param == null) {
                stopTimer();
                if (scanJob != null) {
                    // endScanJob is sent only when a job exists; the timer is stopped either way.
                    scanJob.endScanJob();
                    ApLogStream.getInstance().println(TAG + "TimeOutHandler:ScanJob endScanJob()!!");
                }

            } else {
                if (param instanceof Long) {
                    procTimerEvHandler(((Long)param).longValue());
                }
            }
        }
    }

    private class ScanServiceEventHandler implements ScanServiceAttributeListener {
        public void attributeUpdate(ScanServiceAttributeEvent ev) {
            // Service events before a job starts or after resetScan are ignored.
            if (scanJob == null) {
                ApLogStream.getInstance().println(TAG + "(scanJob == null) So end ScanServiceEventHandler.attributeUpdate");
                return;
            }

            if (ev != null)
            {
                // Pause state and timer activity are sampled before this event updates the
                // condition, so auto-continue needs a pause that existed before the event.
                boolean isPausedState = false;

                if (Scanning) {
                    if (scannerCondition.isPaused()) {
                        isPausedState = true;
                    }
                }

                boolean isActiveTimer = false;

                // Only a nonzero timeout counts, so batch mode and the timeout-0 timer from
                // execScanPause never auto-continue.
                if (isActivateTimer()) {
                    long timeoutValue = timeoutMonitor.getTimeout();
                    if (timeoutValue != 0) {
                        isActiveTimer = true;
                    }
                }

                // The static unknown-size state is updated before the condition, so checkContinue
                // sees it.
                ScannerCondition.updateSizeUnknown(ev);
                scannerCondition.setScanService(ev.getScanService(), ev.getAttributes());

                scannerCondition.getStateInfo(scanData);

                // An other error is only logged and the timer stopped here; the cancel happens
                // when checkContinue next runs.
                if (scannerCondition.isOtherError()) {
                    ApLogStream.getInstance().println(TAG + "in ScanServiceEventHandler Error occurred. So execute scanner job cancel.");
                    errorReasonTrace(scannerCondition);
                    stopTimer();
                } else if (scanData.isSADFMode() && !scanData.isBATCHMode()
                        && scannerCondition.isOriginalSet()) {
                    // In non-batch SADF mode, setting an original during a timed pause with no
                    // error or warning resumes the scan. This happens after a one-second sleep on
                    // the calling thread, through the same continueScanJob used by the panel.
                    if (!scannerCondition.isErrorOccurred() &&
                        !scannerCondition.isWarningOccurred() &&
                         isEnableClearStopKey() &&
                         isPausedState &&
                         isActiveTimer) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        continueScanJob();
                    }
                } else if (scannerCondition.isErrorOccurred() ||
                    scannerCondition.isWarningOccurred()) {
                    // Other errors and warnings are only logged.
                    errorReasonTrace(scannerCondition);
                }
            }
        }
    }

    /**
     * Static with an explicit owner. It is public because the constructor of the thumbnail
     * listener built by reflection takes a ScanJobListener.
     */
    public static class ScanJobListener extends ScanJobAdapter {

        private final ScannerControl owner;

        public ScanJobListener( ScannerControl owner ) {
            this.owner = owner;
        }

        public void scanJobFailed(ScanJobEvent ev) {
            ApLogStream.getInstance().println(TAG + "called scanJobFailed!!");
            // Marker 14. A pending cancel is carried out; otherwise, unless event 15 is already
            // set, the failure result is kept and event 15, reason 106 is set.
            owner.scanJobEventCondition= 14;
            if (owner.waitCancel) {
                owner.waitCancel = false;
                owner.cancel("scanJobFailed()");
            } else {
                if (owner.scannerCondition.getEvent() != 15) {
                    owner.result = owner.scannerCondition.getResult(ev);
                    owner.changeStateCondition(15, 106, false);
                    owner.Scanning = false;
                }
            }
            // Listeners and counter attributes are released here as well as in
            // scanJobNoMoreEvents.
            ev.getScanJob().getScanService().
                removeScanServiceAttributeListener(
                    owner.scanSeviceEventHandler);
            ev.getScanJob().
                removeScanJobAttributeListener(
                    owner.jobAttLitener);
            owner.scannerComponent.
                clearScanJobAttribute();
            ApLogStream.getInstance().println(TAG + "end scanJobFailed!!");
        }

        public void scanJobScanEnd(ScanJobEvent ev) {
            ApLogStream.getInstance().println(TAG + "called scanJobScanEnd!!");
            // Sets marker 15 only; state changes are left to later callbacks.
            owner.scanJobEventCondition = 15;
        }

        public void scanJobCanceled(ScanJobEvent ev) {
            ApLogStream.getInstance().println(TAG + "called scanJobCanceled!!");
            // Marker 11. canceled blocks further cancel calls and cancelling is cleared.
            owner.scanJobEventCondition = 11;
            owner.canceled = true;
            owner.cancelling = false;
        }

        public void scanJobRequiresAttention(ScanJobEvent ev) {
            ApLogStream.getInstance().println(TAG + "called scanJobRequiresAttention!!");
            // Marker 10 lets destroy cancel a job that is waiting for attention.
            owner.scanJobEventCondition = 10;
            // During destroy the job is cancelled instead of reported.
            if (owner.forceExit) {
                if (!owner.waitCancel) {
                    owner.cancel("scanJobRequiresAttention() [1]");
                }
                return;
            }

            // Defaults: event 13 and resultCode true, with the condition's current reason.
            int event = 13;
            int reason = owner.scannerCondition.getReason();
            boolean resultCode = true;
            // Reason 106 takes the failure result from the event, sets event 15 with its reason
            // and cancels.
            if (reason == 106) {
                owner.result = owner.scannerCondition.getResult(ev);
                owner.changeStateCondition(15, owner.result.getReason(), false);
                owner.cancel("scanJobRequiresAttention() [2]");
                return;
            }

            // With reason 100 the condition is refreshed from the job before checkContinue.
            if (reason == 100) {
                owner.scannerCondition.setScanJob(ev.getScanJob());
            }
            // When continuation is allowed outside manual mode, a disabled Clear/Stop key (set by
            // execScanPause) is reported as event 13, reason 113 and the handler returns; in ADF
            // mode the reason becomes 105.
            if (owner.checkContinue(owner.scannerCondition)) {
                if (!owner.scanData.isManualMode()) {
                    if (!owner.isEnableClearStopKey()) {
                        owner.changeStateCondition(13, 113, true);
                        owner.eventCallback.actionEvent(
                            new ScannerControlEvent(
                                (Result)owner.scannerCondition.getResult().clone()));
                        owner.scannerCondition.clear();
                        return;
                    }
                    if (owner.scanData.isADFMode()) {
                        reason = 105;
                        ApLogStream.getInstance().println(TAG + "ADF mode, but called scanJobRequiresAttention. why?");
                    }
                } else if (owner.scanData.isManualMode())  {
                    owner.enableClearStopKey();
                    reason = 101;
                    ApLogStream.getInstance().println(TAG + "Monitor start!!");
                    owner.startTimer();
                }
            } else {
                // When refused, a paused SADF job with no original gets event 13, reason 102 and a
                // new timer. The event, reason and resultCode from getStateInfo then replace all
                // three values.
                if (owner.scanData.isSADFMode() && owner.Scanning && owner.scannerCondition.isPaused()) {
                    if (!owner.scannerCondition.isOriginalSet()) {
                        owner.changeStateCondition(13, 102, true);
                        reason = owner.scannerCondition.getReason();
                        owner.startTimer();
                    }
                }

                reason = owner.scannerCondition.getStateInfo(owner.scanData).getReason();
                event = owner.scannerCondition.getStateInfo(owner.scanData).getEvent();
                resultCode = owner.scannerCondition.getStateInfo(owner.scanData).getResultCode();
            }
            // The final state is always applied, but it is reported and cleared only when no
            // cancel is pending.
            owner.changeStateCondition(event , reason, resultCode);
            if (!owner.waitCancel) {
                owner.eventCallback.actionEvent(
                    new ScannerControlEvent(
                        (Result)owner.scannerCondition.getResult().clone()));
                owner.scannerCondition.clear();
            }
            ApLogStream.getInstance().println(TAG + "end scanJobRequiresAttention!!");
        }

        public void scanJobCompleted(ScanJobEvent ev) {
            ApLogStream.getInstance().println(TAG + "called scanJobCompleted!!");
            // Marker 13 and event 14 with the current reason; the callback itself is notified
            // later in scanJobNoMoreEvents.
            owner.scanJobEventCondition = 13;
            owner.changeStateCondition(14, owner.scannerCondition.getResult().getReason(), false);
            ApLogStream.getInstance().println(TAG + "end scanJobCompleted!!");
        }

        public void scanJobNoMoreEvents(ScanJobEvent ev) {
            ApLogStream.getInstance().println(TAG + "called scanJobNoMoreEvents!!");
            // Last callback of a job: marker 12, pending flags cleared, listeners and attributes
            // released, then the final result is reported. After that resetScan clears the job and
            // Scanning, which ends destroy's loop, and forceExit is cleared.
            owner.scanJobEventCondition = 12;
            owner.waitCancel = false;
            owner.waitStop = false;

            ev.getScanJob().getScanService().
                removeScanServiceAttributeListener(
                    owner.scanSeviceEventHandler);
            ev.getScanJob().
                removeScanJobAttributeListener(
                    owner.jobAttLitener);
            owner.scannerComponent.
                clearScanJobAttribute();
            owner.eventCallback.actionEvent(
                new ScannerControlEvent(
                    (Result)owner.scannerCondition.getResult().clone()));
            owner.scannerCondition.clear();
            owner.resetScan();
            owner.forceExit = false;
            /* Clear the unknown size state. */
            ScannerCondition.clearSizeUnknown();
        }
    }

    private class FwScanJobAttrListener implements ScanJobAttributeListener {
        /**
         * Impressions and media-sheets counts are forwarded to their handlers, and other attribute
         * categories are ignored; one event can carry both counts.
         */
        public void attributeUpdate(ScanJobAttributeEvent ev) {
            ApLogStream.getInstance().println(TAG + "ScanJobAttributeListener attributeUpdate");
            AttributeSet as = ev.getAttributes();
            Attribute[] atts = as.toArray();
            int scanpages = 0;
            int mediapages = 0;
            for (int i = 0, len = atts.length; i < len; i++) {
                if (atts[i].getCategory().equals(ScanJobImpressionsCompleted.class)) {
                    scanpages = ((ScanJobImpressionsCompleted)atts[i]).getValue();
                    ApLogStream.getInstance().println(TAG + "ScanJobImpressionsCompleted- [" + scanpages + "]");
                    procImpressionHandler(new ScanCompletedCountEvent(scanpages));
                }
                if (atts[i].getCategory().equals(ScanJobMediaSheetsCompleted.class)) {
                    mediapages = ((ScanJobMediaSheetsCompleted)atts[i]).getValue();
                    ApLogStream.getInstance().println(TAG + "ScanJobMediaSheetsCompleted- [" + mediapages + "]");
                    procMediaSheetsHandler(new ScanCompletedCountEvent(mediapages));
                }
            }
        }
    }

    /**
     * Static with an explicit owner. Only the key codes listed below do anything, and only on key
     * release.
     */
    private static class KeyEventHandler extends KeyAdapter {
        private final ScannerControl owner;

        private KeyEventHandler(ScannerControl owner) {
            this.owner = owner;
        }

        public void keyReleased(final KeyEvent keyEvent) {
            /* Key codes: 14 start, 13 and 34 clear/stop, 11 end. */
            if (keyEvent.getKeyCode() == 14) {
                owner.execScanStart();
            } else if ((keyEvent.getKeyCode() == 13)
                || (keyEvent.getKeyCode() == 34)) {
                owner.execScanPause();
            } else if (keyEvent.getKeyCode() == 11) {
                owner.execScanEnd();
            }
        }
    }

    /**
     * Prefix for every log line, including those from the static nested classes.
     */
    private static final String TAG = "[SDK_F_SCAN_]";
}
