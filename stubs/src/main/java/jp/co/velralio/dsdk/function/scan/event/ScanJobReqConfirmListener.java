/*
 * Stand-in for the device SDK's listener for a job paused for thumbnail confirmation. A job
 * listener that also implements this gets the pause when the scan asks ScanReqConfirm.PAUSE_ON.
 */
package jp.co.velralio.dsdk.function.scan.event;

import java.util.EventListener;

public interface ScanJobReqConfirmListener extends EventListener {

    void scanJobReqConfirmPaused(ScanJobReqConfirmEvent event);
}
