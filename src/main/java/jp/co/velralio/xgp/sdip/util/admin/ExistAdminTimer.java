/*
 * Tracks administrator logins and their expiry timers. One system administrator at a time holds
 * the general lock of AdminLockHandler in MODE_LOCK_ADMIN, recorded in adminGuid with a single
 * Timer; device administrators each get a Timer in deviceAdminTimers, keyed by login key and
 * capped by UUID_MAX_QUANTITY. keepAdminLogin and startAdminTimer register or renew a login by
 * stopping and rescheduling its timer, and when a timer fires AdminLogoutTask calls logoutAdmin. A
 * system logout with a key starts a background AutoSynchronizer run that keeps the general lock
 * until it ends.
 */
package jp.co.velralio.xgp.sdip.util.admin;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import jp.co.velralio.xgp.sdip.util.Guid;
import jp.co.velralio.xgp.sdip.util.admin.exception.AdminLockHandlerException;
import jp.co.velralio.xgp.sdip.util.admin.exception.AdminLockHandlerException.ExceptionType;

/**
 * 管理者用のログアウトタイマ<br/><br/>
 *
 * システム管理者のログインは排他制御のため、同時に一人のみ許可する。<br/>
 * また、機器からの排他制御を行うためのキーとなるUUIDの発行もそのログイン処理内で行うものとする。<br/><br/>
 *
 * 【UUIDについて】<br/>
 * UUIDは一定の最大数を設定しておく。<br/>
 * 機器からは最大数を超えた時点でログインエラーとなるようとする。<br/><br/>
 *
 * @see jp.co.velralio.xgp.sdip.util.admin.AdminLogoutTask
 *
 */
public class ExistAdminTimer{

    /** 最大UUID発行数(Default値は１０) */
    public static int UUID_MAX_QUANTITY = 10;

    /**最大ログイン許可時間　Default値は（　３分：180000msec）*/
    private long timeoutMillis = 180000;

    /** システム管理者のログアウトタイマ */
    private Timer logoutTimer = null;

    /** ログイン管理のGUID文字列 */
    private String adminGuid = null;

    /** システム管理者のログアウトタスク */
    private AdminLogoutTask logoutTask = null;

    /** 機器管理者のタイマーリスト(LoginKeyと本クラスで生成するTimerクラスを関連づけたHashMap) */
    private Map deviceAdminTimers = new HashMap();

    /** 機器情報同期処理中フラグ */
    private boolean syncing = false;


    /**
     * 機器管理者の最大ログイン可能数を設定する<br/>
     *
     * @param limit 変更する機器アクセス最大可能数
     */
    public synchronized void setDeivceAdminLimit(long limit){
        // Writes the static limit shared by every instance; the long is narrowed to int, so
        // 4294967306 (2^32 + 10) becomes 10. Logins already above a lowered limit stay registered;
        // only new ones are refused.
        this.UUID_MAX_QUANTITY = (int)limit;
    }

    /**
     * Administratorのログインを認証する。<br/>
     *
     * @param administratorType 管理者種別
     * @throws AdminLockHandlerException ロックが取得できない場合、または機器管理者数が最大の場合
     *
     * @return ログインできた場合はGUIDを返す。
     */
    public synchronized String loginAdmin(String administratorType) throws AdminLockHandlerException{
        String guid = null;
        try {

            guid = Guid.generateRandomID();

            // システム管理者のロックを取得（既に他のシステム管理者がログイン済みの場合はログインを許可しない）
            if ("AdministratorSystem".equals(administratorType)) {
                // Throws while the general lock is held, for example IN_PROCESS_ADMIN_LOGIN when
                // another system administrator is logged in, leaving adminGuid unchanged.
                AdminLockHandler.getLock(AdminLockHandler.ModeType.MODE_LOCK_ADMIN);
                this.adminGuid = guid;
            } else {
                // Any type other than AdministratorSystem, null included, takes this path. The
                // count holds only keys already given a timer by startAdminTimer, so the GUID
                // returned here is not counted until it is registered there.
                if(deviceAdminTimers.size() >= UUID_MAX_QUANTITY) {
                    throw new AdminLockHandlerException(ExceptionType.DEVICE_ADMIN_IS_MAXIMUM,
                            "Device administrators are already logged ["+UUID_MAX_QUANTITY+"]");
                }
            }
        } catch (AdminLockHandlerException e) {
            throw e;
        }

        return guid;
    }

    /**
     * ログインタイマーを作成する。<br/>
     *
     * @param timeoutMillis ログインの有効時間
     * @throws IllegalStateException タイマーの設定に失敗した場合
     * @param loginKey GUID。
     *
     */
    public synchronized void startAdminTimer(long timeoutMillis, String loginKey) throws IllegalStateException {
        //　タイムアウト時間設定（引き数が0あるいは、マイナスなら、前回の値を使う）
        try {
            // A value of 0 or less keeps the last stored timeout (180000 ms at first); a positive
            // value is also kept for later calls.
            if (timeoutMillis > 0) {
                this.timeoutMillis = timeoutMillis;
            }

            // A null key or one that differs from adminGuid is handled as a device login.
            if(loginKey == null || !loginKey.equals(this.adminGuid)){
                // 存在する場合、登録を削除する
                if(deviceAdminTimers.containsKey(loginKey) == true){
                    // Removing the entry does not cancel its Timer; keepAdminLogin calls
                    // stopAdminTimer first for that.
                    deviceAdminTimers.remove(loginKey);
                }

                // 機器管理者のタイマーを設定
                Timer m_timer = new Timer();
                m_timer.schedule(new AdminLogoutTask(this, loginKey, "AdministratorDevice"), this.timeoutMillis);
                deviceAdminTimers.put(loginKey, m_timer);

            } else {
                // システム管理者のタイマーを設定
                this.logoutTimer = new Timer();
                // The new Timer replaces any earlier one in logoutTimer without cancelling it, so
                // callers stop the old one first, as keepAdminLogin does.
                this.logoutTask = new AdminLogoutTask(this, loginKey, "AdministratorSystem");
                this.logoutTimer.schedule(logoutTask, this.timeoutMillis);
            }

        } catch (IllegalArgumentException ex){
            throw new IllegalStateException();
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    /**
     * 管理者のログインタイマを停止する。
     *
     * @param loginKey GUID。
     */
    public synchronized void stopAdminTimer(String loginKey) {
        // Cancels a device timer but leaves its map entry, so it still counts against the limit
        // until logoutAdmin removes it.
        Timer timer = (Timer)this.deviceAdminTimers.get(loginKey);
        if(timer != null){
            timer.cancel();
        }

        // システム管理者のタイマー停止
        if(loginKey != null && loginKey.equals(this.adminGuid)) {
            if(this.logoutTimer != null){
                this.logoutTimer.cancel();
                this.logoutTimer = null;
            }
            this.logoutTask = null;
        }
    }

    /**
     * 管理者画面へのログイン有無を判定する。システム管理者のみ
     *
     * @return ログインしている場合はtrue
     */
    public boolean isAdminLogin() {
        if(this.adminGuid != null){
            return true;
        }
        return false;
    }

    /**
     * 管理者画面へのログインを延長する。<br/><br/>
     *
     * 延長を行う際、ログインタイマーが既に起動している場合はタイマーを破棄し<br/>
     * 新しく設定した値で生成する。<br/><br/>
     *
     * @param uuid UUID（排他制御ロックに使用するキー）
     * @param timeoutMillis 延長するログインの有効時間
     * @param adminType 管理者種別
     * @return ログイン延長が成功した場合は、<strong>OK</strong>が返却される
     * @throws IllegalStateException タイマーの設定に失敗した場合
     *
     */
    public String keepAdminLogin(String uuid, long timeoutMillis, String adminType) throws IllegalStateException, AdminLockHandlerException {
        if(uuid == null){
            return "NG";
        }

        try{
            if("AdministratorSystem".equals(adminType)){
                //　システム管理者
                if(this.adminGuid == null){
                    try {
                        // During a sync after a user logout adminGuid is null but the general lock
                        // is still held, so this throws IN_PROCESS_ADMIN_LOGIN until the sync
                        // thread releases it.
                        AdminLockHandler.getLock(AdminLockHandler.ModeType.MODE_LOCK_ADMIN);
                        this.adminGuid = uuid;

                        stopAdminTimer(uuid);
                        startAdminTimer(timeoutMillis, uuid);

                        return "OK";

                    } catch (IllegalStateException ex){
                        throw ex;
                    } catch (AdminLockHandlerException e) {
                        throw e;
                    }

                } else if(uuid.equals(this.adminGuid)) {
                    // 同一者
                    stopAdminTimer(uuid);
                    startAdminTimer(timeoutMillis, uuid);

                    return "OK";
                } else {
                    // 権限エラー
                    return "NG";
                }


            } else if("AdministratorDevice".equals(adminType)){
                //　機器管理者
                if(this.deviceAdminTimers.containsKey(uuid) == false){
                    // 新規登録
                    if(this.deviceAdminTimers.size() < UUID_MAX_QUANTITY){
                        // No entry exists yet, so startAdminTimer registers it; with limit 10 and
                        // 9 entries this makes 10 and the next new key gets NG.
                        stopAdminTimer(uuid);
                        startAdminTimer(timeoutMillis, uuid);

                    } else {
                        return "NG";
                    }

                } else {
                    // 既存、継続
                    stopAdminTimer(uuid);
                    // The running Timer is cancelled before startAdminTimer replaces the map entry
                    // with a fresh one for the full timeout.
                    startAdminTimer(timeoutMillis, uuid);
                }
                return "OK";

            } else {
                return "NG";
            }
        }
        catch(IllegalStateException ex){
            throw ex;
        }

    }
    /**
     * 管理者画面ログアウトを行う。<br/><br/>
     *
     * ＜GUIDが指定されない場合＞<br/>
     *  タイマーを停止し、ロックを解除する。<br/><br/>
     *
     * ＜システム管理者のログアウトの場合＞<br/>
     *  新しくトークンの発行を行い、設定の同期処理を別スレッドで行う。<br/><br/>
     *
     * @param loginKey ログイン管理のGUID文字列。
     * @param adminType 管理者種別。
     */
    public synchronized String logoutAdmin(String loginKey, String adminType) {
        // Also called from AdminLogoutTask on a Timer thread when a login expires; being
        // synchronized keeps expiry and user calls from interleaving here.
        if ("AdministratorSystem".equals(adminType)) {
            // A null key is a forced logout from the screen: the lock is released at once and no
            // sync runs.
            if (loginKey == null) {
                // 画面からの強制ログアウト
                stopAdminTimer(this.adminGuid);
                this.adminGuid = null;
                AdminLockHandler.releaseLock();

                return "OK";
            } else {
                // システム管理者
                if (this.adminGuid == null) {
                    // ログアウト済みの場合
                    this.adminGuid = Guid.generateRandomID();
                    // The generated GUID stored above makes isAdminLogin true and keepAdminLogin
                    // return NG for system keys until the sync thread clears it.
                    startSyncThread();
                    return "OK";
                } else if (loginKey.equals(this.adminGuid)) {

                    // システム管理者がログアウト操作
                    stopAdminTimer(loginKey);
                    this.adminGuid = null;
                    // The general lock is not released here; the sync thread's finally block
                    // releases it after AutoSynchronizer finishes.
                    startSyncThread();
                    return "OK";

                } else {
                    return "NG";
                }
            }
        } else if ("AdministratorDevice".equals(adminType)) {
            // 機器管理者
            if (this.deviceAdminTimers.containsKey(loginKey)) {
                stopAdminTimer(loginKey);
                this.deviceAdminTimers.remove(loginKey);
                return "OK";
            } else {
                // An unknown device key still gives OK, so a logout after the timer already
                // removed the key succeeds.
                return "OK";
            }

        } else {
            return "NG";
        }

    }

    public boolean isSyncing() {
        return this.syncing;
    }

    private void startSyncThread() {
        Thread t = new Thread(new Runnable() {
            public final void run() {
                // A thread started while another is syncing returns at once, leaving lock release
                // and clearing adminGuid to the running one.
                if (ExistAdminTimer.getSyncFlag(ExistAdminTimer.this)) return;

                ExistAdminTimer.setSyncFlag(ExistAdminTimer.this, true);
                try
                {
                    AutoSynchronizer.execute();
                } finally {
                    // Runs even if execute throws: releases the general lock, clears the syncing
                    // flag and sets adminGuid to null, in that order.
                    AdminLockHandler.releaseLock();
                    ExistAdminTimer.setSyncFlag(ExistAdminTimer.this, false);
                    ExistAdminTimer.clearAdminGuid(ExistAdminTimer.this, null);
                }
            }
        });
        t.start();
    }

    public String getAdminGuid() {
        return this.adminGuid;
    }

    static boolean getSyncFlag(ExistAdminTimer inst)
    {
        return inst.syncing;
    }

    static boolean setSyncFlag(ExistAdminTimer inst, boolean syncing)
    {
        return (inst.syncing = syncing);
    }

    /**
     * Always sets adminGuid to null and returns null; the second argument is not read.
     */
    static String clearAdminGuid(ExistAdminTimer inst, String adminGuid)
    {
        inst.adminGuid = null;
        return null;
    }
}
