/*
 * A one-shot TimerTask that, when its Timer fires, calls logoutAdmin on the owning ExistAdminTimer
 * with the login key and administrator type captured at construction, running on that Timer's
 * thread.
 */
package jp.co.velralio.xgp.sdip.util.admin;

import java.util.TimerTask;

/**
 * Administratorのログインタイムアウト時にログアウトを呼び出すタスク。
 */
final class AdminLogoutTask extends TimerTask {

    private ExistAdminTimer adminTimer = null;

    /**
     * ログイン管理のGUID文字列。
     */
    private String loginKey;

    /**
     * 管理者種別。<br/>
     * システム管理者はAdministratorSystem、機器管理者はAdministratorDevice。
     */
    private String adminType;

    /**
     * コンストラクタ
     * @param existAdminTimer ログアウトを行う管理者タイマ
     */
    AdminLogoutTask(ExistAdminTimer existAdminTimer, String loginKey, String adminType) {
        // These values are set only here, so the logout uses the key and type known at scheduling
        // time.
        this.adminTimer = existAdminTimer;
        this.loginKey = loginKey;
        this.adminType = adminType;
    }

    /**
     * タイムアウト時にログアウトを行う。
     */
    public final void run() {
        // タイムアウト処理
        adminTimer.logoutAdmin(loginKey, adminType);
    }
}
