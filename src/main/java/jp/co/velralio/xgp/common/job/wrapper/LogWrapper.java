package jp.co.velralio.xgp.common.job.wrapper;

import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Job Loggerのラップクラスです。
 */
public class LogWrapper {

	/**
	 * ジョブログをファイルへ出力します。<br>
	 * ログ出力に失敗した場合、最大5回までリトライします。<br>
	 * 
	 * @param job ジョブ
	 * @see Category#info(Object)
	 * @see WrappedJobLogInfo#getJobLogInfo(WrappedJobData)
	 */
	public static void writeJobLog( WrappedJobData job ) {

		// 最大5回リトライする
		for (int i = 0; i < 5; i++) {
			// ログの出力
			try {
				// The logger is fetched inside the loop, so a failed lookup is retried as well.
				Category logger = getLogger();
				logger.info(WrappedJobLogInfo.getJobLogInfo(job));
				// Returns on the first success, so at most 5 attempts are made, with about 1 s
				// slept after each failure, up to about 5 s in total.
				return;
			} catch (Throwable th) {
				// ログ出力に失敗した場合、標準エラーに書き出す。
				// ログ出力が出来なかった場合でもシステムを停止しない。
				// リトライするが、その間は処理を待つ。
				th.printStackTrace();
				// An interrupt only ends that sleep. The loop keeps retrying and the interrupt
				// status is not restored.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}


	/**
	 * システムログをファイルへ出力します。<br>
	 * 
	 * @param jobId ジョブID(null可)
	 * @param errorLevel ERROR_LEVEL(null不可)
	 * @param source ログ出力箇所(null不可)
	 * @param receptionCode 受付場所（フロー番号等）(null不可)
	 * @param errorCode エラーコード
	 * @param note 補足情報(null可)
	 * @param actionCode アクションコード
	 * @see #writeSystemLogEntry(String, String, String, String, String, int, String, int, boolean)
	 */
	public static void writeSystemLog(
			String jobId, String errorLevel, String source, String receptionCode,
			int errorCode, String note, int actionCode ) {

		// Passing a null component makes the entry use "platform", and notification is always off.
		writeSystemLogEntry(
				jobId, errorLevel, source, receptionCode,
				null,
				errorCode, note, actionCode, false );
	}

	/**
	 * システムログをファイルへ出力します。<br>
	 * 
	 * @param jobId ジョブID(null可)
	 * @param errorLevel ERROR_LEVEL(null不可)
	 * @param source ログ出力箇所(null不可)
	 * @param receptionCode 受付場所（フロー番号等）(null不可)
	 * @param componentId componentId
	 *                    null指定した場合は、'platform' が設定される。
	 * @param errorCode エラーコード
	 * @param note 補足情報(null可)
	 * @param actionCode アクションコード
	 * @see #writeSystemLogEntry(String, String, String, String, String, int, String, int, boolean)
	 */
	public static void writeSystemLog(
			String jobId, String errorLevel, String source, String receptionCode,
			String componentId, int errorCode, String note, int actionCode ) {

		writeSystemLogEntry(
				jobId, errorLevel, source, receptionCode,
				componentId,
				errorCode, note, actionCode, false );
	}
	
	/**
	 * システムログをファイルへ出力します。<br>
	 * このメソッドは、オペレータコンソールへの通知要否設定を
	 * 任意に行うことの出来る拡張メソッドです。
	 * 
	 * @param jobId ジョブID(null可)
	 * @param errorLevel ERROR_LEVEL(null不可)
	 * @param source ログ出力箇所(null不可)
	 * @param receptionCode 受付場所（フロー番号等）(null不可)
	 * @param errorCode エラーコード
	 * @param note 補足情報(null可)
	 * @param actionCode アクションコード
	 * @param notification 通知要否(オペレータコンソールへの通知要の場合は、true)
	 * @see #writeSystemLogEntry(String, String, String, String, String, int, String, int, boolean)
	 */
	public static void writeSystemLog(
			String jobId, String errorLevel, String source, String receptionCode,
			int errorCode, String note, int actionCode, boolean notification ) {

		writeSystemLogEntry(
				jobId, errorLevel, source, receptionCode,
				null, errorCode, note, actionCode, notification );
	}


	/**
	 * システムログをファイルへ出力します。<br>
	 * ログ出力に失敗した場合は、標準エラーにスタックトレースを出力します。<br>
	 * 
	 * @param jobId ジョブID(null可)
	 * @param errorLevel ERROR_LEVEL(null不可)
	 * @param source ログ出力箇所(null不可)
	 * @param receptionCode 受付場所（フロー番号等）(null不可)
	 * @param componentId componentId(nullの場合は、'platform')
	 * @param errorCode エラーコード
	 * @param note 補足情報(null可)
	 * @param actionCode アクションコード
	 * @param notification 通知要否(オペレータコンソールへの通知要の場合は、true)
	 * @see SystemLogInfo#setJobId(String)
	 * @see SystemLogInfo#setErrorCode(int)
	 * @see SystemLogInfo#setNote(String)
	 * @see SystemLogInfo#setActionCode(int)
	 * @see SystemLogInfo#setNotify(boolean)
	 * @see Category#debug(Object)
	 * @see Category#info(Object)
	 * @see Category#warn(Object)
	 * @see Category#error(Object)
	 * @see Category#fatal(Object)
	 */
	private static void writeSystemLogEntry(
			String jobId, String errorLevel, String source, String receptionCode,
			String componentId, int errorCode, String note, int actionCode, boolean notification ) {

		// ログデータの設定
		SystemLogInfo logInfo = new SystemLogInfo();
		if (jobId != null) {
			logInfo.setJobId(jobId);
		}
		// Null componentId defaults to "platform".
		logInfo.setComponentID(componentId != null ? componentId : "platform");
		logInfo.setSource(source);
		logInfo.setPosition(receptionCode);
		logInfo.setErrorCode(errorCode);
		if (note != null) {
			// Every non-null note is prefixed, for example "x" becomes "[JobController] x".
			StringBuffer noteBuffer = new StringBuffer(200).append(
					"[JobController] ").append(note);
			logInfo.setNote(noteBuffer.toString());
		}
		logInfo.setActionCode(actionCode);
		logInfo.setNotify(notification);

		// システムログの出力
		Category logger = getLogger();
		try {
			// errorLevel must be one of debug, info, warning, error or fatal. Note that it is
			// "warning", not "warn". Any other value, including null, throws and is caught below,
			// so nothing is logged.
			if ("debug".equals(errorLevel)) {
				logger.debug(logInfo);
			} else if ("info"
					.equals(errorLevel)) {
				logger.info(logInfo);
			} else if ("warning"
					.equals(errorLevel)) {
				logger.warn(logInfo);
			} else if ("error"
					.equals(errorLevel)) {
				logger.error(logInfo);
			} else if ("fatal"
					.equals(errorLevel)) {
				logger.fatal(logInfo);
			} else {
				String message = new StringBuffer().append(
						"[JobController] ")
						.append(errorLevel).append(" is invalid log level")
						.toString();
				// Thrown inside the try block, so it is only printed to stderr and never reaches
				// the caller.
				throw new RuntimeException(message);
			}

		} catch (Throwable th) {
			// ログ出力に失敗した場合、標準エラーに書き出す。
			// ログ出力が出来なかった場合でもシステムを停止しない。
			th.printStackTrace();
		}
	}

	/**
	 * (JobController　Client)
	 * ジョブの登録に失敗した際のログ出力を行います。
	 * 
	 * @param jobId ジョブID
	 * @param note 補足情報
	 * @param errorInfo ログ出力データ
	 * @throws JobControllerException
	 * @see Category#error(Object)
	 */
	public static void writePutFailureLog( String jobId, String note, SystemLogInfo errorInfo )
		throws JobControllerException{

		// This mutates the caller's errorInfo object and overwrites any previous job ID and note.
		errorInfo.setJobId(jobId);
		errorInfo.setNote(note);

		Category logger = getLogger();
		try {
			logger.error(errorInfo);

		} catch (Throwable th) {
			// ログ出力に失敗した場合、標準エラーに書き出す。
			// ログ出力が出来なかった場合でもシステムを停止しない。
			th.printStackTrace();
		}
	}

	/**
	 * デバッグログを出力するかを検証します。
	 * 
	 * @return 出力する場合は、true
	 * @see Category#isDebugEnabled()
	 * @see #getLogger()
	 */
	public static boolean isDebug() {
		Category logger = getLogger();
		return logger.isDebugEnabled();
	}

	/**
	 * Logオブジェクトを取得します。
	 * 
	 * @return org.apache.log4j.Logger
	 * @see Logger#getLogger(Class)
	 */
	private static Logger getLogger() {
		return Logger.getLogger(LogWrapper.class);
	}
}
