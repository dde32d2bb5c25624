package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;

/**
 * UIPartsの独自アクションイベントを扱うリスナです。
 */
public interface RootActionListener extends ActionListener {

    /**
     * 独自アクションで使用するイベントの送出を行います。
     */
    public void sendEvent(ActionEvent actionEvent);
}
