/*
 * SSLSocketFactory that takes its factory from KeyStoreWrapper when built and passes every call on
 * to it unchanged. Each new instance writes a debug line. The static getDefault returns a new
 * instance on each call, not a shared one.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

public class BlindSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Set once in the constructor; every socket and cipher suite call goes to it.
	 */
	private SSLSocketFactory delegate;

	public BlindSSLSocketFactory() {
		SystemLog.writeDebug("", "platform", "BlindSSLSocketFactory", "BlindSSLSocketFactory",
				0, "BlindSSLSocketFactory method was called.");

		try {
			delegate = KeyStoreWrapper.getSSLSocketFactory();
		} catch (Exception e) {
			//何かエラーがあったみたいですよ。
		}
	}

	/**
	 * Hides the static SSLSocketFactory.getDefault, so calling getDefault on this class gives a
	 * new delegating instance.
	 */
	public static SocketFactory getDefault() {
		return new BlindSSLSocketFactory();
	}

	/** 後は委譲するだけの仕事 */
	public Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {
		return delegate.createSocket(socket, s, i, flag);
	}

	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return delegate.createSocket(host, port);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	public Socket createSocket(String host, int port,
			InetAddress localHost, int localPort) throws IOException,
			UnknownHostException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
