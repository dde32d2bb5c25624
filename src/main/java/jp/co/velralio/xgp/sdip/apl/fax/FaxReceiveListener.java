/*
 * Receives fax reception callbacks for G3, G4, IP and Internet lines and routes all four to one
 * handler. A result of 0 means success: the handler generates the fax ID for a debug log and
 * passes the document synchronously to FaxProcessor.execute. Other results and any Throwable are
 * logged as warnings, so the callback always returns normally.
 */
package jp.co.velralio.xgp.sdip.apl.fax;

import jp.co.velralio.dsdk.function.fax.event.FaxReceptionListener;
import jp.co.velralio.dsdk.function.fax.event.ReceptionEvent;
import jp.co.velralio.dsdk.function.fax.event.ReceptionG3Event;
import jp.co.velralio.dsdk.function.fax.event.ReceptionG4Event;
import jp.co.velralio.dsdk.function.fax.event.ReceptionIPEvent;
import jp.co.velralio.dsdk.function.fax.event.ReceptionInternetEvent;
import jp.co.velralio.xgp.sdip.util.SystemLog;

public class FaxReceiveListener implements FaxReceptionListener {

    @Override
    public void messageReceivedLineG3(final ReceptionG3Event event) {
        handleReceptionEvent(event);
    }

    @Override
    public void messageReceivedLineG4(final ReceptionG4Event event) {
        handleReceptionEvent(event);
    }

    @Override
    public void messageReceivedLineIP(final ReceptionIPEvent event) {
        handleReceptionEvent(event);
    }

    @Override
    public void messageReceivedLineInternet(final ReceptionInternetEvent event) {
        handleReceptionEvent(event);
    }

    /**
     * Process a reception event.
     *
     * @param event
     *            FAX reception event
     */
    private synchronized void handleReceptionEvent(final ReceptionEvent event) {
        // This method is synchronized, and execute also waits on FaxProcessor's lock. Events
        // delivered to this listener are therefore handled one at a time, each running the full
        // conversion and upload path before the next.
        try {
            // イベントコードが正常の場合
            switch (event.getResult()) {
            case 0:
                // 受信したFAXイベントをFAXProcessorに引き渡す
                String faxId = FaxDocSupervisor.getInstance().generateUniqueID(event.getDoc());
                SystemLog.writeDebug("", "sdipesac", "FaxReceiveListener",
                        "process", 0, "Succeed to receive FAX event. FAX ID : " + faxId);
                FaxProcessor.execute(event.getDoc());
                break;
            // Non-zero results skip processing entirely and are only logged with the result value.
            default:
                SystemLog.writeWarning("", "sdipesac", getClass().getName(), "process",
                        40200003,
                        "Failed to process Fax event from stored reception file. " + event.getResult());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SystemLog.writeWarning("", "sdipesac", getClass().getName(), "process",
                    40200003,
                    "Failed to process Fax event from stored reception file. Exception: " + e.getMessage());
        }

    }

}
