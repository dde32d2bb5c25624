/*
 * Supplies Commons Net with a ProxySocket around a newly connected java.net.Socket. Each factory
 * keeps one ProxySocket, created on first use, and every createSocket call re-points that same
 * object at a new plain socket and returns it. Server sockets are not offered: those methods
 * always throw IOException.
 */
package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.net.SocketFactory;

public class ProxySocketFactory implements SocketFactory {

	ProxySocket socket;

    /**
     * Lazy creation; later calls reuse the existing ProxySocket rather than making another.
     */
    private void checkNotNull(){
    	if(this.socket == null)
    		this.socket = new ProxySocket();
    }

    // Interface.
    public Socket createSocket(String host, int port)
        throws UnknownHostException, IOException {

    	checkNotNull();
    	// The java.net.Socket constructor connects immediately, so the returned ProxySocket is
    	// already connected to host and port.
    	return this.socket.setProxy(new java.net.Socket(host, port));
    }

    // Interface.
    public Socket createSocket(InetAddress host, int port)
        throws IOException {

    	checkNotNull();
    	return this.socket.setProxy(new java.net.Socket(host, port));
    }

    // Interface.
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort)
        throws UnknownHostException, IOException {

    	checkNotNull();
    	return this.socket.setProxy(new java.net.Socket(host, port, localHost, localPort));
    }

    // Interface.
    public Socket createSocket(InetAddress host, int port,
                               InetAddress localHost, int localPort)
        throws IOException {

    	checkNotNull();
    	return this.socket.setProxy(new java.net.Socket(host, port, localHost, localPort));
    }

    // Interface.
    public ServerSocket createServerSocket(int port)
        throws IOException {
    	throw new IOException("This method is not supported now");
    }

    // Interface.
    public ServerSocket createServerSocket(int port, int backlog)
        throws IOException {
    	throw new IOException("This method is not supported now");
    }

    // Interface.
    public ServerSocket createServerSocket(int port, int backlog,
                                           InetAddress bindAddr)
        throws IOException {
    	throw new IOException("This method is not supported now");
    }

}
