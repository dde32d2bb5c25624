/*
 * Collects the plugin's log and error codes and turns them into log entries or exceptions. Each
 * helper either writes to SystemLog under COMPONENT_ID, builds a PluginException or an
 * FtpException, or does both. The WithError and AndError variants log before they build, so the
 * log entry exists even if the caller drops the exception; the plain builders log nothing. Every
 * builder returns its exception instead of throwing it, so the caller has to throw it.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

public class ExceptionHandler {

	// log
	public final static String COMPONENT_ID = "plgouftp";

	public final static String NAMESPACE = "OutputJava";

	public final static String DELIMITER = "@";

	/**
	 * Classification codes in the 5403xxxx range go in as the classificationCode argument of the
	 * helpers below.
	 */
	public final static int INVALID_SERVER_SETTING = 54030001;

	public final static int FAILED_CREATE_DIR = 54030002;

	public final static int ERROR_LOGIN_INFO = 54030003;

	public final static int DELIVERING_SCANNED_DATA = 54030004;

	public final static int UNKNOWN_ERROR = 54030005;

	public final static int FAILED_TO_UPLOAD = 54030006;

	public final static int FAILED_TO_ACQUIRE_LIST = 54030007;

	// Unsupported validation mode specification.
	public final static int SPECIFIED_VALIDATION_MODE_NOT_SUPPORTED = 54030008;

	public final static int INVALID_PARAMETER = 54030009;

	public final static int ACCESS_DENIED = 54030010;

	// Out of memory
	public final static int OUT_OF_MEMORY = 54030011;

	/**
	 * Shares 54030011 with OUT_OF_MEMORY, so logs and exceptions cannot tell these two names
	 * apart.
	 */
	public final static int NOT_ENOUGH_MEMORY = 54030011;

	// Increase in memory required
	public final static int INCREASE_IN_MEMORY_NEED = 54030012;

	public final static int FAILED_TO_CONNECT = 54030013;

	public final static int CONFIRM_SERVER_STARTED = 54030014;

	public final static int FIALED_CHANGE_DIR = 54030015;

	public final static int ENVIROMENT_ERROR = 54030016;

	public final static int INCORRECT_SERVER_SETTINGS = 54030017;

	public final static int FAILED_NAME_FILE_OR_FOLDER = 54030018;

	/**
	 * These four are not declared in numeric order: 54030020 is the target-folder URL, 54030021
	 * the user name, 54030022 the folder name and 54030023 the file name.
	 */
	public final static int ILLEGAL_FILE_NAME = 54030023;

	public final static int ILLEGAL_FOLDER_NAME = 54030022;

	public final static int ILLEGAL_TARGETFOLDER_URL = 54030020;

	public final static int INVALID_USER_NAME = 54030021;

	/**
	 * TEST_ codes take up seven consecutive values, 54030024 through 54030030.
	 */
	public final static int TEST_CONN_OK = 54030024;
	public final static int TEST_URL_BLANK = 54030025;
	public final static int TEST_URL_INVALID = 54030026;
	public final static int TEST_UNMATCHED_AUTH_MODE = 54030027;
	public final static int TEST_FAIL_CONNECT = 54030028;
	public final static int TEST_AUTH_ERROR = 54030029;
	public final static int TEST_UNKNOWN_REASON = 54030030;

	/**
	 * 500, 530 and 550 are FTP protocol reply codes, a separate number space from the 5403xxxx
	 * classification codes above.
	 */
	public static final int RC_FTP_SYNTAX_ERROR = 500;

	public final static int RC_FTP_NOT_LOGGED_IN = 530;

	public final static int RC_FTP_REQUESTED_ACTION_UNTAKEN = 550;

	public static PluginException pluginException(
			int classificationCode, String model, ExceptionType exceptionTypeSDK) {
		// The second numeric argument is always 0 and model becomes the exception's description;
		// nothing is logged here.
		return new PluginException(exceptionTypeSDK, COMPONENT_ID, classificationCode, 0, model);
	}

	public static PluginException pluginExceptionWithError(String className,
			String methodName, int classificationCode,
			String additionalDescription, String detailedInfo,
			ExceptionType exceptionTypeSDK) {

		// additionalDescription serves twice: as the logged additional description and as the
		// model of the returned exception.
		writeError(className, methodName, classificationCode,
				additionalDescription, detailedInfo);

		return pluginException(classificationCode, additionalDescription, exceptionTypeSDK);
	}

	public static void writeError(String className,
			String methodName, int classificationCode,
			String additionalDescription, String detailedInfo) {

		// Argument order for SystemLog: detailedInfo first, then the component, class and method,
		// the classification code, a fixed 0 and the additional description; writeInfo maps its
		// arguments the same way.
		SystemLog.writeError(detailedInfo, COMPONENT_ID, className,
				methodName, classificationCode, 0, additionalDescription);
	}

	public static FtpException ftpException(String className,
			String methodName, int classificationCode,
			String additionalDescription) {
		// Only builds the exception; use ftpExceptionAndError when the failure should also reach
		// the system log.
		return new FtpException(className, methodName, classificationCode, additionalDescription);
	}

	public static FtpException ftpExceptionAndError(String className,
			String methodName, int classificationCode,
			String additionalDescription, String detailedInfo) {

		// Makes the same log call as writeError, inline, before it builds the exception.
		SystemLog.writeError(detailedInfo, COMPONENT_ID, className,
				methodName, classificationCode, 0, additionalDescription);

		return new FtpException(className, methodName, classificationCode,
				additionalDescription);
	}

	public static void writeInfo(String className,
			String methodName, int classificationCode,
			String additionalDescription, String detailedInfo) {

		SystemLog.writeInfo(detailedInfo, COMPONENT_ID, className,
				methodName, classificationCode, 0, additionalDescription);
	}

	public static void writeDebug(String className,
			String methodName, int classificationCode, int errorCode,
			String additionalDescription, String detailedInfo) {

		// The only helper that passes a caller-supplied errorCode to SystemLog; every other one
		// fixes it at 0.
		SystemLog.writeDebug(detailedInfo, COMPONENT_ID, className,
				methodName, classificationCode, errorCode, additionalDescription);
	}
}
