/*
 * Declares directory lookups, trusted-domain listing, session setup and cleanup as native methods;
 * their bodies are in a JNI library loaded when the class is initialized. Results come back as
 * Maps or a List built by native code, and failures surface as NamingException.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class NTDirectoryWrapper
{
    public native Map getUserInfo(final String server, final String user) throws NamingException;

    public native Map getUserList(final String server) throws NamingException;
    
    public native Map getGroupList(final String server) throws NamingException;
    
    public native Map getUsersInGroup(final String server, final String group)
        throws NamingException;
    
    public native Map getGroupsOfUser(final String server, final String user)
        throws NamingException;

    public native Map searchEntry(final String server, final int type, final String searchroot,
        final String filter, final String attr, final int max, final int time)
        throws NamingException;
    
    public native void terminate(final String userID) throws NamingException;

    public native List getTrustedDomainList(final String user) throws NamingException;

    public native boolean prepare(final String server, final String user, final String password,
        final String domain) throws NamingException;
    
    public native void cleanUp(final String version) throws NamingException;    
    
    static
    {
        // Runs once at class initialization; if the library cannot be loaded, the class fails to
        // initialize and none of its methods can be used.
        System.loadLibrary("NTDirectoryJNI");
    }
}
