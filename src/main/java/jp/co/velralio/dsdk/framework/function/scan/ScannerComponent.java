/*
 * Runs one document scan per execScan call. It looks up a ScanService for the data's flavor and
 * request attributes, and refuses if that service already reports PROCESSING. It then registers
 * the stored listeners, builds an output target from the directory and base file name, and starts
 * the job. Listeners, separator and job attributes are set on the instance beforehand and reused
 * by every later scan. The base name of the latest scan stays readable afterward.
 * createBaseFileName stamps the current time to the millisecond, so the overload without a name
 * picks a fresh one each run.
 */
package jp.co.velralio.dsdk.framework.function.scan;

import java.text.DecimalFormat;

import jp.co.velralio.dsdk.framework.util.common.ApLogStream;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.dsdk.framework.util.common.DateTimeUtility;
import jp.co.velralio.dsdk.function.AttributeSet;
import jp.co.velralio.dsdk.function.HashAttributeSet;
import jp.co.velralio.dsdk.function.OutputFiles;
import jp.co.velralio.dsdk.function.scan.DocScanJob;
import jp.co.velralio.dsdk.function.scan.ScanException;
import jp.co.velralio.dsdk.function.scan.ScanService;
import jp.co.velralio.dsdk.function.scan.ScanServiceLookup;
import jp.co.velralio.dsdk.function.scan.SimpleScanDoc;
import jp.co.velralio.dsdk.function.scan.attribute.HashScanJobAttributeSet;
import jp.co.velralio.dsdk.function.scan.attribute.ScanAttributeException;
import jp.co.velralio.dsdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAdapter;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAttributeListener;
import jp.co.velralio.dsdk.function.scan.event.ScanServiceAttributeListener;

/**
 * <p>スキャンコンポーネントクラス(SessionScan関連)</p>
 */
public class ScannerComponent {
    /**
     * Set by each execScan and returned by getBaseFileName; empty until the first scan.
     */
    private String baseFileName = "";
    /**
     * Appended after the base name when output files are named; empty by default.
     */
    private String Separator = "";
    private ScanService scanService = null;
    private ScanServiceAttributeListener serviceEventListener = null;
    private ScanJobAdapter callback = null;
    private ScanJobAttributeListener jobAttListener = null;
    /**
     * A single attribute set for the component's lifetime. The add, remove and clear methods
     * change it, and every execScan passes it to the job, so attributes carry over between scans
     * until cleared.
     */
    private HashScanJobAttributeSet hsjas = new HashScanJobAttributeSet();

    public ScannerComponent() {
    }

    /**
     * リスナーを設定
     * @param serviceEventListener
     */
    public void setScanServiceEventCallback(ScanServiceAttributeListener serviceEventListener){
        this.serviceEventListener = serviceEventListener;
    }

    /**
     * スキャンジョブ終了時イベントのリスナーを登録
     * @param callback
     */
    public void setScanJobEndCallback(ScanJobAdapter callback){
        this.callback = callback;
    }

    /**
     * ファイル名に追加する文字列を設定
     * @param separator 追加文字列
     */
    public void setSeparator(String separator) {
        this.Separator = separator;
    }

    /**
     * スキャン実行メソッド
     *
     * @param scanData    スキャンデータ
     * @param outputPath 出力先パス
     * @return スキャンジョブ
     * @throws jp.co.velralio.dsdk.function.scan.ScanException
     * @throws jp.co.velralio.dsdk.function.scan.attribute.ScanAttributeException
     */
    public DocScanJob execScan(ScanData scanData, String outputPath) throws ScanException, ScanAttributeException {
        // Stored here and assigned again in the overload with the same value.
        baseFileName = createBaseFileName();
        return execScan(scanData, outputPath, baseFileName);
    }

    /**
     * スキャン実行メソッド
     *
     * @param scanData   スキャンデータ
     * @param outputPath 出力先パス
     * @param baseFileName  ファイルのベース(ファイル名)
     * @return スキャンジョブ
     * @throws jp.co.velralio.dsdk.function.scan.ScanException
     * @throws jp.co.velralio.dsdk.function.scan.attribute.ScanAttributeException
     */
    public DocScanJob execScan(ScanData scanData, String outputPath, String baseFileName) throws ScanException, ScanAttributeException {

        this.baseFileName = baseFileName;

        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanServiceLookup.lookupScanService Start!!");
        // Replaces any service kept from an earlier scan.
        scanService = ScanServiceLookup.lookupScanService(scanData.getScanDocFlavor(), scanData.getScanRequestAttribute());

        //状態確認
        if (((AttributeSet) scanService.getAttributes()).containsValue(ScannerState.PROCESSING)){
            throw new ScanException("Scanner service already used.");
        }

        // Passes the stored listener, which is null if setScanServiceEventCallback was never
        // called.
        scanService.addScanServiceAttributeListener(serviceEventListener);

        ApLogStream.getInstance().println("[SDK_F_SCAN_]OutputFiles Start!!");
        String tmpPath = outputPath;
        // Ensures a trailing slash so the directory and file prefix join correctly, e.g.
        // "/tmp/scan" becomes "/tmp/scan/". A null outputPath throws here.
        if(!tmpPath.endsWith("/")) tmpPath += "/";
        OutputFiles outputFiles = new OutputFiles( tmpPath , this.baseFileName + Separator );

        SimpleScanDoc scanDoc = null;
        try {
            ApLogStream.getInstance().println("[SDK_F_SCAN_]SimpleScanDoc Start!!");
            // A construction failure is rethrown as ScanAttributeException without the original
            // exception.
            scanDoc = new SimpleScanDoc(outputFiles, scanData.getScanDocFlavor(), null);
        } catch (ScanException e) {
            ApLogStream.getInstance().println("[SDK_F_SCAN_]new SimpleScanDoc error occured!!");
            throw new ScanAttributeException();
        }

        ApLogStream.getInstance().println("[SDK_F_SCAN_]scanService.createScanJob Start!!");
        DocScanJob scanJob = scanService.createScanJob();

        // Both listeners come from the setters and are attached before scan is called.
        scanJob.addScanJobListener(callback);
        scanJob.addScanJobAttributeListener(jobAttListener, hsjas);

        // The rotation setting changes only when both the app config and the scan data ask for it,
        // and it is applied before the job starts.
        if (AppConfig.getInstance().enabledRotationCorrect() && scanData.isCorrectMode()) {
            // 裏面画像の回転補正をシステム設定に従わせる
            new ReverseImageRotaion().setToSystemSettingRotaionCorrection(scanService);
        }

        boolean ret = false;
        try {
            // A thrown scan failure becomes ScanAttributeException, while a false return below
            // becomes ScanException, so the two paths surface as different types.
            ret = scanJob.scan(scanDoc, scanData.getScanRequestAttribute());
        } catch (ScanException e) {
            ApLogStream.getInstance().println("[SDK_F_SCAN_]scanJob.scan error occured!!");
            throw new ScanAttributeException();
        }
        // A false return gets the same exception type and message as the PROCESSING check above.
        if (!ret) {
            ApLogStream.getInstance().println("[SDK_F_SCAN_]Now scanner job busy...!!");
            throw new ScanException("Scanner service already used.");
        }
        // Logs the rotation value whenever the config enables it, even if this scan did not change
        // it, and writes to standard output rather than ApLogStream.
        if (AppConfig.getInstance().enabledRotationCorrect()) {
            System.out.println("[SDK_F_SCAN] RotationType = " + new ReverseImageRotaion().getRotationCorrection(scanService));
        }
        return scanJob;
    }

    public String getBaseFileName() {
        return baseFileName;
    }

    /**
     * ベースとなるファイル名を作成(年月日時分秒ミリ秒 + 追加文字列)
     */
    public String createBaseFileName() {
        // Fields after the year are zero-padded to a fixed width: month 3 becomes "03" and
        // millisecond 7 becomes "007". The year is used through toString without padding.
        DecimalFormat dfForTwoFigures = new DecimalFormat("00");
        DecimalFormat dfThreeFigures = new DecimalFormat("000");
        DateTimeUtility currentDate = DateTimeUtility.getRealTime();
        String sDate = "";
        sDate = sDate + currentDate.getYear().toString() + dfForTwoFigures.format(currentDate.getMonth()) +
                dfForTwoFigures.format(currentDate.getDay()) + dfForTwoFigures.format(currentDate.getHour()) +
                dfForTwoFigures.format(currentDate.getMinute()) + dfForTwoFigures.format(currentDate.getSecond()) +
                dfThreeFigures.format(currentDate.getMilliSecond());
        // The returned name already ends with Separator.
        return (sDate + Separator);
    }

    public void setScanJobAttributeListener(ScanJobAttributeListener jobAttListener) {
        this.jobAttListener = jobAttListener;
    }

    public void addScanJobAttribute(ScanJobAttribute scanJobAttribute) {
        ((HashAttributeSet) hsjas).add(scanJobAttribute);
    }

    public void removeScanJobAttribute(ScanJobAttribute scanJobAttribute) {
        ((HashAttributeSet) hsjas).remove(scanJobAttribute);
    }

    /**
     * Empties the set that every later scan reuses.
     */
    public void clearScanJobAttribute() {
        ((HashAttributeSet) hsjas).clear();
    }
}
