/*
 * Carries a com.sun.naming.NamingException inside this package's NamingException, as the
 * counterpart of the javax-based wrapper. Each instance holds exactly one com.sun.naming
 * exception, either the one passed in or one built from the given strings. The explanation,
 * resolved object, root cause, printing and toString all answer from that held exception.
 * newNamingException turns an upper-case key into a new com.sun.naming subclass, and the static
 * Class cache feeds the message-only constructor.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.io.PrintStream;
import java.io.PrintWriter;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

final class SunNamingException extends NamingException {

    private final com.sun.naming.NamingException sunException;

    /**
     * The class and message of ex are handed to the superclass, and a debug entry is written on
     * every wrap; passing null fails with NullPointerException at ex.getClass().
     */
    public SunNamingException(com.sun.naming.NamingException ex) {
        super(ex.getClass(), ex.getMessage());
        sunException = ex;
        
        AuthenticationLog.debug("NamingException occurred", ex);
    }

    /**
     * The com.sun.naming.NamingException Class is resolved on first use and kept in
     * sunNamingExceptionClass; if it cannot be loaded, NoClassDefFoundError escapes from the
     * constructor. This constructor writes no debug entry.
     */
    public SunNamingException(String msg) {
        super(sunNamingExceptionClass != null
                ? sunNamingExceptionClass 
                : (sunNamingExceptionClass = classForName("com.sun.naming.NamingException")),
            msg);
        sunException = new com.sun.naming.NamingException(msg);
    }

    /**
     * msg and detail both reach the superclass, yet the held exception is built from detail alone,
     * so getExplanation answers with detail.
     */
    public SunNamingException(String msg, String detail) {
        super(msg, detail);
        sunException = new com.sun.naming.NamingException(detail);
    }

    public final String getExplanation() {
        return sunException.getExplanation();
    }

    public final Object getResolvedObj() {
        return sunException.getResolvedObj();
    }

    public final Throwable getRootCause() {
        return sunException.getRootCause();
    }
    /**
     * The trace printed is that of the held com.sun.naming exception; for the string constructors
     * it starts inside this class's constructor.
     */
    public final void printStackTrace() {
        sunException.printStackTrace();
    }

    public final void printStackTrace(PrintStream ps) {
        sunException.printStackTrace(ps);
    }

    public final void printStackTrace(PrintWriter pw) {
        sunException.printStackTrace(pw);
    }

    public final String toString() {
        return sunException.toString();
    }

    /**
     * The flag goes unchanged to the held exception's toString(boolean).
     */
    public final String toString(boolean flag) {
        return sunException.toString(flag);
    }

    /**
     * Independent of this instance's state. Matching is exact and case-sensitive:
     * "TIME_LIMIT_EXCEEDED" gives a wrapped TimeLimitExceededException, while an unknown key or
     * null gives a plain com.sun.naming.NamingException. Every result is built through the
     * wrapping constructor, so each call logs one debug entry.
     */
    public final NamingException newNamingException(String name) {
        
        if ( "AUTHENTICATION".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.AuthenticationException());
        }
        if ( "AUTHENTICATION_NOT_SUPPORTED".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.AuthenticationNotSupportedException());
        }
        if ( "CANNOT_PROCEED".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.CannotProceedException());
        }
        if ( "COMMUNICATION".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.CommunicationException());
        }
        if ( "CONFIGURATION".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.ConfigurationException());
        }
        if ( "CONTEXT_NOT_EMPTY".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.ContextNotEmptyException());
        }
        if ( "INSUFFICIENT_RESOURCES".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.InsufficientResourcesException());
        }
        if ( "INTERRUPTED_NAMING".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.InterruptedNamingException());
        }
        if ( "INVALID_NAME".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.InvalidNameException());
        }
        if ( "LIMIT_EXCEEDED".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.LimitExceededException());
        }
        if ( "LINK".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.LinkException());
        }
        if ( "LINK_LOOP".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.LinkLoopException());
        }
        if ( "MALFORMED_LINK".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.MalformedLinkException());
        }
        if ( "NAME_ALREADY_BOUND".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.NameAlreadyBoundException());
        }
        if ( "NAME_NOT_FOUND".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.NameNotFoundException());
        }
        if ( "NO_INITIAL_CONTEXT".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.NoInitialContextException());
        }
        if ( "NO_PERMISSION".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.NoPermissionException());
        }
        if ( "NOT_CONTEXT".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.NotContextException());
        }
        if ( "OPERATION_NOT_SUPPORTED".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.OperationNotSupportedException());
        }
        if ( "PARTIAL_RESULT".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.PartialResultException());
        }
        if ( "SERVICE_UNAVAILABLE".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.ServiceUnavailableException());
        }
        if ( "SIZE_LIMIT_EXCEEDED".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.SizeLimitExceededException());
        }
        if ( "TIME_LIMIT_EXCEEDED".equals(name) ) {
            return new SunNamingException(
                new com.sun.naming.TimeLimitExceededException());
        }
        
        return new SunNamingException(new com.sun.naming.NamingException());
    }
    
    /**
     * A missing class is reported as NoClassDefFoundError carrying the ClassNotFoundException
     * message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch ( ClassNotFoundException ex ) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Null until the first message-only construction; there is no synchronization, so racing first
     * calls may both perform the lookup.
     */
    private static Class sunNamingExceptionClass;
    
}
