/*
 * Stand-in for the NQ SMB2/3 client library (user name and password (NTLM)); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.auth;

import com.hierynomus.smbj.auth.AuthenticationContext;

public class PasswordCredentials implements Credentials {

    private final String user;
    private final String password;
    private final String domain;

    public PasswordCredentials(String user, String password, String domain) {
        this.user = user;
        this.password = password;
        this.domain = domain;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public AuthenticationContext toAuthenticationContext() {
        return new AuthenticationContext(user == null ? "" : user,
            (password == null ? "" : password).toCharArray(), domain);
    }
}
