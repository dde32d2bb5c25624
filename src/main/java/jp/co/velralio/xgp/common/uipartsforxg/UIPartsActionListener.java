package jp.co.velralio.xgp.common.uipartsforxg;

import jp.co.velralio.dsdk.panel.event.ActionEvent;

/**
 * [機  能] UIPartsのアクションリスナ<BR>
 * [解  説] 部品の操作時にactionPerformedが、操作の後始末時にpostCleaningが呼ばれる。<BR>
 * [備  考] 
 */
public interface UIPartsActionListener
{
    void actionPerformed(ActionEvent event) throws UIPartsException;

    /**
     * Unlike actionPerformed, this declares no checked exception, so cleanup cannot raise
     * UIPartsException.
     */
    void postCleaning();
}
