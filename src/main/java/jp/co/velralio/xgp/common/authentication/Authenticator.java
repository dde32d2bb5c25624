/*
 * Declares log-in and log-out against the profile named by an AuthenticatorInfo; each log-in
 * variant returns the authenticated Subject or throws LoginException.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

/**
 * Entry point of the authentication library: log-in and log-out against a profile.
 * {@link DefaultAuthenticator} is the implementation.
 */
public interface Authenticator {

    LoginInfo getLoginInfo(AuthenticatorInfo info) throws LoginException;

    /**
     * The overloads differ only in which extra inputs they pass: a domain, a Key, a caller Subject
     * or a Map of further parameters; how each is used is up to the implementation.
     */
    Subject login(AuthenticatorInfo info, String account, String password) throws LoginException;

    Subject login(AuthenticatorInfo info, String account, String password, String domain)
            throws LoginException;

    Subject loginWithKey(AuthenticatorInfo info, String account, String password, Key key)
            throws LoginException;

    Subject loginWithKey(AuthenticatorInfo info, String account, String password, String domain, Key key)
            throws LoginException;

    Subject login(AuthenticatorInfo info, String account, String password, Key key, Map map)
            throws LoginException;

    Subject login(AuthenticatorInfo info, String account, String password, Key key, Subject subject, Map map)
            throws LoginException;

    /**
     * Takes its inputs from a SubjectAgent instead of separate arguments, and may also throw
     * GeneralSecurityException.
     */
    Subject login(SubjectAgent agent, Key key) throws LoginException, GeneralSecurityException;

    /**
     * Takes the profile and the Subject that a log-in call returned.
     */
    void logout(AuthenticatorInfo info, Subject subject) throws LoginException;
}
