/*
 * Detects a TIFF or JPEG file from its first two bytes and returns the matching analyzer, which
 * then reads header tags through getHeaders. getInstance records the path in the static field and
 * in the new analyzer. createAnalyzer opens that path to read the magic number. The byte helpers
 * below decode big- or little-endian integers for subclasses.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import jp.co.velralio.xgp.sdip.apl.exception.ImageAnalyzerException;

/**
 * Picks a format-specific analyzer from the file's first two bytes. The static path is only used
 * during detection under a class lock; each analyzer keeps its own path for getHeaders().
 */
public abstract class ImageAnalyzer {

	private static String filePath;

	private String instancePath;

	/**
	 * Each key is the decimal text of a tag number, so 0x100 gives "256" and 0x11A gives "282".
	 */
	public static final String TAG_NAME_IMAGE_WIDTH = String.valueOf(0x100);
	public static final String TAG_NAME_IMAGE_LENGTH = String.valueOf(0x101);
	public static final String TAG_BIT_PER_SAMPLE = String.valueOf(0x102);
	public static final String TAG_COMPRESSION = String.valueOf(0x103);
	public static final String TAG_PHOTOMERIC_INTERPRETATION = String
			.valueOf(0x106);
	public static final String TAG_STRIP_OFFSET = String.valueOf(0x111);
	public static final String TAG_SAMPLES_PER_PIXEL = String.valueOf(0x115);
	public static final String TAG_STRIP_BYTE_COUNTS = String.valueOf(0x117);
	public static final String TAG_NAME_X_RESOLUTIONS = String.valueOf(0x11A);
	public static final String TAG_NAME_Y_RESOLUTIONS = String.valueOf(0x11B);
	public static final String TAG_RESOLUTION_UNIT = String.valueOf(0x128);

	public static final int IMAGE_TYPE_UNKNOWN = -1;
	public static final int IMAGE_TYPE_TIFF = 0;
	public static final int IMAGE_TYPE_JPEG = 1;
	public static final int IMAGE_TYPE_PDF = 2;

	/**
	 * On an unsupported type or an I/O failure, createAnalyzer throws an ImageAnalyzerException
	 * and no analyzer is returned.
	 */
	public static final ImageAnalyzer getInstance(String path)
			throws ImageAnalyzerException {
		synchronized (ImageAnalyzer.class) {
			filePath = path;
			ImageAnalyzer analyzer = createAnalyzer();
			analyzer.instancePath = path;
			return analyzer;
		}
	}

	private static ImageAnalyzer createAnalyzer()
			throws ImageAnalyzerException {
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(filePath, "r");
			// Read big-endian, bytes FF D8 give 0xFFD8. The TIFF byte-order marks 4D4D and 4949
			// read the same either way, so endianness does not matter for them.
			int magic = read2Bytes(reader, true);

			if ((magic == 0x4D4D) || (magic == 0x4949)) {
				return TiffAnalyzer.createAnalyzer();
			} else if (magic == 0xFFD8) {
				return JpegAnalyzer.createAnalyzer();
			} else {
				throw new ImageAnalyzerException(
						ImageAnalyzerException.TYPE_NOT_SUPPORTED);
			}
		} catch (IOException e) {
			throw new ImageAnalyzerException(
					ImageAnalyzerException.TYPE_IO_EXCEPTION, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	abstract public int getType();

	public Map getHeaders() throws ImageAnalyzerException {
		return getHeaders(instancePath);
	}

	/**
	 * Subclasses receive the path that getInstance stored in the instance.
	 */
	abstract protected Map getHeaders(String filePath)
			throws ImageAnalyzerException;

	protected static int read4Bytes(RandomAccessFile reader, boolean isBE)
			throws IOException {
		byte[] ret = readBytes(reader, 0, 4);
		return getInt(ret, isBE);
	}

	protected static int read2Bytes(RandomAccessFile reader, boolean isBE)
			throws IOException {
		byte[] ret = readBytes(reader, 0, 2);
		return getInt(ret, isBE);
	}

	protected static int readBytes(RandomAccessFile reader, int size,
			boolean isBE) throws IOException {
		byte[] ret = readBytes(reader, 0, size);
		return getInt(ret, isBE);
	}

	/**
	 * Skips skip bytes from the current position and then reads up to size bytes into a fresh
	 * buffer. The file pointer advances, so successive calls read consecutive fields.
	 */
	protected static byte[] readBytes(RandomAccessFile reader, int skip,
			int size) throws IOException {
		byte[] target = new byte[size];
		reader.skipBytes(skip);
		reader.read(target, 0, size);
		return target;
	}

	/**
	 * Both decoders go by the buffer's length, so a 2-byte buffer yields a 16-bit value.
	 */
	protected static int getInt(byte[] buffer, boolean isBE) {
		int value;
		if (isBE) {
			value = getInt4BigEndian(buffer);
		} else {
			value = getInt4LittleEndian(buffer);
		}
		return value;
	}

	protected static int getInt4LittleEndian(byte[] buffer) {
		int multi = 0;
		int result = 0;
		for (byte node : buffer) {
			// Shifting a signed byte sign-extends it, and << binds tighter than &. Masking with
			// 0xFF shifted to the same place keeps only that byte's eight bits, so byte 0xD8 at
			// multi 1 gives 0xD800, not a negative number.
			int val = node << (multi << 3) & 0xFF << (multi << 3);
			result += val;
			multi++;
		}
		return result;
	}

	protected static int getInt4BigEndian(byte[] buffer) {
		int multi = 0;
		int result = 0;
		int size = buffer.length;
		// Walks from the last byte so that byte lands in the lowest position: bytes 4D 4D give
		// 0x4D + 0x4D00 = 0x4D4D, and FF D8 give 0xD8 + 0xFF00 = 0xFFD8.
		for (int i = size - 1; i >= 0; i--) {
			int val = buffer[i] << (multi << 3) & 0xFF << (multi << 3);
			result += val;
			multi++;
		}
		return result;
	}

}
