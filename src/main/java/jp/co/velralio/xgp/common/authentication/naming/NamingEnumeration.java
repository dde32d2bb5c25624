/*
 * Extends Enumeration with hasMore, next and close, which declare NamingException.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.util.Enumeration;

public interface NamingEnumeration extends Enumeration {
    void close() throws NamingException;

    boolean hasMore() throws NamingException;

    Object next() throws NamingException;
}
