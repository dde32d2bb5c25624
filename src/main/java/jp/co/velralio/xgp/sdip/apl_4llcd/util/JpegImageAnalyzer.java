package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * The JpegImageAnalyzer.
 *
 */
final class JpegImageAnalyzer extends ImageAnalyzer {

    /**
     * Instantiates a new JPEG image analyzer.
     */
    private JpegImageAnalyzer() {
    }

    /**
     * Returns a new instance, so each analyzer keeps the path it was got for.
     *
     * @return the JPEG image analyzer
     */
    public static final ImageAnalyzer detectAnalyzer() {
        return new JpegImageAnalyzer();
    }

    /* (Non-Javadoc)
     * @see ImageAnalyzer#getType()
     */
    public final int getType() {
        return 1;
    }

    /* (Non-Javadoc)
     * @see ImageAnalyzer#getHeaders(java.lang.String)
     */
    @Override
    protected final Map getHeaders(String filePath) throws ImageAnalyzerException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            boolean bigEndian = true;

            int magicNumber = read2Bytes(raf, bigEndian);
            // A JPEG file must start with SOI, 0xFFD8, read big endian.
            if (0xFFD8 != magicNumber) {
                throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_INVALID_FORMAT);
            }

            return readMarkers(raf);

        } catch (FileNotFoundException e) {
            throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_FILE_NOT_FOUND, e);
        } catch (IOException e) {
            throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_IO_EXCEPTION, e);
        } finally {
            // Close errors are swallowed so they do not replace the result or the original
            // exception.
            if (raf != null) { try { raf.close(); } catch (IOException e) { } }
        }
    }

    /**
     * Read markers.
     *
     * @param raf
     *            the random access file
     * @return the marker key name - marker value map
     * @throws IOException
     *             if an I/O error occurs
     */
    private static Map readMarkers(RandomAccessFile raf) throws IOException {
        boolean bigEndian = true;

        Map map = new HashMap(6);
        while (true) {
            if (raf.getFilePointer() >= raf.length()) {
                throw new EOFException();
            }
            int marker = read2Bytes(raf, bigEndian);
            // Markers are expected back to back; padding or stray bytes between segments are read
            // as a marker and fall to the length-skip branch.
            if (0xFFE0 == marker) {
                // APP0 marker
                raf.skipBytes(9);

                // After 9 bytes of APP0 comes the density unit, then the X and Y densities, which
                // are stored in dots per inch; a unit of 2 (dots per centimetre) is converted.
                double unit = (raf.read() == 2) ? 2.54 : 1;
                map.put(TAG_NAME_X_RESOLUTIONS, String.valueOf(Math.round(read2Bytes(raf, bigEndian) * unit)));
                map.put(TAG_NAME_Y_RESOLUTIONS, String.valueOf(Math.round(read2Bytes(raf, bigEndian) * unit)));

                raf.skipBytes(2);

            } else if (0xFFC0 == marker) {
                // SOF0 marker
                raf.skipBytes(3);

                map.put(TAG_NAME_IMAGE_LENGTH, String.valueOf(read2Bytes(raf, bigEndian)));
                map.put(TAG_NAME_IMAGE_WIDTH, String.valueOf(read2Bytes(raf, bigEndian)));

                int componentNumber = readBytes(raf, 1, bigEndian);
                // Each component entry in SOF0 is 3 bytes, so three components skip 9 bytes and
                // leave the pointer at the next marker.
                raf.skipBytes(3 * componentNumber);

            } else if (0xFFDA == marker || 0xFFD9 == marker) {
                // SOS marker or EOI marker
                break;

            } else {
                // other marker
                int segmentLength = read2Bytes(raf, bigEndian);
                // The two-byte length counts itself, so only length minus 2 bytes remain; for a
                // length of 16 this skips 14.
                raf.skipBytes(segmentLength - 2);
            }
        }
        return map;
    }
}
