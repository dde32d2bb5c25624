package jp.co.velralio.dsdk.document.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes tiny single-page, single-strip, uncompressed bilevel TIFF files (little-endian) for the
 * tests.
 */
public final class TestTiffs {

    private TestTiffs() {
    }

    /**
     * @param rows one byte per row (width 8), most significant bit = leftmost pixel
     * @param fillOrder 1, or 2 to store every byte with its bits reversed
     */
    public static File write(File file, byte[] rows, int fillOrder) throws IOException {
        return write(file, rows, fillOrder, null);
    }

    /**
     * @param description an ImageDescription of at most 3 ASCII characters (kept inline in its
     *            entry), or null for none
     */
    public static File write(File file, byte[] rows, int fillOrder, String description) throws IOException {
        int entries = description == null ? 12 : 13;
        int ifdOffset = 8;
        // Worked offsets: 12 entries give 8 + 2 + 144 + 4 = 158. 13 entries give 170.
        int resOffset = ifdOffset + 2 + entries * 12 + 4;
        // The 16 bytes hold two RATIONALs, each a 4-byte numerator and a 4-byte denominator. With
        // 12 entries the pixel data therefore starts at 174.
        int dataOffset = resOffset + 16;
        ByteBuffer b = ByteBuffer.allocate(dataOffset + rows.length).order(ByteOrder.LITTLE_ENDIAN);
        // Header layout: byte order "II", the magic number 42, then the offset of the first IFD.
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(ifdOffset);
        b.putShort((short) entries);
        entry(b, 256, 3, 1, 8);                 // ImageWidth
        entry(b, 257, 3, 1, rows.length);       // ImageLength
        entry(b, 258, 3, 1, 1);                 // BitsPerSample
        entry(b, 259, 3, 1, 1);                 // Compression: none
        entry(b, 262, 3, 1, 0);                 // Photometric: WhiteIsZero
        entry(b, 266, 3, 1, fillOrder);         // FillOrder
        if (description != null) {              // ImageDescription, NUL-terminated
            b.putShort((short) 270).putShort((short) 2).putInt(description.length() + 1);
            // copyOf pads or cuts to the 4-byte value field, and the zero padding supplies the
            // NUL. For example, "ok" is written as 'o', 'k', 0, 0.
            b.put(java.util.Arrays.copyOf(description.getBytes("US-ASCII"), 4));
        }
        // Entries must stay in ascending tag order, so the optional 270 entry goes between 266 and
        // 273.
        entry(b, 273, 4, 1, dataOffset);        // StripOffsets
        entry(b, 277, 3, 1, 1);                 // SamplesPerPixel
        entry(b, 278, 3, 1, rows.length);       // RowsPerStrip
        entry(b, 279, 4, 1, rows.length);       // StripByteCounts
        entry(b, 282, 5, 1, resOffset);         // XResolution
        entry(b, 283, 5, 1, resOffset + 8);     // YResolution
        // A next-IFD offset of 0 marks this directory as the last page.
        b.putInt(0);
        // X and Y resolution are both 200/1, at resOffset and resOffset + 8.
        b.putInt(200).putInt(1).putInt(200).putInt(1);
        for (int i = 0; i < rows.length; i++) {
            // Integer.reverse moves the byte's reversed bits to the top 8 bits, and >>> 24 brings
            // them back down. For example, 0xF0 becomes 0x0F.
            b.put(fillOrder == 2 ? (byte) (Integer.reverse(rows[i] & 0xff) >>> 24) : rows[i]);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(b.array());
        } finally {
            out.close();
        }
        return file;
    }

    private static void entry(ByteBuffer b, int tag, int type, int count, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        // A SHORT value is left-justified in the 4-byte value field, then followed by 2 padding
        // bytes.
        if (type == 3) {
            b.putShort((short) value).putShort((short) 0);
        } else {
            b.putInt(value);
        }
    }
}
