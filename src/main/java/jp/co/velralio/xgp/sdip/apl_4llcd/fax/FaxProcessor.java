/*
 * Sends received faxes to SSA, either one document at a time through execute or as a batch through
 * executeAll, which first searches fax storage with a DateBeforeFilter built from the earliest
 * per-line start time held by FaxStatus. Each document goes through processStorage, which checks
 * with FaxStatus and FaxDocSupervisor whether to accept it, marks it as in progress and checks
 * disk space. doProcess then writes each page as a TIFF into a temporary directory, and upload
 * hands the files and properties to SsaAdapter and schedules a polling task through TimerControl.
 * Both entry points serialize on the shared lock object, and the storage search and each
 * document's processing run with energy-save transitions locked.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.function.fax.ConvertType;
import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.FaxStorageConvert;
import jp.co.velralio.dsdk.function.fax.FaxStorageConvertException;
import jp.co.velralio.dsdk.function.fax.FaxStorageManager;
import jp.co.velralio.dsdk.function.fax.FaxStorageResult;
import jp.co.velralio.dsdk.function.fax.RxAdditionalInfo;
import jp.co.velralio.dsdk.function.fax.RxFCode;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DiskChecker;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DiskFullException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapterException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;

/**
 * FaxReceiveListenerからイベント情報を受け取り、SSAに投函する処理です。
 */
public class FaxProcessor {
    private static final String DATA_PATH_SYS_PROPERTY = "xgp.dataPath";
    private static final String FAX_DIRECTORY = "faxData/";
    /**
     * Base directory for the per-fax temporary folders. The static block builds it from the
     * xgp.dataPath property plus "tmp/xg-apl/faxData/", and setOutputPath can replace it. Nothing
     * is inserted after the property value, so that value must already end in a separator.
     */
    private static String outputPath;

    /**
     * Zero means the value has not been loaded yet; upload reads both values from configuration on
     * first use and keeps them for later calls. The two *_MIN constants are used only as defaults
     * when a key is absent, not as lower bounds.
     */
    private static long pollingDelay = 0;
    private static long pollingInterval = 0;
    private static final int SSA_POLLING_DELAY_MIN = 3000;
    private static final int SSA_POLLING_INTERVAL_MIN = 3000;

    static {
        final StringBuffer buf = new StringBuffer();
        buf.append(System.getProperty(DATA_PATH_SYS_PROPERTY)).append("tmp/xg-apl/");
        buf.append(FAX_DIRECTORY);
        setOutputPath(buf.toString());
    }

    /**
     * Shared by executeAll and execute, so a storage scan and single-document processing never
     * interleave, even though both methods are also synchronized on the class.
     */
    private static final Object lock = new Object();

    public static void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * Returns an empty FaxStorage array, never null, whenever no search is done or the search
     * fails. That happens when fax is disabled, no line has a start time, or the energy-save lock
     * can't be taken, so executeAll's loop simply does nothing.
     */
    private static Object[] getPendingFaxes() {
        Object[] docArray = null;

        final List receptFromTimeList = FaxStatus.getReceptFromTimeList();

        // check from which time files should be searched
        Calendar receptFrom = null;
        // Keeps the earliest non-null start time across all lines; for example [null, 10:00,
        // 09:30, null, null, null] gives 09:30, and an all-null list leaves receptFrom null.
        for (int i = 0; i < receptFromTimeList.size(); i++) {
            final Calendar receptFromInterim = (Calendar)receptFromTimeList.get(i);
            if (receptFrom == null) {
                if (receptFromInterim != null) {
                    receptFrom = receptFromInterim;
                }
            } else {
                if (receptFromInterim != null) {
                    if (receptFromInterim.before(receptFrom)) {
                        receptFrom = receptFromInterim;
                    }
                }
            }
        }

        // lockEnergySaveState is evaluated last, so no lock is taken when there is nothing to
        // search. Because the try sits inside this if, the finally unlock runs only after a
        // successful lock.
        if (FaxStatus.isEnableFax() && (receptFrom != null)
                && lockEnergySaveState()) {

            try {
                // Generating condition to search the stored faxes.
                final CalendarHolder calendarHolder = new CalendarHolder();
                calendarHolder.setCalendar(receptFrom);

                final FaxStorageManager fManager = new FaxStorageManager();
                final FaxStorageResult result = fManager
                        .getFaxStorages(new FaxStorageSearcher.DateBeforeFilter(
                                calendarHolder));

                String errorStatus = "Unknown error";
                boolean retrieved = false;

                // If there is a fax file in the folder
                switch (result.getEventCode()) {
                // This event code is the only one that sets retrieved and reads result data as an
                // Object[]. Every other code, listed or not, leaves docArray null and leads to the
                // info log below.
                case 8961:
                    docArray = (Object[])result.getData();
                    retrieved = true;
                    break;

                // If the fax service is busy
                case 1282:
                    errorStatus = "Service locked.";
                    break;

                case 2050:
                case 8448:
                case 8962:
                    errorStatus = "Service locked.";
                    break;
                }

                // Failed to get the fax files
                if (!retrieved) {
                    // Logs the last status string, which stays "Unknown error" for codes not
                    // listed in the switch. The method still returns normally with an empty array.
                    SystemLog.writeInfo("", "sdipesac",
                            FaxStorageSearcher.class.getName(), "execute", 0,
                            "Failed to retrive Fax event from stored reception file. Error code : "
                                    + errorStatus);
                }
            } catch (Throwable e) {
                // Any Throwable from the search is logged and swallowed so that executeAll always
                // gets an array back.
                SystemLog.writeError("", "sdipesac", "FaxProcessor.java",
                        "executeAll", 0,
                        "Exception occurred while processing faxes. Exception : "
                                + e.getMessage());
                e.printStackTrace();
            } finally {
                unlockEnergySaveState();
            }
        }
        // Substituting an empty array lets callers loop without a null check.
        if (docArray == null) {
            docArray = new FaxStorage[0];
        }
        return docArray;
    }

    /**
     * Fax機能で受信したことが通知されるすべてのFaxを取得し、SSAに投函します。
     */
    public synchronized static void executeAll() {
        // Entries that are not FaxStorage are skipped. A failure on one document is logged and the
        // loop moves on, so one bad fax doesn't block the rest of the batch.
        synchronized (lock) {
            final Object[] docArray = getPendingFaxes();
            FaxStorage currentDoc = null;

            // If there is a fax file in the folder
            for (int i = 0; i < docArray.length; i++) {
                if (docArray[i] instanceof FaxStorage) {
                    currentDoc = (FaxStorage)docArray[i];
                } else {
                    continue;
                }
                try {
                    processStorage(currentDoc);
                } catch (Throwable e) { // Exception occurs during processes
                    SystemLog.writeError("", "sdipesac", "FaxProcessor.java",
                            "executeAll", 0,
                            "Exception occurred while processing faxes. Exception : "
                                    + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 受信したFaxを単独でSSA投函の対象に含めます。
     * @param doc FaxStorageエンティティ
     */
    public synchronized static void execute(FaxStorage doc) {
        // Unlike executeAll, anything thrown by processStorage outside its own handlers propagates
        // to the caller, which is FaxReceiveListener.processEvent in this package.
        synchronized (lock) {
            processStorage(doc);
        }
    }

    private synchronized static void processStorage(FaxStorage doc) {
        final FaxStorage currentDoc = doc;
        // Rejects the document if fax is disabled, the application entry is locked, its line is
        // disabled, or it was received before that line's start time.
        if (!FaxStatus.isAccept(currentDoc)) {
            return;
        }

        // A document whose additional info is an RxFCode carrying a non-null F-code is never
        // processed here; only documents without one go on.
        String fCode = null;
        final RxAdditionalInfo addInfo = currentDoc.getRxAdditionalInfo();
        if (addInfo != null) {
            if (addInfo instanceof RxFCode) {
                fCode = ((RxFCode) addInfo).getFCode();
            }
        }
        final boolean isFCodeTx = (fCode != null);

        // A document already marked as in progress is left alone. An already processed one is
        // passed to cleanupProcessedFax instead of being sent again.
        if (!isFCodeTx && !FaxStatus.isCurrentlyProcessing(doc)) {
            if (!FaxStatus.isProcessingCandidate(doc)) {
                FaxDocSupervisor.getInstance().cleanupProcessedFax(doc);
            } else {
                // If the energy-save lock fails, nothing is marked and the document stays eligible
                // for a later call.
                if (lockEnergySaveState()) {

                    String faxId = null;
                    try {
                        // 処理中のマークをつける。
                        faxId = FaxDocSupervisor.getInstance()
                                .generateUniqueID(doc);
                        // The in-progress mark is taken before the disk check and the upload. Each
                        // failure path below removes it, while a successful run leaves it in
                        // place.
                        FaxDocSupervisor.getInstance().markCurrentlyProcessing(
                                faxId);

                        // メディアの空き容量をチェック
                        DiskChecker.checkDiskAvailable(System
                                .getProperty(DATA_PATH_SYS_PROPERTY));

                        // 処理を実行
                        doProcess(faxId, currentDoc);
                    } catch (DiskFullException e) {
                        // 処理の対象にしない。処理済みマークも処理中マークもつけない。
                        FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(
                                faxId);
                        // The administrator is notified with the disk-full message. Because the
                        // document carries neither mark, a later executeAll can pick it up again.
                        DiskChecker.notifyAdministrator(
                                FaxProcessor.class.getName(), e.getMessage(),
                                true);
                    } catch (Throwable e) {
                        // 処理中マークを外す。処理済みマークはつけない。
                        FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(
                                faxId);

                        // Other failures are logged with the fax id and not rethrown, so the
                        // caller sees a normal return.
                        SystemLogUtils
                                .writeExceptionLog(
                                        "An Exception occurred while processing a fax. Fax_id = "
                                                + faxId, e);
                        e.printStackTrace();
                    } finally {
                        unlockEnergySaveState();
                    }
                }
            }

        } // end if
    }

    /**
     * Writes the document's pages into a fresh directory, collects the page files and section
     * properties, and uploads them. Every exception is rethrown so that processStorage removes the
     * in-progress mark, and the temporary directory is deleted on every path.
     */
    private static void doProcess(String faxId, FaxStorage currentDoc)
            throws Exception {

        List fileList = null;
        List faxDocProperties = null;

        // 画像データを一時保存するディレクトリ
        File tmpDir = null;
        try {
            // ドキュメントのページごとのファイル名を作成する。
            final int pgNum = currentDoc.getPage();
            // Page names are 1-based and zero-padded to four digits: 3 pages give 0001.tif,
            // 0002.tif and 0003.tif. A page number above 9999 simply grows longer, for example
            // 12345.tif.
            final String[] faxFileNames = new String[pgNum];
            final NumberFormat nf = new DecimalFormat("0000");
            for (short i = 0; i < pgNum; i++) {
                faxFileNames[i] = new StringBuffer(nf.format(i + 1)).append(
                        ".tif").toString();
            }

            // A zero-page document creates no directory and still uploads, with empty file and
            // property lists.
            if (faxFileNames.length > 0) {
                // 出力ディレクトリを決定。
                final StringBuffer tmpdir = new StringBuffer(outputPath);
                // A separator is added only when outputPath lacks one. The subdirectory is then
                // named after the current time in milliseconds, giving each call its own folder.
                if (!outputPath.endsWith("/") && !outputPath.endsWith("\\")) {
                    tmpdir.append("/");
                }
                tmpdir.append(String.valueOf(System.currentTimeMillis()))
                        .append("/");
                tmpDir = new File(tmpdir.toString());
                if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                }

                // FaxDocumentを出力。最初のページのファイル名は"0001.tif"となる。
                final FaxStorageConvert faxStorageConvert = new FaxStorageConvert(
                        currentDoc);
                // Converts the stored document into single-page TIFF files under the names built
                // above, so the file list below lines up with the pages.
                faxStorageConvert.toSingle(ConvertType.TIFF,
                        tmpdir.toString(), faxFileNames);

                // 出力したファイルをリストに追加する。
                fileList = buildFileList(tmpdir.toString(), faxFileNames);

                // SSA投函のためのfaxDocPropertiesセクション情報を取得する。
                faxDocProperties = FaxDocProperty
                        .getSectionProps(currentDoc);

            } else {
                // 処理対象となるファイルが無い場合は、空のリストを投函する。
                fileList = new ArrayList(0);
                final List list = new ArrayList(0);
                faxDocProperties = list;
            }
            // 投函処理
            upload(currentDoc, fileList, faxDocProperties, faxId);
        } catch (XgSdipApplicationException e) {
            // Distribution failures are logged only at debug level here, because upload has
            // already written an error log before wrapping the cause.
            SystemLogUtils.writeDebugLog("Distribution failed for fax!");
            e.printStackTrace();
            throw e;
        } catch (FaxStorageConvertException e) {
            SystemLog.writeError("", "sdipesac", "FaxProcessor.java",
                            "process", 0,
                            "Failed to retrieve Fax from stored reception file. Exception: "
                                    + e.getMessage());
            // Conversion failures are logged with their message and rethrown.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // 出力ディレクトリがあれば削除する。
            if ((tmpDir != null) && tmpDir.isDirectory()) {
                // The directory is removed once upload returns, whether or not it succeeded, so
                // anything that needs the page files must use them inside upload.
                FileUtils.deleteDirectory(tmpDir);
            }
        }
    }

    /**
     * Returns one File per name, resolved against path, with each list index equal to the page
     * index.
     */
    private static List buildFileList(String path, String[] fileNames) {

        final List fileList = new ArrayList();
        for (int i = 0; i < fileNames.length; i++) {
            fileList.add(i, new File(path, fileNames[i]));
        }
        return fileList;
    }

    /**
     * SSAにファイルを投函します。
     * @param currentDoc FaxStorageインタフェース
     * @param fileSendList 投函するファイルのList
     * @param faxDocPropertiesList faxDocPropertiesのセクションPropertiesのリスト
     * @param faxId 文書ID
     * @exception XgSdipApplicationException
     */
    protected static void upload(FaxStorage currentDoc, List fileSendList,
            List faxDocPropertiesList,
            String faxId) throws XgSdipApplicationException {

        String sessionId = null;

        // SSAへの投函後にポーリングによって配信通知を受け取るタイマーの設定
        if (pollingDelay <= 0 || pollingInterval <= 0) {
            // Configuration is read only while either value is non-positive. If a configured value
            // is zero or negative, both values are re-read on every call.
            final GlobalConfiguration globalConfig = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
            pollingDelay = globalConfig.getLong(
                    "XG-SDiP_Application.Fax.ssa-polling-delay",
                    SSA_POLLING_DELAY_MIN);
            pollingInterval = globalConfig.getLong(
                    "XG-SDiP_Application.Fax.ssa-polling-interval",
                    SSA_POLLING_INTERVAL_MIN);
        }

        try {
            // faxDocumentのプロパティを構築
            final Map faxDocumentMap = FaxDocProperty.getFaxDocProps(
                    currentDoc, fileSendList);

            // セッションをOpen
            sessionId = initializeSsaWithRetry();

            // ファイルを送信する。
            if (fileSendList.size() > 0) {
                // transmit is skipped for an empty list, but distribute is still sent, so a
                // zero-page fax produces a distribution request with no files.
                SsaAdapter.getInstance().transmit(fileSendList,
                        faxDocPropertiesList, sessionId);
            }
            // distribution要求を投函する。
            SsaAdapter.getInstance().distribute(faxDocumentMap, null, null,
                    sessionId);

            // 配信要求を投函後の受信状況をポーリングしに行くタイマーを設定する
            final SSAUploadPostProcessor timerTask = new SSAUploadPostProcessor(sessionId,
                    currentDoc, faxId);
            // The post-processor receives the session id, document and fax id so that it can
            // follow delivery once upload has returned.
            TimerControl.setTask(timerTask, pollingDelay, pollingInterval);

        } catch (XGAplException e) {
            // The XGAplException is logged and rethrown as XgSdipApplicationException carrying
            // only its message.
            SystemLog.writeError("", "sdipesac", "FaxProcessor.java", "upload()", 0,
                    "SSAException occurred. Exception message: " + e.getMessage());
            throw new XgSdipApplicationException(e.getMessage());
        }
    }

    /**
     * Opens an SSA session, retrying only on UPLOAD_BUSY. The counter runs from 0 to 15, giving at
     * most 16 attempts with 15 waits of 20000 ms, about 300 s in total. A busy error on the last
     * attempt, or any other error type, is rethrown. The loop ends only by break or throw, so the
     * returned id always comes from a successful initialize. The exception's cause is assumed to
     * be an SSAException.
     */
    private static String initializeSsaWithRetry() throws XGAplException {
        String sessionId = null;

        final int maxSessionOpenRetries = 15;
        final int sessionOpenRetryInterval = 20000;
        int sessionOpenRetries = 0;
        while (sessionOpenRetries <= maxSessionOpenRetries) {
            try {
                // セッションをOpen (SSAがBusyだった場合はリトライする)
                sessionId = SsaAdapter.getInstance().initialize();
                // エラーが発生しなければループ抜ける
                break;
            } catch (SsaAdapterException e) {
                // BUSYエラーでリトライ回数が残っている場合は待ってからリトライする。
                final SSAException xe = (SSAException)e.getCause();
                if (SSAExceptionType.UPLOAD_BUSY.equals(xe.getType())
                        && (sessionOpenRetries < maxSessionOpenRetries)) {
                    try {
                        // An interrupt cuts the wait short, but the attempt is still counted and
                        // the loop continues.
                        Thread.sleep(sessionOpenRetryInterval);
                    } catch (InterruptedException e1) {
                        // do nothing
                    }
                } else {
                    // 上記以外(BUSY以外だとか、リトライのカウントが無くなったとか)だったら再スローする。
                    throw e;
                }
            }
            sessionOpenRetries++;
        }
        return sessionId;
    }

    /**
     * Returns true only when lock() completed. On failure it logs and returns false, and callers
     * then skip their work and never call unlockEnergySaveState.
     */
    private static boolean lockEnergySaveState() {
        boolean lock = false;
        // 省エネモードへの移行をロックする。
        try {
            final XGPEnergyControl energyControl = new XGPEnergyControl();
            energyControl.lock();
            lock = true;
        } catch (Throwable e) {
            SystemLogUtils.writeExceptionLog(
                    "Failed to disable state transition to energy save mode. ",
                    e);
            e.printStackTrace();
        }
        return lock;
    }

    /**
     * Called only from finally blocks that run after lockEnergySaveState returned true.
     */
    private static void unlockEnergySaveState() {
        // 省エネモードへの移行のロックを解除する。
        final XGPEnergyControl energyControl = new XGPEnergyControl();
        energyControl.unlock();
    }
}
