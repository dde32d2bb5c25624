/*
 * Listens for hard key presses on the operation panel and acts on key code 88. Depending on the
 * login state, a press logs the user out, cancels an open billing-code screen, or starts login by
 * clicking the user name box. A static initializer checks that the OperationPanel class can be
 * loaded and reads the login and logout key settings once. start registers a single listener only
 * when the panel is present and at least one setting is on. Key handling can be suspended by a
 * counted disable, which disableLogout holds for a timed window through a KeyEventDelay thread,
 * and login and logout decisions run under the IcelandManager class monitor.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import jp.co.velralio.dsdk.panel.OperationPanel;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreenHandler;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * ログイン/ログインアウトのハードキーを管理するクラスです。
 * 
 */
public class LoginLogoutKeyHandler implements KeyListener {
    /** ハードキーの実装有無 */
    private static boolean panelKeySupported = false;

    /** ログアウトハードキーの有効/無効 */
    private static boolean logoutKeyEnabled = false;

    /** ログインハードキーの有効/無効 */
    private static boolean loginKeyEnabled = false;

    /** ハードキーのイベント有効/無効 */
    private static volatile boolean keyEventEnabled = true;

    /** リスナー */
    private static LoginLogoutKeyHandler instance = null;

    /** キーイベント無効化回数 */
    private static int keyEventDisableCount = 0;

    static {
        // OperationPanelクラスが存在しない場合があるため、Class.forNameでロードして確認する
        try {
            // Loading the class by name lets a missing class be caught here as an Exception,
            // leaving panelKeySupported false so start never touches OperationPanel.
            Class.forName("jp.co.velralio.dsdk.panel.OperationPanel");
            panelKeySupported = true;
        } catch (final Exception e) {
            System.out.println("[XG-SD], xg-sdip-application, HardKeyLogoutHandler, "
                + "OperationPanel class is not supported.");
            panelKeySupported = false;
        }

        // ログインハードキーの有効/無効
        loginKeyEnabled = GCAdapter.getBooleanWithFullId("common.auth.login.keyPress", false);
        // ログアウトハードキーの有効/無効
        logoutKeyEnabled = GCAdapter.getBooleanWithFullId("common.auth.logout.keyPress", false);

        // キーイベント無効化回数
        keyEventDisableCount = 0;
    }

    /**
     * コンストラクタ
     */
    private LoginLogoutKeyHandler() {
    }

    /**
     * ハードキーハンドラを開始させます。
     * 
     * @return ハンドラを開始させた場合はtrue、何もしなかった場合はfalse。
     */
    public static boolean start() {
        // Returns true only on the call that actually registers the listener; later calls, or
        // calls without panel support or with both key settings off, return false.
        boolean started = false;
        // The lock is this class object itself. The same monitor
        // guards the key-event disable counter.
        synchronized (LoginLogoutKeyHandler.class) {

            if (!panelKeySupported) {
                // ハードキーがサポートされていない
            } else if (!loginKeyEnabled && !logoutKeyEnabled) {
                // ログイン/ログアウトいずれの設定も無効の場合は何もしない。
            } else if (instance == null) {
                instance = new LoginLogoutKeyHandler();
                // 未登録の場合のみハンドラを登録する。
                OperationPanel.getInstance().addKeyListener(instance);
                started = true;
            }

        }
        return started;
    }

    /**
     * ハードキーハンドラを停止させます。
     */
    public static void stop() {
        synchronized (LoginLogoutKeyHandler.class) {
            // Clearing the instance lets a later start register a new listener.
            if (instance != null) {
                OperationPanel.getInstance().removeKeyListener(instance);
                instance = null;
            }
        }
    }

    /**
     * 無効に設定したキーイベントを元に戻す
     */
    public static void enableKeyEvent() {
        synchronized (LoginLogoutKeyHandler.class) {
            // Each call releases one disable, and the flag becomes true again only when the count
            // reaches zero; calls at zero are ignored.
            if (0 < keyEventDisableCount) {
                keyEventDisableCount--;
                if (0 == keyEventDisableCount) {
                    keyEventEnabled = true;
                }
            }
        }
    }

    /**
     * キーイベントを無効にする
     */
    public static void disableKeyEvent() {
        synchronized (LoginLogoutKeyHandler.class) {
            if (keyEventEnabled) {
                keyEventEnabled = false;
            }
            // Each call adds one to the count; for example, two overlapping disableLogout windows
            // keep keys off until both delay threads have finished.
            keyEventDisableCount++;
        }
    }

    @Override
    public synchronized void keyPressed(final KeyEvent evt) {
        // キーイベントが有効か確認する。
        boolean keyEnabled = false;

        // The enabled flag is read once while holding both the IcelandManager monitor and this
        // class's monitor, and the rest of the press uses that value.
        synchronized (IcelandManager.class) {
            synchronized (LoginLogoutKeyHandler.class) {
                keyEnabled = keyEventEnabled;
            }
        }

        // 押下されたキーコードを取得する。
        final int keyCode = evt.getKeyCode();
        System.out.println("[XG-SD], xg-sdip-application, HardKeyLogoutHandler, Hard key is pressed. "
            + "keyCode = " + keyCode);

        // When key events are disabled, the press is only logged above and otherwise ignored.
        final boolean isLocked = !keyEnabled;
        if (!isLocked) {

            // Only key code 88 is acted on; any other code passes through the switch with no
            // effect.
            switch (keyCode) {
                // ログイン/ログアウトキー
                case 88: {
                    try {
                        // Resume Standby機能が有効の場合、パワーモードをスタンバイモードからレディモードへ復帰する
                        final boolean enabled = GCAdapter.getBooleanWithFullId(
                            "common.auth.hardKey.resumeStanby.enabled", false);
                        // Standby resume happens before the login state is checked, so the same
                        // press both wakes the device and logs in or out.
                        if (enabled) {
                            XGPPowerMode.tryResumeStanby();
                        }
                        // ログイン
                        synchronized (IcelandManager.class) {
                            // A user counts as logged in either as a normal user or, on a
                            // multi-link panel, when the panel session already holds user info.
                            final boolean loggedIn
                                = IcelandAutheUtil.isLoggedInNormalUser()
                                || (DeviceInfo.getInstance().isMultiLinkPanel()
                                    && IcelandManager.getPanelSession().getUserInfo() != null);
                            if (loggedIn) {
                                // 既にログイン済みの場合、ログアウトを起動する。
                                // ログアウト判定はログインアウトのハードキーの実行可否判定に従う。
                                if (logoutKeyEnabled) {
                                    // Logout depends on logoutKeyEnabled, which is read only in
                                    // the static initializer.
                                    performLogout();
                                }
                            } else {
                                // ログインしていない場合、ログインを起動する。
                                if (BillingCodeInfo.getInstance().isCodeScreenShowing()) {
                                    // ログイン未の状態部課情報入力画面の場合、キャンセルする
                                    BillingCodeScreenHandler.cancel();
                                } else if (loginKeyEnabled) {
                                    // Login starts only when no billing-code screen is open and
                                    // the login key setting is on; cancelling the billing-code
                                    // screen does not depend on that setting.
                                    clickUserNameBox();
                                }
                            }
                        }
                    } catch (final Throwable ignored) {
                        // Any throwable is printed here, so it does not leave keyPressed.
                        ignored.printStackTrace();
                    }
                    break;
                }
            }

        }
    }

    /**
     * ユーザ名ボックスをクリックイベントを送信する。
     * 
     */
    private static void clickUserNameBox() {
        try {
            // The click goes to the current screen's user_name edit box only when the panel lock
            // is taken and the login condition check passes; the unlock in finally runs on every
            // path.
            if (IcelandAutheUtil.lockPanelEvent()) {
                if (IcelandAutheUtil.cehckLoginCondition(true)) {
                    // ユーザ名編集ボックスのClickイベント（キーボード）
                    AuthScreenUtils.sendEventToEditBoxKbd(ScreenManager.getUIFramework().getCurrentScreen(),
                        "user_name", "onClick");
                }
            }
        } finally {
            IcelandAutheUtil.unlockPanelEvent();
        }
    }

    /**
     * ログアウト処理を行う。
     * 
     * @return true: ログアウトが行われた場合/false: ログアウトが行われなかった場合
     */
    private static boolean performLogout() {
        boolean locked = false;
        boolean loggedOut = false;
        boolean showing = false;
        try {
            // パネルイベント排他処理のロック
            locked = IcelandAutheUtil.lockPanelEvent();
            if (locked) {
                // ログアウト処理中のダイアログ表示
                DialogUtils.showLogoutProcessDialog();
                showing = true;

                // ログアウトできる状態か不明なので、ログアウト条件をチェックする。
                loggedOut = IcelandAutheUtil.checkLogoutCondtion(true);
                // loggedOut already holds true from the condition check, so the finally block
                // closes the dialog whenever the check passed, even if cardLogout throws.
                if (loggedOut) {
                    // ログアウト処理
                    final IcelandAuthScreenHandler icelandAuthScreenHandler = new IcelandAuthScreenHandler();
                    icelandAuthScreenHandler.cardLogout(true);
                    loggedOut = true;
                }
            }
        } finally {
            if (showing) {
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

    @Override
    public void keyReleased(final KeyEvent evt) {
        // Releases and typed keys are only logged; no login or logout action is taken for them.
        final int keyCode = evt.getKeyCode();
        System.out.println("[XG-SD], xg-sdip-application, HardKeyLogoutHandler, Hard key is released. "
            + "keyCode = " + keyCode);
    }

    @Override
    public void keyTyped(final KeyEvent evt) {
        final int keyCode = evt.getKeyCode();
        System.out.println("[XG-SD], xg-sdip-application, HardKeyLogoutHandler, Hard key is typed. " + "keyCode = "
            + keyCode);
    }

    /**
     * ログアウトキーを受け付けないようにします。
     * 
     * @param time
     *            遅延する時間（ミリ秒）
     */
    public static void disableLogout(final long time) {
        // Does nothing when the logout key setting is off; otherwise it suspends every handled key
        // press, login included, for about time milliseconds.
        if (logoutKeyEnabled) {
            try {
                disableKeyEvent();
                new KeyEventDelay(time).start();
            } catch (final Throwable ignored) {
                // If the delay thread cannot be started, the disable taken just above is released,
                // so keys do not stay disabled.
                enableKeyEvent();
            }
        }
    }

    /**
     * キーイベントを無効にする必要がある時間を設定し時間が過ぎると有効に戻すクラス
     * 
     */
    private static final class KeyEventDelay extends Thread {
        /** 遅延する時間（ミリ秒） */
        private long delayMillis;

        /**
         * コンストラクタ
         * 
         * @param delayMillis
         *            遅延時間（ミリ秒）
         */
        private KeyEventDelay(final long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public final void run() {
            try {
                // Whether the sleep ends normally or is interrupted, exactly one disable count is
                // released, matching the one taken in disableLogout.
                sleep(delayMillis);
            } catch (final InterruptedException e1) {
                // nop
            } finally {
                // キーイベントを有効化する
                LoginLogoutKeyHandler.enableKeyEvent();
            }
        }
    }
}
