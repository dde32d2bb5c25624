/*
 * Switches the scanner's start key on or off and drives its LED. The last LED state sent is kept
 * in ledState so that repeated requests skip the LED call. All state is static and every change
 * runs under one lock, so key commands and ledState updates stay together. The static block takes
 * the controller from ScanCtrlProvider and then disables the key with the LED off; the force
 * variants always resend the LED command.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;

/**
 * スタートキーの有効無効を切り替えるクラスです。
 * 
 */
public class StartKeyControl {

    /**
     * 排他制御用のロックオブジェクト
     */
    private final static Object lock = new Object();

    /**
     * スキャナー制御用ライブラリ
     */
    private static ScannerControl controller;

    /**
     * LED状態
     */
    private static int ledState;

    /**
     * ON(点灯)の定数。ledState用。
     */
    private static int stateOn;

    /**
     * OFF(消灯)の定数。ledState用。
     */
    private static int stateOff;

    /**
     * LED変数未設定状態
     */
    private static int unsetState;

    static {
        // コントローラ取得
        controller = ScanCtrlProvider.getController();
        // 定数値まとめて設定
        unsetState = -1;
        stateOff = 0;
        stateOn = 1;

        // The unset value equals neither stateOn nor stateOff, so the first enable or disable
        // always sends its LED command; the disable call below therefore turns the LED off at
        // class load.
        ledState = unsetState;
        disable(true);
    }

    /**
     * スタートキーを有効にします。（LEDは点灯）
     */
    public static void forceEnable() {
        setStartKeyEnabled(true, true);
    }

    /**
     * スタートキーを有効にします。
     * 
     * @param turnLedOn
     *            LEDを点灯させる場合はtrue
     */
    public static void enable(final boolean turnLedOn) {
        setStartKeyEnabled(turnLedOn, false);
    }

    /**
     * スタートキーを有効にします。
     * 
     * @param turnLedOn
     *            LEDを点灯させる場合はtrue
     * @param force
     *            強制的にスタートキーを有効にする場合はtrue
     */
    private static void setStartKeyEnabled(final boolean turnLedOn,
            final boolean force) {
        synchronized (lock) {
            controller.enableStartKey();
            // With force and the LED flag both set, the LED command is sent even if ledState
            // already says on, and the method returns. Force without the flag falls through to the
            // normal path. When turnLedOn is false, the key is enabled but neither the LED nor
            // ledState changes.
            if (force) {
                // 強制的にスタートキーを有効にする場合
                if (turnLedOn) {
                    // スタートキーのLEDを点灯させる場合
                    controller.LedControl(true);
                    ledState = stateOn;
                    return;
                }
            }

            // LED状態が未設定orON状態以外
            if (turnLedOn) {
                // 前回の状態と異なる場合のみLEDを点灯させる
                if (ledState != stateOn) {
                    // Skipped when ledState is already on, so repeated enable calls send no
                    // further LED command.
                    controller.LedControl(true);
                    ledState = stateOn;
                }
            }
        }
    }

    /**
     * スタートキーを無効にします。
     * 
     * @param turnLedOff
     *            LEDを消灯させる場合はtrue
     */
    public static void disable(final boolean turnLedOff) {
        setStartKeyDisabled(turnLedOff, false);
    }

    /**
     * スタートキーを無効にします。（LEDは消灯）
     */
    public static void forceDisable() {
        setStartKeyDisabled(true, true);
    }

    /**
     * スタートキーを無効にします。
     * 
     * @param turnLedOff
     *            LEDを消灯させる場合はtrue
     * @param force
     *            強制的にスタートキーを無効にする場合はtrue
     */
    private static void setStartKeyDisabled(final boolean turnLedOff,
            final boolean force) {
        synchronized (lock) {
            controller.disableStartKey();
            if (force) {
                // 強制的にスタートキーを無効にする場合
                if (turnLedOff) {
                    // スタートキーのLEDを消灯させる場合
                    controller.LedControl(false);
                    ledState = stateOff;
                    return;
                }
            }

            // LED状態が未設定orOFF状態以外
            if (turnLedOff) {
                // 前回の状態と異なる場合のみLEDを消灯させる
                if (ledState != stateOff) {
                    // Same rule as enabling: the off command is sent only when ledState is not
                    // already off, and disable(false) leaves both the LED and ledState untouched.
                    controller.LedControl(false);
                    ledState = stateOff;
                }
            }
        }
    }
}
