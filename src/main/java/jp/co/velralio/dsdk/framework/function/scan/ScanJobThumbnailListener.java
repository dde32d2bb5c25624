/*
 * Relays scan-job events from the platform to a ScannerControl.ScanJobListener, logging each call
 * before forwarding the event unchanged. The confirm-pause event that carries a thumbnail is
 * handled here instead of being forwarded. For that event, it records event condition 16, stores
 * the thumbnail source on the ScannerControl and changes the scanner condition with 13, 203 and
 * true. It then sends a ScannerControlEvent built from a clone of the condition's Result. The
 * listener is dereferenced on every relayed event and the control on the pause event, so a null
 * for either fails only when that event arrives.
 */
package jp.co.velralio.dsdk.framework.function.scan;

import jp.co.velralio.dsdk.framework.util.common.ApLogStream;
import jp.co.velralio.dsdk.function.scan.event.ScanJobAdapter;
import jp.co.velralio.dsdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanJobReqConfirmEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanJobReqConfirmListener;

/**
 * <p>スキャンジョブのイベント通知クラス(サムネイル確認対応)</p>
 */
public class ScanJobThumbnailListener extends ScanJobAdapter implements ScanJobReqConfirmListener {
    /**
     * Used only by scanJobReqConfirmPaused; the relayed events never touch it.
     */
    private ScannerControl scannerControl;
    private ScannerControl.ScanJobListener scanJobListener;

    /**
     * Stores both references without checks.
     */
    public ScanJobThumbnailListener(ScannerControl control, ScannerControl.ScanJobListener listener){
        this.scannerControl = control;
        this.scanJobListener = listener;
    }

    /**
     * The log line is written before forwarding, so it appears even if the wrapped listener
     * throws.
     */
    public void scanJobNoMoreEvents(ScanJobEvent event){
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobNoMoreEvents()");
        scanJobListener.scanJobNoMoreEvents(event);
    }

    /**
     * Cancellation is passed through as is; this class keeps no job state to reset.
     */
    public void scanJobCanceled(ScanJobEvent event){
        //キャンセル時
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobCanceled()");
        scanJobListener.scanJobCanceled(event);
    }

    public void scanJobRequiresAttention(ScanJobEvent event){
        //スキャンジョブ一時中断時のイベント通知
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobRequiresAttention()");
        scanJobListener.scanJobRequiresAttention(event);
    }

    public void scanJobScanEnd(ScanJobEvent event){
        //スキャンジョブのスキャン終了時のイベント通知
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobScanEnd()");
        scanJobListener.scanJobScanEnd(event);
    }

    public void scanJobCompleted(ScanJobEvent event){
        //スキャンジョブ正常終了時
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobCompleted()");
        scanJobListener.scanJobCompleted(event);
    }

    /**
     * Failure is forwarded with the original event, so the wrapped listener sees the platform's
     * own details.
     */
    public void scanJobFailed(ScanJobEvent event){
        //スキャンジョブ異常終了時
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobFailed()");
        scanJobListener.scanJobFailed(event);
    }

    /**
     * The thumbnail pause is not passed to scanJobListener; it is reported only through the
     * ScannerControl's event handler.
     */
    public void scanJobReqConfirmPaused(ScanJobReqConfirmEvent event){
        ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanJobThumbnailListener = Call ScanJobListener#scanJobReqConfirmPaused()");
        // The condition, thumbnail and state are all updated before the event is sent at the end,
        // so a handler reading the control sees the new values.
        scannerControl.setScanJobEventCondition(16);
        // Keeps the thumbnail source on the control; the pause event object itself is not passed
        // on.
        scannerControl.setThumbSource(event.getThumbnailSource());
        scannerControl.getScannerCondition().changeState(13,
                203,
                true);
        // Sends a clone, so later changes to the condition's Result do not alter the copy held by
        // this event.
        scannerControl.getScannerControlEventHandler().actionEvent(new ScannerControlEvent(scannerControl.getScannerCondition().getResult().clone()));
    }
}
