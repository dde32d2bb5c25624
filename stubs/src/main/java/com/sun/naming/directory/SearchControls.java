/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (search controls, held as a javax.naming.directory.SearchControls); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

public class SearchControls implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final javax.naming.directory.SearchControls controls = new javax.naming.directory.SearchControls();

    public SearchControls() {
    }

    public javax.naming.directory.SearchControls javax() {
        return controls;
    }

    public void setSearchScope(int scope) {
        controls.setSearchScope(scope);
    }

    public void setTimeLimit(int ms) {
        controls.setTimeLimit(ms);
    }

    public long getCountLimit() {
        return controls.getCountLimit();
    }

    public void setCountLimit(long limit) {
        controls.setCountLimit(limit);
    }

    public void setReturningAttributes(String[] attrs) {
        controls.setReturningAttributes(attrs);
    }
}
