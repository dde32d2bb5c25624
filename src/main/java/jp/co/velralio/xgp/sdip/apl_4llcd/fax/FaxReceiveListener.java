/*
 * Receives fax-reception callbacks for G3, G4, IP and Internet lines and sends each one into
 * processEvent. processEvent passes the document to FaxProcessor.execute only when the event
 * result is 0, and logs a warning with the result code otherwise. Every Throwable is caught and
 * logged, so nothing escapes back to the caller of the listener. processEvent is synchronized on
 * the listener instance, so events are handled one at a time, and FaxProcessor's own lock also
 * keeps them from overlapping with batch scans.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import jp.co.velralio.dsdk.function.fax.event.FaxReceptionListener;
import jp.co.velralio.dsdk.function.fax.event.ReceptionEvent;
import jp.co.velralio.dsdk.function.fax.event.ReceptionG3Event;
import jp.co.velralio.dsdk.function.fax.event.ReceptionG4Event;
import jp.co.velralio.dsdk.function.fax.event.ReceptionIPEvent;
import jp.co.velralio.dsdk.function.fax.event.ReceptionInternetEvent;
import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * Fax受信イベント通知を受け取るリスナです。 新規にFax受信したものを処理する。
 */
public class FaxReceiveListener implements FaxReceptionListener {

    /**
     * Identifier, category and method name passed to every SystemLog warning from this listener.
     */
    private static final String IDENTIFIER = "";
    private static final String CATEGORY = "sdipesac";
    private static final String METHOD_PROCESS = "process";

    // ログのメッセージコード
    private static final int ERROR_INTERNAL = 40200003;

    /**
     * コンストラクタです。
     */
    public FaxReceiveListener() {
    }

    /**
     * G3回線からFaxが受信されたことを通知します。
     * @param docEvent Receptionイベント
     */
    public void messageReceivedLineG3(ReceptionG3Event docEvent) {
        // All four line callbacks delegate the same way, so line-specific filtering happens later
        // in FaxStatus.isAccept.
        processEvent(docEvent);
    }

    /**
     * G4回線からFaxが受信されたことを通知します。
     * @param docEvent Receptionイベント
     */
    public void messageReceivedLineG4(ReceptionG4Event docEvent) {
        processEvent(docEvent);
    }

    /**
     * IPファクスからFaxが受信されたことを通知します。
     * @param docEvent Receptionイベント
     */
    public void messageReceivedLineIP(ReceptionIPEvent docEvent) {
        processEvent(docEvent);
    }

    /**
     * インターネットFAXからFaxが受信されたことを通知します。
     * @param docEvent Receptionイベント
     */
    public void messageReceivedLineInternet(ReceptionInternetEvent docEvent) {
        processEvent(docEvent);
    }


    /**
     * FAXメッセージ受信を処理します。<BR>
     * 受信結果が正常の場合のみ処理します。
     * @param docEvent Receptionイベント
     */
    private synchronized void processEvent(ReceptionEvent docEvent) {
        try {
            switch (docEvent.getResult()) {
            // Only result 0 reaches FaxProcessor; any other result is just logged as a warning
            // with its numeric value.
            case 0:
                FaxProcessor.execute(docEvent.getDoc());
                break;
            default:
                // その他受信時のエラーはログ出力のみ
                SystemLog.writeWarning(IDENTIFIER,
                        CATEGORY,
                        this.getClass().getName(),
                        METHOD_PROCESS,
                        ERROR_INTERNAL,
                        "Failed to process Fax event from stored reception file. " + docEvent.getResult());
                break;
            }
        } catch (Throwable e) {
            // Catches anything FaxProcessor.execute throws outside its own handlers, so the
            // reception source never sees an exception.
            e.printStackTrace();
            SystemLog
                    .writeWarning(
                            IDENTIFIER,
                            CATEGORY,
                            this.getClass().getName(),
                            METHOD_PROCESS,
                            ERROR_INTERNAL,
                            "Failed to process Fax event from stored reception file. Exception: "
                            + e.getMessage());
        }
    }
}
