/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (StartTLS extended response, handing on to javax.naming.ldap.StartTlsResponse); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.ldap;

import java.io.IOException;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class StartTlsResponse {

    private final javax.naming.ldap.StartTlsResponse response;

    StartTlsResponse(javax.naming.ldap.StartTlsResponse response) {
        this.response = response;
    }

    public SSLSession negotiate(SSLSocketFactory factory) throws IOException {
        return response.negotiate(factory);
    }
}
