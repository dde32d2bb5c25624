package jp.co.velralio.xgp.common.datastore.util;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 * Puts a SystemLogInfo record, with the component id "platform", onto the log4j logger of this
 * class.
 */
public class LogWrapper {

    public static void writeSystemLogInfo(int logId) {
        writeSystemLog("info", "jp.co.velralio.xgp.common.datastore", null, logId, "", 0);
    }

    public static void writeSystemLogDebug(String logMsg) {
        writeSystemLog("debug", "jp.co.velralio.xgp.common.datastore", null, 0, logMsg, 0);
    }

    public static void writeSystemLogError(String logMsg) {
        writeSystemLog("error", "jp.co.velralio.xgp.common.datastore", null, 0, logMsg, 0);
    }
    
    public static void writeSystemLogError(String component, String code, String logMsg) {
        // The source gains the component suffix, e.g. component "store" gives
        // "jp.co.velralio.xgp.common.datastore.store".
        writeSystemLog("error", "jp.co.velralio.xgp.common.datastore." + component, code, 11700100, logMsg, 0);
    }
    
    /**
     *  Write system log.
     *  
     * @param level Log level ("debug", "info", "warning", "error", "fatal")
     * @param source Log source
     * @param position Log position
     * @param errCode Error code by integer.
     * @param note Log message
     * @param actionCode Action code
     */
    public static void writeSystemLog(String level, String source, String position, int errCode, String note, int actionCode) {


        SystemLogInfo logInfo = new SystemLogInfo();
        logInfo.setComponentID("platform");
        logInfo.setSource(source);
        logInfo.setPosition(position);
        logInfo.setErrorCode(errCode);
        logInfo.setNote(note);
        logInfo.setActionCode(actionCode);
        
        Logger logger = Logger.getLogger(LogWrapper.class);
        // Every failure, including an unknown level, is caught and printed, so logging never
        // throws to the caller.
        try {
            if ("debug".equals(level)) {
                logger.debug(logInfo);
            } else if ("info".equals(level)) {
                logger.info(logInfo);
            } else if ("warning".equals(level)) {
                logger.warn(logInfo);
            } else if ("error".equals(level)) {
                logger.error(logInfo);
            } else if ("fatal".equals(level)) {
                logger.fatal(logInfo);
            } else {
                // An unknown or null level ends here, and the catch below prints it instead of
                // throwing.
                throw new RuntimeException(level + " is invalid log level");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
