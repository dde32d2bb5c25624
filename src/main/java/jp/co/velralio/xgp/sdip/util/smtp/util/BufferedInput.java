package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

import jp.co.velralio.xgp.sdip.util.smtp.mail.MailUtil;

/**
 * Reads a stream in blocks and BASE64-encodes each block, so that an attachment can be written
 * into a mail without holding it in memory.
 */
public class BufferedInput {

    /** bytes read for one encoded line of 76 characters */
    private static final int LINE_BYTES = 57;

    /** lines encoded in one call of encodeBase64() */
    private static final int LINES_PER_BLOCK = 64;

    private final InputStream in;

    private boolean eof = false;

    /**
     * @param in the stream to read; closed by close()
     */
    public BufferedInput(InputStream in) {
        // BufferedInputStream supports mark and reset, which hasMoreBytes needs whatever stream is
        // given.
        this.in = new BufferedInputStream(in);
    }

    /**
     * @return true while there are bytes left to read
     * @throws IOException read error
     */
    public boolean hasMoreBytes() throws IOException {
        if (eof) {
            return false;
        }
        // This peeks one byte: mark(1) lets reset() give it back, so no data is lost.
        in.mark(1);
        if (in.read() < 0) {
            eof = true;
            return false;
        }
        in.reset();
        return true;
    }

    /**
     * @return the BASE64 encoding of the next block, lines separated by CRLF, without a
     *         trailing CRLF
     * @throws IOException read error
     */
    public byte[] encodeBase64() throws IOException {
        // One block is 57 * 64 = 3648 bytes, a multiple of 3, so only the last block can end in =
        // padding.
        return MailUtil.encodeDataChunked(read(LINE_BYTES * LINES_PER_BLOCK));
    }

    /**
     * @return the BASE64 encoding of the next line (up to 76 characters), without CRLF
     * @throws IOException read error
     */
    public byte[] encodeBase64Chunked() throws IOException {
        return Base64.encodeBase64(read(LINE_BYTES));
    }

    /**
     * Closes the stream; errors are ignored.
     */
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private byte[] read(int size) throws IOException {
        byte[] buf = new byte[size];
        int total = 0;
        while (total < size) {
            // read may return fewer bytes than asked; the loop fills the block unless the stream
            // ends.
            int n = in.read(buf, total, size - total);
            if (n < 0) {
                eof = true;
                break;
            }
            total += n;
        }
        if (total == size) {
            return buf;
        }
        // At end of stream the tail is copied to an array of exact length, which is empty when no
        // bytes remained.
        byte[] result = new byte[total];
        System.arraycopy(buf, 0, result, 0, total);
        return result;
    }
}
