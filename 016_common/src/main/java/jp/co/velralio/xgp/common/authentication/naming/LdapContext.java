/*
 * Adds paged search to DirContext: callers pass a page size (default 1000) and the cookie from
 * getResponseCookie to fetch the next page, and it also provides unbind.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.util.List;

public interface LdapContext extends DirContext {
	String PRC_OID = "1.2.840.113556.1.4.319";
	int DEFAULT_PAGESIZE = 1000;
	List search(Name name, String filter, Object controls, int pageSize, byte[] cookie) throws NamingException;	
	List search(String name, String filter, Object controls, int pageSize, byte[] cookie) throws NamingException;
	void unbind() throws NamingException;
	byte[] getResponseCookie() throws NamingException;
}
