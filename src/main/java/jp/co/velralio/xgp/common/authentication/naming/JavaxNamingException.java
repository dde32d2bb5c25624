/*
 * Carries a javax.naming.NamingException inside this package's NamingException, so callers see one
 * exception type whichever naming implementation is active. The constructors either wrap an
 * existing javax exception or build a new one from the given text. The explanation, resolved
 * object, root cause, printing and toString then all read from that held instance.
 * newNamingException maps a fixed set of upper-case keys to new javax subclasses, and classForName
 * with the static Class cache serves the message-only constructor.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.io.PrintStream;
import java.io.PrintWriter;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

final class JavaxNamingException extends NamingException {

    private final javax.naming.NamingException javaxException;

    /**
     * The runtime class and message of ex go to the superclass, and every wrap writes a debug
     * entry carrying ex; a null ex fails at ex.getClass() with NullPointerException.
     */
    public JavaxNamingException(javax.naming.NamingException ex) {
        super(ex.getClass(), ex.getMessage());
        javaxException = ex;
        
        AuthenticationLog.debug("NamingException occurred", ex);
    }

    /**
     * The Class for javax.naming.NamingException is looked up on first use and kept in
     * javaxNamingExceptionClass. Unlike the wrapping constructor, this one writes no debug entry,
     * and the held exception is created here, so its trace starts in this constructor rather than
     * at the caller's failure.
     */
    public JavaxNamingException(String msg) {
        super(javaxNamingExceptionClass != null
                ? javaxNamingExceptionClass 
                : (javaxNamingExceptionClass = classForName("javax.naming.NamingException")),
            msg);
        
        javaxException = new javax.naming.NamingException(msg);
    }

    /**
     * Both strings reach the superclass, but the held javax exception gets only detail, so
     * getExplanation and toString report detail, not msg.
     */
    public JavaxNamingException(String msg, String detail) {
        super(msg, detail);
        javaxException = new javax.naming.NamingException(detail);
    }

    public final String getExplanation() {
        return javaxException.getExplanation();
    }

    public final Object getResolvedObj() {
        return javaxException.getResolvedObj();
    }

    public final Throwable getRootCause() {
        return javaxException.getRootCause();
    }
    /**
     * The printed trace is that of the held javax exception, not of this wrapper object.
     */
    public final void printStackTrace() {
        javaxException.printStackTrace();
    }

    public final void printStackTrace(PrintStream ps) {
        javaxException.printStackTrace(ps);
    }

    public final void printStackTrace(PrintWriter pw) {
        javaxException.printStackTrace(pw);
    }

    public final String toString() {
        return javaxException.toString();
    }

    /**
     * The flag goes unchanged to javax.naming.NamingException.toString(boolean), which adds the
     * resolved object to the text when true.
     */
    public final String toString(boolean flag) {
        return javaxException.toString(flag);
    }

    /**
     * Uses no state of this instance. Matching is exact and case-sensitive: "NAME_NOT_FOUND"
     * yields a wrapped NameNotFoundException, while "name_not_found", any unknown key or null
     * falls through to a plain NamingException. Each result is built through the wrapping
     * constructor, so each call also writes one debug entry.
     */
    public final NamingException newNamingException(String name) {
        if ( "AUTHENTICATION".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.AuthenticationException());
        }
        if ( "AUTHENTICATION_NOT_SUPPORTED".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.AuthenticationNotSupportedException());
        }
        if ( "CANNOT_PROCEED".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.CannotProceedException());
        }
        if ( "COMMUNICATION".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.CommunicationException());
        }
        if ( "CONFIGURATION".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.ConfigurationException());
        }
        if ( "CONTEXT_NOT_EMPTY".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.ContextNotEmptyException());
        }
        if ( "INSUFFICIENT_RESOURCES".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.InsufficientResourcesException());
        }
        if ( "INTERRUPTED_NAMING".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.InterruptedNamingException());
        }
        if ( "INVALID_NAME".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.InvalidNameException());
        }
        if ( "LIMIT_EXCEEDED".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.LimitExceededException());
        }
        if ( "LINK".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.LinkException());
        }
        if ( "LINK_LOOP".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.LinkLoopException());
        }
        if ( "MALFORMED_LINK".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.MalformedLinkException());
        }
        if ( "NAME_ALREADY_BOUND".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.NameAlreadyBoundException());
        }
        if ( "NAME_NOT_FOUND".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.NameNotFoundException());
        }
        if ( "NO_INITIAL_CONTEXT".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.NoInitialContextException());
        }
        if ( "NO_PERMISSION".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.NoPermissionException());
        }
        if ( "NOT_CONTEXT".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.NotContextException());
        }
        if ( "OPERATION_NOT_SUPPORTED".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.OperationNotSupportedException());
        }
        if ( "PARTIAL_RESULT".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.PartialResultException());
        }
        if ( "SERVICE_UNAVAILABLE".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.ServiceUnavailableException());
        }
        if ( "SIZE_LIMIT_EXCEEDED".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.SizeLimitExceededException());
        }
        if ( "TIME_LIMIT_EXCEEDED".equals(name) ) {
            return new JavaxNamingException(
                new javax.naming.TimeLimitExceededException());
        }

        return new JavaxNamingException(new javax.naming.NamingException());
    }

    /**
     * A missing class is reported as NoClassDefFoundError that keeps only the message of the
     * ClassNotFoundException.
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
     * Filled lazily by the message-only constructor; nothing synchronizes it, so racing first
     * calls may each perform the lookup.
     */
    private static Class javaxNamingExceptionClass;

}
