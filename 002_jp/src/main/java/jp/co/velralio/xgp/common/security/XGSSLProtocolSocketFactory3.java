/*
 * Gives Apache Commons HttpClient a SecureProtocolSocketFactory whose sockets all come from
 * KeyStoreWrapper.getSSLSocketFactory(), which it looks up again on every call. The three direct
 * overloads pass straight through to that factory. They rethrow UnknownHostException and
 * IOException unchanged and turn any other exception into an IOException with no message. The
 * overload that takes params connects directly when the connection timeout is 0. Otherwise it uses
 * HttpClient's ControllerThreadSocketFactory, which calls back into this object's four-argument
 * overload on a separate thread and enforces the timeout. equals and hashCode make all instances
 * of this exact class equal, using a lazily cached Class object.
 */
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
 * HttpClient向けプロトコルソケットファクトリー
 */
public class XGSSLProtocolSocketFactory3 implements SecureProtocolSocketFactory {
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
        try {
            // UnknownHostException extends IOException, so its clause must come first to compile;
            // both are rethrown unchanged.
            return KeyStoreWrapper.getSSLSocketFactory().createSocket(host, port, clientHost, clientPort);
        } catch(UnknownHostException uhe) {
            throw uhe;
        } catch(IOException ie) {
            throw ie;
        } catch(Exception e) {
            // Any other exception, such as a runtime exception from the factory lookup, loses its
            // type and message here.
            throw new IOException();
        }
    }
    /**
     * 指定したホスト名とポート番号を使ってソケットを作成します。
     * タイムアウトが設定されている場合は、コントローラースレッドを使用してタ
     * イムアウトが正しく認識されるようにします。
     * @param host ホスト名/IPアドレス
     * @param port 通信ポート
     * @param clientHost クライアント側IPアドレス
     * @param clientPort クライアント側のポート番号
     * @param params HTTP通信パラメータ
     * @return SSLソケット
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort, HttpConnectionParams params)
    throws IOException, UnknownHostException, ConnectTimeoutException {
        // Null params raises IllegalArgumentException, not an IOException.
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }
        int timeout = params.getConnectionTimeout();
        // A timeout of 0 connects on the calling thread with no limit; for example, 5000 goes to
        // the controller thread, which throws ConnectTimeoutException if no socket is ready within
        // 5000 ms.
        if (0 == timeout) {
            return createSocket(host, port, clientHost, clientPort);
        } else {
        	return ControllerThreadSocketFactory.createSocket(
        			this, host, port, clientHost, clientPort, timeout);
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
        try {
            // The same pass-through and exception mapping as the four-argument overload.
            return KeyStoreWrapper.getSSLSocketFactory().createSocket(host, port);
        } catch(UnknownHostException uhe) {
            throw uhe;
        } catch(IOException ie) {
            throw ie;
        } catch(Exception e) {
            throw new IOException();
        }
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
        try {
            // Layers SSL over the already-connected jarsocket; flag tells the SSL socket whether
            // closing it also closes jarsocket.
            return KeyStoreWrapper.getSSLSocketFactory().createSocket(jarsocket, host, port, flag);
        } catch(UnknownHostException uhe) {
            throw uhe;
        } catch(IOException ie) {
            throw ie;
        } catch(Exception e) {
            throw new IOException();
        }
    }
    /**
     * 等価判定
     * @return 等しい時trueを返します。
     */
    public boolean equals(Object obj) {
        // Equal only when obj's runtime class is exactly this class, so subclasses compare
        // unequal; the Class is looked up by name once and stored in the static field.
        return ((obj != null) && obj.getClass().equals(
    		(null == xgSSLProtocolSocketFactory3Class)?(xgSSLProtocolSocketFactory3Class = classForName(
    				"jp.co.velralio.xgp.common.security.XGSSLProtocolSocketFactory3")):xgSSLProtocolSocketFactory3Class ));
    }
    /**
     * ハッシュ値生成
     * @return ハッシュ値を返します。
     */
    public int hashCode() {
        // Every instance returns the same hash, which keeps it consistent with equals.
        return ((null == xgSSLProtocolSocketFactory3Class)?(xgSSLProtocolSocketFactory3Class = classForName(
    			"jp.co.velralio.xgp.common.security.XGSSLProtocolSocketFactory3")):xgSSLProtocolSocketFactory3Class).hashCode();
    }
    /** Class インスタンス */
    static Class xgSSLProtocolSocketFactory3Class;
    /**
     * クラス取得
     * @param klass 完全限定クラス名
     * @throws NoClassDefFoundError 例外を返します。
     */
    static Class classForName(String klass) {
        try {
            // Converts the checked ClassNotFoundException into NoClassDefFoundError, so the
            // ternaries in equals and hashCode need no try; the cache write is unsynchronised, and
            // racing first calls each do the lookup.
            return Class.forName(klass);
        } catch (ClassNotFoundException t) {
            throw new NoClassDefFoundError(t.getMessage());
        }
    }
}
