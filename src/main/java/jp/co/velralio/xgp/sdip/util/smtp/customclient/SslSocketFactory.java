package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.net.SocketFactory;

/**
 * Client socket factory handed to the Commons Net SMTP client; every client socket is built by the
 * SSL factory from KeyStoreWrapper, so the TLS handshake uses that keystore's settings. Server
 * sockets are not supported here.
 */
public class SslSocketFactory implements SocketFactory {
    /** Sslソケットファクトリー */
    SSLSocketFactory factory;
    /**
     * createServerSocket
     * @param port int
     * @throws IOException
     * @return ServerSocket サーバソケット
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        // Server sockets are never created; callers always receive null from every
        // createServerSocket overload.
        return null;
    }

    /**
     * createServerSocket
     * @param port int
     * @param backlog int
     * @return ServerSocket
     * @throws IOException
     */
    public ServerSocket createServerSocket(int port, int backlog) throws
            IOException {
        return null;
    }

    /**
     * createServerSocket
     * @param port int
     * @param backlog int
     * @param bindAddr InetAddress
     * @return ServerSocket
     * @throws IOException
     */
    public ServerSocket createServerSocket(int port, int backlog,
                                           InetAddress bindAddr) throws
            IOException {
        return null;
    }

    /**
     * createSocket
     * @param host String
     * @param port int
     * @return Socket
     * @throws IOException
     */
    public Socket createSocket(String host, int port) throws IOException {
        // The factory is fetched again on each call, so a keystore change is picked up by the next
        // connection; the field only holds the most recent one.
        factory = KeyStoreWrapper.getSSLSocketFactory();
        // The returned socket is already an SSL socket, so the connection is encrypted from the
        // start rather than upgraded later.
        return (SSLSocket) factory.createSocket(host, port);
    }

    /**
     * createSocket
     * @param address InetAddress
     * @param port int
     * @return Socket
     * @throws IOException
     */
    public Socket createSocket(InetAddress address, int port) throws
            IOException {
        factory = KeyStoreWrapper.getSSLSocketFactory();
        return (SSLSocket) factory.createSocket(address, port);
    }

    /**
     * createSocket
     * @param host String
     * @param port int
     * @param localHost InetAddress
     * @param localPort int
     * @return Socket
     * @throws IOException
     */
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        factory = KeyStoreWrapper.getSSLSocketFactory();
        return (SSLSocket) factory.createSocket(host, port, localHost, localPort);
    }

    /**
     * createSocket
     * @param address InetAddress
     * @param port int
     * @param localAddress InetAddress
     * @param localPort int
     * @return Socket
     * @throws IOException
     */
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress,
                               int localPort) throws IOException {
        factory = KeyStoreWrapper.getSSLSocketFactory();
        return (SSLSocket) factory.createSocket(address, port, localAddress, localPort);
    }

}
