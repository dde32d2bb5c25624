package jp.co.velralio.xgp.sdip.plugin.output.toemail.exception;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * 
 * <p>
 * Writes system log entries for the plugin and raises plugin exceptions.
 * </p>
 * 
 */
public class ToEmailExceptionHandler {

    /**
     * 
     * <p>
     * Writes an error log and throws a PluginException.
     * </p>
     * 
     * @param errType errType
     * @param apiName apiName
     * @param param param
     * @param errorCode errorCode
     * @param exceptionJsp exceptionJsp
     * @param callLog callLog
     * @throws PluginException PluginException
     */
    public static void failed(final ExceptionType errType, final String apiName, final String param,
            final int errorCode, final String exceptionJsp, final String callLog) throws PluginException {

        // The error is always logged before throwing, so callers need not log it again.
        SystemLog.writeError(callLog, "plgoueml", apiName, param, errorCode, exceptionJsp);

        // The fixed component id and the error code go into the exception, so the page shown
        // matches the logged entry.
        throw new PluginException(errType, "plgoueml", errorCode, 0, exceptionJsp);

    }

    /**
     * 
     * <p>
     * API Name writeWarningLog.
     * </p>
     * 
     * @param apiNames apiName
     * @param functionName functionName
     * @param strMsg strMsg
     * @param threadId threadId
     * @param errorCode errorCode
     */
    public static void writeWarningLog(final String apiNames, final String functionName, final String strMsg,
            final String threadId, final int errorCode) {
        // The thread id goes first, as SystemLog expects, although it is the fourth parameter of
        // this method.
        SystemLog.writeWarning(threadId, "plgoueml", apiNames, functionName, errorCode, strMsg);
    }

    /**
     * 
     * <p>
     * API Name writeErrorLog.
     * </p>
     * 
     * @param apiNames apiName
     * @param functionName functionName
     * @param errorId errorId
     * @param strMsg strMsg
     * @param threadId threadId
     */
    public static void writeErrorLog(final String apiNames, final String functionName, final int errorId,
            final String strMsg, final String threadId) {
        // errorId goes into the code slot and strMsg is logged last, the reverse of this method's
        // own parameter order.
        SystemLog.writeError(threadId, "plgoueml", apiNames, functionName, errorId, strMsg);
    }

    /**
     * 
     * <p>
     * API Name writeInfoLog.
     * </p>
     * 
     * @param apiNames apiName
     * @param functionName functionName
     * @param strMsg strMsg
     * @param threadId threadId
     */
    public static void writeInfoLog(final String apiNames, final String functionName, final String strMsg,
            final String threadId) {
        // Info entries always carry 0 for both numeric codes, so no error code can be recorded
        // through this method.
        SystemLog.writeInfo(threadId, "plgoueml", apiNames, functionName, 0, 0, strMsg);
    }

    /**
     * 
     * <p>
     * API Name writeDebugLog.
     * </p>
     * 
     * @param apiNames apiName
     * @param functionName functionName
     * @param strMsg strMsg
     * @param threadId threadId
     */
    public static void writeDebugLog(final String apiNames, final String functionName, final String strMsg,
            final String threadId) {
        SystemLog.writeDebug(threadId, "plgoueml", apiNames, functionName, 0, strMsg);
    }
}
