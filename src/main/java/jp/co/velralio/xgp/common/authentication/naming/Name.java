/*
 * Describes a directory name of positional components that can be appended, prefix-tested and cut
 * into suffixes.
 */
package jp.co.velralio.xgp.common.authentication.naming;

public interface Name {
    Name addAll(Name postfix) throws NamingException;

    Object clone();

    String get(int posn);

    Name getSuffix(int posn);

    int size();

    boolean startsWith(Name n);

    Object get();

}
