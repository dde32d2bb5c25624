/*
 * Reacts to card device events by logging users in or out, and keeps a counted flag that
 * suppresses card-on handling for a while. The notified and connected callbacks both go to
 * onCardDetected. That method may first resume from standby, then, under the IcelandManager class
 * monitor, either logs out a logged-in user, cancels an open billing-code screen, starts PIN
 * verification, or logs in by card ID. Card removal ends PIN verification and, when the card-off
 * setting is on, logs out with automatic retry or resets the auth screen. After a successful
 * card-on logout, disableCardOnFor raises the disable counter, and a CardOnDelay thread lowers it
 * once the delay has passed.
 */
package com.velralio.ris.xgp.sdip.apl.minicap;

import com.velralio.cap.core.device.Device;
import com.velralio.cap.core.device.DeviceEvent;
import com.velralio.cap.core.device.DeviceListener;
import com.velralio.cap.core.device.IDDevice;
import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;
import com.velralio.ris.xgp.sdip.apl.system.LogoutAutoRetryListener;
import com.velralio.ris.xgp.sdip.apl.system.XGPPowerMode;

import java.io.IOException;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreenHandler;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;

/**
 * カードデバイスから状態変化を受け取るリスナー。
 * 
 */
public class DeviceHandler implements DeviceListener {
    /** カードログインの無効化フラグ */
    private static boolean cardOnDisabled = false;

    /** カードログインの無効化回数 */
    private static int disableCount = 0;

    /** 排他ロック */
    private static Object lock = new Object();

    @Override
    public void notified(final DeviceEvent evt) {
        // Both the notified and connected callbacks feed the same handler, so a card reported by
        // either path is treated the same way.
        onCardDetected(evt.getDevice());
    }

    @Override
    public void connected(final DeviceEvent evt) {
        onCardDetected(evt.getDevice());
    }

    @Override
    public void disconnected(final DeviceEvent evt) {

        StateLogUtil.getInstance().writeLog("SFM-E", "Card is disconnected.", "DeviceHandler", "disconnected");

        try {

            // Locks on the IcelandManager class object, the same monitor LoginLogoutKeyHandler
            // uses for key presses, so card and hard key login or logout never run at once.
            synchronized (IcelandManager.class) {
                // PIN verification is ended on removal only while card-on handling is enabled;
                // during the disable window after a card-on logout, the PIN state and dialogs are
                // left as they are.
                if (!cardOnDisabled) {
                    PinDeviceVerifier.endVerify();
                }

                // Everything below runs only when the card-off logout setting is on; otherwise
                // removal does nothing beyond ending PIN verification.
                final boolean enabled = GCAdapter.getBooleanWithFullId("common.auth.logout.cardoff");
                if (enabled) {
                    // ログアウト処理
                    final boolean isLoggedIn = IcelandAutheUtil.isLoggedInNormalUser();
                    if (isLoggedIn) {
                        // ログイン済みの場合、ログアウト
                        System.out.println("[SFM_E_STATE] cardLogout Retry true.");
                        // Passing true means a failed logout starts the periodic retry timer in
                        // LogoutAutoRetryListener, while the card-on path passes false and gets no
                        // retry.
                        tryCardLogout(true);
                    } else if (BillingCodeInfo.getInstance().isCodeScreenShowing()) {
                        // ログイン未の状態部課情報入力画面の場合
                        BillingCodeScreenHandler.cancel();
                    } else {
                        // ログイン画面を表示する
                        if (UIPartsSystem.getInstance().startAction()) {
                            // The auth screen is reset only when UIPartsSystem grants the action;
                            // endAction in the finally block releases it whether or not clearing
                            // the screen threw.
                            try {
                                final XGPEnergyControl energyControl = new XGPEnergyControl();
                                boolean powerLocked = false;
                                try {
                                    energyControl.lockPowerOff();
                                    // powerLocked becomes true only after lockPowerOff returns, so
                                    // if lockPowerOff throws, the unlock call below is skipped.
                                    powerLocked = true;
                                    AuthScreenUtils.clearAuthScreen();
                                } finally {
                                    // ロックできた場合のみ解除する
                                    if (powerLocked) {
                                        energyControl.unlock();
                                    }
                                }
                            } catch (final Throwable e) {
                                // Errors while clearing the screen are printed and dropped here,
                                // so the endAction call below still runs.
                                e.printStackTrace();
                            } finally {
                                UIPartsSystem.getInstance().endAction();
                            }
                        }
                    }
                }
            }
        } catch (final Throwable ignored) {
            // Any failure in removal handling is printed and dropped, so no exception leaves
            // disconnected.
            ignored.printStackTrace();
        }
    }

    /**
     * カードの認証を行う。
     * 
     * @param device
     *            検出されたカードデバイス
     */
    private static void onCardDetected(final Device device) {
        // カードをかざされた
        StateLogUtil.getInstance().writeLog("SFM-E", "Card is detected.", "DeviceHandler", "cardOn");
        // Card-on handling first checks the disable flag, then may wake the device from standby,
        // then chooses under the IcelandManager monitor between logout, billing-code cancel, PIN
        // verification and card-ID login; every throwable is printed and dropped at the end.
        try {
            // While a disable window is active, the event is ignored entirely, including the
            // standby resume.
            if (cardOnDisabled) {
                return;
            }

            // Resume Standby機能が有効の場合、スタンバイから復帰させる。
            final boolean enabled = GCAdapter.getBooleanWithFullId("common.auth.card.resumeStanby.enabled", false);
            // Standby resume runs before the null-device check, so an event without a device can
            // still wake the machine when the setting is on.
            if (enabled) {
                XGPPowerMode.tryResumeStanby();
            }

            if (device == null) {
                return;
            }

            synchronized (IcelandManager.class) {
                final boolean isLoggedIn = IcelandAutheUtil.isLoggedInNormalUser();
                if (isLoggedIn) {
                    // ログイン済みの場合、ログアウト
                    final boolean enabled2 = GCAdapter.getBooleanWithFullId("common.auth.logout.cardon");
                    if (enabled2) {
                        // tryCardLogout(false) never starts the retry timer; only a true result
                        // opens a disable window.
                        if (tryCardLogout(false)) {
                            // The window length comes from configuration, with 200 ms as the
                            // fallback; for example, with no setting, card-on events arriving
                            // within about 200 ms after the logout are dropped at the
                            // cardOnDisabled check.
                            final long keyEventDelayTime = GCAdapter.getLongWithFullId(
                                "common.auth.logout.disableCardOn", 200L);
                            // ログアウトに成功した場合のみ、カードオンの無効化を行う
                            disableCardOnFor(keyEventDelayTime);
                        }
                    }

                } else {
                    if (BillingCodeInfo.getInstance().isCodeScreenShowing()) {
                        // ログイン未の状態部課情報入力画面の場合
                        final boolean enabled2 = GCAdapter.getBooleanWithFullId("common.auth.logout.cardon");
                        // Cancelling the billing-code screen is gated by the same card-on logout
                        // setting as the logout branch.
                        if (enabled2) {
                            BillingCodeScreenHandler.cancel();
                        }
                    } else {
                        // ログイン画面にカードで連動ログイン
                        boolean locked = false;
                        final Device cardDevice = device;
                        try {
                            // パネルイベント排他処理のロック
                            locked = IcelandAutheUtil.lockPanelEvent();
                            // When the panel-event lock is not obtained, nothing more is done for
                            // this card.
                            if (locked) {
                                // ログインできる状態か不明なので、もう一度ログイン画面の状態をチェックする
                                locked = IcelandAutheUtil.cehckLoginCondition(true);
                                if (locked) {

                                    // A device implementing PINVerification opens the PIN dialog
                                    // instead of having its ID read; other devices are read
                                    // through getCardId.
                                    if (PinDeviceVerifier.isPinDevice(cardDevice)) {
                                        PinDeviceVerifier.startVerify(cardDevice);
                                    } else {
                                        final String id = getCardId(cardDevice);
                                        // A null ID (from a device that is not an IDDevice, or
                                        // from a failed read) or an empty ID skips the login.
                                        if (id != null && !"".equals(id)) {
                                            // ログイン
                                            final IcelandAuthScreenHandler h = new IcelandAuthScreenHandler();
                                            h.cardLogin(id);
                                        }
                                    }
                                }
                            }
                        } finally {
                            // The panel-event unlock runs on every exit from this block, including
                            // when lockPanelEvent returned false or cardLogin threw.
                            IcelandAutheUtil.unlockPanelEvent();
                        }
                    }
                }
            }
        } catch (final Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * カードログアウトの実行
     * 
     * @param retry
     *            失敗時に再試行を行うか否か
     * @return true: ログアウトに成功した場合
     */
    private static boolean tryCardLogout(final boolean retry) {
        // The result is true only when the logout condition check passes and cardLogout itself
        // returns true; while card-on is disabled, nothing is attempted and false is returned.
        boolean locked = false;
        boolean loggedOut = false;
        boolean dialogShowing = false;
        try {

            if (cardOnDisabled) {
                // カードオンが無効化されている場合は処理中止
            } else {
                // パネルイベント排他処理のロック
                locked = IcelandAutheUtil.lockPanelEvent();
                if (locked) {
                    // ログアウト処理中のダイアログ表示
                    DialogUtils.showLogoutProcessDialog();
                    // dialogShowing records that the logout dialog was opened, so the finally
                    // block knows whether it may close it.
                    dialogShowing = true;
                    loggedOut = IcelandAutheUtil.checkLogoutCondtion(true);
                    if (loggedOut) {
                        // ログアウト処理
                        final IcelandAuthScreenHandler icelandAuthScreenHandler = new IcelandAuthScreenHandler();
                        // loggedOut is overwritten with cardLogout's own result, so passing the
                        // condition check alone does not count as success.
                        loggedOut = icelandAuthScreenHandler.cardLogout(true);
                    }
                }
            }
            // With retry set, the timer starts whenever no logout happened for any reason,
            // including a disabled card-on state or a panel lock that was not obtained.
            if (retry) {
                if (!loggedOut) {
                    // ログアウト自動リトライを開始する
                    LogoutAutoRetryListener.getInstance().startLogoutAutoRetryTimer();
                }
            }
        } finally {
            if (dialogShowing) {
                // The processing dialog is closed here only after a successful logout.
                if (loggedOut) {
                    // ログアウト処理中のダイアログクローズ
                    DialogUtils.closeProcessingDialog();
                }
            }
            // The unlock runs on every path, whether or not the lock was taken.
            IcelandAutheUtil.unlockPanelEvent();
        }

        return loggedOut;
    }

    /**
     * カードIDを取得する。
     * 
     * @param device
     *            カードデバイス
     * @return カードの文字列
     */
    private static String getCardId(final Device device) {

        // Returns null for devices that are not IDDevice, and when reading throws IOException,
        // RuntimeException or Error; each of these is printed rather than passed on.
        String buffer = null;

        if (device instanceof IDDevice) {
            final long tt1 = System.currentTimeMillis();
            final IDDevice id = ((IDDevice)device);
            try {
                buffer = id.getID();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } catch (final Error e) {
                e.printStackTrace();
            } finally {
                // The elapsed read time is logged under DeviceHandler.getId whether or not the
                // read succeeded.
                SystemLogUtils.writePerformanceLog("DeviceHandler.getId", System.currentTimeMillis() - tt1);
            }
        }

        return buffer;
    }

    /**
     * カードオン動作の無効化を行う。
     * 
     * @param time
     *            カードオンを無効化する時間(ミリ秒)
     */
    static void disableCardOnFor(final long time) {

        // The window is opened only when card-on logout is enabled in configuration; otherwise the
        // call does nothing.
        final boolean enabled = GCAdapter.getBooleanWithFullId("common.auth.logout.cardon");
        if (enabled) {
            try {
                disableCardOn();
                // If starting the delay thread fails, the count raised just above is lowered
                // again, so the flag cannot stay set with no thread to clear it.
                new CardOnDelay(time).start();
            } catch (final Throwable ignored) {
                enableCardOn();
            }
        }
    }

    /**
     * カードオン動作を無効化する
     */
    public static void disableCardOn() {
        // Disables are counted: two calls need two enableCardOn calls before card-on events are
        // handled again.
        synchronized (lock) {
            if (!cardOnDisabled) {
                cardOnDisabled = true;
            }
            disableCount++;
        }
    }

    /**
     * カードオン動作が無効化されている場合に有効にする
     */
    public static void enableCardOn() {
        synchronized (lock) {
            // An enable call when the count is already zero is ignored, so the count never goes
            // negative.
            if (0 < disableCount) {
                disableCount--;
                if (0 == disableCount) {
                    cardOnDisabled = false;
                }
            }
        }
    }

    /**
     * カードオンを無効にする必要がある時間を設定し時間が過ぎると有効に戻すクラス
     * 
     */
    private static final class CardOnDelay extends Thread {
        /** 遅延する時間（ミリ秒） */
        private long delayMillis;

        /**
         * コンストラクタ
         * 
         * @param delayMillis
         *            遅延時間（ミリ秒）
         */
        private CardOnDelay(final long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public final void run() {
            try {
                // Whether the sleep ends normally or is interrupted, the finally block releases
                // exactly one disable count, matching the single one taken in disableCardOnFor.
                sleep(delayMillis);
            } catch (final InterruptedException e1) {
                // nop
            } finally {
                // カードオンを有効化する
                DeviceHandler.enableCardOn();
            }
        }
    }
}
