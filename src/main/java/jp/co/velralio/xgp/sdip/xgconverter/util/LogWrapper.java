/*
 * Writes system log entries through the log4j logger of this class, each wrapped in a
 * SystemLogInfo that carries a fixed component ID. The three short helpers fix the level and the
 * source and pass either an error code or a note to writeSystemLog. writeSystemLog builds the
 * entry with createSyslogInfo and picks the logger method that matches the level string. Logging
 * problems, including an unknown level, never reach the caller; they are only printed to standard
 * error.
 */
package jp.co.velralio.xgp.sdip.xgconverter.util;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * システムログ出力クラス。
 */
public class LogWrapper {

	/** 各中のComponent IDの定義 */
	private static final String COMPONENT_ID = "sdipprsc";

	/** 各中のSourceの定義 */
	private static final String SOURCE = "jp.co.velralio.xgp.sdip.xgconverter.impl";
	
	/** 外部ＩＦログの出力レベル：DEBUG */
	static final String LOG_DEBUG = "debug";

	/** 外部ＩＦログの出力レベル：INFO */
	static final String LOG_INFO = "info";

	/** 外部ＩＦログの出力レベル：WARNING */
	static final String LOG_WARNING = "warning";

	/** 外部ＩＦログの出力レベル：ERROR */
	static final String LOG_ERROR = "error";

	/** 外部ＩＦログの出力レベル：FATAL */
	static final String LOG_FATAL = "fatal";

	/**
	 * @param errorCode エラーコード
	 */
	public static void writeSystemLogInfo(int errorCode) {
		// Info entries carry only the error code; the note is an empty string, the position is
		// null and the action code is zero.
		writeSystemLog(LOG_INFO, SOURCE, null, errorCode, "", 0);
	}

	/**
	 * @param note debug log string.
	 */
	public static void writeSystemLogDebug(String note) {
		writeSystemLog(LOG_DEBUG, SOURCE, null, 0, note, 0);
	}

	/**
	 * @param note error log string.
	 */
	public static void writeSystemLogError(String note) {
		writeSystemLog(LOG_ERROR, SOURCE, null, 0, note, 0);
	}

	/**
	 * このメソッドは システムログを出力します。
	 * 
	 * @param logLevel 文字列型で{@link #LOG_DEBUG}，
	 *            {@link #LOG_INFO}， {@link #LOG_WARNING}，
	 *            {@link #LOG_ERROR}， {@link #LOG_FATAL}
	 *            のいずれか
	 * @param source モジュール名
	 * @param position 関数名／メソッド名
	 * @param errorCode エラーコード
	 * @param note 固有情報
	 * @param actionCode アクションコード
	 */
	public static void writeSystemLog(String logLevel, String source,
			String position, int errorCode, String note, int actionCode) {

	    // No job ID is passed here, so createSyslogInfo never sets one on this path.
	    SystemLogInfo syslogInfo = createSyslogInfo(null, source, position, errorCode, note, actionCode);
        Category logger = getLogger();
        try {
            if (LOG_DEBUG.equals(logLevel)) {
                logger.debug(syslogInfo);
            } else if (LOG_INFO.equals(logLevel)) {
                logger.info(syslogInfo);
            } else if (LOG_WARNING.equals(logLevel)) {
                logger.warn(syslogInfo);
            } else if (LOG_ERROR.equals(logLevel)) {
                logger.error(syslogInfo);
            } else if (LOG_FATAL.equals(logLevel)) {
                logger.fatal(syslogInfo);
            }else{
                // The catch just below takes this exception, so an unknown level such as "trace"
                // logs nothing and only prints a stack trace.
                throw new RuntimeException(logLevel +" is invalid log level");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
	private static SystemLogInfo createSyslogInfo(String jobId, String source,
            String position, int errorCode, String note, int actionCode) {
	    SystemLogInfo syslogInfo = new SystemLogInfo();
        if(jobId != null){
            syslogInfo.setJobId(jobId);
        }
        syslogInfo.setComponentID(COMPONENT_ID);
        syslogInfo.setSource(source);
        syslogInfo.setPosition(position);
        syslogInfo.setErrorCode(errorCode);
        syslogInfo.setNote(note);
        syslogInfo.setActionCode(actionCode);
        
        return syslogInfo;
	}
	
	private static Logger getLogger() {
	    return Logger.getLogger(LogWrapper.class);
	}

}
