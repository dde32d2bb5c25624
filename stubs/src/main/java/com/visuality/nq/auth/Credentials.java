/*
 * Stand-in for the NQ SMB2/3 client library (credentials); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.auth;

import com.hierynomus.smbj.auth.AuthenticationContext;

import com.visuality.nq.common.NqException;

public interface Credentials {

    /** The smbj authentication of these credentials. */
    AuthenticationContext toAuthenticationContext() throws NqException;
}
