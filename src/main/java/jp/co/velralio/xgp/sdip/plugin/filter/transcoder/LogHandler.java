package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * Every error both goes to the system log and becomes a PluginException, so callers never log and
 * throw separately.
 */
public class LogHandler {

    // component-id used in log
    private static final String COMPONENT_ID = "plgflxml";

    // error code
    public static final int INVALID_XSL_PATH = 53080001;
    /**
     * The numbers skip 53080003 and 53080006; a new code should not reuse a value already in use
     * here.
     */
    public static final int XSLT_CONV_FAIL = 53080002;
    public static final int INVALID_PARAM = 53080004;
    public static final int UNSPECIFIED_ERROR = 53080005;
    public static final int XPATH_ERROR = 53080007;
    public static final int PARSE_XML_ERROR = 53080008;
    public static final int ADD_TRANS_RESULT_ERROR = 53080009;
    public static final int INVALID_FILE_NAME = 53080010;

    /**
     * fail
     * 
     * @param errorCode
     * @param exceptionType
     * @param className
     * @param mehtodName
     * @param errorMsg
     * @throws PluginException
     */
    static void failed(int errorCode, ExceptionType exceptionType, String className, String mehtodName,
            String errorMsg) throws PluginException {

        // Passes a null job id, so the log entry is not tied to any job.
        failed(errorCode, exceptionType, className, mehtodName, errorMsg, null);
    }

    /**
     * fail
     * 
     * @param errorCode
     * @param exceptionType
     * @param className
     * @param mehtodName
     * @param errorMsg
     * @param jobId
     * @throws PluginException
     */
    static void failed(int errorCode, ExceptionType exceptionType, String className, String mehtodName,
            String errorMsg, String jobId) throws PluginException {
        // write log for error
        SystemLog.writeError(jobId, COMPONENT_ID, className, mehtodName, errorCode, errorMsg);
        // throw PluginException
        throw new PluginException(exceptionType, COMPONENT_ID, errorCode, 0, errorMsg);
    }

    /**
     * write debug log
     * 
     * @param methodName
     * @param subComponent
     * @param debugLogMsg
     * @param requestId
     */
    static void writeDebugLog(String methodName, String subComponent, String debugLogMsg, String requestId) {
        // write debug log
        SystemLog.writeDebug(requestId, COMPONENT_ID, methodName, subComponent, 0, debugLogMsg);
    }

    /**
     * write info log
     * 
     * @param methodName
     * @param subComponent
     * @param infoLogMsg
     */
    static void writeInfoLog(String methodName, String subComponent, String infoLogMsg) {
        // write info log
        SystemLog.writeInfo(null, COMPONENT_ID, methodName, subComponent, 0, infoLogMsg);
    }

    /**
     * write info log
     * 
     * @param requestId
     * @param methodName
     * @param subComponent
     * @param infoLogMsg
     */
    static void writeInfoLog(String methodName, String subComponent, String infoLogMsg, String requestId) {
        // write info log
        SystemLog.writeInfo(requestId, COMPONENT_ID, methodName, subComponent, 0, infoLogMsg);
    }

    /**
     * write info log
     * 
     * @param requestId
     * @param methodName
     * @param subComponent
     * @param infoLogMsg
     * @param errorCode
     */
    static void writeInfoLog(String methodName, String subComponent, String infoLogMsg, int errorCode, String requestId) {
        // write info log
        SystemLog.writeInfo(requestId, COMPONENT_ID, methodName, subComponent, errorCode, infoLogMsg);
    }

    /**
     * write error log
     * 
     * @param requestId
     * @param methodName
     * @param subComponent
     * @param errorLogMsg
     * @param errorCode
     */
    static void writeErrorLog(String methodName, String subComponent, String errorLogMsg, int errorCode,
            String requestId) {
        // write error log
        SystemLog.writeError(requestId, COMPONENT_ID, methodName, subComponent, errorCode, errorLogMsg);
    }

}
