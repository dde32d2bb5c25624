package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Reads an attachment in pieces of 57 bytes and gives each as one base64 line of 76 characters
 * (without line end), as a MIME body in base64 is written.
 */
public class BufferedInput {

    /** Input bytes of one base64 line of 76 characters. */
    private static final int LINE_BYTES = 57;

    private final InputStream in;

    private final byte[] buffer = new byte[LINE_BYTES];

    private int buffered = -1;

    public BufferedInput(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    /**
     * @return true while bytes are left to encode
     * @throws IOException read error
     */
    public boolean hasMoreBytes() throws IOException {
        if (buffered < 0) {
            buffered = fill();
        }
        return buffered > 0;
    }

    /**
     * @return the next line of base64 text
     * @throws IOException read error
     */
    public byte[] encodeBase64() throws IOException {
        if (!hasMoreBytes()) {
            return new byte[0];
        }
        byte[] chunk = new byte[buffered];
        System.arraycopy(buffer, 0, chunk, 0, buffered);
        buffered = -1;
        return Base64.encodeBase64(chunk);
    }

    /**
     * Same as {@link #encodeBase64()}: each call gives one line of at most 76 characters.
     */
    public byte[] encodeBase64Chunked() throws IOException {
        return encodeBase64();
    }

    /**
     * Closes the input; a close error is ignored.
     */
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int fill() throws IOException {
        int total = 0;
        while (total < LINE_BYTES) {
            int n = in.read(buffer, total, LINE_BYTES - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
