/*
 * Sends a named event to a UI component on a separate thread, retrying while the send fails
 * because the soft or USB keyboard could not open. A caller builds the object with a component and
 * event name, may call setOpenMode, then starts the thread. run holds the class monitor, so no two
 * instances of this class send at once. It then takes an exec right from UIPartsSystem and loops
 * until the send succeeds, fails for another reason, or the timeout passes, releasing the right in
 * finally.
 */
package jp.co.velralio.xgp.common.uiframework.util;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

/**
 * <p>
 * UIコンポーネントにイベントの送信を行う処理を別スレッドにするためのクラスです。<br>
 * </p>
 */
public class SendEventUtil extends Thread {

    /**
     * UIコンポーネントオブジェクト
     */
    private UIPartsComponentList component = null;

    /**
     * イベント名
     */
    private String eventName = null;

    /**
     * ソフトキーボードの表示モード
     */
    private int openMode = -1;

    /**
     * <p>
     * コンストラクター。<br>
     * スレッドのタイムアウト値、繰り返しのスリープ時間は実行時に設定値から取得します。<br>
     * 　item：タイムアウト値<br>
     * 　　　　UIFramework.SoftKeyBoard.TimeOutInterval <br>
     * 　詳細 　スレッドがタイムアウトとなる時間の値をミリ秒単位で設定します。<br>
     * 設定値が正常に取得されない場合、デフォルトのタイムアウト値、繰り返しのスリープ時間はそれぞれ、3000(3秒)、100(0.1秒)で動作します。<br>
     * 　item：繰り返しのスリープ<br>
     * 　　　　UIFramework.SoftKeyBoard.SleepTimeInterval <br>
     * 　詳細 　スレッドの繰り返し処理における、スリープの時間をミリ秒単位で設定します。<br>
     * </p>
     * 
     * @param component コンポーネント情報
     * @param eventName イベント名
     */
    public SendEventUtil(UIPartsComponentList component, String eventName) {
        this.component = component;
        this.eventName = eventName;
    }

    /**
     * <p>
     * ソフトキーボードの表示モードを設定します。<br>
     * 0以上の値が設定された場合、表示モード付きでイベントを送信します。<br>
     * </p>
     * 
     * @param openMode ソフトキーボードの表示モード番号
     */
    public void setOpenMode(int openMode) {
        // Call before start(); run reads this value on every send attempt.
        this.openMode = openMode;
    }

    /**
     * <p>
     * イベントの送信処理を非同期で行います。<br>
     * </p>
     */
    public void run() {

        // 排他制御
        synchronized (SendEventUtil.class) {

            // Declared outside the try so that finally can see whether a right was actually
            // obtained.
            Object lock = null;

            try {
                // ソフトキーボードを非同期で表示するための排他取得
                lock = UIPartsSystem.getInstance().getSendEventExecRight();
                // With no exec right, nothing is sent. Finally finds lock still null and releases
                // nothing.
                if (lock == null) {
                    return;
                }
                // 開始時刻取得
                long startTime = System.currentTimeMillis();

                // Both intervals are read from settings on every run, not in the constructor.
                long tmpTimeOutInterval =
                    CommonUtil.getLongWithFullId(
                        "UIFramework.SoftKeyBoard.TimeOutInterval",
                        3000L);
                long tmpSleepTimeInterval =
                    CommonUtil.getLongWithFullId(
                        "UIFramework.SoftKeyBoard.SleepTimeInterval",
                        100L);

                //esdc値取得失敗時デフォルトの時間で動作する
                if (tmpTimeOutInterval == -1) {
                    // Only -1 triggers the default. Any other value is used as read, so a 0
                    // timeout ends the loop on the first keyboard failure that takes more than 0
                    // ms.
                    tmpTimeOutInterval = 3000L;
                }

                if (tmpSleepTimeInterval == -1) {
                    tmpSleepTimeInterval = 100L;
                }

                // タイムアウト制御

                while (true) {

                    try {
                        // イベント送信
                        if (openMode < 0) {
                            component.sendEvent(eventName);
                        }
                        else {
                            // If openMode is 0 or more but the component is not this button type,
                            // nothing is sent. The break below still ends the loop.
                            if (component instanceof UIPartsTextEditableButton) {
                                ((UIPartsTextEditableButton) component).sendEvent(eventName, openMode);
                            }
                        }

                        break;

                    }
                    catch (UIPartsException e) {
                        // Only the two keyboard-open failures are retried. With defaults of 3000
                        // and 100 ms, retries run about every 100 ms until more than 3000 ms have
                        // passed since startTime.
                        UIPartsExceptionType type = e.getType();

                        // ソフトキーボード一時無効状態からリカバリした場合、タイムアウト制御のため処理継続
                        if (!UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD.equals(type)
                            && !UIPartsExceptionType.FAIL_OPEN_USB_KEYBOARD.equals(type)) {

                            // input control 以外の何らかの理由で失敗した場合、ループ脱出
                            break;

                        }
                        else {
                            // タイムアウト値以上は終了
                            if ((System.currentTimeMillis() - startTime) > tmpTimeOutInterval) {
                                // 終了
                                break;
                            }

                            // このスレッドのタイムアウト時間内でソフトキーボードエラーが発生した場合制御

                            // スリープ間隔だけスレッドをスリープさせる
                            try {
                                // An interrupt is only printed. The loop keeps retrying until the
                                // timeout.
                                Thread.sleep(tmpSleepTimeInterval);
                            }
                            catch (InterruptedException ex) {
                                // スリープ時に発生する割り込みエラー捕捉
                                // 処理続行
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            finally {
                // ソフトキーボード排他を開放する
                if (lock != null) {
                    // Runs on every exit path, including a runtime exception from sendEvent, so
                    // the right is always handed back once it has been taken.
                    UIPartsSystem.getInstance().releaseSendEventExecRight(lock);
                }
            }
        }

    }
}
