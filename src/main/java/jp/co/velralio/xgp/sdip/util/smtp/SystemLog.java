package jp.co.velralio.xgp.sdip.util.smtp;

import java.util.Calendar;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class is used to create log messages of variant severities and log them to the appropriate
 * destination. Usually log messages are written via static methods to SystemLogs, creating the
 * ability to more easily and quickly write log messages. If any information is to be written with
 * each log message, the builder should be used and the necessary fields written.
 * 
 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo
 */
public class SystemLog {

    private int actionCode = 0;
    private String componentId = "";
    private int errorCode = 0;
    private String level = "";
    private String note = "";
    private String methodName = "";
    private Calendar registrationDate = null;
    private String source = "";
    private String jobId = "";

    /**
     * Not read or changed by any code in this class.
     */
    private static int counter = 0;

    /**
     * Constructor.
     */
    public SystemLog() {
        // Starts every field from its neutral value: zero codes, empty strings and a null date.
        reset();
    }

    /**
     * MessageInstance of ActionCode hold.
     * 
     * @param actionCode ActionCode value of log
     */
    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Message Instance of ComponentID hold.It is necessary to provide it with this Builder to write
     * the log message.
     * 
     * @param componentID component id value of log
     */
    public void setComponentID(String componentID) {
        this.componentId = componentID;
    }

    /**
     * Message Instance of ErrorCode hold.It is necessary to provide it with this Builder to write
     * the log message.
     * 
     * @param errorCode error code value of log
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Message Instance of Note hold.It is necessary to provide it with this Builder to write the
     * log message.
     * 
     * @param note value of log
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Message Instance of Position value.
     * 
     * @param methodName value of log
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Message Instance of RegistrationDate value.
     * 
     * @param registrationDate value of log
     */
    public void setRegistrationDate(Calendar registrationDate) {
        this.registrationDate = registrationDate;
    }

    /**
     * Message Instance of Source hold.It is necessary to provide it with this Builder to write the
     * log message.
     * 
     * @param source value of log
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Message Instance of JobId hold.It is necessary to provide it with this Builder to write the
     * log message.
     * 
     * @param jobId value of log
     */
    public void setJobID(String jobId) {
        this.jobId = jobId;
    }

    /**
     * write debug log message.This method is used to write log messages of Debug severity. For
     * informational log messages, see {@code writeInfo()}.
     */
    public void writeDebug() {
        // The level field is passed in as data and stored on the log record; the actual severity
        // comes from the debug call.
        logDebug(jobId, componentId, source, methodName, errorCode, actionCode, note,
                registrationDate, level, null);

        // Fields are cleared after each write, so every message must set its fields again and
        // nothing leaks into the next one.
        reset();
    }

    /**
     * write information log message.This method is used to write log messages of Information
     * severity. For debugging purposes, see {@code writeDebug()}.
     */
    public void writeInfo() {
        logInfo(jobId, componentId, source, methodName, errorCode, actionCode, note,
                registrationDate, level, null);

        reset();
    }

    /**
     *  write warning log message.
     * This method is used to write log messages of Warning severity.
     * For errors where the event can be recovered, see {@code writeError()}.
     */
    public void writeWarning() {
        logWarning(jobId, componentId, source, methodName, errorCode, actionCode, note,
                registrationDate, level, null);

        reset();
    }

    /**
     * write error log message.This method is used to write log messages of
     * Error severity. For non-recoverable errors, see {@code writeFatal()}.
     */
    public void writeError() {
        logError(jobId, componentId, source, methodName, errorCode, actionCode, note,
                registrationDate, level, null);

        reset();
    }

    /**
     *  write fatal log message.
     * This method is used to write log messages of Fatal severity.
     * For recoverable errors, see {@code writeError()}.
     */
    public void writeFatal() {
        logFatal(jobId, componentId, source, methodName, errorCode, actionCode, note,
                registrationDate, level, null);

        reset();
    }

    /**
     * This method clears all of the log information stored in this log builder instance.
     */
    private void reset() {
        // Must match the field initializers so a reused instance acts like a new one.
        actionCode = 0;
        componentId = "";
        errorCode = 0;
        level = "";
        note = "";
        methodName = "";
        registrationDate = null;
        source = "";
        jobId = "";
    }

    /**
     * This method is provided so that one does not need to build a string if it will not then be
     * used for a log message.
     * 
     * @return true If Debugging has been enabled.
     */
    public static boolean isDebugEnabled() {
        // Lets callers skip building an expensive note when debug output is off.
        Logger logger = null;
        logger = getLogger();
        return logger.isDebugEnabled();
    }

    /**
     * This method is provided so that one does not need to build a string if it will not then be
     * used for a log message.
     * 
     * @return true If Information has been enabled.
     */
    public static boolean isInfoEnabled() {
        Logger logger = null;
        logger = getLogger();
        return logger.isInfoEnabled();
    }

    /**
     * write debug levels log messages.
     * These messages are only written if debugging has been enabled in the SystemLog class. For
     * more information on how to enable debugging in the log system, see {@code isDebugEnabled()}.
     * 
     * @param jobId The relevant references
     * @param note The note of the log message.
     */
    public static void writeDebug(String jobId, String note) {
        // Component, source, method, date and level are passed as null, and both codes as zero.
        logDebug(jobId, null, null, null, 0, 0, note, null, null, null);
    }

    /**
     * write debug levels log messages.A debug message is only written if debugging has
     * been enabled in the SystemLog class. For more information on how to enable debugging in the
     * log system, see {@code isDebugEnabled()}.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related
     * @param componentId The ID number of the component writing the log message
     * @param source The source of the log message
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message
     * @param note The note of the log message.
     */
    public static void writeDebug(String jobId, String componentId, String source,
            String methodName, int errorCode, String note) {
        // The action code is fixed at zero in this form.
        logDebug(jobId, componentId, source, methodName, errorCode, 0, note, null, null, null);
    }

    /**
     * write debug levels log messages.A debug message is only written if debugging has
     * been enabled in the SystemLog class. For more information on how to enable debugging in the
     * log system, see {@code isDebugEnabled()}.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param actionCode The action code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeDebug(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note) {
        logDebug(jobId, componentId, source, methodName, errorCode, actionCode, note, null, null,
                null);
    }

    /**
     * write information levels log messages.An information level message is only written if
     * information levels have been enabled in the SystemLog class. For more information on how to
     * enable information levels in the log system, see {@code isInfoEnabled()}.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeInfo(String jobId, String componentId, String source, String methodName,
            int errorCode, String note) {
        logInfo(jobId, componentId, source, methodName, errorCode, 0, note, null, null, null);
    }

    /**
     * write information levels log messages.An information level message is only written if
     * information levels have been enabled in the SystemLog class. For more information on how to
     * enable information levels in the log system, see {@code isInfoEnabled()}.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param actionCode The action code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeInfo(String jobId, String componentId, String source, String methodName,
            int errorCode, int actionCode, String note) {
        logInfo(jobId, componentId, source, methodName, errorCode, actionCode, note, null, null,
                null);
    }

    /**
     * write warning levels log messages.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeWarning(String jobId, String componentId, String source,
            String methodName, int errorCode, String note) {
        logWarning(jobId, componentId, source, methodName, errorCode, 0, note, null, null, null);
    }

    /**
     * write warning levels log messages.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param actionCode The action code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeWarning(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note) {
        logWarning(jobId, componentId, source, methodName, errorCode, actionCode, note, null, null,
                null);
    }

    /**
     * When writing the error levels in the log message to the log.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeError(String jobId, String componentId, String source,
            String methodName, int errorCode, String note) {
        // ConnectionChecker calls this form with a null job ID and an empty component ID.
        logError(jobId, componentId, source, methodName, errorCode, 0, note, null, null, null);
    }

    /**
     * When writing the error levels in the log message to the log.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param actionCode The action code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeError(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note) {
        logError(jobId, componentId, source, methodName, errorCode, actionCode, note, null, null,
                null);
    }

    /**
     * When writing the fatal levels in the log message to the log.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeFatal(String jobId, String componentId, String source,
            String methodName, int errorCode, String note) {
        logFatal(jobId, componentId, source, methodName, errorCode, 0, note, null, null, null);
    }

    /**
     * When writing the fatal levels in the log message to the log.
     * 
     * @param jobId The relevant references to the job that initiated this log message, or a blank
     *            string if there is none related.
     * @param componentId The ID number of the component writing the log message.
     * @param source The source of the log message.
     * @param methodName Position defined by the caller in order to specify the location in the code
     *            where the exception may have occurred.
     * @param errorCode The error code associated with this log message.
     * @param actionCode The action code associated with this log message.
     * @param note The note of the log message.
     */
    public static void writeFatal(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note) {
        logFatal(jobId, componentId, source, methodName, errorCode, actionCode, note, null, null,
                null);
    }

    /**
     * This method implements debug logger.
     * 
     * @param logger Not used.
     * @param jobId Get the job ID and sets it to log.
     * @param componentId Gets the component ID and sets it to log.
     * @param source Sets the value of the source name for the log.
     * @param methodName specifies the location of the method.
     * @param errorCode Error code is set.
     * @param actionCode Action code is set.
     * @param note Note of the log.
     * @param registrationDate Set of date to log.
     * @param level Set of severity level.
     */
    private static void logDebug(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note,
            Calendar registrationDate, String level, Logger logger) {
        SystemLogInfo logInfo = null;
        Category l = null;
        l = getLogger();
        // The record is built only when debug is enabled, so a disabled level costs one check.
        if (l.isDebugEnabled()) {
            logInfo = new SystemLogInfo();
            logInfo.setSource(source);
            logInfo.setComponentID(componentId);
            logInfo.setErrorCode(errorCode);
            logInfo.setActionCode(actionCode);
            logInfo.setNote(note);
            logInfo.setPosition(methodName);
            logInfo.setRegistrationDate(registrationDate);
            logInfo.setLevel(level);
            logInfo.setJobId(jobId);
            l.debug(logInfo);
        }
    }

    /**
     * This method implements info logger.
     * 
     * @param logger Not used.
     * @param jobId Get the job ID and sets it to log.
     * @param componentId Gets the component ID and sets it to log.
     * @param source Sets the value of the source name for the log.
     * @param methodName specifies the location of the method.
     * @param errorCode Error code is set.
     * @param actionCode Action code is set.
     * @param note Note of the log.
     * @param registrationDate Set of date to log.
     * @param level Set of severity level.
     */
    private static void logInfo(String jobId, String componentId, String source, String methodName,
            int errorCode, int actionCode, String note, Calendar registrationDate, String level,
            Logger logger) {
        SystemLogInfo logInfo = null;
        Category l = null;
        l = getLogger();
        // As with debug, nothing is built when info output is disabled.
        if (l.isInfoEnabled()) {
            logInfo = new SystemLogInfo();
            logInfo.setSource(source);
            logInfo.setComponentID(componentId);
            logInfo.setErrorCode(errorCode);
            logInfo.setActionCode(actionCode);
            logInfo.setNote(note);
            logInfo.setPosition(methodName);
            logInfo.setRegistrationDate(registrationDate);
            logInfo.setLevel(level);
            logInfo.setJobId(jobId);
            l.info(logInfo);
        }
    }

    /**
     * This method implements warn logger.
     * 
     * @param logger Not used.
     * @param jobId Get the job ID and sets it to log.
     * @param componentId Gets the component ID and sets it to log.
     * @param source Sets the value of the source name for the log.
     * @param methodName specifies the location of the method.
     * @param errorCode Error code is set.
     * @param actionCode Action code is set.
     * @param note Note of the log.
     * @param registrationDate Set of date to log.
     * @param level Set of severity level.
     */
    private static void logWarning(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note,
            Calendar registrationDate, String level, Logger logger) {
        SystemLogInfo logInfo = null;
        Category l = null;

        // Warning, error and fatal build the record without checking the level first; log4j still
        // drops it if that level is disabled.
        l = getLogger();
        logInfo = new SystemLogInfo();
        logInfo.setSource(source);
        logInfo.setComponentID(componentId);
        logInfo.setErrorCode(errorCode);
        logInfo.setActionCode(actionCode);
        logInfo.setNote(note);
        logInfo.setPosition(methodName);
        logInfo.setRegistrationDate(registrationDate);
        logInfo.setLevel(level);
        logInfo.setJobId(jobId);
        // The SystemLogInfo object is logged as the message, so its layout decides how the fields
        // appear.
        l.warn(logInfo);

    }

    /**
     * This method implements error logger.
     * 
     * @param logger Not used.
     * @param jobId Get the job ID and sets it to log.
     * @param componentId Gets the component ID and sets it to log.
     * @param source Sets the value of the source name for the log.
     * @param methodName specifies the location of the method.
     * @param errorCode Error code is set.
     * @param actionCode Action code is set.
     * @param note Note of the log.
     * @param registrationDate Set of date to log.
     * @param level Set of severity level.
     */
    private static void logError(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note,
            Calendar registrationDate, String level, Logger logger) {
        SystemLogInfo logInfo = null;
        Category l = null;

        // The logger argument is never used; the class logger is always looked up again.
        l = getLogger();
        logInfo = new SystemLogInfo();
        logInfo.setSource(source);
        logInfo.setComponentID(componentId);
        logInfo.setErrorCode(errorCode);
        logInfo.setActionCode(actionCode);
        logInfo.setNote(note);
        logInfo.setPosition(methodName);
        logInfo.setRegistrationDate(registrationDate);
        logInfo.setLevel(level);
        logInfo.setJobId(jobId);
        l.error(logInfo);

    }

    /**
     * This method implements fatal logger.
     * 
     * @param logger Not used.
     * @param jobId Get the job ID and sets it to log.
     * @param componentId Gets the component ID and sets it to log.
     * @param source Sets the value of the source name for the log.
     * @param methodName specifies the location of the method.
     * @param errorCode Error code is set.
     * @param actionCode Action code is set.
     * @param note Note of the log.
     * @param registrationDate Set of date to log.
     * @param level Set of severity level.
     */
    private static void logFatal(String jobId, String componentId, String source,
            String methodName, int errorCode, int actionCode, String note,
            Calendar registrationDate, String level, Logger logger) {
        SystemLogInfo logInfo = null;
        Category l = null;

        l = getLogger();
        logInfo = new SystemLogInfo();
        logInfo.setSource(source);
        logInfo.setComponentID(componentId);
        logInfo.setErrorCode(errorCode);
        logInfo.setActionCode(actionCode);
        logInfo.setNote(note);
        logInfo.setPosition(methodName);
        logInfo.setRegistrationDate(registrationDate);
        logInfo.setLevel(level);
        logInfo.setJobId(jobId);
        l.fatal(logInfo);

    }

    /**
     * This method looks up the logger of the SystemLog class.
     * 
     * @return the logger of the SystemLog class.
     */
    private static Logger getLogger() {
        // Every write goes to the one logger named after this class, whoever calls it.
        // log4j hands back the same Logger for the same class, so repeated lookups do not create
        // new loggers.
        return Logger.getLogger(SystemLog.class);
    }

}
