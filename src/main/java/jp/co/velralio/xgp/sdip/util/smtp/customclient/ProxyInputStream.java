/*
 * Forwards every read, skip, mark and close call to the stream most recently given to setProxy or
 * the constructor, so code holding this object keeps working when the delegate is replaced; calls
 * made before any delegate is set throw NullPointerException.
 */
package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that delegates to an exchangeable underlying stream.
 */
public class ProxyInputStream extends InputStream {

	InputStream is;
	public ProxyInputStream() {
		super();
	}

	/**
	 * Returns this so that ProxySocket can re-point and hand out the same object in one
	 * expression.
	 */
	public ProxyInputStream setProxy(InputStream is){
		this.is = is;
		return this;
	}

	public ProxyInputStream(InputStream is){
		this.is = is;
	}
	
	public int read() throws IOException{
		return this.is.read();
	}

	public int read(byte[] b) throws IOException{
		return this.is.read(b);
	}


	public int read(byte[] b, int offset, int length) throws IOException{
		return this.is.read(b, offset, length);
	}

	public long skip(long n)
			throws IOException {
		return this.is.skip(n);
	}

	public int available()
			throws IOException {
		return this.is.available();
	}


	public void close()
			throws IOException {
		this.is.close();
	}

	public synchronized void mark(int readLimit) {
		this.is.mark(readLimit);
	}

	public synchronized void reset()
			throws IOException {
		this.is.reset();
	}

	public boolean markSupported() {
		return this.is.markSupported();
	}

}
