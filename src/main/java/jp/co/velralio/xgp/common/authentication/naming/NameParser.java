/*
 * Turns a string into a Name, or fails with NamingException.
 */
package jp.co.velralio.xgp.common.authentication.naming;

public interface NameParser {
    Name parse(String name) throws NamingException;

}
