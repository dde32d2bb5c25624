/*
 * Writes log entries for the auth component through log4j and through a shared common logger.
 * writeError and writeDebug hand their text to the common SystemLog with an empty job id, this
 * component's id and zero numeric arguments. writeSystemLog wraps the text in a SystemLogInfo and
 * logs it at a level named by a string. writeDebugLog formats a timing line and sends it both
 * ways.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 * <p>タイトル: SystemLog.java</p>
 * <p>説明 :AuthCollabo用にシステムログを出力するクラス</p>
 * 
 */
public class SystemLog {

    /**
     * The log4j level configured for this class decides whether debug entries from writeSystemLog
     * and writeDebugLog are emitted.
     */
    private static final Logger LOGGER =
        Logger.getLogger(SystemLog.class);
    private static final String SYSTEMOUT_PREFIX = "[Auth Collaboration] ";

    private static final String PERFORMANCE_LOG = "----- Performance log:";

    /** Debugログレベル定義 */
    public static final String LOGLEVEL_DEBUG = "debug";

    /** Infoログレベル定義 */
    public static final String LOGLEVEL_INFO = "info";

    /** Warningログレベル定義 */
    public static final String LOGLEVEL_WARNING = "warning";

    /** Errorログレベル定義 */
    public static final String LOGLEVEL_ERROR = "error";

    /** Fatalログレベル定義 */
    public static final String LOGLEVEL_FATAL = "fatal";

    /** 未定義のジョブID */
    private static final String JOB_ID_UNDEFINED = "";

    /** コンポーネントID（Auth Collaboration） */
    private static final String COMPONENT_ID = "sdipprsc";

    /**
     * エラーログを出力する。
     *
     * @param srcClassName ログを出力した場所のクラス名
     * @param srcMethodName ログを出力した場所のメソッド名
     * @param msg ログに出力するメッセージ
     */
    public static void writeError(String srcClassName,
                                  String srcMethodName, String msg) {

        jp.co.velralio.xgp.common.util.SystemLog.writeError(JOB_ID_UNDEFINED,
                                                         COMPONENT_ID,
                                                         srcClassName,
                                                         srcMethodName, 0, 0,
                                                         msg);
    }

    /**
     * デバッグレベルのログを出力する。
     *
     * @param srcClassName ログを出力した場所のクラス名
     * @param srcMethodName ログを出力した場所のメソッド名
     * @param msg ログに出力するメッセージ
     */
    public static void writeDebug(String srcClassName,
                                  String srcMethodName, String msg) {

        jp.co.velralio.xgp.common.util.SystemLog.writeDebug(JOB_ID_UNDEFINED,
                                                         COMPONENT_ID,
                                                         srcClassName,
                                                         srcMethodName, 0, 0,
                                                         msg);
    }

    /**
     * Example: method "login" and interval 120 build "[Auth Collaboration] ----- Performance
     * log:login > 120". No space is added after the colon.
     */
    public static void writeDebugLog(String method, long interval) {

        StringBuffer sb = new StringBuffer();
        sb.append(SYSTEMOUT_PREFIX);
        sb.append(PERFORMANCE_LOG);
        sb.append(method);
        sb.append(" > ");
        sb.append(interval);

        // Empty class and method names are passed. With debug enabled, the same text is logged
        // twice: once as a SystemLogInfo here and once as a plain string below.
        writeSystemLog(LOGLEVEL_DEBUG, "", "", sb.toString(), 0, 0);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(sb.toString());
        }

    }

    /**
     * システムログを出力する。 <br>
     * 引数：loglevel
     * "debug"/"info"/"warning"/"error"/"fatal"/のいずれを定義してください。
     *
     * @param logLevel ログレベル
     * @param srcClassName ログを出力した場所のクラス名
     * @param srcMethodName ログを出力した場所のメソッド名
     * @param msg ログに出力するメッセージ
     * @param errno エラー番号
     * @param action アクションコード
     */
    public static void writeSystemLog(String logLevel,
                                      String srcClassName,
                                      String srcMethodName, String msg,
                                      int errno, int action) {

        // The short form always sets the notify flag to false.
        writeSystemLog(logLevel, srcClassName, srcMethodName, msg,
                       errno, action, false);

    }

    /**
     * システムログを出力する。 <br>
     * 引数：loglevel
     * "debug"/"info"/"warning"/"error"/"fatal"/のいずれを定義してください。
     *
     * @param logLevel ログレベル
     * @param srcClassName ログを出力した場所のクラス名
     * @param srcMethodName ログを出力した場所のメソッド名
     * @param msg ログに出力するメッセージ
     * @param errno エラー番号
     * @param action アクションコード
     * @param notify 通知フラグ
     */
    public static void writeSystemLog(String logLevel,
                                      String srcClassName,
                                      String srcMethodName, String msg,
                                      int errno, int action, boolean notify) {

        // Debug entries are dropped before any SystemLogInfo is built when log4j debug is off;
        // other levels are left to log4j's own checks. A null logLevel throws NullPointerException
        // here.
        if (logLevel.equalsIgnoreCase(LOGLEVEL_DEBUG)) {
            if (!LOGGER.isDebugEnabled()) {
                return;
            }
        }

        SystemLogInfo systemLogInfo = new SystemLogInfo();

        systemLogInfo.setSource(srcClassName);
        systemLogInfo.setPosition(srcMethodName);
        systemLogInfo.setNote(msg);

        // The component id always comes from this class's constant, not from the caller.
        systemLogInfo.setComponentID(COMPONENT_ID);
        systemLogInfo.setErrorCode(errno);
        systemLogInfo.setActionCode(action);
        systemLogInfo.setNotify(notify);

        // Level names match without regard to case, so "INFO" works. An unrecognised name builds
        // the object but logs nothing.
        if (LOGLEVEL_DEBUG.equalsIgnoreCase(logLevel)) {
            LOGGER.debug(systemLogInfo);
        } else if (LOGLEVEL_INFO.equalsIgnoreCase(logLevel)) {
            LOGGER.info(systemLogInfo);
        } else if (LOGLEVEL_WARNING.equalsIgnoreCase(logLevel)) {
            LOGGER.warn(systemLogInfo);
        } else if (LOGLEVEL_ERROR.equalsIgnoreCase(logLevel)) {
            LOGGER.error(systemLogInfo);
        } else if (LOGLEVEL_FATAL.equalsIgnoreCase(logLevel)) {
            LOGGER.fatal(systemLogInfo);
        }
    }
}
