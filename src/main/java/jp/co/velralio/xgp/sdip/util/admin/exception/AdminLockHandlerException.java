/*
 * Carries the reason an administrator lock could not be taken, as a type plus a component ID, an
 * error code and an action code. One public constructor stores codes given by the caller; the
 * other derives both codes from the type through a fixed mapping. Setters can overwrite the
 * component ID and both codes after construction. ExceptionType is a closed set of named constants
 * whose constructors are private, so every type a caller can pass is one of the constants declared
 * here.
 */
package jp.co.velralio.xgp.sdip.util.admin.exception;

/**
 * 管理者ロック取得失敗を表す例外クラス
 *
 */
public class AdminLockHandlerException extends Exception {

    /**
     * シリアライズ用
     */
    private static final long serialVersionUID = 1L;

    /**
     * 例外種類
     */
    private ExceptionType type;

    /**
     * コンポーネントID
     */
    private String component_ID;

    /**
     * エラーコード
     */
    private int error_Code = 0;

    /**
     * アクションコード
     */
    private int action_Code = 0;

    /**
     * アクションコード:処理実行中
     */
    private static int actionCodeInProcess = 30200601;

    /**
     * エラーコード:台帳デバイス同期が実行中
     */
    private static int errorCodeSyncDevice = 30200602;

    /**
     * エラーコード:メンテナンス処理が実行中
     */
    private static int errorCodeMaintenance = 30200603;

    /**
     * エラーコード:ジョブが動作している
     */
    private static int errorCodeJob = 30200605;

    /**
     * エラーコード:GW機管理者ログイン処理
     */
    private static int errorCodeAdminLogin = 30200217;

    /**
     * エラーコード:想定外エラー
     */
    private static int errorCodeUnknown = 30200999;

    /**
     * エラーコード:タイプ未設定エラー
     */
    private static int errorCodeNullType = 30200998;

    /**
     * コンストラクタ
     */
    private AdminLockHandlerException() {
        // Called only inside this class; it leaves the type null, so getName would throw on an
        // instance made this way, and it sets both codes to zero.
        this.type = null;
        this.component_ID = "sdipprsc";
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * コンストラクタ
     * @param type 例外種類
     * @param error_Code エラーコード
     * @param action_Code アクションコード
     */
    public AdminLockHandlerException(ExceptionType type,
            int error_Code, int action_Code) {
        // The codes are stored as passed with no check against the type, and the message stays
        // null because Exception's no-argument constructor runs.
        this.type = type;
        this.component_ID = "sdipprsc";
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * コンストラクタ
     * @param type 例外種類
     * @param message エラーメッセージ
     */
    public AdminLockHandlerException(ExceptionType type, String message) {
        // Passes the message to Exception so getMessage returns it; the codes are derived below
        // from the type, not from the message.
        super(message);
        this.type = type;
        this.component_ID = "sdipprsc";
        if (type != null) {
            // ExceptionType does not override equals, so this is reference identity, which is
            // enough because instances exist only as the declared constants.
            if (type.equals(ExceptionType.IN_PROCESS_ADMIN_LOGIN)) {
                this.error_Code = errorCodeAdminLogin;
                this.action_Code = actionCodeInProcess;
            } else if (type.equals(ExceptionType.IN_PROCESS_SYNC_DEVICE)) {
                this.error_Code = errorCodeSyncDevice;
                this.action_Code = actionCodeInProcess;
            } else if (type.equals(ExceptionType.IN_PROCESS_MAINTENENCE)) {
                this.error_Code = errorCodeMaintenance;
                this.action_Code = actionCodeInProcess;
            } else if (type.equals(ExceptionType.IN_PROCESS_JOB)) {
                this.error_Code = errorCodeJob;
                this.action_Code = actionCodeInProcess;
            } else {
                // Any other constant lands here; for example, DEVICE_ADMIN_IS_MAXIMUM yields
                // errorCodeUnknown with the same in-process action code.
                this.error_Code = errorCodeUnknown;
                this.action_Code = actionCodeInProcess;
            }
        } else {
            // A null type gets its own error code and an action code of 0, unlike every non-null
            // branch.
            this.error_Code = errorCodeNullType;
            this.action_Code = 0;
        }
    }

    /**
     * 例外種類を返す
     * @return 例外種類
     */
    public ExceptionType getType() {
        return type;
    }

    /**
     * 例外名を返す
     * @return 例外名
     */
    public String getName() {
        // Requires a non-null type; with a null type this throws NullPointerException.
        return type.getName();
    }

    /**
     * コンポーネントIDを返す
     * @return コンポーネントID
     */
    public String getComponentID() {
        return component_ID;
    }

    /**
     * コンポーネントIDを設定する。
     * @param component_ID コンポーネントID
     */
    public void setComponentID(String component_ID) {
        // Overwrites the fixed component ID that every constructor sets.
        this.component_ID = component_ID;
    }

    /**
     * エラーコードを返す
     * @return エラーコード
     */
    public int getErrorCode() {
        return error_Code;
    }

    /**
     * エラーコードを設定する
     * @param error_Code エラーコード
     */
    public void setErrorCode(int error_Code) {
        // Replaces the code derived from the type, so getErrorCode no longer follows the
        // constructor's mapping.
        this.error_Code = error_Code;
    }

    /**
     * アクションコードを返す
     * @return アクションコード
     */
    public int getActionCode() {
        return action_Code;
    }

    /**
     * アクションコードを設定する
     * @param action_Code アクションコード
     */
    public void setActionCode(int action_Code) {
        // Like setErrorCode, this replaces the action code chosen by the constructor.
        this.action_Code = action_Code;
    }

    /**
     * 例外種類
     *
     */
    public static class ExceptionType {

        /**
         * GW機管理者ログイン処理
         */
        public static final ExceptionType IN_PROCESS_ADMIN_LOGIN =
            new ExceptionType("IN_PROCESS_ADMIN_LOGIN");

        /**
         * 台帳デバイス同期処理
         */
        public static final ExceptionType IN_PROCESS_SYNC_DEVICE =
            new ExceptionType("IN_PROCESS_SYNC_DEVICE");

        /**
         * メンテナンス処理
         */
        public static final ExceptionType IN_PROCESS_MAINTENENCE =
            new ExceptionType("IN_PROCESS_MAINTENENCE");

        /**
         * ジョブ動作中
         */
        public static final ExceptionType IN_PROCESS_JOB =
            new ExceptionType("IN_PROCESS_JOB");

        /**
         * リモートサーバー同期処理
         */
        public static final ExceptionType IN_PROCESS_SYNC_REMOTESERVER =
            new ExceptionType("IN_PROCESS_SYNC_REMOTESERVER");

        /**
         * 機器管理者登録上限エラー
         */
        public static final ExceptionType DEVICE_ADMIN_IS_MAXIMUM =
            new ExceptionType("DEVICE_ADMIN_IS_MAXIMUM");

        /**
         * GW機ロック処理
         */
        public static final ExceptionType IN_PROCESS_DISTSETTING_SERVICE_DEVICE =
            new ExceptionType("IN_PROCESS_DISTSETTING_SERVICE_DEVICE");

        /**
         * 想定外エラー
         */
        public static final ExceptionType UNEXPECTED_EXCEPTION =
            new ExceptionType("UNEXPECTED_EXCEPTION");

        /**
         * 例外名
         */
        private final String name;

        /**
         * コンストラクタ
         * @throws Exception 例外種類の未指定
         */
        private ExceptionType() throws Exception {
            // Always throws, so the only way to build an instance is the named constructor.
            throw new Exception("The exception name not specified.");
        }

        /**
         * コンストラクタ
         * @param name 例外名
         */
        private ExceptionType(String name) {
            // Each constant passes its own field name as a string; for example, IN_PROCESS_JOB has
            // the name IN_PROCESS_JOB.
            this.name = name;
        }

        /**
         * 例外名を返す
         * @return 例外名
         */
        public String getName() {
            return name;
        }
    }
}
