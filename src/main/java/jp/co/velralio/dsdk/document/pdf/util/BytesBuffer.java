package jp.co.velralio.dsdk.document.pdf.util;

/**
 * Byte buffer.
 * 
 */
public class BytesBuffer {

	private static final int DEFAULT_SIZE = 256;	//Default bytes buffer size.
	private static final int MINIMUM_SIZE = 1; 		//Minimum bytes buffer size.
	private static final int ARRAY_INDEX_0 = 0;		//0-origin index.
	private static final int COUNTER_INITIAL_VALUE = 0;	//counter's initial size.

	//Bytes buffer
	private byte[] buffer;

	//Valid bytes length in bytes buffer.
	private int counter;

	/**
	 * Create a <code>BytesBuffer</code>.
	 * Set the default bytes buffer size.
	 */
	public BytesBuffer() {
		this(DEFAULT_SIZE);
	}

	/**
	 * Create a <code>BytesBuffer</code>.
	 * Set the specified bytes buffer size.
	 *
	 * @param size the bytes buffer size.
	 */
	public BytesBuffer(int size) {
		if(size < MINIMUM_SIZE) { throw new IllegalArgumentException("size is too small."); }
		buffer = new byte[size];
		counter = COUNTER_INITIAL_VALUE;
	}

	/**
	 * Append a byte to this buffer.
	 * If the buffer length is not enough, increase bytes buffer length as needed.  
	 *
	 * @param b byte data.
	 */
	public void append(byte b){
		if(counter == buffer.length) {
			// A full buffer grows by one byte per append, so repeated single-byte appends copy the
			// whole array each time.
			byte[] newBuffer = new byte[buffer.length + MINIMUM_SIZE];
			System.arraycopy(buffer,ARRAY_INDEX_0,newBuffer,ARRAY_INDEX_0,buffer.length);
			buffer = newBuffer;
		}
		buffer[counter++] = b;
	}

	/**
	 * Append bytes to this buffer.
	 * If the buffer length is not enough, increase bytes buffer length as needed.
	 *
	 * @param data byte array.
	 * @throws NullPointerException parameter data is null.
	 */
	public void append(byte[] data) {
		if(data == null) { throw new NullPointerException("data can't be null."); }

		if(counter + data.length > buffer.length){
			// Grows to exactly the needed size, e.g. counter 250 plus 10 bytes gives 260.
			byte[] newBuffer = new byte[counter + data.length];
			System.arraycopy(buffer,ARRAY_INDEX_0,newBuffer,ARRAY_INDEX_0,buffer.length);
			buffer = newBuffer;
		}
		System.arraycopy(data,ARRAY_INDEX_0,buffer,counter,data.length);
		counter = counter + data.length;
	}

	/**
	 * Get bytes data.
	 *
	 * @return bytes array.
	 */
	public byte[] getBytes() {
		// Returns a trimmed copy of the first counter bytes; later appends do not change it.
		byte[] ret = new byte[counter];
		System.arraycopy(buffer,ARRAY_INDEX_0,ret,ARRAY_INDEX_0,counter);
		return ret;
	}

}
