package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * Base class of the 4-line application's exceptions.<br>
 * Keeps the class that raised it (source) for the system log, and gives the error code and
 * the localized dialog text shown by ExceptionHandler. Subclasses override the code and text.
 */
public class XGAplException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Error code for an unexpected error. */
    private static final String UNEXPECTED_ERROR_CODE = "40200010";

    /** Resource ID of the dialog text for an unexpected error. */
    private static final String UNEXPECTED_ERROR_MESSAGE_ID = "SDiP_LCD_B307";

    /** Class name where the error occurred. */
    private String source = null;

    public XGAplException() {
        super();
    }

    public XGAplException(String message) {
        super(message);
    }

    public XGAplException(Throwable cause) {
        super(cause);
    }

    public XGAplException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns the wrapped exception that caused this one.
     * @return cause, or null
     */
    public Throwable getErrorCause() {
        return getCause();
    }

    /**
     * Returns the class name where the error occurred.
     * @return class name, or null when not set
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets the class name where the error occurred.
     * @param source class name
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the name of the method where this exception was raised.
     * @return method name, or null when no stack trace is held
     */
    public String getMethod() {
        StackTraceElement[] trace = getStackTrace();
        if (trace == null || trace.length == 0) {
            return null;
        }
        // Element 0 is the top frame of the trace captured when the exception was created, so this
        // names the creating method, which need not be the one that threw it.
        return trace[0].getMethodName();
    }

    /**
     * Returns the error code written to the log and shown in the dialog.
     * @return error code
     */
    public String getErrorCode() {
        // The same code is returned for every instance; subclasses override this to give their
        // own.
        return UNEXPECTED_ERROR_CODE;
    }

    /**
     * Returns the dialog text in the current application language.
     * @return dialog message
     */
    public String getErrorDialogMessage() {
        // The resource ID is fixed, so the text depends only on the language at call time and
        // never on the message given to the constructor.
        return XgAppUtil.getStringFromResourceIDStr(UNEXPECTED_ERROR_MESSAGE_ID,
                AppInfoMgr.getAppLanguage());
    }
}
