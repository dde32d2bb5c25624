/*
 * Callback contract through which scanner-control events are handed to a listener.
 */
package jp.co.velralio.dsdk.framework.function.scan;

import jp.co.velralio.dsdk.framework.util.common.EventHandler;

public interface ScannerControlEventHandler extends EventHandler {

  public void actionEvent( ScannerControlEvent evt );
}
