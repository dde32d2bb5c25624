/*
 * Runs the TLS handshake on a socket, then checks that the peer's first certificate is currently
 * valid and names the host the session is connected to, throwing SSLPeerUnverifiedException
 * otherwise. verify picks a path by whether the dsdk.dsdk.version system property is set. Without
 * it, Kerberos principals go to matchKerberos and other peers to the JDK HostnameChecker. With it,
 * verifyHostname compares the first RDN value that firstRdnValue takes from the subject DN against
 * the host name. Each verification failure is logged at debug level before it is rethrown.
 */
package jp.co.velralio.xgp.common.security;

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

import org.apache.log4j.Logger;

import sun.security.util.HostnameChecker;

public class CertCNVerifier {

	private static final Logger logger = Logger
			.getLogger(CertCNVerifier.class);

	/**
	 * The session and peer certificates are read only after startHandshake, so the handshake must
	 * succeed first; only element 0 of the peer chain is checked.
	 */
	public void verify(SSLSocket socket) throws IOException {
		try {
			socket.startHandshake();
			if (null == System.getProperty("dsdk.dsdk.version")) {
				// Certificate verification without DSDK
				SSLSession session = socket.getSession();
				Certificate[] servercerts = null;
				try {
					servercerts = session.getPeerCertificates();
				} catch (SSLPeerUnverifiedException e) {
					// The original exception is replaced, so its message and cause are not carried
					// over.
					throw new SSLPeerUnverifiedException(
							"No trusted certificate found");
				}

				// An empty chain, or a first entry that is not X.509, is rejected before the cast
				// below.
				if ((servercerts.length <= 0)
						|| (!(servercerts[0] instanceof X509Certificate))) {
					throw new SSLPeerUnverifiedException(
							"Recieved a non X509Certificate from the Server");
				}
				X509Certificate x509 = (X509Certificate) servercerts[0];
				String serverHostName = session.getPeerHost();
				// strip the brackets around an IPv6 literal
				if (serverHostName != null && serverHostName.startsWith("[")
						&& serverHostName.endsWith("]")) {
					// For example "[::1]" becomes "::1", so the checker compares it as a bare IP
					// literal.
					serverHostName = serverHostName.substring(1,
							serverHostName.length() - 1);
				}
				try {
					// Expired or not-yet-valid errors are CertificateException subclasses, so the
					// catch below reports them with the hostname-mismatch message.
					x509.checkValidity();
					// Null when getPeerPrincipal is unavailable; null is not a KerberosPrincipal,
					// so certificate-based matching is used.
					Principal serverPrincipal = peerPrincipalOf(session);
					if (serverPrincipal instanceof KerberosPrincipal) {
						if (!matchKerberos(serverHostName,
								(KerberosPrincipal) serverPrincipal)) {
							throw new SSLPeerUnverifiedException(
									"hostname of the kerberos principal:"
											+ serverPrincipal
											+ " does not match the hostname:"
											+ serverHostName);
						}
					} else {
						// LDAP style hostname matching
						HostnameChecker.getInstance((byte) 2).match(
								serverHostName, x509);
					}
				} catch (SSLPeerUnverifiedException e) {
					// a mismatch is tolerated for anonymous cipher suites
					String cipherSuite = session.getCipherSuite();
					// For example a suite named TLS_DH_anon_WITH_AES_128_CBC_SHA contains
					// "_anon_", so verify returns normally.
					if ((cipherSuite != null)
							&& (cipherSuite.indexOf("_anon_") != -1)) {
						return;
					}
					throw e;
				} catch (CertificateException e) {
					// HostnameChecker.match signals a mismatch with CertificateException; wrapping
					// keeps it as the cause.
					SSLPeerUnverifiedException e2 = new SSLPeerUnverifiedException(
							"hostname of the server '"
									+ serverHostName
									+ "' does not match the hostname in the server's certificate");
					e2.initCause(e);
					throw e2;
				}
			} else {
				// Certificate verification with DSDK
				SSLSession session = socket.getSession();
				String serverHostName = session.getPeerHost();
				try {
					// Throws NoSuchMethodException if the session class has no public
					// getPeerCertificates. That, or any Exception from the checks below, including
					// SSLPeerUnverifiedException, sends control to the catch, which repeats the
					// checks on the legacy chain.
					session.getClass().getMethod("getPeerCertificates",
							new Class[0]);
					Certificate[] servercerts = null;
					try {
						servercerts = session.getPeerCertificates();
					} catch (SSLPeerUnverifiedException e) {
						throw new SSLPeerUnverifiedException(
								"No trusted certificate found");
					}

					if ((servercerts.length <= 0)
							|| (!(servercerts[0] instanceof X509Certificate))) {
						throw new SSLPeerUnverifiedException(
								"Recieved a non X509Certificate from the Server");
					}
					X509Certificate x509 = (X509Certificate) servercerts[0];
					try {
						x509.checkValidity();
						verifyHostname(serverHostName, x509.getSubjectDN()
								.getName());
					} catch (CertificateException e) {
						SSLPeerUnverifiedException e2 = new SSLPeerUnverifiedException(
								"hostname of the server '"
										+ serverHostName
										+ "' does not match the hostname in the server's certificate");
						e2.initCause(e);
						throw e2;
					}

				} catch (Exception e) {
					logger.debug(e.toString());
					javax.security.cert.X509Certificate[] serverCertchain = null;
					try {
						// Returns javax.security.cert types, whose checkValidity throws
						// javax.security.cert.CertificateException, caught separately below.
						serverCertchain = session.getPeerCertificateChain();
					} catch (SSLPeerUnverifiedException e1) {
						throw new SSLPeerUnverifiedException(
								"No trusted certificate found");
					}

					if (serverCertchain.length <= 0) {
						throw new SSLPeerUnverifiedException(
								"Recieved a non X509Certificate from the Server");
					}

					javax.security.cert.X509Certificate x509 = serverCertchain[0];
					try {
						x509.checkValidity();
						verifyHostname(serverHostName, x509.getSubjectDN()
								.getName());
					} catch (javax.security.cert.CertificateException e1) {
						SSLPeerUnverifiedException e2 = new SSLPeerUnverifiedException(
								"hostname of the server '"
										+ serverHostName
										+ "' does not match the hostname in the server's certificate");
						e2.initCause(e1);
						throw e2;
					}
				}
			}
		} catch (SSLPeerUnverifiedException e) {
			logger.debug(e.toString(), e);
			throw e;
		}
	}

	/**
	 * Matches the host of a Kerberos service principal ("service/host@REALM") against the
	 * host name (JDK 8 HostnameChecker.match(String, KerberosPrincipal), gone since JDK 9).
	 */
	private static boolean matchKerberos(String expectedName,
			KerberosPrincipal principal) {
		String name = principal.getName();
		int slash = name.indexOf('/');
		if (slash < 0) {
			return false;
		}
		int at = name.indexOf('@', slash + 1);
		String host = name.substring(slash + 1, (at < 0) ? name.length() : at);
		return (expectedName != null) && expectedName.equalsIgnoreCase(host);
	}

	private static Principal peerPrincipalOf(SSLSession session)
			throws SSLPeerUnverifiedException {
		try {
			// An implementation without this method raises AbstractMethodError, mapped to null.
			return session.getPeerPrincipal();
		} catch (AbstractMethodError e) {
			return null;
		}
	}

	private static void verifyHostname(String hostname, String issuer)
			throws SSLPeerUnverifiedException {
		String cn = firstRdnValue(issuer);
		String cnLower = cn;
		String serverHostNameLower = hostname;
		String hostnameLower = hostname.toLowerCase();
		cnLower = cn.toLowerCase();

		boolean domainNameValid = false;

		int dotIndex = cnLower.indexOf(".");
		int hostDotIndex = hostnameLower.indexOf(".");

		if (dotIndex == -1) {
			dotIndex = cnLower.length();
		}
		if (hostDotIndex == -1) {
			hostDotIndex = hostnameLower.length();
		}

		String hostPart = hostnameLower.substring(0, hostDotIndex);

		String cnPart = cnLower.substring(0, dotIndex);
		String remainder = hostPart;

		int index = cnPart.indexOf("*");

		if (index != -1) {
			boolean firstPart = true;
			boolean mismatch = false;
			String tempPart = cnPart;
			// Each segment before a '*' must occur in order in the remainder, and the first must
			// start at position 0. After the loop, the text after the last '*' must end the label.
			// Example: "w*b" against "web" finds "w" at 0, leaves "eb", which ends with "b".
			while (index != -1) {
				String subString = tempPart.substring(0, index);
				tempPart = tempPart.substring(index + 1);

				int pos = remainder.indexOf(subString);
				if ((pos == -1) || ((firstPart) && (pos != 0))) {
					mismatch = true;
					break;
				}
				firstPart = false;
				remainder = remainder.substring(pos + subString.length());

				index = tempPart.indexOf("*");
			}

			domainNameValid = !mismatch && remainder.endsWith(tempPart);
		} else {
			domainNameValid = remainder.equals(cnPart);
		}

		if (domainNameValid) {
			// A dotless name sets its index to its length, giving an empty suffix, so a dotless
			// certificate name only matches a dotless hostname.
			domainNameValid = cnLower.substring(dotIndex).equals(
					hostnameLower.substring(hostDotIndex));
		}
		if (!(domainNameValid)) {
			throw new SSLPeerUnverifiedException(
					"hostname invalid: expected '" + hostname
							+ "', received '" + cn + "'");
		}
	}

	private static String firstRdnValue(String subjectDN) {
		try {
			DN domainName = new DN(subjectDN);
			String rdns[];

			rdns = domainName.explodeDN(true);

			if (rdns.length > 0) {
				return rdns[0];
			}
		} catch (Exception e) {
			if (null != subjectDN) {
				return subjectDN;
			}
		}

		return "";
	}
}
