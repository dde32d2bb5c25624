/*
 * Registers one DeviceHandler with a DeviceService on start, unregisters it on stop, and forwards
 * timed card-on disables to DeviceHandler.
 */
package com.velralio.ris.xgp.sdip.apl.minicap;

import com.velralio.cap.app.device.DeviceService;

/**
 *
 * カードデバイスのリスナーを管理するクラス。
 */
public class MiniCapManager {

    /** DeviceService */
    private static DeviceService deviceService = null;

    /** DeviceHandler */
    private static DeviceHandler deviceHandler = null;

    /**
     * コンストラクタ
     */
    public MiniCapManager() {
    }

    /**
     * MiniCAPサービス起動
     */
    public static synchronized void start() {
        // Repeated start calls do nothing while a service exists; an IllegalStateException from
        // creating the service or registering the listener is printed.
        if (deviceService == null) {
            try {
                deviceService = new DeviceService();

                deviceHandler = new DeviceHandler();
                deviceService.addDeviceListener(deviceHandler);
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MiniCAPサービス停止
     */
    public static synchronized void stop() {
        if (deviceService != null) {
            try {
                deviceService.removeDeviceListener(deviceHandler);
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // Both references are cleared even if removal threw, so a later start creates a
                // fresh service and handler.
                deviceHandler = null;
                deviceService = null;
            }
        }
    }

    /**
     * カードオン動作を無効化する。
     * 
     * @param disableTime
     *            遅延する時間（ミリ秒）
     */
    public static void disableCardOn(final long disableTime) {
        // The disable takes effect only when the card-on logout setting is on, as checked inside
        // disableCardOnFor.
        DeviceHandler.disableCardOnFor(disableTime);
    }

}
