/*
 * Wraps a log4j logger to write system log entries as SystemLogInfo objects. Every public method
 * funnels into the eight-argument writeSystemLog. That method fills source, position, note, error
 * and action codes, the notify flag and the component ID, then dispatches on the level string.
 * writeExceptionLog builds its note from the throwable, while writeDebugLog and
 * writePerformanceLog also echo plain text outside RIS mode.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * システムログクラス。
 *
 * ロガーをラップ。
 *
 *
 */
public class SystemLogUtils {

    //==================================================
    //  定数
    //==================================================
	private final static Logger logger = Logger.getLogger(SystemLogUtils.class);

	// ログレベル設定用定数
    /** このロガーがデバッグレベルログを出力することを意味する。 */
    public static final String LOGLEVEL_DEBUG = "debug";
    /** このロガーがインフォレベルログを出力することを意味する。 */
    public static final String LOGLEVEL_INFO = "info";
    /** このロガーがワーニングレベルログを出力することを意味する。 */
    public static final String LOGLEVEL_WARNING = "warning";
    /** このロガーがエラーレベルログを出力することを意味する。*/
    public static final String LOGLEVEL_ERROR = "error";
    /** このロガーがフェタルレベルログを出力することを意味する。*/
    public static final String LOGLEVEL_FATAL = "fatal";

    /**
     * システムログ出力用の共通メソッド。
     *
     * @param logLevel   ログレベル。（以下の定数より選択する） <br>
     * LOGLEVEL_DEBUG (debug用), LOGLEVEL_INFO (インフォ), LOGLEVEL_WARNING (ワーニング),<br>
     * LOGLEVEL_ERROR (エラー), LOGLEVEL_FATAL (致命的エラー)
     * @param source ソース
     * @param position ポジション
     * @param note システムログへ書き出すノート
     * @param errorCode エラーコード
     * @param actionCode アクションコード
     * @param componentId コンポーネントID
     */
    public static void writeSystemLog(String logLevel, String source,String position, String note, int errorCode,int actionCode,String componentId) {
        // Delegates with notify set to false.
        writeSystemLog(logLevel,source,position,note,errorCode,actionCode,false,componentId);
    }

    /**
     * システムログ出力用の共通メソッド。
     *
     * @param logLevel   ログレベル。（以下の定数より選択する） <br>
     * LOGLEVEL_DEBUG (debug用), LOGLEVEL_INFO (インフォ), LOGLEVEL_WARNING (ワーニング),<br>
     * LOGLEVEL_ERROR (エラー), LOGLEVEL_FATAL (致命的エラー)
     * @param source ソース
     * @param position ポジション
     * @param note システムログへ書き出すノート
     * @param errorCode エラーコード
     * @param actionCode アクションコード
     * @param notify ログイベント
     * @param componentId コンポーネントID
     */
    public static void writeSystemLog(String logLevel, String source,
            String position, String note, int errorCode,int actionCode,
            boolean notify,String componentId) {

        // logLevel must be non-null because equalsIgnoreCase is called on it. Debug entries are
        // dropped here, before any SystemLogInfo is built, when the logger has debug disabled.
        if (logLevel.equalsIgnoreCase(LOGLEVEL_DEBUG) && (!logger.isDebugEnabled()) ) {
            // デバッグレベルのログで、debug出力設定が無効の場合
            return;
        }
        SystemLogInfo logInfo = new SystemLogInfo();
        logInfo.setSource(source);
        logInfo.setPosition(position);
        logInfo.setNote(note);
        // Both an empty and a null componentId fall back to the default ID "sdipesac".
        if("".equals(componentId)) {
            logInfo.setComponentID("sdipesac");
        }else if(componentId == null){
            logInfo.setComponentID("sdipesac");
        }else {
            logInfo.setComponentID(componentId);
        }
        logInfo.setErrorCode(errorCode);
        logInfo.setActionCode(actionCode);
        logInfo.setNotify(notify);

        // カテゴリ(ロガー)にレベル設定
        if (logLevel.equalsIgnoreCase(LOGLEVEL_DEBUG)) {
            logger.debug(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_INFO)) {
            logger.info(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_WARNING)) {
            logger.warn(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_ERROR)) {
            logger.error(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_FATAL)) {
            logger.fatal(logInfo);
        }
    }

    /**
     * デバッグログ出力。
     *
     * @param note 書き出すノート
     */
    public static void writeDebugLog(String note) {
    	// The note is first written as a debug system log entry; outside RIS mode it is also
    	// logged as plain text, so with debug enabled a non-RIS run records it twice.
    	writeSystemLog(LOGLEVEL_DEBUG,"","",note,0,0,"");
     	if(XgAppUtil.isRIS() == false && logger.isDebugEnabled()) {
    		logger.debug(note);
    	}
    }

    /**
     * 例外発生時ログ出力。
     *
     * @param note 書き出すノート
     * @param e   ダブスロウ可能なクラス
     */
    public static void writeExceptionLog(String note, Throwable e) {
        // With errorCodeText "0" and an empty componentId, the entry is logged with error code 0,
        // action code 0 and component ID "sdipesac", and no action code text is appended.
        writeExceptionLog(note, null, "0", "", e);
    }

    /**
     * append関数。
     *
     * @param sb 追加先バッファ
     * @param str 書き出す文字列
     */
    private static void appendIfNotNull(StringBuffer sb, String str) {
        if (str != null) {
            sb.append(str);
        }

    }

    /**
     * エラーログ出力。
     *
     * @param note　発生時ログ出力
     * @param actionCodeText アクションコード
     * @param errorCodeText  エラーコード
     * @param componentId 問題が発生しているコンポーネントを特定
     * @param e   ダブスロウ可能なクラス
     */
    public static void writeExceptionLog(String note, String actionCodeText,
            String errorCodeText, String componentId, Throwable e) {
        try {
            StringBuffer noteBuffer = new StringBuffer();
            // Pieces are joined with no separator: for note "save failed", message "disk full" and
            // a java.io.IOException, the text is "save faileddisk full Exception ocuured by
            // java.io.IOException." with nothing after the period when actionCodeText is null.
            appendIfNotNull(noteBuffer, note);
            appendIfNotNull(noteBuffer, e.getMessage());
            appendIfNotNull(noteBuffer, " Exception ocuured by "
                    + e.getClass().getName());
            if (e instanceof UIActionException) {
                UIActionException uae = (UIActionException) e;
                appendIfNotNull(noteBuffer, " Type : "
                        + uae.getExceptionType());
                // The SSA exception type name is added only when the UIActionException has type
                // SSA_EXCEPTION and its stored cause is an SSAException; a null cause fails
                // instanceof and is skipped.
                if (ExceptionType.SSA_EXCEPTION.equals(uae
                        .getExceptionType())) {
                    Throwable un = uae.getErrorCause();
                    if ( un instanceof SSAException ) {
                        SSAException ssae = (SSAException) un;
                        appendIfNotNull(noteBuffer,
                                " SSAException Type : "
                                        + ssae.getType().getName()
                                        );
                    }
                }
            }
            noteBuffer.append(".");
            appendIfNotNull(noteBuffer, actionCodeText);
            int errorCode = 0;
            try {
                // A null or non-numeric errorCodeText, such as "E12", gives error code 0.
                errorCode = Integer.parseInt(errorCodeText);
            } catch (NumberFormatException nfe) {
                errorCode = 0;
            }
            writeSystemLog(LOGLEVEL_ERROR, "", "", noteBuffer.toString(),
                    errorCode, 0, componentId);
        } catch (Exception e1) {
            // Any other exception while building or writing the entry, for example from a null e,
            // ends the call silently without logging.
            return;
        }
    }

    /**
     * パフォーマンスログ出力。
     *
     * @param note システムログへ書き出すノート
     * @param time 時間
     */
    public static void writePerformanceLog(String note, long time){
        // Nothing is written unless performance log mode is on. For note "scan" and time 120 the
        // text is "----- Performance log:scan > 120". It is sent as a debug system log entry,
        // printed to standard output, and logged again as plain debug text outside RIS mode.
        if(XgAppUtil.isPerformanceLogMode()){
            StringBuffer buff = new StringBuffer();
            buff.append("----- Performance log:");
            buff.append(note);
            buff.append(" > ");
            buff.append(time);
            writeSystemLog(LOGLEVEL_DEBUG,"","",buff.toString(),0,0,"");

            System.out.println(buff);
            if(XgAppUtil.isRIS() == false && logger.isDebugEnabled()) {
                logger.debug(buff.toString());
            }
        }
    }
}
