/*
 * Declares the same attributeUpdate callback as ImpressionsCountHandler, but as its own
 * ScannerEventHandler type.
 */
package jp.co.velralio.dsdk.framework.function.scan;

/**
 * <p>用紙枚数イベント通知用ハンドラ</p>
 */
public interface MediaSheetsCountHandler extends ScannerEventHandler {
    void attributeUpdate(ScanCompletedCountEvent ev);
}
