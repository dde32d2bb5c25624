/*
 * SSLSocketFactory that makes sockets through the factory from KeyStoreWrapper. When a
 * CertCNVerifier is present, it hands each new SSLSocket to the verifier before returning it.
 * getDefault builds an instance with a verifier and getNoVerifyInstance one without; each call of
 * either makes a new instance. Every createSocket overload follows the same create, verify, return
 * order, while the cipher suite queries are passed straight on.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.security.CertCNVerifier;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

public class CustomSSLSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;
	/**
	 * Null means sockets are returned without the check.
	 */
	private final CertCNVerifier verifier; //証明書の検証器。

	private CustomSSLSocketFactory(SSLSocketFactory factory, CertCNVerifier verifier) {
		if (factory == null) {
			throw new NullPointerException("factory is null");
		}
		this.delegate = factory;
		this.verifier = verifier;
	}

	public static SocketFactory getNoVerifyInstance() {
		return new CustomSSLSocketFactory(KeyStoreWrapper.getSSLSocketFactory(), null);
	}

	public static SocketFactory getDefault() {
		return new CustomSSLSocketFactory(KeyStoreWrapper.getSSLSocketFactory(),
				new CertCNVerifier());
	}

	public Socket createSocket() throws IOException {
		// The cast needs the delegate to return an SSLSocket; any other socket type fails with
		// ClassCastException.
		SSLSocket socket = (SSLSocket) this.delegate.createSocket();
		verifySocket(socket);
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		SSLSocket sslSocket = (SSLSocket) this.delegate.createSocket(socket, host, port, autoClose);
		verifySocket(sslSocket);
		return sslSocket;
	}

	public String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
		verifySocket(socket);
		return socket;
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
		verifySocket(socket);
		return socket;
	}

	public Socket createSocket(String host, int port,
			InetAddress localHost, int localPort) throws IOException,
			UnknownHostException {
		SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port, localHost,
				localPort);
		verifySocket(socket);
		return socket;
	}

	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		SSLSocket socket = (SSLSocket) this.delegate.createSocket(address, port, localAddress,
				localPort);
		verifySocket(socket);
		return socket;
	}

	/**
	 * An IOException from the verifier reaches the createSocket caller, who then gets no socket.
	 */
	private void verifySocket(SSLSocket socket) throws IOException {
		if (verifier == null) {
			return;
		}
		verifier.verify(socket);//必要な場合は、証明書の検証を行う。
	}
}
