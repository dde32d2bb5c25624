/*
 * Receives completed-count updates as ScanCompletedCountEvent objects through attributeUpdate.
 */
package jp.co.velralio.dsdk.framework.function.scan;

/**
 * <p>画像面数イベント通知用ハンドラ</p>
 */
public interface ImpressionsCountHandler extends ScannerEventHandler {
    void attributeUpdate(ScanCompletedCountEvent ev);
}
