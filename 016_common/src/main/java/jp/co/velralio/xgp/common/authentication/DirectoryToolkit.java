/*
 * Declares the directory operations driven by a JAAS Subject: getting a DirectoryTool, listing
 * trusted domain names (one form also takes a Profile), and adding user information to a Subject.
 * Every operation can fail with the naming package's NamingException, and both appendUserInfo
 * forms return a Subject.
 */
package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;

public interface DirectoryToolkit
{
  DirectoryTool getDirectoryTool( Subject paramSubject, String paramString1, String paramString2, String paramString3 )
    throws NamingException;

  DirectoryTool getDirectoryTool( Subject paramSubject, String paramString1, String paramString2 )
    throws NamingException;

  String[] getTrustedDomainNames( Subject paramSubject, String paramString1, String paramString2, String paramString3 )
    throws NamingException;

  String[] getTrustedDomainNames( Subject paramSubject, String paramString1, String paramString2 )
    throws NamingException;

  String[] getTrustedDomainNames( Subject paramSubject, Profile paramProfile, String paramString1, String paramString2 )
    throws NamingException;

  Subject appendUserInfo( Subject paramSubject )
    throws NamingException;

  Subject appendUserInfo( Subject paramSubject, String[][] paramArrayOfString, boolean paramBoolean )
    throws NamingException;
}
