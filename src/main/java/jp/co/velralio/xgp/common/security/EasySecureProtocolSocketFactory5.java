/*
 * Builds SSL client sockets for Commons HttpClient, and every createSocket variant delegates to
 * one SSLSocketFactory that getSocketFactory creates on first use and keeps. The parameterised
 * variant enforces the connection timeout itself: it creates an unconnected socket, binds it to
 * the local address, then connects with the timeout.
 */
package jp.co.velralio.xgp.common.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * "Blind SSL" socket factory used when common.security.ssl.blind-ssl is set: it accepts every
 * server certificate. The connection timeout is done with Socket#connect.
 */
public class EasySecureProtocolSocketFactory5 implements SecureProtocolSocketFactory {

	/**
	 * Filled lazily by getSocketFactory under the instance lock, and null until the first socket
	 * is requested.
	 */
	private SSLSocketFactory socketFactory = null;

	public EasySecureProtocolSocketFactory5() {
	}

	/**
	 * SSL socket factory that trusts every certificate.
	 *
	 * @return SSL socket factory
	 * @throws IOException the SSL context cannot be made
	 */
	public synchronized SSLSocketFactory getSocketFactory() throws IOException {
		if (null == socketFactory) {
			try {
				SSLContext context = SSLContext.getInstance("SSL");
				context.init(null, new TrustManager[] { new TrustAllManager() }, null);
				socketFactory = context.getSocketFactory();
			} catch (Exception e) {
				// Any failure while building the context, such as an unavailable protocol, is
				// rethrown as an IOException that carries only the message.
				throw new IOException(e.getMessage());
			}
		}
		return socketFactory;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost,
			int clientPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		// A timeout of 0 means no limit, so the plain four-argument variant connects without one.
		if (timeout == 0) {
			return createSocket(host, port, clientHost, clientPort);
		}
		// The socket comes back unconnected, so bind and connect can be called separately and
		// connect can take the timeout.
		Socket socket = getSocketFactory().createSocket();
		try {
			socket.bind(new InetSocketAddress(clientHost, clientPort));
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			// After a failed bind or connect, the half-open socket is closed before the original
			// exception is rethrown; a failure to close is dropped so it cannot replace that
			// exception.
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			throw e;
		}
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress clientHost,
			int clientPort) throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Equality goes by runtime class, so any two instances of one class are equal, and a subclass
	 * instance never equals a base instance; hashCode follows the same rule.
	 */
	public boolean equals(final Object obj) {
		return (obj != null) && obj.getClass().equals(getClass());
	}

	public int hashCode() {
		return getClass().hashCode();
	}

	/**
	 * Trust manager that accepts every certificate chain.
	 */
	private static final class TrustAllManager implements X509TrustManager {

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
