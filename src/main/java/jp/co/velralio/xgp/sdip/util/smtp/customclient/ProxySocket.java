/*
 * Wraps a real socket held in proxy and forwards addresses, ports, options, streams and shutdown
 * to it, so startTLS can replace a connected plain socket with an SSL socket layered over it. The
 * ProxySocket object itself remains what the SMTP client holds. Its stream objects are created
 * once and only re-pointed, so readers and writers built on them follow the swap.
 */
package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket that delegates to an exchangeable underlying socket,
 * so a plain socket can be replaced by an SSL socket.
 */
public class ProxySocket extends Socket{
	/**
	 * The socket that all forwarded calls go to; null until setProxy is called.
	 */
	Socket proxy;
	ProxyInputStream inputs = new ProxyInputStream();
	ProxyOutputStream outputs = new ProxyOutputStream();	

	public ProxySocket setProxy(Socket proxy){
		this.proxy = proxy;
		return this;
	}
	
	public InetAddress getInetAddress() {
		return this.proxy.getInetAddress();
	}

	public InetAddress getLocalAddress() {
		return this.proxy.getLocalAddress();

	}

	public int getPort() {
		return this.proxy.getPort();
	}

	public int getLocalPort() {
		return this.proxy.getLocalPort();

	}

    public InputStream getInputStream() throws IOException{
    	// Re-points the single ProxyInputStream at the current socket's stream and returns that
    	// same object each time, never a new one.
    	return this.inputs.setProxy(this.proxy.getInputStream());
    }
    
    public OutputStream getOutputStream() throws IOException{
    	return this.outputs.setProxy(this.proxy.getOutputStream());
    }
    
    public void setTcpNoDelay(boolean on) throws SocketException {
    	this.proxy.setTcpNoDelay(on);
    }
    
	public boolean getTcpNoDelay() throws SocketException {
		return this.proxy.getTcpNoDelay();
	}
	
	public void setSoLinger(boolean on, int timeout) throws SocketException {
		this.proxy.setSoLinger(on, timeout);
	}
	
	public int getSoLinger() throws SocketException {
		return this.proxy.getSoLinger();
	}
	
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		this.proxy.setSoTimeout(timeout);
	}
	
	public synchronized int getSoTimeout() throws SocketException {
		return this.proxy.getSoTimeout();
	}
	
	public synchronized void setSendBufferSize(int size)
        throws SocketException {
		this.proxy.setSendBufferSize(size);
	}
	
	public synchronized int getSendBufferSize()
        throws SocketException {
		return this.proxy.getSendBufferSize();
	}

	public synchronized void setReceiveBufferSize(int size)
        throws SocketException {
		this.proxy.setReceiveBufferSize(size);
	}
	
	public synchronized int getReceiveBufferSize()
        throws SocketException {
		return this.proxy.getReceiveBufferSize();
	}	
	
    public void setKeepAlive(boolean on) throws SocketException {
    	this.proxy.setKeepAlive(on);
    }    
    
	public boolean getKeepAlive() throws SocketException {
		return this.proxy.getKeepAlive();
	}	
	
    /**
     * Closes this unconnected base socket and then the delegate; after a STARTTLS swap the
     * delegate is the SSL socket, and closing it also closes the plain socket beneath.
     */
    public synchronized void close() throws IOException {
    	super.close();
    	this.proxy.close();
    }	
    
	public void shutdownInput() throws IOException{
		this.proxy.shutdownInput();	
	}
	
	public void shutdownOutput() throws IOException{
		this.proxy.shutdownOutput();
	}
	
	public String toString(){
		return new StringBuffer().append("ProxySocket, proxy is : \n").append(this.proxy.toString()).toString();
	}
	
	/**
	 * startTLS reads this to layer the SSL socket over the existing plain connection.
	 */
	public Socket getProxy(){
		return this.proxy;
	}
}
