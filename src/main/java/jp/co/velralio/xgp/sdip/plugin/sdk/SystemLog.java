package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * The plug-in SDK's name for the system log writer. It is the same writer as
 * {@link jp.co.velralio.xgp.sdip.util.SystemLog}: the static writeXxx/isXxxEnabled members are
 * inherited from it, so plug-ins and the core write to one log.
 */
public class SystemLog extends jp.co.velralio.xgp.sdip.util.SystemLog {

	/** The forms with the Throwable that caused the entry (plug-ins 044/045): the common writer's. */
	public static void writeDebug(String jobId, String componentID, String source, String methodName,
			int errorCode, int actionCode, String note, Throwable e) {
		jp.co.velralio.xgp.common.util.SystemLog.writeDebug(jobId, componentID, source, methodName,
				errorCode, actionCode, note, e);
	}

	public static void writeError(String jobId, String componentID, String source, String methodName,
			int errorCode, int actionCode, String note, Throwable e) {
		jp.co.velralio.xgp.common.util.SystemLog.writeError(jobId, componentID, source, methodName,
				errorCode, actionCode, note, e);
	}
}
