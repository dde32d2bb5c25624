package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * The TiffImageAnalyzer.
 *
 */
final class TiffImageAnalyzer extends ImageAnalyzer {

	/**
	 * Instantiates a new TIFF image analyzer.
	 */
	private TiffImageAnalyzer() {
	}

    /**
     * Returns a new instance, so each analyzer keeps the path it was got for.
     *
     * @return the TIFF image analyzer
     */
	public static final ImageAnalyzer detectAnalyzer() {
		return new TiffImageAnalyzer();
	}

	/* (Non-Javadoc)
	 * @see ImageAnalyzer#getType()
	 */
	public final int getType() {
		return 0;
	}

	/* (Non-Javadoc)
	 * @see ImageAnalyzer#getHeaders(java.lang.String)
	 */
	@Override
	protected final Map getHeaders(String filePath) throws ImageAnalyzerException {
		RandomAccessFile raf= null;
		try {
			raf = new RandomAccessFile(filePath, "r");
			boolean bigEndian;
			// The order mark is the same byte twice, so either byte order reads the same; 0x4D4D
			// means big endian and 0x4949 little endian.
			int byteOrder = read2Bytes(raf, false);
			if (0x4D4D == byteOrder) {
				bigEndian = true;
			} else if (0x4949 == byteOrder) {
				bigEndian = false;
			} else {
				throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_INVALID_FORMAT);
			}
			// 42 must follow in the file's own byte order.
			if (0x2A != read2Bytes(raf, bigEndian)) {
				throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_INVALID_FORMAT);
			}
			int offset = read4Bytes(raf, bigEndian);
            return readIfd(raf, offset, bigEndian);

		} catch (FileNotFoundException e) {
			throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_FILE_NOT_FOUND, e);
		} catch (IOException e) {
			throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_IO_EXCEPTION, e);
		} finally {
			if (raf != null) { try { raf.close(); } catch (IOException e) { } }
		}
	}

    /**
     * Read the TIFF IFD (Image File Directory).
     * @param raf the random access file
     * @param offset the offset
     * @param bigEndian true - big endian
     * @return the tag key - values map
     * @throws IOException if an I/O error occurs
     */
    private static Map readIfd(RandomAccessFile raf, int offset, boolean bigEndian) throws IOException {
        // IFD offset
        raf.seek(offset);
        // tag count
        int tagNumber = read2Bytes(raf, bigEndian);
        Map map = new HashMap(tagNumber);
        // read tag values
        for (int i = 0; i < tagNumber; i++) {
            // tag key value
            int key = read2Bytes(raf, bigEndian);
            // check tag (ImageWidth,ImageLength,XResolution or YResolution)
            if (0x100 == key || 0x101 == key || 0x11A == key || 0x11B == key) {
                String value = null;
                // type value
                int type = read2Bytes(raf, bigEndian);
                if (1 == type || 3 == type || 4 == type) {
                    // BYTE, SHORT or LONG: count value (currently ignored)
                    raf.skipBytes(4);
                    if (3 == type) {
                        // A SHORT sits in the first two bytes of the 4-byte value field.
                        value = String.valueOf(read2Bytes(raf, bigEndian));
                        raf.skipBytes(2);
                    } else {
                        // The 4-byte value field is read whole.
                        value = String.valueOf(read4Bytes(raf, bigEndian));
                    }
                } else if (5 == type) {
                    // RATIONAL: count value (currently ignored)
                    raf.skipBytes(4);
                    // Value or offset
                    int valueOffset = read4Bytes(raf, bigEndian);
                    // save pointer
                    long currentPointer = raf.getFilePointer();
                    // seek value
                    raf.seek(valueOffset);
                    // numerator
                    int numerator = read4Bytes(raf, bigEndian);
                    // denominator
                    int denominator = read4Bytes(raf, bigEndian);
                    if (0 == denominator) {
                        throw new IOException("Invalid rational value");
                    }
                    // Integer division truncates, so a resolution of 300/1 gives 300 and 1/3 gives
                    // 0.
                    value = String.valueOf(numerator / denominator);
                    // restore pointer
                    raf.seek(currentPointer);
                } else if (2 == type) {
                    // ASCII: Length value
                    int valueLength = read4Bytes(raf, bigEndian);
                    // Value or offset
                    int valueOffset = read4Bytes(raf, bigEndian);
                    // save pointer
                    long currentPointer = raf.getFilePointer();
                    // The string must hold at least its terminator and lie wholly inside the file;
                    // the sum is widened to long so a large offset plus length cannot overflow.
                    if (valueLength < 1 || valueOffset < 0
                            || (long) valueOffset + valueLength > raf.length()) {
                        throw new IOException("Invalid ASCII value length");
                    }
                    // seek value
                    raf.seek(valueOffset);
                    // The last byte is the NUL terminator and is left out, so a count of 6 reads 5
                    // characters.
                    byte[] bits = readBytes(raf, 0, valueLength - 1);
                    value = new String(bits).toString();
                    // restore pointer
                    raf.seek(currentPointer);
                } else {
                    // this tag is ignored
                    raf.skipBytes(8);
                }
                // save
                if (null != value) {
                    // Keys are the decimal tag numbers, so ImageWidth 0x100 is stored under "256".
                    map.put(String.valueOf(key), value);
                }
            } else {
                // this tag is ignored
                raf.skipBytes(10);
            }
        }
        return map;
    }

}
