/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (base naming exception); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

/**
 * Keeps no resolved or remaining name, unlike javax.naming.NamingException.
 */
public class NamingException extends Exception {

    private static final long serialVersionUID = 1L;

    protected Object resolvedObj;
    protected Throwable rootException;

    public NamingException() {
        super();
    }

    public NamingException(String explanation) {
        super(explanation);
    }

    public String getExplanation() {
        return getMessage();
    }

    public Object getResolvedObj() {
        return resolvedObj;
    }

    public void setResolvedObj(Object obj) {
        resolvedObj = obj;
    }

    public Throwable getRootCause() {
        return rootException;
    }

    public void setRootCause(Throwable e) {
        rootException = e;
    }

    public Throwable getCause() {
        return rootException;
    }

    public String toString() {
        return super.toString() + (rootException != null ? " [Root exception is " + rootException + "]" : "");
    }

    public String toString(boolean detail) {
        return detail && resolvedObj != null ? toString() + "; resolved object " + resolvedObj : toString();
    }
}
