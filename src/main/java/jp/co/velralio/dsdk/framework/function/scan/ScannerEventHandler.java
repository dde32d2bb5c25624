package jp.co.velralio.dsdk.framework.function.scan;

import jp.co.velralio.dsdk.framework.util.common.EventHandler;

/**
 * The base interface of scanner event handlers.
 *
 */
public interface ScannerEventHandler extends EventHandler {
}
