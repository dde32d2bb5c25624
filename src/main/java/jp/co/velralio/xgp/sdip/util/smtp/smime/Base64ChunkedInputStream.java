package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * A decorator class to wraps InputStream and output Chunked Base64 encoded
 * representation of data from decorated InputStream.
 */
final class Base64ChunkedInputStream extends FilterInputStream {

    /**
     * The number of bytes to be read from the wrapped stream in each chunk
     */
    private int chunkSize;
    /**
     * The position of bytes buffer
     */
    private int position;
    /**
     * The bytes buffer
     */
    private byte[] buffer;
    /**
     * the output stream for encoded data
     */
    private ByteArrayOutputStream encodedOutput;
    /**
     * the current position in <code>encodedBytes</code>
     */
    private int encodedOffset;
    /**
     * the bytes of encoded data to copy to caller's buffer on the next read
     */
    private byte[] encodedBytes;
    /**
     * true if the end of stream has been reached
     */
    private boolean endOfStream;
    /**
     * a buffer of 1 bytes to support read()
     */
    private byte[] singleByte;

    /**
     * Constructor for Base64ChunkedInputStream.
     * 
     * @param in the Inputstream for original data.
     */
    public Base64ChunkedInputStream(final InputStream in) {
        super(in);
        // 285 is a multiple of 3, so every full chunk encodes to Base64 without padding, and only
        // the last chunk may end in "=" characters. 285 bytes give 380 characters, which is 5
        // lines of 76.
        this.chunkSize = 19 * 15;
        this.position = 0;
        this.buffer = new byte[this.chunkSize];
        this.encodedOutput = null;
        this.encodedOffset = 0;
        this.encodedBytes = null;
        this.endOfStream = false;
        this.singleByte = new byte[1];
    }

    /**
     * Reads a byte from the stream.
     *
     * @return single byte of stream
     * @throws IOException
     *          I/O Exception occur
     * @see InputStream#read()
     */
    public int read() throws IOException {
        // Masking with 0xFF returns bytes in the range 0..255, so a byte value of 0xFF is not
        // mistaken for end of stream.
        return read(this.singleByte) == -1 ? -1 : this.singleByte[0] & 0xFF;
    }

    /**
     * Reads bytes from the stream and stores them in b.
     *
     * @param b
     *          the byte array in which to store the bytes read.
     * @return int indicates the number of bytes read
     * @throws IOException
     *          I/O exception occured
     * @see InputStream#read(byte[])
     */
    public int read(final byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads bytes from the stream and stores them in b at offset, up to len.
     * 
     * @param b
     *          the byte array in which to store the bytes read.
     * @param offset indicates the offset value
     * @param len length
     * @return int indicates the number of bytes read
     * @throws IOException
     *          I/O exception occured
     * @see InputStream#read(byte[], int, int)
     */
    public int read(final byte[] b, final int offset, final int len)
        throws IOException {
        int readLen = 0;

        /*
         * fill the buffer from the wrapped stream until it is full or the end
         * of stream is reached.
         */
        int filled = remaining();
        // The buffer is filled completely before encoding, so chunks end on 3-byte boundaries. A
        // short read from the wrapped stream would otherwise put padding in the middle of the
        // output.
        while (filled != 0 && !this.endOfStream) {
            int i = super.read(this.buffer, this.position, filled);
            this.endOfStream = (i == -1);
            if (!this.endOfStream) {
                this.position += i;
            }
            filled = remaining();
        }

        /*
         * encode the buffered data once the previous encoded data is consumed.
         */
        if (this.position > 0 && this.encodedBytes == null) {
            byte[] encoded;
            // A partial buffer occurs only for the final chunk, so it is copied to the exact
            // length and the unread tail is not encoded.
            if (this.buffer.length > this.position) {
                encoded = new byte[this.position];
                System.arraycopy(this.buffer, 0, encoded, 0, encoded.length);
            } else {
                encoded = this.buffer;
            }
            this.encodedOutput = new ByteArrayOutputStream();
            // encodeBase64Chunked ends each chunk with CRLF, so concatenated chunks form valid
            // line-broken Base64.
            encodedOutput.write(Base64.encodeBase64Chunked(encoded));
            this.encodedBytes = this.encodedOutput.toByteArray();
            this.encodedOutput.reset();
            this.encodedOffset = 0;
            // Resetting position lets the next call refill the buffer while the encoded bytes are
            // still being drained.
            this.position = 0;
        }

        /*
         * copy data to caller's buffer
         */
        if (this.encodedBytes == null) {
            // no data to receive, return -1 at end of stream, or 0
            readLen = this.endOfStream ? -1 : 0;
        } else {
            // transfer data from 'encodedBytes' to caller's buffer
            readLen = this.encodedBytes.length - this.encodedOffset;
            if (readLen > len) {
                readLen = len;
            }
            System.arraycopy(this.encodedBytes, this.encodedOffset, b, offset,
                             readLen);
            this.encodedOffset += readLen;
            if (this.encodedOffset >= this.encodedBytes.length) {
                // Clearing encodedBytes is the signal that the next chunk may be encoded.
                this.encodedBytes = null;
            }
        }
        return readLen;
    }

    /**
     * Gets the space remaining in buffer.
     * 
     * @return Buffer remaining space
     */
    private int remaining() {
        return this.buffer.length - this.position;
    }
}
