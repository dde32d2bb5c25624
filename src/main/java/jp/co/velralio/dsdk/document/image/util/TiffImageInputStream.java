package jp.co.velralio.dsdk.document.image.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the image data of one TIFF strip: byteCount bytes from offset in the file. With FillOrder 2
 * (lowest bit first) the bits of every byte are reversed, so the data comes out in FillOrder 1.
 */
public class TiffImageInputStream extends InputStream {

    /** FillOrder whose bytes are reversed */
    private static final int FILL_ORDER_REVERSED = 2;

    private final InputStream in;
    private long remaining;
    private final boolean reverse;

    public TiffImageInputStream(String fileName, long byteCount, long offset, int fillOrder)
        throws IOException {
        FileInputStream fis = new FileInputStream(fileName);
        try {
            // The position is set before wrapping, so buffering starts at offset. On failure the
            // file is closed so the handle is not left open.
            fis.getChannel().position(offset);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        this.in = new BufferedInputStream(fis);
        this.remaining = byteCount;
        this.reverse = (fillOrder == FILL_ORDER_REVERSED);
    }

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int data = in.read();
        if (data < 0) {
            remaining = 0;
            return -1;
        }
        remaining--;
        // Integer.reverse puts the byte's reversed bits in the top 8, and >>> 24 brings them back
        // down. For example, 0x01 becomes 0x80.
        return reverse ? (Integer.reverse(data) >>> 24) : data;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        // The read is capped by remaining so it stops after byteCount bytes. The cast cannot
        // overflow, since the minimum is at most len.
        int count = in.read(buf, off, (int) Math.min(len, remaining));
        if (count < 0) {
            remaining = 0;
            return -1;
        }
        remaining -= count;
        if (reverse) {
            for (int i = off; i < off + count; i++) {
                buf[i] = (byte) (Integer.reverse(buf[i] & 0xff) >>> 24);
            }
        }
        return count;
    }

    public void close() throws IOException {
        in.close();
    }
}
