package jp.co.velralio.xgp.sdip.authentication.impl;

import com.novell.ldap.util.DN;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

import sun.security.util.HostnameChecker;

/**
 * Verifies the SSL peer.
 */
final class SslPeerVerifier {
    /**
     * True when the host part of a Kerberos service principal ("service/host@REALM") equals the
     * host name, case ignored. (The JDK's HostnameChecker no longer has this form.)
     */
    private static boolean matchKerberosHost(String host, KerberosPrincipal principal) {
        // For example, "svc/h1@R" is cut to "svc/h1", and its second part "h1" is compared with
        // the host. Names without exactly one "/" never match, and a null host never matches.
        String name = principal.getName();
        int at = name.lastIndexOf('@');
        if (at >= 0) {
            name = name.substring(0, at);
        }
        String[] components = name.split("/");
        return components.length == 2 && components[1].equalsIgnoreCase(host);
    }

    /**
     * Performs specified verification.
     * 
     * @param socket the socket used for the communication
     * @throws IOException for a communication failure
     */
    public void verify(final SSLSocket socket) throws IOException {
        try {
            // The handshake runs first so the session below carries the negotiated peer
            // certificates and cipher suite.
            socket.startHandshake();
            // without the DSDK version property the JSSE hostname checker is used
            if ((null == System.getProperty("dsdk.dsdk.version"))) {

                /* Get the negotiated SSL session */
                final SSLSession session = socket.getSession();
                /* Get the server certificate(s) if it's not anonymous */
                final Certificate[] certs;
                try {
                    certs = session.getPeerCertificates();
                } catch (SSLPeerUnverifiedException e) {
                    throw new SSLPeerUnverifiedException(
                            "No trusted certificate found");

                }
                // Only the first certificate of the chain, the server's own, is checked for
                // validity and host name.
                if ((certs.length <= 0)
                        || !(certs[0] instanceof X509Certificate)) {
                    throw new SSLPeerUnverifiedException(
                            "Recieved a non X509Certificate from the Server");
                }
                final X509Certificate x509Cert = (X509Certificate) certs[0];
    
                // check host against certificate
                String host = session.getPeerHost();
                // A bracketed IPv6 literal such as "[::1]" is unwrapped to "::1" before matching.
                if ((host != null) && (host.startsWith("["))
                        && (host.endsWith("]"))) {
                    host = host.substring(1, host.length() - 1);
                }
                try {
                    // An expired or not-yet-valid certificate throws a CertificateException
                    // subtype, which is reported below with the hostname-mismatch message.
                    x509Cert.checkValidity();
    
                    Principal principal = getPeerPrincipal(session);
                    // check host name of the kerberos principal
                    if (principal instanceof KerberosPrincipal) {
                        if (!matchKerberosHost(host,
                                (KerberosPrincipal) principal)) {
                            throw new SSLPeerUnverifiedException(
                                    "hostname of the kerberos principal:"
                                            + principal
                                            + " does not match the hostname:"
                                            + host);
                        }
                    } else {
                        // check the host name against the certificate
                        HostnameChecker checker = HostnameChecker
                                .getInstance(HostnameChecker.TYPE_LDAP);
                        // match() throws CertificateException when the host does not match the
                        // certificate.
                        checker.match(host, x509Cert);
                    }
                } catch (SSLPeerUnverifiedException e) {
                    // Some SSL cipher suites do not use server certificates.
                    // Therefore, if the cipher suite is anonymous, do not
                    // execute hostname authentication and treat the
                    // verification as successful.
                    String cipherSuite = session.getCipherSuite();
                    // Only a cipher suite name containing "_anon_" turns a verification failure
                    // into success.
                    if (cipherSuite == null
                            || cipherSuite.indexOf("_anon_") == -1) {
                        throw e; // rethrow
                    }
                } catch (CertificateException e) {
                    throw (SSLPeerUnverifiedException) new SSLPeerUnverifiedException(
                            "hostname of the server '"
                                    + host
                                    + "' does not match the hostname in the server's certificate")
                            .initCause(e);
                }
            }else{
            /* Get the negotiated SSL session */
            final SSLSession session = socket.getSession();

            /* Get the server certificate(s) if it's not anonymous */
            String host = session.getPeerHost();
            try {
                // getMethod is a reflective probe. A NoSuchMethodException sends control to the
                // legacy-chain path in the catch below.
                session.getClass().getMethod("getPeerCertificates");
                final Certificate[] certs;
                try {
                    certs = session.getPeerCertificates();
                } catch (SSLPeerUnverifiedException e) {
                    throw new SSLPeerUnverifiedException(
                            "No trusted certificate found");

                }
                if ((certs.length <= 0)
                        || !(certs[0] instanceof X509Certificate)) {
                    throw new SSLPeerUnverifiedException(
                            "Recieved a non X509Certificate from the Server");
                }
                final X509Certificate x509Cert = (X509Certificate) certs[0];

                // check host against certificate
                try {
                    x509Cert.checkValidity();

                    verifyHostname(host, x509Cert.getSubjectDN().getName());
                } catch (CertificateException e) {
                    throw (SSLPeerUnverifiedException) new SSLPeerUnverifiedException(
                            "hostname of the server '"
                                    + host
                                    + "' does not match the hostname in the server's certificate")
                            .initCause(e);
                }
            } catch (Exception e) {
                // This catch takes every Exception from the block above, a hostname mismatch
                // included, so such failures are checked again against the legacy certificate
                // chain.
                AuthenticationLog.debug(e.toString());
                final javax.security.cert.X509Certificate[] legacyCerts;
                try {
                    legacyCerts = session.getPeerCertificateChain();
                } catch (SSLPeerUnverifiedException peerEx) {
                    throw new SSLPeerUnverifiedException(
                            "No trusted certificate found");

                }
                if (legacyCerts.length <= 0) {
                    throw new SSLPeerUnverifiedException(
                            "Recieved a non X509Certificate from the Server");
                }

                final javax.security.cert.X509Certificate legacyX509Cert = legacyCerts[0];
                // check host against certificate
                try {
                    legacyX509Cert.checkValidity();

                    verifyHostname(host, legacyX509Cert.getSubjectDN()
                            .getName());
                } catch (javax.security.cert.CertificateException eleg) {
                    throw (SSLPeerUnverifiedException) new SSLPeerUnverifiedException(
                            "hostname of the server '"
                                    + host
                                    + "' does not match the hostname in the server's certificate")
                            .initCause(eleg);
                }
            }
            }

        } catch (SSLPeerUnverifiedException e) {
            // Verification failures are logged before being rethrown. Other IOExceptions, such as
            // a failed handshake, pass through unlogged.
            AuthenticationLog.debug(e.toString(), e);
            throw e;
        }
    }

    /**
     * Get Peer Principal, retuning null for older JSSE
     * 
     * @param session
     *            the current SSLSession
     * @return Peer Principal or null
     * @throws SSLPeerUnverifiedException
     */
    private static Principal getPeerPrincipal(SSLSession session)
            throws SSLPeerUnverifiedException {
        Principal principal;
        try {
            // AbstractMethodError is thrown by SSLSession implementations that predate
            // getPeerPrincipal. A null result sends verify to the certificate host-name check.
            principal = session.getPeerPrincipal();
        } catch (AbstractMethodError e) {
            // if not supported, return null
            principal = null;
        }
        return principal;
    }

    /**
     * Verify host name against the CN of the peer DN
     * 
     * @param serverName
     *            server host name
     * @param peerDN
     *            Distinguished Name
     * @exception javax.net.ssl.SSLPeerUnverifiedException
     */
    private static void verifyHostname(String serverName, String peerDN)
            throws SSLPeerUnverifiedException {

        String thisCn = extractCommonName(peerDN);

        String serverCn = serverName;
        thisCn = thisCn.toLowerCase();
        serverCn = serverCn.toLowerCase();

        int dotLoc1 = thisCn.indexOf(".");
        int dotLoc2 = serverCn.indexOf(".");
        if (dotLoc1 == -1) {
            // single label name: compare the whole name
            dotLoc1 = thisCn.length();
        }
        if (dotLoc2 == -1) {
            dotLoc2 = serverCn.length();
        }
        String template = thisCn.substring(0, dotLoc1);
        String target = serverCn.substring(0, dotLoc2);

        // match the pattern against our target
        CharSequence subSeq = "*";
        boolean match = false;
        if (template.contains(subSeq)) {
            // The text before the first "*" must sit at the very start of the target. Later pieces
            // may appear anywhere after the previous match.
            boolean firstPass = true;
            while (true) {
                int starLoc = template.indexOf("*");
                if (starLoc == -1) {
                    // The text after the last "*" must end the remaining target.
                    match = target.endsWith(template);
                    break;
                }
                String temp = template.substring(0, starLoc);
                // match from start of string
                template = template.substring(starLoc + 1);
                int index = target.indexOf(temp);
                if ((index == -1) || (firstPass && (index != 0))) {
                    match = false; // Template fails to match
                    break;
                }
                // Reduce target to start after temp,
                // so repeated * won't match the same
                firstPass = false;
                target = target.substring(index + temp.length());
            }
        } else {
            // no wildcard, match the exact string
            match = target.equals(template);
        }

        if (match) { // any component before the initial dot must
            // match, the rest must match exactly
            if (!(thisCn.substring(dotLoc1).equals(serverCn.substring(dotLoc2)))) {
                match = false;
            }
        }

        if (!match) {
            throw new SSLPeerUnverifiedException("hostname invalid: expected '"
                    + serverName + "', received '" + extractCommonName(peerDN)
                    + "'");
        }
    }

    /**
     * Returns the value of the leftmost RDN with its attribute type removed, whether or not it is
     * a CN. If parsing throws, the raw input is returned, and an empty component list gives "".
     */
    private static String extractCommonName(String principal) {
        try {
            DN dn = new DN(principal);
            String cns[] = dn.explodeDN(true);
            if (cns.length > 0) {
                return cns[0];
            }
        } catch (Exception ex) {
            if (null != principal) {
                return principal;
            }
        }

        return "";
    }
}
