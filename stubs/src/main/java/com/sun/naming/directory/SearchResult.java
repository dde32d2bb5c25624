/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (search result, held as a javax.naming.directory.SearchResult); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.JavaxNaming;

public class SearchResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final javax.naming.directory.SearchResult result;

    public SearchResult(javax.naming.directory.SearchResult result) {
        this.result = result;
    }

    public String getName() {
        return result.getName();
    }

    public Attributes getAttributes() {
        return JavaxNaming.wrap(result.getAttributes());
    }

    public String toString() {
        return result.toString();
    }
}
