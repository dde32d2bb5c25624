package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * SmbLog
 * 
 */
public
class FileSystemLog 
{

    /**
     * Executed process failed, output log, and throw an Exception.
     * 
     * @param errorCode
     *          Error code of the failed process.
     * @param exceptionType
     *          ExceptionType of the failed process.
     * @param className
     *          Class name
     * @param methodName
     *          Method name.
     * @param message
     *          Message of the failed process.
     * @param jobId
     *          Job ID
     * @throws PluginException
     *          throw exception
     */
    public static 
    void failed(int errorCode, ExceptionType exceptionType, String className, 
                String methodName, String message, String jobId) 
        throws PluginException 
    {
        // write error log
        SystemLog.writeError(jobId, 
                                     PLGOUS_COMPONENT, 
                                     className, 
                                     methodName, 
                                     errorCode, 
                                     message);

        // throws exception
        throw new PluginException(exceptionType, 
                                  PLGOUS_COMPONENT, 
                                  errorCode, 
                                  0, 
                                  message);
    }

    /**
     * Write error log.
     * 
     * @param errorCode
     *          Error code of the failed process.
     * @param className
     *          Class name
     * @param methodName
     *          Method name.
     * @param message
     *          Message of the failed process.
     * @param jobId
     *          Job ID
     */
    public static
    void writeErrorLog(int errorCode, String className, 
                       String methodName, String message, String jobId) 
    {
        // write error log
        SystemLog.writeError(jobId, 
                                     PLGOUS_COMPONENT, 
                                     className, 
                                     methodName, 
                                     errorCode, 
                                     message);
    }

    /**
     * Write info log.
     * 
     * @param className
     *          Class name
     * @param methodName
     *          Method name.
     * @param message
     *          Message of the failed process.
     * @param jobId
     *          Job ID
     */
    public static
    void writeInfoLog(String className, String methodName, String message, String jobId) 
    {
        // Info entries without a code are logged with code 0.
        SystemLog.writeInfo(jobId, 
                                    PLGOUS_COMPONENT, 
                                    className, 
                                    methodName, 
                                    0, 
                                    message);
    }
      
    /**
     * Write info log.
     * 
     * @param errorcode
     *          Error code
     * @param className
     *          Class name
     * @param methodName
     *          Method name.
     * @param message
     *          Message of the failed process.
     * @param jobId
     *          Job ID
     */

    public static
    void writeInfoLog(int errorcode, String className, 
                    String methodName, String message, String jobId) 
    {
        SystemLog.writeInfo(jobId,
                                     PLGOUS_COMPONENT, 
                                     className, 
                                     methodName, 
                                     errorcode, 
                                     message);
    }
  
    /**
     * Write debug log.
     * 
     * @param className
     *          Class name
     * @param methodName
     *          Method name.
     * @param message
     *          Message of the failed process.
     * @param jobId
     *          Job ID
     */
    public static 
    void writeDebugLog(String className, String methodName, String message, String jobId) 
    {
        // Debug entries without a code use 0; FileException logs authentication errors through
        // this overload.
        SystemLog.writeDebug(jobId, 
                                     PLGOUS_COMPONENT, 
                                     className, 
                                     methodName, 
                                     0, 
                                     message);

    }
    
    /**
     * Write debugLog
     * @param errorCode
     *          Error code
     * @param className
     *          Class name
     * @param methodName
     *          Method Name
     * @param message
     *          Error Message
     * @param jobId
     *          Id of job
     */

    public static
    void writeDebugLog(int errorCode, String className, 
                           String methodName, String message, String jobId) 
    {
        SystemLog.writeDebug(jobId, 
                PLGOUS_COMPONENT, 
                className, 
                methodName, 
                errorCode, 
                message);

    }

    /**
     * Write warning log.
     * 
     * @param errorcode
     *          Error code
     * @param className
     *          Class name
     * @param methodName
     *          Method name.
     * @param message
     *          Message of the failed process.
     * @param jobId
     *          Job ID
     */

    public static
    void writeWarningLog(int errorcode, String className, 
                    String methodName, String message, String jobId) 
    {
        SystemLog.writeWarning(jobId,
                                     PLGOUS_COMPONENT, 
                                     className, 
                                     methodName, 
                                     errorcode, 
                                     message);
    }

        /**
     * GetExcepionType.
     * 
     * @param errorCode
     *            error code
     * @return exception type
     */
    public static
    ExceptionType getExcepionType(int errorCode)
    {
        // init
        ExceptionType exceptionType = null;
        
        // Codes not listed, such as 54010026, fall to UNEXPECTED_EXCEPTION; a new code used in
        // FileException must be added here to get a specific type.
        switch(errorCode)
        {
            // FailedToAcquiredList
            case 54010002:
            case 54010008:

                exceptionType = ExceptionType.FAILED_TO_ACQUIRE_LIST;
                break;

            // FailedToHandleData
            case 54010003:
            case 54010023:
            case 54010030:
            
                exceptionType = ExceptionType.FAILED_TO_PROCESS_DATA;
                break;

            // AccessDenied
            case 54010009:
            case 54010013:
            case 54010015:

                exceptionType = ExceptionType.ACCESS_DENIED;
                break;

            // InvalidParameter
            case 54010005:
            case 54010011:

                exceptionType = ExceptionType.INVALID_PARAMETER;
                break;

            default:
                exceptionType = ExceptionType.UNEXPECTED_EXCEPTION;
                break;
        }

        return exceptionType;
    }
    
    // local component
    private static final String PLGOUS_COMPONENT = "plgousmb";
}
