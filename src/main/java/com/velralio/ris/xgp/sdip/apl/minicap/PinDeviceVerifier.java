/*
 * Holds the one card device under PIN verification in a volatile static field. startVerify sets it
 * and opens the PIN dialog, endVerify clears it and closes dialogs, and getConnectedDevice hands
 * it to other code.
 */
package com.velralio.ris.xgp.sdip.apl.minicap;

import com.velralio.cap.core.device.Device;
import com.velralio.cap.core.device.PINVerification;

import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * PIN認証端末を管理するクラスです。
 */
public class PinDeviceVerifier {
    /**
     * 現在接続されている端末です。
     */
    private static volatile Device pinDevice;

    private PinDeviceVerifier() {
    }

    /**
     * PIN認証端末か判定する
     * 
     * @param device
     *            端末
     * @return 判定結果
     */
    public static boolean isPinDevice(final Device device) {
        // Null is not a PINVerification, so a null device yields false.
        if (device instanceof PINVerification) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * PIN認証の開始をハンドリングします。
     * 
     * @param device
     *            接続した端末です。
     * @throws IllegalArgumentException
     *             device != PINVerification instance;
     * @see com.velralio.cap.core.device.PINVerification
     */
    public static void startVerify(final Device device) {
        if (device instanceof PINVerification) {
            pinDevice = device;
            // Any open dialog is closed before the PIN input dialog is shown.
            DialogUtils.closeDialog();
            DialogUtils.showPinInputDialog("PinDeviceDialog");
        } else {
            // DeviceHandler checks isPinDevice before calling this, so that path does not reach
            // the throw.
            throw new IllegalArgumentException();
        }
    }

    /**
     * PIN認証の完了時に呼び出されます。
     */
    public static void endVerify() {
        // Can also be called when no verification is running; it then just closes any open dialog.
        pinDevice = null;
        DialogUtils.closeDialog();
    }

    /**
     * 接続している端末を取得します。
     * 
     * @return 接続している端末です。
     */
    public static Device getConnectedDevice() {
        return pinDevice;
    }
}
