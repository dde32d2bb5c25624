/*
 * Keeps two process-wide exclusive locks in static fields: a general lock guarded by lockMonitor
 * and a maintenance lock guarded by maintenanceMonitor. Each acquire method checks its flag inside
 * its monitor and, if the lock is taken, throws AdminLockHandlerException chosen from the mode
 * currently holding it rather than waiting. Taking or releasing the general lock in
 * MODE_LOCK_MAINTENANCE also takes or releases the maintenance lock while still inside
 * lockMonitor, so nesting here is always lockMonitor outside maintenanceMonitor. The release
 * methods reset to MODE_UNLOCK without checking who holds the lock and return the mode that was
 * held.
 */
package jp.co.velralio.xgp.sdip.util.admin;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.admin.exception.AdminLockHandlerException;
import jp.co.velralio.xgp.sdip.util.admin.exception.AdminLockHandlerException.ExceptionType;

/**
 * 管理者スレッドと業務スレッドの排他ロック制御を行うクラス。<br/>
 */
public class AdminLockHandler {

    /** ロックフラグ用のモニタオブジェクト */
    private static Object lockMonitor = new Object();
    /** ロック状態用 */
    private static boolean locked = false;
    /** ロックモード用 */
    private static ModeType lockMode = ModeType.MODE_UNLOCK;

    /** メンテナンス時ロックフラグ用のモニタオブジェクト */
    private static Object maintenanceMonitor = new Object();
    /** メンテナンス時ロック状態用 */
    private static boolean maintenanceLocked = false;
    /** メンテナンス時ロックモード用 */
    private static ModeType maintenanceMode = ModeType.MODE_UNLOCK;

    /**
     * ロック状態を表すタイプ<br/>
     */
    public static class ModeType {
        /** 管理者スレッドロック状態用 */
        public final static ModeType MODE_LOCK_ADMIN = new ModeType("MODE_LOCK_ADMIN");

        /** 機器情報同期処理中ロック状態用 */
        public final static ModeType MODE_LOCK_SYNC_DEVICE = new ModeType("MODE_LOCK_SYNC_DEVICE");

        /** メンテナンス時のロック状態用 */
        public final static ModeType MODE_LOCK_MAINTENANCE = new ModeType("MODE_LOCK_MAINTENANCE");

        /** ジョブ実行時ロック状態用 */
        public final static ModeType MODE_LOCK_JOB = new ModeType("MODE_LOCK_JOB");

        /** 一般処理実行時ロック状態用 */
        public final static ModeType MODE_LOCK_GENERAL_PROCESS = new ModeType("MODE_LOCK_GENERAL_PROCESS");

        /** リモートサーバ同期処理でのロック状態用 */
        public final static ModeType MODE_LOCK_SYNC_REMOTESERVER = new ModeType("MODE_LOCK_SYNC_REMOTESERVER");

        /** 配信設定実行中ロック状態用 */
        public final static ModeType MODE_LOCK_DISTSETTING_SERVICE_DEIVCE = new ModeType("MODE_LOCK_DISTSETTING_SERVICE_DEIVCE");

        /** アンロック状態用 */
        public final static ModeType MODE_UNLOCK = new ModeType("MODE_UNLOCK");

        /**
         * Only the private constructors set this, and the constants are the only instances created
         * in this class; ModeType does not override equals, so the equals checks below compare by
         * identity.
         */
        private final String name;

        /**
         * Throws so that no ModeType can be built without a name.
         */
        private ModeType() throws Exception{
            throw new Exception("The mode name not specified.");
        }

        private ModeType(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        };
    }

    /**
     * トランザクション一時ロックを取得する<br/>
     *
     * @param mode ロックモード
     *
     * @throws AdminLockHandlerException 既にロックされている場合
     */
    public static void getLock(ModeType mode) throws AdminLockHandlerException{
        synchronized(lockMonitor){
            // ロック中の場合は例外
            if(locked) {
                String logMsg = "Failed to getLock() locked mode : " + lockMode.getName();

                // The exception type reflects the current holder, not the requested mode; for
                // example, a lock held in MODE_LOCK_GENERAL_PROCESS or MODE_LOCK_SYNC_DEVICE falls
                // through to UNEXPECTED_EXCEPTION.
                if(ModeType.MODE_LOCK_ADMIN.equals(lockMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_ADMIN_LOGIN, logMsg);

                } else if(ModeType.MODE_LOCK_MAINTENANCE.equals(lockMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_MAINTENENCE, logMsg);

                } else if(ModeType.MODE_LOCK_JOB.equals(lockMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_JOB, logMsg);

                } else {
                    throw new AdminLockHandlerException(ExceptionType.UNEXPECTED_EXCEPTION, logMsg);
                }
            }
            writeDebugLog("Lock mode : " + mode.getName(), "getLock");

            // メンテナンス時のロックの場合はメンテナンス用ロックも取得
            if(ModeType.MODE_LOCK_MAINTENANCE.equals(mode)){
                // Done before locked is set, so if the maintenance lock is already held the
                // exception propagates and the general lock stays free.
                getMaintenanceLock(mode);
            }

            locked = true;
            lockMode = mode;
        }
    }

    // メンテナンス時のロックを取得する
    public static void getMaintenanceLock(ModeType mode) throws AdminLockHandlerException{
        synchronized(maintenanceMonitor){
            // ロック中の場合は例外
            if(maintenanceLocked == true) {
                String logMsg = "Failed to getLock() locked mode : " + maintenanceMode.getName();

                // MODE_LOCK_ADMIN, MODE_LOCK_JOB and MODE_LOCK_GENERAL_PROCESS are not listed
                // here, so a maintenance lock held in one of them gives UNEXPECTED_EXCEPTION.
                if(ModeType.MODE_LOCK_SYNC_DEVICE.equals(maintenanceMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_SYNC_DEVICE, logMsg);

                } else if(ModeType.MODE_LOCK_MAINTENANCE.equals(maintenanceMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_MAINTENENCE, logMsg);

                } else if(ModeType.MODE_LOCK_SYNC_REMOTESERVER.equals(maintenanceMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_SYNC_REMOTESERVER, logMsg);

                } else if(ModeType.MODE_LOCK_DISTSETTING_SERVICE_DEIVCE.equals(maintenanceMode)){
                    throw new AdminLockHandlerException(ExceptionType.IN_PROCESS_DISTSETTING_SERVICE_DEVICE, logMsg);

                } else {
                    throw new AdminLockHandlerException(ExceptionType.UNEXPECTED_EXCEPTION, logMsg);
                }
            }
            // Any mode is accepted, not only MODE_LOCK_MAINTENANCE; the stored mode decides which
            // exception a later caller receives.
            writeDebugLog("Lock mode : " + mode.getName(), "getLock");

            maintenanceLocked = true;
            maintenanceMode = mode;
        }
    }

    /**
     * トランザクション一時ロックを解除する<br/>
     *
     * @return ロック解除時のロックタイプ
     */
    public static ModeType releaseLock(){
        synchronized(lockMonitor){
            // Captured before the reset so the caller learns which mode was released; on an
            // unlocked handler this is MODE_UNLOCK.
            ModeType prev_mode = lockMode;

            writeDebugLog("Release lock prev_mode : " + lockMode.getName(), "releaseLock");
            // The maintenance lock is released here only when the general lock was held for
            // maintenance; one taken directly through getMaintenanceLock must be released with
            // releaseMaintenanceLock.
            if(ModeType.MODE_LOCK_MAINTENANCE.equals(lockMode)){
                releaseMaintenanceLock();
            }

            locked = false;
            lockMode = ModeType.MODE_UNLOCK;

            return prev_mode;
        }
    }

    // メンテナンス時のロックを解除する
    public static ModeType releaseMaintenanceLock(){
        synchronized(maintenanceMonitor){
            ModeType prev_mode = maintenanceMode;
            writeDebugLog("Release lock prev_mode : " + maintenanceMode.getName(), "releaseLock");
            maintenanceLocked = false;
            maintenanceMode = ModeType.MODE_UNLOCK;

            return prev_mode;
        }
    }

    /**
     * ロック取得しているかどうかを返す。
     *
     * @return ロックが取られている場合はtrue、取られていない場合はfalse
     */
    public static boolean isLocked(){
        // Covers only the general lock, set by getLock and cleared by releaseLock; the maintenance
        // lock is not reflected.
        return locked;
    }

    /**
     * ロック取得しているロックモードを返す。<br/>
     *
     * @return ロックしているモード
     */
    public static ModeType getLockedStatus(){
        // Mode of the general lock only; MODE_UNLOCK when it is not held.
        return lockMode;
    }

    /**
     * ログ出力メソッド<br/>
     */
    private static void writeDebugLog(String message, String method){
        // Every debug entry from this class goes out under the fixed name DeviceManager with zero
        // numeric arguments, so the method argument and message are the only varying context.
        SystemLog.writeDebug("", "sdipprsc","DeviceManager", method, 0, 0, message);
    }

}
