package jp.co.velralio.xgp.common.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ControllerThreadSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 接続タイムアウトをControllerThreadSocketFactoryで実現するSSLプロトコルソケットファクトリー。<br>
 */
public class XGSSLProtocolSocketFactory3 implements SecureProtocolSocketFactory {

	public XGSSLProtocolSocketFactory3() {
	}

	/**
	 * ローカルアドレスを使ってコネクションを作成する。
	 *
	 * @param host host
	 * @param port port
	 * @param localAddress local address
	 * @param localPort local port
	 * @return Socket
	 * @throws IOException IOException
	 * @throws UnknownHostException UnknownHostException
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException, UnknownHostException {
		try {
		    // The factory is fetched again on each call, so changes to the key store take effect
		    // for new sockets.
		    return KeyStoreWrapper.getSSLSocketFactory().createSocket(host, port,
		        localAddress, localPort);
		} catch (UnknownHostException e) {
		    // UnknownHostException is rethrown before IOException because it is a subclass and
		    // would otherwise be caught as a plain IOException.
		    throw e;
		} catch (IOException e) {
		    throw e;
		} catch (Exception e) {
		    // Any other failure, such as a null factory causing NullPointerException, is reported
		    // as an IOException with no message.
		    throw new IOException();
		}
	}

	/**
	 * ローカルアドレス、ローカルポートのバインドと接続を行う。
	 * タイムアウト値が0以外の場合はコントローラスレッドで接続する。
	 *
	 * @param host host
	 * @param port port
	 * @param localAddress local address
	 * @param localPort local port
	 * @param params Timeout値
	 * @return Socket
	 * @throws IOException IOException
	 * @throws UnknownHostException UnknownHostException
	 * @throws ConnectTimeoutException ConnectTimeoutException
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		Socket socket = null;
		// A timeout of 0 means no limit, so the socket connects directly on the calling thread.
		if (timeout == 0) {
			socket = createSocket(host, port, localAddress, localPort);
		} else {
			// With a timeout, the connect runs in a controller thread that calls back into the
			// four-argument createSocket of this object.
			socket = ControllerThreadSocketFactory.createSocket(this, host, port,
					localAddress, localPort, timeout);
		}
		return socket;
	}

	/**
	 * SSLソケット作成
	 *
	 * @param host ホスト
	 * @param port ポート
	 * @return ソケット
	 * @throws IOException IOException
	 * @throws UnknownHostException UnknownHostException
	 */
	public Socket createSocket(final String host, final int port)
			throws IOException, UnknownHostException {
		try {
			return KeyStoreWrapper.getSSLSocketFactory().createSocket(host, port);
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a null factory, becomes an IOException with no message.
			throw new IOException();
		}
	}

	/**
	 * 既存のソケットの上にSSLソケットを作成する。
	 *
	 * @param socket 既存のソケット
	 * @param host host
	 * @param port port
	 * @param autoClose autoClose
	 * @return socket
	 * @throws IOException IOException
	 * @throws UnknownHostException UnknownHostException
	 */
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		try {
			return KeyStoreWrapper.getSSLSocketFactory().createSocket(socket, host, port,
			    autoClose);
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a null factory, becomes an IOException with no message.
			throw new IOException();
		}
	}

	/**
	 * equals
	 *
	 * @param obj 比較対象オブジェクト
	 * @return true, false
	 */
	public boolean equals(final Object obj) {
		// All instances are equal, so the connection layer treats any two of these factories as
		// the same protocol.
		if ((obj != null) && obj.getClass().equals(XGSSLProtocolSocketFactory3.class)) {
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
		// The hash comes from the class alone, which keeps it consistent with equals.
		return XGSSLProtocolSocketFactory3.class.hashCode();
	}
}
