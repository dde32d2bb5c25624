package jp.co.velralio.xgp.common.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 接続タイムアウトをSocket#connectで実現するSSLプロトコルソケットファクトリー。
 */
public class XGSSLProtocolSocketFactory5 implements SecureProtocolSocketFactory {

	// Default constructor

	public XGSSLProtocolSocketFactory5() {
	}

	/**
	 * Attempts to get a new socket connection to the given host within the given
	 * time limit.
	 *
	 * <p>
	 * If the connection timeout is 0, the socket is created without a timeout.
	 * Otherwise the socket is bound to the local address and connected to the
	 * remote address with the given timeout.
	 * </p>
	 *
	 * @param host
	 *            the host name/IP
	 * @param port
	 *            the port on the host
	 * @param clientHost
	 *            the local host name/IP to bind the socket to
	 * @param clientPort
	 *            the port on the local machine
	 * @param params
	 *            {@link HttpConnectionParams Http connection parameters}
	 *
	 * @return Socket a new socket
	 *
	 * @throws java.io.IOException
	 *             if an I/O error occurs while creating the socket
	 * @throws java.net.UnknownHostException
	 *             if the IP address of the host cannot be determined
	 * @throws ConnectTimeoutException
	 *             declared by the interface
	 *
	 * @see ProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int)
	 */
	public Socket createSocket(String host, int port, InetAddress clientHost,
			int clientPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		// HttpConnectionParams is required here, because the timeout comes from it.
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		// A null factory is not handled and fails with NullPointerException on the next use.
		SocketFactory factory = KeyStoreWrapper.getSSLSocketFactory();
		int timeout = params.getConnectionTimeout();
		if (timeout == 0) {
			// A timeout of 0 means no limit, so the socket connects in one blocking call.
			return factory.createSocket(host, port, clientHost, clientPort);
		} else {
			// The socket is created unconnected so that bind and connect can be called separately
			// and the timeout can be passed to connect.
			Socket socket = factory.createSocket();
			InetSocketAddress localaddr = new InetSocketAddress(clientHost,
					clientPort);
			InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
			try {
				// Bind must come before connect so that the requested local address and port are used.
				socket.bind(localaddr);
				// Throws SocketTimeoutException if the connection is not made within the given number
				// of milliseconds.
				socket.connect(remoteaddr, timeout);
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException ignore) {
				}
				throw e;
			}
			return socket;
		}
	}

	/**
	 * Creates a socket and connect it to the specified remote address.
	 *
	 * @param address
	 *            the remote address
	 * @param port
	 *            the remote port
	 * @return the new socket
	 * @throws IOException
	 *             if an I/O error occurs while creating the socket
	 * @throws UnknownHostException
	 *             if the IP address of the host cannot be determined
	 */
	public Socket createSocket(String address, int port) throws IOException,
			UnknownHostException {
		// Unlike XGSSLProtocolSocketFactory3, exceptions pass through unchanged, and a null
		// factory gives NullPointerException.
		return KeyStoreWrapper.getSSLSocketFactory().createSocket(address, port);
	}

	/**
	 * Creates a socket and connect it to the specified remote address and the
	 * specified local address.
	 *
	 * @param address
	 *            the remote address
	 * @param port
	 *            the remote port
	 * @param clientAddress
	 *            the local address the socket is bound to
	 * @param clientPort
	 *            the local port the socket is bound to
	 * @return the new socket
	 * @throws IOException
	 *             if an I/O error occurs while creating the socket
	 * @throws UnknownHostException
	 *             if the IP address of the host cannot be determined
	 */
	public Socket createSocket(String address, int port,
			InetAddress clientAddress, int clientPort) throws IOException,
			UnknownHostException {
		return KeyStoreWrapper.getSSLSocketFactory().createSocket(address, port, clientAddress,
				clientPort);
	}

	/**
	 * Returns a socket connected to the given host that is layered over an
	 * existing socket. Used primarily for creating secure sockets through
	 * proxies.
	 *
	 * @param socket
	 *            the existing socket
	 * @param host
	 *            the host name/IP
	 * @param port
	 *            the port on the host
	 * @param autoClose
	 *            a flag for closing the underling socket when this socket is
	 *            closed
	 * @return Socket a new socket
	 *
	 * @throws java.io.IOException
	 *             if an I/O error occurs while creating the socket
	 * @throws java.net.UnknownHostException
	 *             if the IP address of the host cannot be determined
	 */
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// The new socket is layered over the given connected socket, and autoClose decides whether
		// closing it also closes the underlying socket.
		return KeyStoreWrapper.getSSLSocketFactory()
				.createSocket(socket, host, port, autoClose);
	}

	/**
	 * equals
	 *
	 * @param obj 比較対象オブジェクト
	 * @return true, false
	 */
	public boolean equals(final Object obj) {
		// All instances are equal, so any two of these factories count as the same protocol.
		if ((obj != null) && obj.getClass().equals(XGSSLProtocolSocketFactory5.class)) {
			return true;
		}
		return false;
	}

	/**
	 * HashCode
	 *
	 * @return HashCode
	 */
	public int hashCode() {
		return XGSSLProtocolSocketFactory5.class.hashCode();
	}
}
