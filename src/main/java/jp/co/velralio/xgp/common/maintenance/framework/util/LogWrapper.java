/*
 * Turns maintenance events into SystemLogInfo records and passes them to the log4j logger named
 * after this class. Each convenience method fixes the source to the MaintenanceManagerImpl class
 * name and the action code to 0, then delegates to writeSystemLog. writeSystemLog fills the record
 * with component "platform", picks the logger method from a level string, and absorbs any failure
 * by printing its stack trace, so no call here throws to its caller.
 */
package jp.co.velralio.xgp.common.maintenance.framework.util;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Wrapper of SystemLogger
 * 
 */
public class LogWrapper {

    /**
     * システムログ情報を生成する(INFOレベル)
     * <p>
     * @param errorCode
     *            エラーコード（システムログコード）
     */
    public static void writeSystemLogInfo(final int errorCode) {

        // Only the code is reported: the position is null and the note is an empty string.
        LogWrapper.writeSystemLog(
                "info"
                , "jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManagerImpl"
                , null
                , errorCode
                , ""
                , 0);
    }

    /**
     * システムログ情報を生成する(debugレベル)
     * <p>
     * @param note
     *            ログ文字列
     */
    public static void writeSystemLogDebug(final String note) {

        // Only the text is reported: the error code is 0 and the position is null.
        LogWrapper.writeSystemLog(
                "debug"
                , "jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManagerImpl"
                , null
                , 0
                , note
                , 0);
    }

    /**
     * システムログ情報を生成する(errorレベル)
     * <p>
     * @param note
     *            ログ文字列
     */
    public static void writeSystemLogError(final String note) {

        // Same shape as the debug variant, but routed to logger.error.
        LogWrapper.writeSystemLog(
                "error"
                , "jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManagerImpl"
                , null
                , 0
                , note
                , 0);
    }

    /**
     * システムログ情報を生成する(errorレベル)
     * <p>
     * @param position
     *            個別情報１（ポジションインフォメーション）
     * @param errorCode
     *            エラーコード（システムログコード）
     * @param note
     *            個別情報２（ノート）
     */
    public static void writeSystemLogError(final String position,
            final int errorCode, final String note) {

        // All three caller fields go into the record unchanged, so any of them may be null.
        LogWrapper.writeSystemLog(
                "error"
                , "jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManagerImpl"
                , position
                , errorCode
                , note
                , 0);
    }

    /**
     * システムログ情報を生成する(INFOレベル)
     * <p>
     * @param position
     *            個別情報１（ポジションインフォメーション）
     * @param errorCode
     *            エラーコード（システムログコード）
     * @param note
     *            個別情報２（ノート）
     */
    public static void writeSystemLogInfo(final String position,
            final int errorCode, final String note) {

        // The INFO counterpart of the three-field error method, with identical field mapping.
        LogWrapper.writeSystemLog(
                "info"
                , "jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManagerImpl"
                , position
                , errorCode
                , note
                , 0);
    }

    /**
     * システムログ情報を生成する(引数指定)
     * <p>
     * @param level
     *            ログレベル(debug,info,warning,error,fatal)
     * @param source
     *            発生ソース
     * @param position
     *            個別情報１（ポジションインフォメーション）
     * @param errorCode
     *            個別情報２（エラーコード）
     * @param note
     *            個別情報３（ノート）
     * @param actionCode
     *            個別情報４（アクションコード）
     */
    public static void writeSystemLog(final String level,
            final String source, final String position,
            final int errorCode, final String note,
            final int actionCode) {

        // loginfo ends up as the same object as info, and it is the object handed to the logger.
        SystemLogInfo loginfo;                    // システムログ情報

        // SystemLogInfoの設定を行う
        jp.co.velralio.xgp.common.log.types.SystemLogInfo info =
            new jp.co.velralio.xgp.common.log.types.SystemLogInfo();
        // 各種項目のセット
        info.setComponentID("platform");                                  // 発生コンポーネント
        info.setSource(source);                                           // 発生ソース
        // Position may be null here, because every one-argument helper passes null.
        info.setPosition(position);                                       // 個別情報１
        info.setErrorCode(errorCode);                                     // 個別情報２
        info.setNote(note);                                               // 個別情報３
        info.setActionCode(actionCode);                                   // 個別情報４

        // システムログ情報の生成
        loginfo = info;

        // Loggerの設定を行う
        Category logger = Logger.getLogger(LogWrapper.class);
        // システムログの出力(ログレベルに応じた引数を利用)
        try {
            // Levels are matched exactly and case-sensitively. "warning" maps to logger.warn,
            // while "INFO" or "warn" falls through to the invalid-level branch.
            if ( "debug".equals( level ) ) {
                // ログレベル(debug)の場合
                logger.debug(loginfo);
            } else if ( "info".equals( level ) ) {
                // ログレベル(info)の場合
                logger.info(loginfo);
            } else if ( "warning".equals( level ) ) {
                // ログレベル(warn)の場合
                logger.warn(loginfo);
            } else if ( "error".equals( level ) ) {
                // ログレベル(error)の場合
                logger.error(loginfo);
            } else if ( "fatal".equals( level ) ) {
                // ログレベル(fatal)の場合
                logger.fatal(loginfo);
            } else {
                // 該当しない
                throw new RuntimeException(level + " is invalid log level");
            }
        } catch (Throwable e) {
            // Both the invalid-level exception and any failure inside log4j end here. The record
            // is dropped, the trace goes to standard error, and the caller carries on.
            e.printStackTrace();
        }
    }

}
