/*
 * Scanner handler that receives the remaining-time count through updateRestTimeCount.
 */
package jp.co.velralio.dsdk.framework.function.scan;

public interface ScannerTimerEventHandler extends ScannerEventHandler {

  public void updateRestTimeCount( long time );
}
