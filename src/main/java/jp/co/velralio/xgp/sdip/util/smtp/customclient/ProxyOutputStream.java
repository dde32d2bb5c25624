/*
 * Passes every write, flush and close call to the current delegate stream, which setProxy can
 * replace while writers built on this object stay in use; without a delegate, each call throws
 * NullPointerException.
 */
package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that delegates to an exchangeable underlying stream.
 */
public class ProxyOutputStream extends OutputStream {
	OutputStream os;
	public ProxyOutputStream() {
		super();
	}
	
	public ProxyOutputStream(OutputStream os){
		this.os = os;
	}
	
	public ProxyOutputStream setProxy(OutputStream os){
		this.os = os;
		return this;
	}	
	
	public void write(int b)
			throws IOException {
		this.os.write(b);
	}
	public void write(byte[] b)
			throws IOException {
		this.os.write(b);
	}
	public void write(byte[] b, 
									int offset, 
									int length)
			throws IOException {
		this.os.write(b, offset, length);
	}
	
	public void flush()
			throws IOException {
		this.os.flush();
	}
	
	public void close()
			throws IOException {
		this.os.close();
	}


}
