package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.io.IOException;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionListener;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsException;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsExceptionType;

/**
 * This class is to receive and dispatch UI event that occurred on UIParts Library.
 *
 * UIEventは本クラスにて受け取られ、アクションキーリストに沿ってディスパッチされる
 */
public class UIEventDispatcher implements UIPartsActionListener {

    /** アクションを扱うハンドラ **/
    private ActionExecutor executor;

    /** アクションの定義情報 **/
    private EventKeyList eventKeys;

    /** スクリーンタイプ **/
    private String screenType;

    /** アクション引数 **/
    private String actionArgument;

    /**
     * Constructor.
     *
     * @param type UI screen type.
     * @param argument argument of action.
     * @param keyCodes key codes.
     */
    public UIEventDispatcher(String type, String argument, int[] keyCodes) {

        // The field is always null in a fresh instance, so this check always passes and the key
        // list is built from keyCodes on every construction.
        if (eventKeys == null) {
            eventKeys = new EventKeyList(keyCodes);
        }

        // "Screen" and "Dialog" share one executor; any other type leaves executor null, and a
        // matching key event would then throw inside actionPerformed.
        if ("Screen".equals(type) || "Dialog".equals(type)) {
            executor = new ScreenActionExecutor();
        } else if ("ScanDialog".equals(type)) {
            executor = new ScanDialogActionExecutor();
        } else {
            executor = null;
        }

        this.screenType = type;
        this.actionArgument = argument;
    }

    /**
     * It is to receive action events that occurred on UIParts Library.
     *
     * @param event UI event.
     *
     * @throws UIPartsException is thrown
     * when unexplained system trouble occurred during this method.
     */
    @Override
    public void actionPerformed(UIPartsActionEvent event) throws UIPartsException {

        // スキャンダイアログの場合
        if ("ScanDialog".equals(screenType)) {
            // The scan dialog path skips the uiEventProcessing state and the processing timer, so
            // no wait dialog is shown for its events.
            try {
                int key = event.getKeyCode();
                // Check if the key code which occurred this event is on action key list.
                if (eventKeys.containsKey(key)) {
                    executor.executeAction(event, actionArgument);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null executor, is reported to UIParts as one
                // UNEXPLAINED_EXCEPTION type; the original cause is only printed.
                throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION);
            } finally {

                // スキャン処理中でなければ状態を待機状態に戻す
                if (!ScannerAplStateMachine.getInstance().isExist(ScannerAplStateMachine.scanProcessing)) {
                    // Runs even when the action threw, so the state goes back to idle unless a
                    // scan has started; a failed reset is only printed.
                    try {
                        ScannerAplStateMachine.getInstance().changeSate(ScannerAplStateMachine.scanIdling);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        // Set only after the state change succeeds, so the finally block does not reset a state
        // that was never entered.
        boolean uiEventProcessingFlag = false;
        UIEventProcessTimer timer = null;
        int key = event.getKeyCode();
        try {
            //状態をUIイベント処理中に変更
            ScannerAplStateMachine.getInstance().changeSate(ScannerAplStateMachine.uiEventProcessing);
            uiEventProcessingFlag = true;

            // The timer starts after the state change; if changeSate throws, timer stays null and
            // the finally block skips stop().
            timer = new UIEventProcessTimer();
            timer.start();

            // Check if the key code which occurred this event is on action key list.
            if (eventKeys.containsKey(key)) {
                executor.executeAction(event, actionArgument);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION);
        } finally {
            // Stopping the timer cancels the pending task and closes any wait dialog before the
            // state returns to idle.
            if (timer != null) {
                timer.stop();
            }

            if (uiEventProcessingFlag) {
                try {
                    //UIイベント処理終了
                    ScannerAplStateMachine.getInstance().changeSate(ScannerAplStateMachine.scanIdling);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An exception thrown here replaces any exception already leaving the try
                    // block.
                    throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION);
                }
            }
        }
    }
}
