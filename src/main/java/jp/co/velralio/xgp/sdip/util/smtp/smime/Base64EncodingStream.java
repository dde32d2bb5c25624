/*
 * Wraps an input stream and returns its bytes as Base64 text in CRLF-broken lines. Each read fills
 * a 285-byte buffer from the source and encodes the filled part in one go with Commons Codec's
 * chunked encoder. The encoded bytes are then handed out across as many reads as callers need
 * before the next block is read.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64でエンコードするクラスです。
 * FilterInputStreamから継承され、Base64形式のデータを返す入力ストリームを提供します。
 * 
 */
final class Base64EncodingStream extends FilterInputStream {
    private int bufferSize = 285;   // multiple of 57 bytes so each chunk encodes to whole Base64 lines.
    private int count = 0;
    /**
     * A full block encodes to five 76-character lines each ending in CRLF, 390 output bytes, so
     * concatenated blocks never split a line.
     */
    private byte[] buffer = new byte[bufferSize];
    private ByteArrayOutputStream encodedStream = null;
    private int encodedOffset = 0;
    private byte[] encoded = null;
    private boolean endOfStream = false;
    private byte[] singleByte = new byte[1];
    /**
     * 入力ストリームを指定してインスタンスを生成します。
     * @param in 入力ストリーム
     */
    public Base64EncodingStream(InputStream in) {
        super(in);
    }
    public final int read() throws IOException {
        int octet = read(singleByte);
        if (octet != -1) {
            octet = 0xff & singleByte[0];
        }
        return octet;
    }
    /**
     * バイト配列に読み込みます。
     * @param buf データ格納用バッファ
     * @return 読み込んだバイト数
     */
    public final int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }
    public final int read(byte[] buf, int offset, int length) throws IOException {
        // Tops up the buffer until it is full or the source is exhausted, even while earlier
        // encoded bytes are still pending; a short read just loops.
        while (remaining() != 0 && !endOfStream) {
            int read = super.read(buffer, count, remaining());
            endOfStream = read == -1;
            if (!endOfStream) {
                count += read;
            }
        }
        if (count > 0 && encoded == null) {
            // We have data which has read.
            // So encode the data, and buffer it.
            byte[] newBuffer = buffer;
            // A final partial block is trimmed to its real length so stale bytes from the previous
            // block are not encoded; e.g. 100 leftover bytes become 136 Base64 characters plus
            // CRLF.
            if (buffer.length > count) {
                newBuffer = new byte[count];
                System.arraycopy(buffer, 0, newBuffer, 0, newBuffer.length);
            }
            encodedStream = new ByteArrayOutputStream();
            encodedStream.write(Base64.encodeBase64Chunked(newBuffer));
            encoded = encodedStream.toByteArray();
            encodedStream.reset();
            encodedOffset = 0;
            count = 0;
        }
        int len = 0;
        if (encoded == null) {
            if (endOfStream) {
                len = -1;   // end of stream
            }
            // else len == 0; caller must call this method again.
        } else {
            // Gives out at most length bytes and clears encoded once it is drained, which lets the
            // next call encode the buffered block.
            len = encoded.length - encodedOffset;   // encoded avairable count.
            if (len > length) {
                len = length;
            }
            System.arraycopy(encoded, encodedOffset, buf, offset, len);
            encodedOffset += len;
            if (encodedOffset >= encoded.length) {
                encoded = null;
            }
        }
        return len;
    }
    private int remaining() {
        return buffer.length - count;
    }
}
