/*
 * Callback run for a UI parts event, given an extra string parameter.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;

public interface ActionExecutor {

    public void executeAction(UIPartsActionEvent event, String eventParam);

}
