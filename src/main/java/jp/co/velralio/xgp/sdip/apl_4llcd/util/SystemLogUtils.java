/*
 * Builds SystemLogInfo records and passes them to one log4j logger, at a level chosen by a
 * case-insensitive string. Debug records are skipped when the logger has debug disabled.
 * writeDebugLog and writePerformanceLog send a record and then also log the plain string at debug.
 * writePerformanceLog additionally prints to standard output in performance-log mode.
 * writeExceptionLog builds a detail string from the message, the exception and any SSAException
 * cause type, logs it as an error, and swallows any failure of its own.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionType;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * システムログ書き込み用共通関数クラス.<br>
 *
 * システムログにログを書き込むための共通メソッド<br>
 * 本クラスの writeSystemLog/writeDebugLog/writeExceptionLog を使用し<br>
 * システムログに書き込みする.<br>
 */
public class SystemLogUtils {

    /**
     * This one class logger serves every method. Its debug setting decides whether debug records
     * are built and written.
     */
    private  final static Logger  logger   = Logger.getLogger(SystemLogUtils.class);

    /**
     * ログレベル定数 Debug<br>
     */
    public static final String LOGLEVEL_DEBUG   = "debug";

    /**
     * ログレベル定数 Info<br>
     */
    public static final String LOGLEVEL_INFO    = "info";

    /**
     * ログレベル定数 Warning<br>
     */
    public static final String LOGLEVEL_WARNING = "warning";

    /**
     * ログレベル定数 Error<br>
     */
    public static final String LOGLEVEL_ERROR   = "error";

    /**
     * ログレベル定数 Fatal
     */
    public static final String LOGLEVEL_FATAL  = "fatal";

    /** システムログ書き込み<br>
     *
     * notify=falseが適用される<br>
     *
     * @param level          ログレベル<br>
     *
     *                       出力可能値は次の通り<br>
     * <br>
     * <ul>
     * <li>SystemLogUtils.LOGLEVEL_DEBUG</li>
     * <li>SystemLogUtils.LOGLEVEL_INFO</li>
     * <li>SystemLogUtils.LOGLEVEL_WARNING</li>
     * <li>SystemLogUtils.LOGLEVEL_ERROR</li>
     * <li>SystemLogUtils.LOGLEVEL_FATAL</li>
     * </ul>
     * <br>
     * 上記いずれかを指定する<br>
     * <br>
     * SystemLogUtils.LOGLEVEL_DEBUGを指定し、loggerが<br>
     * Debugログ出力をしない設定の場合、なにもしない<br>
     * @param source        ソース　プログラム発生場所(クラス名など)<br>
     * @param position      発生位置   処理の名前を書く<br>
     * @param note          ログメッセージ<br>
     * @param errorCode     エラーコード<br>
     *                      0 : エラーコードの設定なし<br>
     * @param actionCode    アクションコード<br>
     *                      0 : アクションコードの設定なし<br>
     * @param componentID   コンポーネントID(null または空文字列の場合は "sdipesac")<br>
     */
    public static void writeSystemLog(String level, String source, String position,
                               String note, int errorCode, int actionCode,
                               String componentID) {
        // The short form always sends notify=false.
        writeSystemLog ( level, source, position, note, errorCode,
                             actionCode, false, componentID );
    }


    /** システムログ書き込み 完全指定版<br>
     *
     * @param level         ログレベル<br><br>
     *
     * 出力可能値は次の通り<br>
     * <ul>
     * <li>SystemLogUtils.LOGLEVEL_DEBUG</li>
     * <li>SystemLogUtils.LOGLEVEL_INFO</li>
     * <li>SystemLogUtils.LOGLEVEL_WARNING</li>
     * <li>SystemLogUtils.LOGLEVEL_ERROR</li>
     * <li>SystemLogUtils.LOGLEVEL_FATAL</li>
     * </ul>
     * <br>
     * 上記いずれかを指定する<br>
     * <br>
     * SystemLogUtils.LOGLEVEL_DEBUGを指定し、loggerが<br>
     * Debugログ出力をしない設定の場合、なにもしない<br>
     *
     * @param source        ソース<br>
     *                      プログラム発生場所(クラス名など)<br>
     * @param position      発生位置   処理の名前を書く<br>
     * @param note          ログメッセージ<br>
     * @param errorCode     エラーコード<br>
     * <br>
     * 0 : エラーコードの設定なし<br>
     * @param actionCode    アクションコード<br>
     *                      0 : アクションコードの設定なし<br>
     * @param notify        notification<br>
     *                      使用しない場合は false とする<br>
     * @param componentID   コンポーネントID(null または空文字列の場合は "sdipesac")<br>
     *
     */
    public static void writeSystemLog(String level, String source, String position,
                               String note, int errorCode, int actionCode,
                               boolean notify, String componentID) {

        // ログレベルがDebug かつ Debugログが出力しない設定の場合は何もしない

        if(level.equalsIgnoreCase(LOGLEVEL_DEBUG)) {
            // Returning before the record is built saves the work when debug is off. Only the
            // debug level is gated here, and the other levels are left to the logger's own
            // thresholds.
            if(!logger.isDebugEnabled()){
                return;
            }
        }

        SystemLogInfo systemlog = new SystemLogInfo();

        systemlog.setSource(source);
        systemlog.setPosition(position);
        systemlog.setNote(note);
        // 次のCompIDは、この文字列にすること
        
        if ("".equals(componentID)) {
            // An empty component id and a null one both become "sdipesac". Any other value is kept
            // as given.
            systemlog.setComponentID("sdipesac");
        }else if(componentID == null){
            systemlog.setComponentID("sdipesac");
        }else{
            systemlog.setComponentID(componentID);
        }
        

        systemlog.setErrorCode(errorCode);

        systemlog.setActionCode(actionCode);

        systemlog.setNotify(notify);

        // A level string that matches none of the five constants builds a record but logs nothing.
        if(level.equalsIgnoreCase(LOGLEVEL_DEBUG)){
            logger.debug(systemlog);
        } else if(level.equalsIgnoreCase(LOGLEVEL_INFO)) {
            logger.info(systemlog);
        } else if(level.equalsIgnoreCase(LOGLEVEL_WARNING)) {
            logger.warn(systemlog);
        } else if(level.equalsIgnoreCase(LOGLEVEL_ERROR)) {
            logger.error(systemlog);
        } else if(level.equalsIgnoreCase(LOGLEVEL_FATAL)) {
            logger.fatal(systemlog);
        }
    }


    /**
     * DEBUG用 ログを書き込む.
     * @param note メッセージ文字列
     */
    public static void writeDebugLog (String note) {

        StringBuffer strInfo = new StringBuffer();

        // append returns the same buffer, so temp and strInfo are one object.
        StringBuffer temp = strInfo.append(note);

        // When debug is enabled, the note is logged twice: once as a SystemLogInfo record and once
        // as the plain string below.
        SystemLogUtils.writeSystemLog (LOGLEVEL_DEBUG, "", "", temp.toString(), 0, 0, "");

        if(logger.isDebugEnabled()){
            logger.debug(strInfo.toString());
        }
    }

    /**
     * 例外メッセージをログに書き込む
     * @param message メッセージ
     * @param e 例外
     */
    public static void writeExceptionLog(String message, Throwable e){
        // The component id passed is empty, so writeSystemLog records "sdipesac", and the error
        // code "0" parses to 0.
        writeExceptionLog(message, null, "0", "", e);
    }

	/**
	 * 例外メッセージと例外の種類をErrorログとして書き込む<br>
	 * UIActionException,SsaAdapterExceptionの場合は原因となったSSAExceptionのタイプも書き出す
	 * @param message エラーメッセージ
	 * @param messageDetail 詳細メッセージ
	 * @param aInternalErrorCode エラーコード(数値でない場合は0)
	 * @param aComponentID コンポーネントID
	 * @param e Throwable
	 */
	public static void writeExceptionLog(String message, String messageDetail, String aInternalErrorCode, String aComponentID, Throwable e) {
		try {
			String classsource = "";
			String methodposition = "";

			StringBuffer detail = new StringBuffer();
			appendIfNotNull(detail, message);
			// The pieces are joined without separators. For example, message "Upload " and
			// exception message "timeout" give "Upload timeout Exception ocuured by ...".
			appendIfNotNull(detail, e.getMessage());
			appendIfNotNull(detail, " Exception ocuured by " + e.getClass().getName());
			if (e instanceof UIActionException) {
				UIActionException uie = (UIActionException) e;
				appendIfNotNull(detail, " Type : " + uie.getExceptionType());
				// The SSAException type is added only when the exception type is SSA_EXCEPTION and
				// the cause really is an SSAException.
				if (ExceptionType.SSA_EXCEPTION.equals(uie.getExceptionType())) {
					Throwable cause = uie.getErrorCause();
					if (cause instanceof SSAException) {
						SSAException ssae = (SSAException) cause;
						appendIfNotNull(detail, " SSAException Type : " + ssae.getType().getName());
					}
				}
			} else if (e instanceof SsaAdapterException) {
				SsaAdapterException sae = (SsaAdapterException) e;
				Throwable cause = sae.getErrorCause();
				if (cause instanceof SSAException) {
					SSAException ssae = (SSAException) cause;
					appendIfNotNull(detail, " SSAException Type : " + ssae.getType().getName());
				}
			}

			// Source and method come from the XGAplException, such as the class name set by
			// SsaAdapter. Nulls become empty strings.
			if (e instanceof XGAplException) {
				XGAplException appex = (XGAplException) e;
				classsource = appex.getSource();
				methodposition = appex.getMethod();
				if (classsource == null) {
					classsource = "";
				}
				if (methodposition == null) {
					methodposition = "";
				}
			}

			// A period always separates the generated text from messageDetail, even when
			// messageDetail is null.
			detail.append(".");
			appendIfNotNull(detail, messageDetail);

			int errorCode = 0;
			try {
			    // A non-numeric code falls back to 0, meaning no error code: "12" logs as 12, and
			    // "abc" logs as 0.
			    errorCode = Integer.parseInt(aInternalErrorCode);
			} catch (NumberFormatException nfe) {
			}
			
			// This is always logged at error level, so the debug gate in writeSystemLog never
			// skips it.
			SystemLogUtils.writeSystemLog(SystemLogUtils.LOGLEVEL_ERROR,
					classsource, methodposition, detail.toString(), errorCode,
					0, aComponentID);

		} catch (Exception ex2) {
		}
	}
	
	private static void appendIfNotNull(StringBuffer detail, String msg){
		// Null pieces are skipped instead of being appended as the text "null".
		if(msg != null){
			detail.append(msg);
		}
	}
    /**
     * 各メソッドのパフォーマンス測定のためのログ出力を行う。
     * Debugログには出力レベルが設定されている場合のみ書き込まれ、
     * 標準出力にはパフォーマンスログモードの場合のみ書き込まれる。
     * @param method パフォーマンス測定対象のメソッド名
     * @param time 測定時間
     */
    public static void writePerformanceLog(String method, long time) {
    	StringBuffer strInfo = new StringBuffer();
        StringBuffer temp = strInfo.append("----- Performance log:");
        temp = strInfo.append(method);
        temp = strInfo.append(" > ");
        temp = strInfo.append(time);
        // For example, method "ssaProvider.transmit()" with time 120 gives "----- Performance
        // log:ssaProvider.transmit() > 120", written at debug level.
        SystemLogUtils.writeSystemLog(SystemLogUtils.LOGLEVEL_DEBUG, "", "", temp.toString(), 0, 0, "");
        // The standard-output copy depends only on performance-log mode, not on the logger's
        // level.
        if (XgAppUtil.isPerformanceLogMode()) {
            System.out.println(strInfo);
        }
        // With debug on, the same text is logged a second time as a plain string.
        if(logger.isDebugEnabled()){
                logger.debug(strInfo.toString());
        }
    }
}
