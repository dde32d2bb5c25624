/*
 * Marks scan events as scanner-control events, adding nothing beyond the source ScanEvent keeps.
 */
package jp.co.velralio.dsdk.framework.function.scan;

import jp.co.velralio.dsdk.function.scan.event.ScanEvent;

public class ScannerControlEvent extends ScanEvent {

  /**
   *
   * Construct a ScannerControlEvent
   */
  public ScannerControlEvent(Object source) {
    super(source);
  }

}
