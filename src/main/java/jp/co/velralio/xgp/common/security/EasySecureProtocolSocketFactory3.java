/*
 * Opens SSL sockets through the certificate-accepting factory inherited from
 * EasySecureProtocolSocketFactory5. Only the parameterised createSocket is overridden: a nonzero
 * connection timeout goes to ControllerThreadSocketFactory, which runs the four-argument
 * createSocket on a helper thread and stops waiting when the timeout expires.
 */
package jp.co.velralio.xgp.common.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ControllerThreadSocketFactory;

/**
 * "Blind SSL" socket factory for the device path (no Socket#connect with timeout): the
 * connection timeout is done with a controller thread.
 */
public class EasySecureProtocolSocketFactory3 extends EasySecureProtocolSocketFactory5 {

	public EasySecureProtocolSocketFactory3() {
	}

	public Socket createSocket(String host, int port, InetAddress clientHost,
			int clientPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		// A timeout of 0 means no limit, so the socket is opened directly on the calling thread.
		if (timeout == 0) {
			return createSocket(host, port, clientHost, clientPort);
		}
		return ControllerThreadSocketFactory.createSocket(this, host, port,
				clientHost, clientPort, timeout);
	}
}
