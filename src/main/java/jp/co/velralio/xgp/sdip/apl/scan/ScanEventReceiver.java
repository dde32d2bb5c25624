/*
 * Callbacks a consumer implements to get scan control events, cumulative completed-page counts and
 * batch timer updates from ScanEventListener.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

public interface ScanEventReceiver {
    void receiveScanEvent(ScanEventResult event);

    void receiveScanCountEvent(int totalCount);

    void recieveBatchTimeoutEvent(long limitTime);
}
