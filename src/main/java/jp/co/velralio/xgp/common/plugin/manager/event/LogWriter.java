package jp.co.velralio.xgp.common.plugin.manager.event;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 * This class provides some convenient methods for writing logs.
 */

public class LogWriter{

    /**
     * logger object on which logs are generated.
     */
    private final Logger logger;

    /**
     * The source where the logs are generated.
     */
    private final String source;

    /**
     * Constructor.
     * It specifies the log source.
     * 
     * @param callerClass a log generator class
     * @param logSource   a log source
     */
    public LogWriter(@SuppressWarnings("rawtypes") Class callerClass, String logSource){
        // The logger is named after the caller class, so log4j level settings for that class
        // decide which of these entries are emitted.
        this.logger = Logger.getLogger(callerClass);
        this.source = logSource;
    }

    /**
     * The debug log outputs flag.
     * 
     * @return true: output debug log  false: not output
     */
    public boolean isDebug() {
        return logger.isDebugEnabled();
    }

    /**
     * It outputs the debug level log.
     * 
     * @param position       log position
     * @param noteMessage    log message
     */
    public void writeDebug(String position, String noteMessage) {
        if (isDebug()){
            // Passing null for the job and component IDs and 0 for the codes leaves those fields
            // unset in the entry, because writeEntry only copies non-null and non-zero values.
            writeEntry(0, position, null, null, 0, 0, noteMessage);
        }
    }

    /**
     * It outputs the debug level log.
     * 
     * @param position        log position
     * @param noteMessage     log message
     * @param exception       exception object
     */
    public void writeDebug(String position, String noteMessage, Exception exception) {
        // The stack trace is formatted only when debug is enabled, which avoids building a string
        // that would be discarded.
        if (isDebug()){
            StringBuffer buf = new StringBuffer();
            buf.append(noteMessage);
            buf.append(formatException(exception));
            // An empty component ID is not null, so writeEntry still sets it on the entry, unlike
            // the null passed by the other debug overloads.
            writeEntry(0, position, null, "", 0, 0, buf.toString());
        }
    }

    /**
     * It outputs the debug level log.
     * 
     * @param position       log position
     * @param componentID    component ID
     * @param errorCode      error code
     * @param actionCode     action code
     * @param noteMessage    log message
     */
    public void writeDebug(String position, String componentID, int errorCode, int actionCode, 
                    String noteMessage) {
        if (isDebug()){
            writeEntry(0, position, null, componentID, errorCode, actionCode, noteMessage);
        }
    }

    /**
     * It outputs the debug level log.
     * 
     * @param position     log position
     * @param componentID  component ID
     * @param errorCode    error code
     * @param actionCode   action code
     * @param noteMessage  log message
     * @param exception    exception object
     */
    public void writeDebug(String position, String componentID, int errorCode, int actionCode, 
                    String noteMessage, Exception exception) {
        // This overload has no isDebug check, so the message and exception text are always built
        // even when logger.debug will drop them.
        StringBuffer buf = new StringBuffer();
        buf.append(noteMessage);
        buf.append(formatException(exception));
        // Level 0 maps to logger.debug in writeEntry.
        writeEntry(0, position, null, componentID, errorCode, actionCode, buf.toString());
    }

    /**
     * It outputs log (INFO log level)
     * 
     * @param position     log position
     * @param noteMessage  log message
     */
    public void writeInfo(String position, String noteMessage) {
        // Level 1 maps to logger.info in writeEntry.
        writeEntry(1, position, null, null, 0, 0, noteMessage);
    }

    /**
     * It outputs log (INFO log level)
     * 
     * @param position       log position
     * @param doclogID       log ID
     * @param componentID    component ID
     * @param errorCode      error code
     * @param actionCode     action code
     * @param noteMessage    log message
     */
    public void writeInfo(String position, String doclogID, String componentID, int errorCode, 
                    int actionCode, String noteMessage) {
        writeEntry(1, position, doclogID, componentID, errorCode, actionCode, noteMessage);
    }

    /**
     * It outputs log (ERROR level)
     * 
     * @param position     log position
     * @param componentID  component ID
     * @param errorCode    error code
     * @param actionCode   action code
     * @param noteMessage  log message
     */
    public void writeError(String position, String componentID, int errorCode, int actionCode, 
                    String noteMessage) {
        // Level 2 maps to logger.error in writeEntry.
        writeEntry(2, position, null, componentID, errorCode, actionCode, noteMessage);
    }

    /**
     * It outputs log (ERROR level)
     * 
     * @param position     log position
     * @param componentID  component ID
     * @param errorCode    error code
     * @param actionCode   action code
     * @param noteMessage  log message
     * @param exception    associated exception.
     */
    public void writeError(String position,String componentID, int errorCode, int actionCode, 
                    String noteMessage, Exception exception) {
        StringBuffer buf = new StringBuffer();
        buf.append(noteMessage);
        buf.append(formatException(exception));
        writeEntry(2, position, null, componentID, errorCode, actionCode, buf.toString());
    }

    /**  
     * It outputs log about FATAL level. 
     *
     * @param position     The output position information 
     * @param componentID  The component name which outputs the log 
     * @param errorCode    The error code about errors  
     * @param actionCode   Identification code to identify the countermeasure 
     * @param noteMessage  The message 
     */
    public void writeFatal(String position,String componentID, int errorCode, int actionCode, 
                    String noteMessage) {
        // Level 3 reaches the default branch in writeEntry, so it is logged as fatal.
        writeEntry(3, position, null, componentID, errorCode, actionCode, noteMessage);
    }

    /** 
     * It outputs log about FATAL level. 
     *
     * @param position     log position 
     * @param componentID  component name which outputs the log
     * @param errorCode    error code about errors  
     * @param actionCode   identification code to identify the countermeasure 
     * @param noteMessage  log message
     * @param exception    exception 
     */
    public void writeFatal(String position, String componentID, int errorCode, int actionCode, 
                    String noteMessage, Exception exception) {
        StringBuffer buf = new StringBuffer();
        buf.append(noteMessage);
        buf.append(formatException(exception));
        writeEntry(3,position, null, componentID, errorCode, actionCode, buf.toString());
    }

    /**
     * The message output form setup
     * 
     * @param exception  exception used for making the message
     * @return log message
     */
    private String formatException(Exception exception) {
        StringBuffer buf = new StringBuffer();
        buf.append(" Exception detail[");
        // The full stack trace is written only at debug level. Otherwise only exception.toString()
        // (class and message) appears, so error and fatal entries carry no trace unless debug is
        // on.
        if (isDebug()){
            StringWriter exStringWriter = new StringWriter();
            // A null exception throws NullPointerException here or at toString below, so every
            // caller must pass a non-null exception.
            exception.printStackTrace(new PrintWriter(exStringWriter));
            buf.append(exStringWriter.toString());
        }else {
            buf.append(exception.toString());
        }
        buf.append("]");
        return buf.toString();
    }

    /** 
     * It outputs log. 
     *
     * @param logLevel     log level 
     * @param position     log position 
     * @param doclogID     job ID of the log entry  
     * @param componentID  component name which outputs the log
     * @param errorCode    error code about errors  
     * @param actionCode   identification code to identify the countermeasure 
     * @param noteMessage  log message
     */
    private void writeEntry(int logLevel, String position,String doclogID, String componentID, 
                    int errorCode, int actionCode, String noteMessage) {
        // A fresh SystemLogInfo is built per call, so no entry state is shared between calls or
        // threads.
        SystemLogInfo logInfo = new SystemLogInfo();
        logInfo.setSource(source);
        logInfo.setPosition(position);
        if(doclogID != null){
            logInfo.setJobId(doclogID);
        }
        if(componentID != null){
            logInfo.setComponentID(componentID);
        }
        // Zero means no code, so an error or action code of 0 can never be recorded.
        if(errorCode != 0){
            logInfo.setErrorCode(errorCode);
        }
        if(actionCode != 0){
            logInfo.setActionCode(actionCode);
        }
        // Every note gets the "[EvtMgr] " prefix. For example, "Started" becomes "[EvtMgr]
        // Started".
        StringBuffer buf = new StringBuffer("[EvtMgr] ");
        buf.append(noteMessage);
        logInfo.setNote(buf.toString());

        // Any level other than 0, 1 or 2 falls through to fatal.
        switch (logLevel)
        {
        case 0:
            logger.debug(logInfo);
            break;
        case 1:
            logger.info(logInfo);
            break;
        case 2:
            logger.error(logInfo);
            break;
        default:
            logger.fatal(logInfo);
        }
    }
}
