/*
 * Assembles an outgoing message from entries appended in order, starting with the signature and
 * the message type. An entry is either written inline or deferred. A deferred entry leaves an
 * 8-byte length/length/offset header in the inline area, and its bytes go to a payload placed
 * after all inline bytes. build measures both areas in one pass and fills them in a second, so the
 * append order fixes the final layout.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

final class MessageBuilder
{
    /**
     * Holds PayloadEntry objects in append order; build walks the list twice and relies on that
     * order staying the same between passes.
     */
    private ArrayList entries;

    private static class BytesEntry extends PayloadEntry
    {
        protected byte[] data;

        public BytesEntry(byte[] data, boolean needsOffset)
        {
            super(needsOffset);
            this.data = data;
        }

        public final byte[] getBytes()
        {
            return data;
        }
    }

    /**
     * In build a deferred entry becomes a header plus payload bytes, while a non-deferred one is
     * copied as is.
     */
    private static abstract class PayloadEntry
    {
        private boolean deferred;

        public PayloadEntry(boolean deferred)
        {
            this.deferred = deferred;
        }

        public final boolean isDeferred()
        {
            return deferred;
        }

        public abstract byte[] getBytes();
    }

    private final static class IntEntry extends BytesEntry {
        /**
         * Stores the value little-endian, so 3 becomes 03 00 00 00.
         */
        public IntEntry(int value, boolean needsOffset) {
            super(new byte[4], needsOffset);
            data[0] = (byte)value;
            data[1] = (byte)(value >>> 8);
            data[2] = (byte)(value >>> 16);
            data[3] = (byte)(value >>> 24);
        }
    }

    private final static class UnicodeEntry extends BytesEntry
    {
        public UnicodeEntry(String value, boolean needsOffset)
        {
            super(null, needsOffset);
            if (value != null) {
                try {
                    // UnicodeLittleUnmarked is UTF-16 little-endian without a byte order mark, so
                    // "ab" becomes 61 00 62 00; the platform default charset is the fallback, and
                    // a null value leaves data null.
                    data = value.getBytes("UnicodeLittleUnmarked");
                }
                catch (UnsupportedEncodingException e) {
                    data = value.getBytes();
                }
            }
        }
    }

    private final static class AsciiEntry extends BytesEntry {
        public AsciiEntry(String value, boolean needsOffset) {
            super(null, needsOffset);
            if (value != null) {
                try {
                    data = value.getBytes("ASCII");
                }
                catch (UnsupportedEncodingException e) {
                    data = value.getBytes();
                }
            }
        }
    }

    public MessageBuilder(int messageType) {
        entries = new ArrayList();
        appendBytes(NtlmConstants.SIGNATURE, false);
        appendInt(messageType, false);
    }

    public final void appendInt(int value, boolean needsOffset) {
        // integers are always written inline
        entries.add(new IntEntry(value, false));
    }

    public final void appendString(String value, boolean ascii, boolean needsOffset) {
        // strings always go to the payload
        if (ascii)
            entries.add(new AsciiEntry(value, true));
        else
            entries.add(new UnicodeEntry(value, true));
    }

    public final void appendBytes(byte[] data, boolean needsOffset) {
        entries.add(new BytesEntry(data, needsOffset));
    }

    /**
     * Example: the signature (8) and type (4) inline, plus one deferred 24-byte entry, give
     * headerLength 20 and a 44-byte result, with the header 18 00 18 00 14 00 00 00 written at 12
     * and the data at 20.
     */
    public final byte[] build() {
        byte[][] headers = new byte[entries.size()][];
        byte[][] data = new byte[entries.size()][];
        int headerLength = 0;
        int dataLength = 0;

        // deferred entries get an 8-byte length/offset header, their data follows all headers
        for (int i = 0; i < headers.length; i++) {
            PayloadEntry entry = (PayloadEntry)entries.get(i);
            byte[] buffer = entry.getBytes();
            if (entry.isDeferred()) {
                data[i] = buffer;
                headerLength += 8;
                dataLength += buffer.length;
            } else {
                headers[i] = buffer;
                headerLength += buffer.length;
            }
        }

        // dataOffset starts just past the inline area, and headerLength is reset to serve as the
        // write cursor for inline bytes.
        byte[] buff = new byte[headerLength + dataLength];
        byte[] offsetBuffer = new byte[8];
        int dataOffset = headerLength;
        headerLength = 0;

        for (int i = 0; i < headers.length; i++) {
            if (headers[i] != null) {
                System.arraycopy(headers[i], 0, buff, headerLength, headers[i].length);
                headerLength += headers[i].length;
            }
            if (data[i] != null) {
                // Only the low 16 bits of the length are written, twice, followed by the 32-bit
                // payload offset, all little-endian.
                offsetBuffer[0] = (byte)data[i].length;
                offsetBuffer[1] = (byte)(data[i].length >>> 8);
                offsetBuffer[2] = offsetBuffer[0];
                offsetBuffer[3] = offsetBuffer[1];
                offsetBuffer[4] = (byte)dataOffset;
                offsetBuffer[5] = (byte)(dataOffset >>> 8);
                offsetBuffer[6] = (byte)(dataOffset >>> 16);
                offsetBuffer[7] = (byte)(dataOffset >>> 24);
                System.arraycopy(offsetBuffer, 0, buff, headerLength, offsetBuffer.length);
                headerLength += offsetBuffer.length;
                System.arraycopy(data[i], 0, buff, dataOffset, data[i].length);
                dataOffset += data[i].length;
            }
        }

        return buff;
    }
}
