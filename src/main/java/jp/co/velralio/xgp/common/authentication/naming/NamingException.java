package jp.co.velralio.xgp.common.authentication.naming;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>
 * <code>java.naming.NamingException</code> のラッパーです。<br>
 * </p>
 * @see javax.naming.NamingException
 */
public abstract class NamingException extends Exception {
    
    /** Constant that indicates authentication problems. */
    public static final String AUTHENTICATION = "AUTHENTICATION";
    /** Constant that indicates that the requested authentication mechanism is not supported. */
    public static final String AUTHENTICATION_NOT_SUPPORTED = "AUTHENTICATION_NOT_SUPPORTED";
    /** Constant that indicates that this exception cannot be further resolved. */
    public static final String CANNOT_PROCEED = "CANNOT_PROCEED";
    /** Constant that indicates communication problems. */
    public static final String COMMUNICATION = "COMMUNICATION";
    /** Constant that indicates problems with the configuration. */
    public static final String CONFIGURATION = "CONFIGURATION";
    /** Constant that indicates attempt to destroy a non-empty context. */
    public static final String CONTEXT_NOT_EMPTY = "CONTEXT_NOT_EMPTY";
    /** Constant that indicates attempt to allocate insufficient resources to do an operation. */
    public static final String INSUFFICIENT_RESOURCES = "INSUFFICIENT_RESOURCES";
    /** Constant that indicates attempt to interrupt context operation. */
    public static final String INTERRUPTED_NAMING = "INTERRUPTED_NAMING";
    /** Constant that indicates an invalid or malformed name. */
    public static final String INVALID_NAME = "INVALID_NAME";
    /** Constant that indicates attempt to exceed some limit. */
    public static final String LIMIT_EXCEEDED = "LIMIT_EXCEEDED";
    /** Constant that indicates a problem with a link. */
    public static final String LINK = "LINK";
    /** Constant that indicates a loop problem with a link. */
    public static final String LINK_LOOP = "LINK_LOOP";
    /** Constant that indicates a malformed link. */
    public static final String MALFORMED_LINK = "MALFORMED_LINK";
    /** Constant that indicates name is already bound. */
    public static final String NAME_ALREADY_BOUND = "NAME_ALREADY_BOUND";
    /** Constant that indicates a name was not found. */
    public static final String NAME_NOT_FOUND = "NAME_NOT_FOUND";
    /** Constant that underspecifies a naming exceptions. */
    public static final String NAMING = "NAMING";
    /** Constant that indicates security-related problems. */
    public static final String NAMING_SECURITY = "NAMING_SECURITY";
    /** Constant that indicates a problem creating a given initial context. */
    public static final String NO_INITIAL_CONTEXT = "NO_INITIAL_CONTEXT";
    /** Constant that indicates insufficient access permission for this operation. */
    public static final String NO_PERMISSION = "NO_PERMISSION";
    /** Constant that indicates an attempt to bind a name to a non-context. */
    public static final String NOT_CONTEXT = "NOT_CONTEXT";
    /** Constant that indicates that an operation is not supported. */
    public static final String OPERATION_NOT_SUPPORTED = "OPERATION_NOT_SUPPORTED";
    /** Constant that indicates a problem with a partial result. */
    public static final String PARTIAL_RESULT = "PARTIAL_RESULT";
    /** Constant that indicates attempt to get a referral. */
    public static final String REFERRAL = "REFERRAL";
    /** Constant that indicates problems with service unavailablity. */
    public static final String SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE";
    /** Constant that indicates attempt to exceed the specified size limit. */
    public static final String SIZE_LIMIT_EXCEEDED = "SIZE_LIMIT_EXCEEDED";
    /** Constant that indicates attempt to exceed the specified time limit. */
    public static final String TIME_LIMIT_EXCEEDED = "TIME_LIMIT_EXCEEDED";
    /** Constant that indicates invalid search controls in searching. */
    public static final String INVALID_SEARCH_CONTROLS = "INVALID_SEARCH_CONTROLS";
    
    /** The name of the runtime class of this exception. */
    private final String className;

    /**
     * Maps the name of the runtime class of an exception to a detail string.
     */
    private static final Map detailByClassName = new HashMap();
    
    /**
     * The constructor.
     * @param type
     *          class type
     * @param message
     *          message
     */
    NamingException(Class type, String message) {
        // Only the class name is kept, and it is used by getDetail for the lookup.
        this(type.getName(), message);
    }
    
    /**
     * The constructor.
     * @param className
     *          The original underlying naming service class.
     * @param message
     *          wrappered error message.
     */
    NamingException(String className, String message) {
        super(message);
        this.className = className;
    }
    
    /**
     * Gets the detail string.
     * @return
     *          the detail decided by className.
     */
    public String getDetail() {
        // Class names not present in the table fall back to NAMING.
        String detail = NAMING;
        final Object value;
        if ((value = detailByClassName.get(className)) != null) {
            detail = (String) value;
        }
        return detail;
    }
    
    /** Maps class names to detail codes. */
    static {
        detailByClassName.put("javax.naming.AuthenticationException", AUTHENTICATION);
        detailByClassName.put("javax.naming.AuthenticationNotSupportedException", AUTHENTICATION_NOT_SUPPORTED);
        detailByClassName.put("javax.naming.CannotProceedException", CANNOT_PROCEED);
        detailByClassName.put("javax.naming.CommunicationException", COMMUNICATION);
        detailByClassName.put("javax.naming.ConfigurationException", CONFIGURATION);
        detailByClassName.put("javax.naming.ContextNotEmptyException", CONTEXT_NOT_EMPTY);
        detailByClassName.put("javax.naming.InsufficientResourcesException", INSUFFICIENT_RESOURCES);
        detailByClassName.put("javax.naming.InterruptedNamingException", INTERRUPTED_NAMING);
        detailByClassName.put("javax.naming.InvalidNameException", INVALID_NAME);
        detailByClassName.put("javax.naming.LimitExceededException", LIMIT_EXCEEDED);
        detailByClassName.put("javax.naming.LinkException", LINK);
        detailByClassName.put("javax.naming.LinkLoopException", LINK_LOOP);
        detailByClassName.put("javax.naming.MalformedLinkException", MALFORMED_LINK);
        detailByClassName.put("javax.naming.NameAlreadyBoundException", NAME_ALREADY_BOUND);
        detailByClassName.put("javax.naming.NameNotFoundException", NAME_NOT_FOUND);
        detailByClassName.put("javax.naming.NamingException", NAMING);
        detailByClassName.put("javax.naming.NamingSecurityException", NAMING_SECURITY);
        detailByClassName.put("javax.naming.NoInitialContextException", NO_INITIAL_CONTEXT);
        detailByClassName.put("javax.naming.NoPermissionException", NO_PERMISSION);
        detailByClassName.put("javax.naming.NotContextException", NOT_CONTEXT);
        detailByClassName.put("javax.naming.OperationNotSupportedException", OPERATION_NOT_SUPPORTED);
        detailByClassName.put("javax.naming.PartialResultException", PARTIAL_RESULT);
        detailByClassName.put("javax.naming.ReferralException", REFERRAL);
        detailByClassName.put("javax.naming.ServiceUnavailableException", SERVICE_UNAVAILABLE);
        detailByClassName.put("javax.naming.SizeLimitExceededException", SIZE_LIMIT_EXCEEDED);
        detailByClassName.put("javax.naming.TimeLimitExceededException", TIME_LIMIT_EXCEEDED);
        detailByClassName.put("javax.naming.directory.InvalidSearchControlsException", INVALID_SEARCH_CONTROLS);
        detailByClassName.put("com.sun.naming.AuthenticationException", AUTHENTICATION);
        detailByClassName.put("com.sun.naming.AuthenticationNotSupportedException", AUTHENTICATION_NOT_SUPPORTED);
        detailByClassName.put("com.sun.naming.CannotProceedException", CANNOT_PROCEED);
        detailByClassName.put("com.sun.naming.CommunicationException", COMMUNICATION);
        detailByClassName.put("com.sun.naming.ConfigurationException", CONFIGURATION);
        detailByClassName.put("com.sun.naming.ContextNotEmptyException", CONTEXT_NOT_EMPTY);
        detailByClassName.put("com.sun.naming.InsufficientResourcesException", INSUFFICIENT_RESOURCES);
        detailByClassName.put("com.sun.naming.InterruptedNamingException", INTERRUPTED_NAMING);
        detailByClassName.put("com.sun.naming.InvalidNameException", INVALID_NAME);
        detailByClassName.put("com.sun.naming.LimitExceededException", LIMIT_EXCEEDED);
        detailByClassName.put("com.sun.naming.LinkException", LINK);
        detailByClassName.put("com.sun.naming.LinkLoopException", LINK_LOOP);
        detailByClassName.put("com.sun.naming.MalformedLinkException", MALFORMED_LINK);
        detailByClassName.put("com.sun.naming.NameAlreadyBoundException", NAME_ALREADY_BOUND);
        detailByClassName.put("com.sun.naming.NameNotFoundException", NAME_NOT_FOUND);
        detailByClassName.put("com.sun.naming.NamingException", NAMING);
        detailByClassName.put("com.sun.naming.NamingSecurityException", NAMING_SECURITY);
        detailByClassName.put("com.sun.naming.NoInitialContextException", NO_INITIAL_CONTEXT);
        detailByClassName.put("com.sun.naming.NoPermissionException", NO_PERMISSION);
        detailByClassName.put("com.sun.naming.NotContextException", NOT_CONTEXT);
        detailByClassName.put("com.sun.naming.OperationNotSupportedException", OPERATION_NOT_SUPPORTED);
        detailByClassName.put("com.sun.naming.PartialResultException", PARTIAL_RESULT);
        detailByClassName.put("com.sun.naming.ReferralException", REFERRAL);
        detailByClassName.put("com.sun.naming.ServiceUnavailableException", SERVICE_UNAVAILABLE);
        detailByClassName.put("com.sun.naming.SizeLimitExceededException", SIZE_LIMIT_EXCEEDED);
        detailByClassName.put("com.sun.naming.TimeLimitExceededException", TIME_LIMIT_EXCEEDED);
        detailByClassName.put("com.sun.naming.directory.InvalidSearchControlsException", INVALID_SEARCH_CONTROLS);
    }
    
    /**
     * Retrieves the explanation associated with this exception's location
     * in the naming system.
     * @return
     *      the explanation associated with the NamingException.
     * @see javax.naming.NamingException#getExplanation()
     */
    public abstract String getExplanation();
    
    /**
     * Retrieves the object to which resolution was successful.
     * @return
     *      the resolved object.
     * @see javax.naming.NamingException#getResolvedObj()
     */
    public abstract Object getResolvedObj();
    
    /**
     * Retrieves the root cause of this exception.
     * @return
     *      Throwable root cause.
     * @see javax.naming.NamingException#getRootCause()
     */
    public abstract Throwable getRootCause();
    
    /**
     * Generates the stack trace for this exception.
     * It is printed into the System.err.
     * @see javax.naming.NamingException#printStackTrace()
     */
    public abstract void printStackTrace();

    /**
     * Generates the stack trace for this exception.
     * It is printed into the PrintStream.
     * @see javax.naming.NamingException#printStackTrace(java.io.PrintStream)
     */
    public abstract void printStackTrace(PrintStream ps);
    
    /**
     * Generates the stack trace for this exception.
     * It is printed into the PrintWriter.
     * @see javax.naming.NamingException#printStackTrace(java.io.PrintWriter)
     */
    public abstract void printStackTrace(PrintWriter pw);
    
    /**
     * The same as toString method gotten from one of java.lang.Throwable.
     * @return 
     *      NamingException in the toString style.
     * @see javax.naming.NamingException#toString()
     */
    public abstract String toString();

    /**
     * The same as toString(boolean detail) of
     * javax.naming.NamingException.
     * @param detail
     *      If detail is true, whole information is shown. 
     * @return
     *      NamingException expressed as a string.
     * @see javax.naming.NamingException#toString(boolean)
     */
    public abstract String toString(boolean detail);

    /**
     * Creates a copy of this exception with a new explanation.
     * @param msg
     *      new error message.
     * @return
     *      A copy of this exception with the new explanation.
     */
    public abstract NamingException newNamingException(String msg);
}
