package jp.co.velralio.xgp.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 *
 * <P>
 * 
 * For record system log. <BR>
 * <BR>
 * SystemLog provides static methods such as 'writeDebug()', 'writeXXXX()' and 'isDebugEnabled()'
 * that record system log of each level. A Logger object can be passed to record to another logger. <BR>
 * When using an instance, call the methods in below order.<BR>
 * <BR>
 * 1. Methods for setting key log information (ex. component ID, error code). 2. writeDebug() or
 * writeXXXX(), which record the log and reset the information.
 *
 * </P>
 * 
 */
public class SystemLog {
    /** The action code */
    private int _action_code = 0;

    /** The component ID */
    private String _component_ID = "";

    /** The error code */
    private int _error_code = 0;

    /** The log level */
    private String _level = "";

    /** The note */
    private String _note = "";

    /** The method name which record log */
    private String _method = "";

    /** The date to record log */
    private Calendar _registration_date = null;

    /** The source class name which record log */
    private String _source = "";

    /** The job ID */
    private String _job_ID = "";

    /** The Logger object */
    private Logger temp_logger = null;

    /** The notify flag */
    private boolean _notify = false;

    /** The meaning that paramete is not specified. */
    private static int NOT_SPECIFIED_INT = 0;

    /**
     * The constructor
     * 
     */
    public SystemLog() {
        // Starts every field at its reset value, so a fresh instance and one that has just written
        // a record hold the same empty state.
        initParameters();
    }

    /**
     * Setting action code.
     * 
     * @param action_code
     *            The action code
     */
    public void setActionCode(int action_code) {
        // Holds the value only until the next write call, which resets it to 0.
        _action_code = action_code;
    }

    /**
     * Setting component ID.
     * 
     * @param component_ID
     *            The XGP component ID
     */
    public void setComponentID(String component_ID) {
        // Held until the next write call, which resets it to an empty string.
        _component_ID = component_ID;
    }

    /**
     * Setting error code.
     * 
     * @param error_code
     *            The error code
     */
    public void setErrorCode(int error_code) {
        // Held until the next write call, which resets it to 0.
        _error_code = error_code;
    }

    /**
     * Setting note.
     * 
     * @param note
     *            The note
     */
    public void setNote(String note) {
        // Held until the next write call, which resets it to an empty string. A null note given
        // here is passed on as it stands, and if a throwable is ever merged with it, building the
        // buffer from null fails.
        _note = note;
    }

    /**
     * Setting method name.
     * 
     * @param method_name
     *            The method name
     */
    public void setMethodName(String method_name) {
        // Stored as the record's position; the next write call resets it.
        _method = method_name;
    }

    /**
     * Setting registration date.
     * 
     * @param registration_date
     *            The log registration date
     */
    public void setRegistrationDate(Calendar registration_date) {
        // The calendar is stored by reference and passed to the record as it stands; the next
        // write call sets this field back to null.
        _registration_date = registration_date;
    }

    /**
     * Setting source
     * 
     * @param source
     *            The XGP component class which record log
     */
    public void setSource(String source) {
        // Held until the next write call, which resets it to an empty string.
        _source = source;
    }

    /**
     * Setting Job ID
     * 
     * @param Job_ID
     *            The job ID
     */
    public void setJobID(String Job_ID) {
        // Held until the next write call, which resets it to an empty string.
        _job_ID = Job_ID;
    }

    /** Setting Logger object when system log is recorded. */
    public void setLogger(Logger temp_logger) {
        // This logger is passed to every instance write method and initParameters never clears it.
        // When it is null, instance writes go to the class logger returned by getLogger().
        this.temp_logger = temp_logger;
    }

    /**
     * Setting notify flag.
     * 
     * @param notify
     *            The notify flag
     */
    public void setNotify(boolean notify) {
        // Held until the next write call, which resets it to false.
        _notify = notify;
    }

    /**
     * Output debug information to logger
     */
    public void writeDebug() {
        // The instance write methods never attach a throwable and use the logger set through
        // setLogger, or the class logger when none is set, so the record goes to that logger at
        // debug level, and only if that level is enabled.
        _writeDebug(_job_ID, _component_ID, _source, _method, _error_code, _action_code, _note,
                _registration_date, _level, temp_logger, null, _notify);

        // Resets the fields after writing, so values set for one record do not leak into the next.
        // Set the fields again before every write.
        initParameters();
    }

    /**
     * Output info information to logger
     */
    public void writeInfo() {
        // Written only when the chosen logger has info enabled; the fields are reset afterwards all
        // the same.
        _writeInfo(_job_ID, _component_ID, _source, _method, _error_code, _action_code, _note,
                _registration_date, _level, temp_logger, null, _notify);

        // Resetting after each write means one instance can be reused for many records. It also
        // means the set-then-write pair must not be interleaved between threads, because the
        // fields are not synchronized.
        initParameters();
    }

    /**
     * Output warning information to logger
     */
    public void writeWarning() {
        // Warning, error and fatal records are built and passed to the logger without an enabled
        // check here. Filtering is left to the logger's own level.
        _writeWarning(_job_ID, _component_ID, _source, _method, _error_code, _action_code, _note,
                _registration_date, _level, temp_logger, null, _notify);

        // Resets the fields for the next record.
        initParameters();
    }

    /**
     * Output error information to logger
     */
    public void writeError() {
        // The record is built and passed to the logger's error method with no enabled check here.
        _writeError(_job_ID, _component_ID, _source, _method, _error_code, _action_code, _note,
                _registration_date, _level, temp_logger, null, _notify);

        // Resets the fields for the next record.
        initParameters();
    }

    /**
     * Output fatal information to logger
     */
    public void writeFatal() {
        // The record is built and passed to the logger's fatal method with no enabled check here.
        _writeFatal(_job_ID, _component_ID, _source, _method, _error_code, _action_code, _note,
                _registration_date, _level, temp_logger, null, _notify);

        // Resets the fields for the next record.
        initParameters();
    }

    /**
     * Initializes parameters.
     */
    void initParameters() {
        // Initializes parameters of the object.
        _action_code = 0;
        // Strings are reset to empty, not null, so records from instances hold "" where the static
        // overloads below pass null.
        _component_ID = "";
        _error_code = 0;
        _level = "";
        _note = "";
        _method = "";
        // Null means the record carries no registration date; nothing here fills in the current
        // time.
        _registration_date = null;
        _source = "";
        _job_ID = "";
        // temp_logger is deliberately left as it is, so a logger set through setLogger survives
        // every reset.
        _notify = false;
    }

    /**
     * Judges if the level of logger is debug or not.
     * 
     * @return true, if the level of logger is debug
     */
    public static boolean isDebugEnabled() {
        // Null selects the class logger from getLogger().
        return _isDebugEnabled(null);
    }

    /**
     * Judges if the level of logger is debug or not.
     * 
     * @param logger
     *            The logger
     * @return true, if the level of logger is debug
     */
    public static boolean isDebugEnabled(Logger logger) {
        // A null logger falls back to the class logger, just like the no-argument form.
        return _isDebugEnabled(logger);
    }

    /**
     * Judges if the level of logger is info or not.
     * 
     * @return true, if the level of logger is info
     */
    public static boolean isInfoEnabled() {
        // Null selects the class logger.
        return _isInfoEnabled(null);
    }

    /**
     * Judges if the level of logger is info or not.
     * 
     * @param logger
     *            The logger
     * @return true, if the level of logger is info
     */
    public static boolean isInfoEnabled(Logger logger) {
        // A null logger falls back to the class logger.
        return _isInfoEnabled(logger);
    }

    /**
     * Output debug information of debug level to logger.
     * 
     * @param Job_ID
     *            The Job ID
     * @param note
     *            The note
     */
    public static void writeDebug(String Job_ID, String note) {
        // Only the job ID and note are given; the component, source and method are null, and both
        // codes are NOT_SPECIFIED_INT, which is 0. A caller cannot tell an omitted code from an
        // explicit 0.
        _writeDebug(Job_ID, null, null, null, NOT_SPECIFIED_INT, NOT_SPECIFIED_INT, note,
                null, null, null, null, false);
    }

    /**
     * Output debug information to logger.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param note
     *            The note
     */
    public static void writeDebug(String Job_ID, String component_ID, String source, String method,
            int error_code, String note) {
        // The action code defaults to NOT_SPECIFIED_INT. The registration date and level are
        // always null from the static methods.
        _writeDebug(Job_ID, component_ID, source, method, error_code, NOT_SPECIFIED_INT, note, null, null, null, null,
                false);
    }

    /**
     * Output debug information to logger.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     */
    public static void writeDebug(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note) {
        // Goes to the class logger with no throwable attached.
        _writeDebug(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, null,
                false);
    }

    /**
     * Output debug information to logger.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The Throwable class which causes this result
     */
    public static void writeDebug(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e) {
        // When a throwable is given, the note must not be null; mergeThrowableDetail builds a
        // StringBuffer from it.
        _writeDebug(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, e,
                false);
    }

    /**
     * Output debug information to logger.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The Throwable class which causes this result
     * @param logger
     *            The logger to record to
     */
    public static void writeDebug(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e, Logger logger) {
        // A null logger here still falls back to the class logger.
        _writeDebug(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, e,
                false);
    }

    /**
     * Output info information to logger that level is info
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param note
     *            The note
     */
    public static void writeInfo(String Job_ID, String component_ID, String source, String method,
            int error_code, String note) {
        // The action code defaults to NOT_SPECIFIED_INT. No info overload accepts a throwable.
        _writeInfo(Job_ID, component_ID, source, method, error_code, NOT_SPECIFIED_INT, note, null, null, null, null,
                false);
    }

    /**
     * Output info information to logger that level is info.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     */
    public static void writeInfo(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note) {
        // Goes to the class logger.
        _writeInfo(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, null,
                false);
    }

    /**
     * Output info information to logger that level is info.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param logger
     *            The logger to record to
     */
    public static void writeInfo(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Logger logger) {
        // A null logger falls back to the class logger.
        _writeInfo(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, null,
                false);
    }

    /**
     * Record warning logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param note
     *            The note
     */
    public static void writeWarning(String Job_ID, String component_ID, String source, String method,
            int error_code, String note) {
        // The action code defaults to NOT_SPECIFIED_INT, and the notify flag is false.
        _writeWarning(Job_ID, component_ID, source, method, error_code, NOT_SPECIFIED_INT, note, null, null, null, null,
                false);
    }

    /**
     * Record warning logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     */
    public static void writeWarning(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note) {
        // Goes to the class logger and notify is false.
        _writeWarning(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, null,
                false);
    }

    /**
     * Record warning logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param logger
     *            The logger to record to
     */
    public static void writeWarning(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Logger logger) {
        // Only the overload with an explicit flag can set notify on a static warning.
        _writeWarning(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, null,
                false);
    }

    /**
     * Record warning logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param notify
     *            The notify flag
     * @param logger
     *            The logger to record to
     */
    public static void writeWarning(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, boolean notify, Logger logger) {
        // Passes the caller's notify flag through to the record.
        _writeWarning(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, null,
                notify);
    }

    /**
     * Record error logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param note
     *            The note
     */
    public static void writeError(String Job_ID, String component_ID, String source, String method,
            int error_code, String note) {
        // The action code defaults to NOT_SPECIFIED_INT.
        _writeError(Job_ID, component_ID, source, method, error_code, NOT_SPECIFIED_INT, note, null, null, null, null,
                false);
    }

    /**
     * Record error logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     */
    public static void writeError(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note) {
        // No throwable is attached and the class logger is used.
        _writeError(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, null,
                false);
    }

    /**
     * Record error logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The throwable which cause this error
     */
    public static void writeError(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e) {
        // When a throwable is given, the note must not be null.
        _writeError(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, e,
                false);
    }

    /**
     * Record error logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The throwable which cause this error
     * @param logger
     *            The logger to record to
     */
    public static void writeError(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e, Logger logger) {
        // A null logger falls back to the class logger.
        _writeError(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, e,
                false);
    }

    /**
     * Record error logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     * @param logger
     *            The logger to record to
     */
    public static void writeError(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e, boolean notify, Logger logger) {
        // This is the only static error overload that carries a caller-chosen notify flag.
        _writeError(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, e,
                notify);
    }

    /**
     * Record fatal logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param note
     *            The note
     */
    public static void writeFatal(String Job_ID, String component_ID, String source, String method,
            int error_code, String note) {
        // The action code defaults to NOT_SPECIFIED_INT.
        _writeFatal(Job_ID, component_ID, source, method, error_code, NOT_SPECIFIED_INT, note, null, null, null, null,
                false);
    }

    /**
     * Record fatal logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     */
    public static void writeFatal(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note) {
        // No throwable is attached and the class logger is used.
        _writeFatal(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, null,
                false);
    }

    /**
     * Record fatal logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The throwable which cause this error
     */
    public static void writeFatal(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e) {
        // When a throwable is given, the note must not be null.
        _writeFatal(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, null, e,
                false);
    }

    /**
     * Record fatal logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The throwable which cause this error
     * @param logger
     *            The logger to record to
     */
    public static void writeFatal(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e, Logger logger) {
        // A null logger falls back to the class logger.
        _writeFatal(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, e,
                false);
    }

    /**
     * Record fatal logger information to logger file.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     * @param logger
     *            The logger to record to
     */
    public static void writeFatal(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Throwable e, boolean notify, Logger logger) {

        // This is the only static fatal overload that carries a caller-chosen notify flag.
        _writeFatal(Job_ID, component_ID, source, method, error_code, action_code, note, null, null, logger, e,
                notify);
    }

    /**
     * Output debug information to logger.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param registration_date
     *            The log registration date
     * @param level
     *            The log level
     * @param temp_logger
     *            The temporary Logger
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     */
    static void _writeDebug(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Calendar registration_date, String level, Logger temp_logger,
            Throwable e, boolean notify) {

        // The same logger choice appears in every _write and _is method: a given logger wins, and
        // null means the class logger.
        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }
        // The check skips building the record, and formatting any stack trace, when debug output
        // would be discarded anyway.
        if (logger.isDebugEnabled()) { // Only if level is debug level.
            SystemLogInfo log_info = new SystemLogInfo();
            log_info.setSource(source);
            log_info.setComponentID(component_ID);
            log_info.setErrorCode(error_code);
            log_info.setActionCode(action_code);
            // Throwable detail depends on this same logger. Debug is necessarily enabled inside
            // this branch, so a full stack trace is always appended.
            log_info.setNote(mergeThrowableDetail(note, e, logger));
            // The method name is stored under "position" in the record.
            log_info.setPosition(method);
            log_info.setRegistrationDate(registration_date);
            log_info.setLevel(level);
            log_info.setJobId(Job_ID);
            log_info.setNotify(notify);

            // The SystemLogInfo object itself is the log message; how it is rendered depends on
            // the logger's layout.
            logger.debug(log_info);
        }
    }

    /**
     * Record log info level.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param registration_date
     *            The log registration date
     * @param level
     *            The log level
     * @param temp_logger
     *            The temporary Logger
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     */
    static void _writeInfo(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Calendar registration_date, String level, Logger temp_logger,
            Throwable e, boolean notify) {

        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }
        // This check avoids the merge and record building when info output is off.
        if (logger.isInfoEnabled()) { // Only if level is info level.

            SystemLogInfo log_info = new SystemLogInfo();
            log_info.setSource(source);
            log_info.setComponentID(component_ID);
            log_info.setErrorCode(error_code);
            log_info.setActionCode(action_code);
            // Here the full trace appears only if debug is also enabled on this logger. Otherwise
            // only e.toString() is appended.
            log_info.setNote(mergeThrowableDetail(note, e, logger));
            log_info.setPosition(method);
            log_info.setRegistrationDate(registration_date);
            log_info.setLevel(level);
            log_info.setJobId(Job_ID);
            log_info.setNotify(notify);

            // Logs the record object at info level.
            logger.info(log_info);
        }
    }

    /**
     * Record warning log level.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param registration_date
     *            The log registration date
     * @param level
     *            The log level
     * @param temp_logger
     *            The temporary Logger
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     */
    static void _writeWarning(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Calendar registration_date, String level, Logger temp_logger,
            Throwable e, boolean notify) {

        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }

        // There is no enabled check before building the record, so the record and any throwable
        // text are always built, even when the logger will drop a warning.
        SystemLogInfo log_info = new SystemLogInfo();
        log_info.setSource(source);
        log_info.setComponentID(component_ID);
        log_info.setErrorCode(error_code);
        log_info.setActionCode(action_code);
        // Gives a full stack trace only when the chosen logger also has debug enabled.
        log_info.setNote(mergeThrowableDetail(note, e, logger));
        log_info.setPosition(method);
        log_info.setRegistrationDate(registration_date);
        log_info.setLevel(level);
        log_info.setJobId(Job_ID);
        log_info.setNotify(notify);

        // Logs the record at warn level.
        logger.warn(log_info);
    }

    /**
     * Record error level.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param registration_date
     *            The log registration date
     * @param level
     *            The log level
     * @param temp_logger
     *            The temporary Logger
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     */
    static void _writeError(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Calendar registration_date, String level, Logger temp_logger,
            Throwable e, boolean notify) {

        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }

        // The record is always built; there is no level guard.
        SystemLogInfo log_info = new SystemLogInfo();
        log_info.setSource(source);
        log_info.setComponentID(component_ID);
        log_info.setErrorCode(error_code);
        log_info.setActionCode(action_code);
        // Gives a full stack trace only when debug is enabled on the chosen logger.
        log_info.setNote(mergeThrowableDetail(note, e, logger));
        log_info.setPosition(method);
        log_info.setRegistrationDate(registration_date);
        log_info.setLevel(level);
        log_info.setJobId(Job_ID);
        log_info.setNotify(notify);

        // Logs the record at error level.
        logger.error(log_info);
    }

    /**
     * Record fatal level.
     * 
     * @param Job_ID
     *            The Job ID
     * @param component_ID
     *            The XGP component ID
     * @param source
     *            The XGP component ID and class name
     * @param method
     *            The method name
     * @param error_code
     *            The error code
     * @param action_code
     *            The action code
     * @param note
     *            The note
     * @param registration_date
     *            The log registration date
     * @param level
     *            The log level
     * @param temp_logger
     *            Temporary logger
     * @param e
     *            The throwable which cause this error
     * @param notify
     *            The notify flag
     */
    static void _writeFatal(String Job_ID, String component_ID, String source, String method,
            int error_code, int action_code, String note, Calendar registration_date, String level, Logger temp_logger,
            Throwable e, boolean notify) {

        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }

        // The record is always built; there is no level guard.
        SystemLogInfo log_info = new SystemLogInfo();
        log_info.setSource(source);
        log_info.setComponentID(component_ID);
        log_info.setErrorCode(error_code);
        log_info.setActionCode(action_code);
        // Gives a full stack trace only when debug is enabled on the chosen logger.
        log_info.setNote(mergeThrowableDetail(note, e, logger));
        log_info.setPosition(method);
        log_info.setRegistrationDate(registration_date);
        log_info.setLevel(level);
        log_info.setJobId(Job_ID);
        log_info.setNotify(notify);

        // Logs the record at fatal level.
        logger.fatal(log_info);
    }

    /**
     * Checks debug on the given logger, or on the class logger when null is passed.
     */
    static boolean _isDebugEnabled(Logger temp_logger) {
        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }

        return logger.isDebugEnabled();
    }

    /**
     * Checks info on the given logger, or on the class logger when null is passed.
     */
    static boolean _isInfoEnabled(Logger temp_logger) {
        Logger logger = null;
        if (temp_logger == null) {
            logger = getLogger();
        } else {
            logger = temp_logger;
        }

        return logger.isInfoEnabled();
    }

    /**
     * Appends the throwable to the note: the full stack trace when debug is enabled, otherwise
     * only its description.
     */
    static String mergeThrowableDetail(String note, Throwable e, Logger logger) {
        // With no throwable the note is returned as it stands, including null. With a throwable,
        // the note must not be null.
        String result_note = null;
        if (e == null) {
            result_note = note;
        } else {
            StringBuffer temp_buf = new StringBuffer(note);
            // For example, a note "open failed" with an IOException and debug off becomes "open
            // failed Throwable detail : java.io.IOException: ...".
            temp_buf.append(" Throwable detail : ");
            // This checks the logger actually used for the record, so a caller-supplied logger
            // decides between a full trace and a one-line description.
            if (logger.isDebugEnabled() == true) {
                StringWriter temp_sw = new StringWriter();
                // printStackTrace writes through the PrintWriter into the StringWriter, so the
                // whole multi-line trace ends up inside the note.
                e.printStackTrace(new PrintWriter(temp_sw));
                temp_buf.append(temp_sw.toString());
            } else {
                temp_buf.append(e.toString());
            }

            result_note = temp_buf.toString();
        }

        return result_note;
    }

    static Logger getLogger() {
        return Logger.getLogger(SystemLog.class);
    }
}
