/*
 * Supplies Apache Commons HttpClient with a SecureProtocolSocketFactory whose sockets come from
 * KeyStoreWrapper.getSSLSocketFactory(), fetched on every call. The plain overloads delegate
 * directly and let all exceptions propagate unchanged. The overload with params fetches the
 * factory once. With a zero connection timeout it delegates directly. Otherwise it creates an
 * unconnected socket, binds it to the local address and port, then connects with the timeout,
 * closing the socket if either step fails. equals and hashCode treat all instances of this exact
 * class as equal through a lazily cached Class object.
 */
package jp.co.velralio.xgp.common.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HttpClient向けプロトコルソケットファクトリー
 */
public class XGSSLProtocolSocketFactory5 implements SecureProtocolSocketFactory {

	/**
     * 指定したホスト名とポート番号を使ってソケットを作成します。
     * @param host ホスト名/IPアドレス
     * @param port 通信ポート
     * @param clientHost クライアント側IPアドレス
     * @param clientPort クライアント側のポート番号
     * @return SSLソケット
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
    throws IOException, UnknownHostException {
        // No exception mapping here; whatever the lookup or the factory throws reaches the caller
        // as is.
        return KeyStoreWrapper.getSSLSocketFactory().createSocket(host, port, clientHost, clientPort);
    }
    /**
     * 指定したホスト名とポート番号を使ってソケットを作成します。
     * タイムアウトが設定されている場合は、ローカルアドレスにバインドした後
     * タイムアウト付きで接続します。
     * @param host ホスト名/IPアドレス
     * @param port 通信ポート
     * @param localAddress クライアント側IPアドレス
     * @param localPort クライアント側のポート番号
     * @param params HTTP通信パラメータ
     * @return SSLソケット
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
    throws IOException, UnknownHostException, ConnectTimeoutException {
        // Null params raises IllegalArgumentException before any socket is created.
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }

        // Fetched once, so both branches use the same factory.
        SocketFactory socketfactory = KeyStoreWrapper.getSSLSocketFactory();
        int timeout = params.getConnectionTimeout();
        // 0 means no connect timeout; for example, 3000 takes the else branch and waits at most
        // 3000 ms to connect.
        if (0 == timeout) {
            return socketfactory.createSocket(host, port, localAddress, localPort);
        } else {
        	// An unconnected socket is needed because binding and connecting separately is the
        	// only way to apply the timeout while still choosing the local address.
        	Socket socket = socketfactory.createSocket();
        	// Per InetSocketAddress, a null localAddress means the wildcard address and localPort
        	// 0 means any free port.
        	SocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
        	SocketAddress remoteaddr = new InetSocketAddress(host, port);
            try {
                socket.bind(localaddr);
                // If the timeout elapses, connect throws SocketTimeoutException, an IOException
                // that is rethrown as is rather than as ConnectTimeoutException.
                socket.connect(remoteaddr, timeout);
            } catch (IOException e) {
                try {
                    // A failure while closing is ignored, so the caller receives the original bind
                    // or connect exception e.
                    socket.close();
                } catch (IOException ignore) {
                }
                throw e;
            }
            return socket;
        }
    }
    /**
     * 指定したホスト名とポート番号を使ってソケットを作成します。
     * @param host ホスト名/IPアドレス
     * @param port 通信ポート
     * @return SSLソケット
     */
    public Socket createSocket(String host, int port)
    throws IOException, UnknownHostException {
        // Direct delegation; exceptions propagate unchanged.
        return KeyStoreWrapper.getSSLSocketFactory().createSocket(host, port);
    }
    /**
     * 既存のソケット上にSSLソケットを作成します。
     * @param jarsocket 既存のソケット
     * @param host ホスト名/IPアドレス
     * @param port 通信ポート
     * @param flag オートクローズ
     * @return SSLソケット
     */
    public Socket createSocket(Socket jarsocket, String host, int port, boolean flag)
    throws IOException, UnknownHostException {
        // Wraps the connected jarsocket in SSL; flag decides whether closing the result also
        // closes jarsocket.
        return KeyStoreWrapper.getSSLSocketFactory().createSocket(jarsocket, host, port, flag);
    }
    /**
     * 等価判定
     * @return 等しい時trueを返します。
     */
    public boolean equals(Object obj) {
        // True only when obj's runtime class is exactly this class; the Class is resolved by name
        // on first use and cached in the static field.
        return ((obj != null) && obj.getClass().equals(
    		(null == xgSSLProtocolSocketFactory5Class)?(xgSSLProtocolSocketFactory5Class = classForName(
    				"jp.co.velralio.xgp.common.security.XGSSLProtocolSocketFactory5")):xgSSLProtocolSocketFactory5Class ));
    }
    /**
     * ハッシュ値生成
     * @return ハッシュ値を返します。
     */
    public int hashCode() {
        // A constant hash shared by all instances, matching the class-based equals.
        return ((null == xgSSLProtocolSocketFactory5Class)?(xgSSLProtocolSocketFactory5Class = classForName(
    			"jp.co.velralio.xgp.common.security.XGSSLProtocolSocketFactory5")):xgSSLProtocolSocketFactory5Class).hashCode();
    }
    /** Class インスタンス */
    static Class xgSSLProtocolSocketFactory5Class;
    /**
     * クラス取得
     * @param klass 完全限定クラス名
     * @throws NoClassDefFoundError 例外を返します。
     */
    static Class classForName(String klass) {
        try {
            // Turns ClassNotFoundException into the unchecked NoClassDefFoundError so callers need
            // no try; without synchronisation, concurrent first calls may each perform the lookup.
            return Class.forName(klass);
        } catch (ClassNotFoundException t) {
            throw new NoClassDefFoundError(t.getMessage());
        }
    }
}
