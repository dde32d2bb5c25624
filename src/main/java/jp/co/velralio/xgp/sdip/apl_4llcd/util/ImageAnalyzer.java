package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * 画像の情報を解析するクラス
 */
public abstract class ImageAnalyzer {
	
	/** 画素数(幅) */
	public static final String TAG_NAME_IMAGE_WIDTH =
		String.valueOf(256);
	/** 画素数(長さ) */
	public static final String TAG_NAME_IMAGE_LENGTH =
		String.valueOf(257);
	/** 1ピクセルあたりの輝度要素サイズ */
	public static final String TAG_BIT_PER_SAMPLE =
			String.valueOf(258);
	/** 圧縮方式 */
	public static final String TAG_COMPRESSION =
			String.valueOf(259);
	/** 色情報方式 */
	public static final String TAG_PHOTOMERIC_INTERPRETATION =
			String.valueOf(262);
	/** ストリップの位置 */
	public static final String TAG_STRIP_OFFSET =
			String.valueOf(273);
	/** 1ピクセルあたりの色情報サンプリング数 */
	public static final String TAG_SAMPLES_PER_PIXEL =
			String.valueOf(277);
	/** ストリップのバイトカウント */
	public static final String TAG_STRIP_BYTE_COUNTS =
			String.valueOf(279);
	/** X解像度 */
	public static final String TAG_NAME_X_RESOLUTIONS =
		String.valueOf(282);
	/** Y解像度 */
	public static final String TAG_NAME_Y_RESOLUTIONS =
		String.valueOf(283);
	/** 解像度単位 */
	public static final String TAG_RESOLUTION_UNIT =
			String.valueOf(296);

	/** 未対応の形式 */
	public static final int IMAGE_TYPE_UNKNOWN = -1;
	/** TIFF形式 */
	public static final int IMAGE_TYPE_TIFF = 0;
	/** JPEG形式 */
	public static final int IMAGE_TYPE_JPEG = 1;
	
	/** 解析対象のファイルパス */
	private static String filePath;
	
	/** このインスタンスが解析するファイルパス */
	private String instancePath;
	
	/**
	 * Imageアナライザのインスタンスを取得する
	 * @param path 画像のパス
	 * @return アナライザのインスタンス
	 * @throws ImageAnalyzerException Imageアナライザに関するとき
	 */
	public static final ImageAnalyzer getInstance(String path)
		throws ImageAnalyzerException {
		// The static path is only used during detection under a class lock; each analyzer
		// keeps its own path for getHeaders.
		synchronized (ImageAnalyzer.class) {
			filePath = path;
			ImageAnalyzer analyzer = detectAnalyzer();
			if (analyzer != null) {
				analyzer.instancePath = path;
			}
			return analyzer;
		}
	}
	
	/**
	 * ファイル先頭の識別子から画像形式を判定し、対応するアナライザを返す。
	 * @return アナライザのインスタンス
	 * @throws ImageAnalyzerException 未対応の形式または読み込みに失敗した場合
	 */
	private static ImageAnalyzer detectAnalyzer()
		throws ImageAnalyzerException {
		
		int idNum;
		
		// ファイルを開く
		RandomAccessFile file = null;
		try {
			// The file is opened only to read the signature and is closed in finally before the
			// subclass works with it.
			file = new RandomAccessFile(filePath, "r");
			// 先頭２バイトを読み込む
			idNum = read2Bytes(file, true);

			// "MM" / "II" : TIFF
			if (idNum == 0x4D4D
				|| idNum == 0x4949) {
				return TiffImageAnalyzer.detectAnalyzer();
			} else if(idNum == 0xFFD8) {
				// SOI : JPEG
				return JpegImageAnalyzer.detectAnalyzer();
			} else {
				// Any other signature is reported as unsupported; this is also the outcome for a
				// file shorter than two bytes.
				throw new ImageAnalyzerException(ImageAnalyzerException.TYPE_NOT_SUPPORTED);
			}
		} catch(IOException ioe) {
			// The cause is passed in, but this constructor does not keep it.
			throw new ImageAnalyzerException(
					ImageAnalyzerException.TYPE_IO_EXCEPTION, ioe);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * タグ情報を取得します。
	 * @return タグ情報のマップ (key : タグ名、value : 文字列)
	 * @exception ImageAnalyzerException 読み込みに失敗した場合
	 */
	public Map getHeaders() throws ImageAnalyzerException {
		return getHeaders(instancePath);
	}
	
	/**
	 * タグ情報を取得します。
	 * @param path 解析対象のファイルパス
	 * @return タグ情報のマップ (key : タグ名、value : 文字列)
	 * @exception ImageAnalyzerException 読み込みに失敗した場合
	 */
	protected abstract Map getHeaders(String path) throws ImageAnalyzerException;
	
	/**
	 * 画像形式のタイプIDを返す。
	 * @return タイプID
	 */
	public abstract int getType();

	//----------------------------------------------------
	// Protected methods into byte read and byte conversion
	//----------------------------------------------------

	/**
	 * 
	 * 4バイトを読み込み Integerとして返す。
	 *
	 */
	protected static int read4Bytes(RandomAccessFile file, boolean isBigEndian) throws IOException {
		return getInt(readBytes(file, 0, 4), isBigEndian);
	}
	
	/**
	 * 
	 * 2バイトを読み込み Integerとして返す。
	 *
	 * @return int
	 */
	protected static int read2Bytes(RandomAccessFile file, boolean isBigEndian) throws IOException {
		return getInt(readBytes(file, 0, 2), isBigEndian);
	}

	/**
	 * Reads length bytes from the current position with no skip and packs them into an int, so
	 * length should be 1 to 4.
	 */
	protected static int readBytes(RandomAccessFile file, int length, boolean isBigEndian) throws IOException
	{
		 return getInt(readBytes(file, 0, length), isBigEndian);
	}	
	/**
	 * 
	 * 予定されているバイトを飛ばして、指定されたバイトを読み込む。
	 *
	 * @return バイト型のバッファ
	 */
	protected static byte[] readBytes(RandomAccessFile file, int skip, int length) throws IOException {
		byte[] readByte = new byte[length];
		// skipBytes and read may move or fill fewer bytes than asked near end of file; unread
		// slots stay zero.
		file.skipBytes(skip);
		file.read(readByte, 0, length);
		return readByte;
	}

	protected static int getInt(byte[] readByte, boolean isBigEndian) {
		return isBigEndian ? getInt4BigEndian(readByte) : getInt4LittleEndian(readByte);
	}

	protected static int getInt4LittleEndian(byte[] readByte) {		
		int returnNum = 0;
		int i = 0;
		for (byte b : readByte) {
			// Masking each byte to 0xFF at its own position stops sign extension, e.g. {0x34,
			// 0x12} gives 0x1234.
			returnNum += (b << (8 * i)) & 0xFF << (8 * i);
			i++;
		}
		return returnNum;
	}
	
	protected static int getInt4BigEndian(byte[] readByte) {
		int returnNum = 0;
		int i = 0;
		
		// Walks from the last byte, so the last byte is least significant, e.g. {0x12, 0x34} gives
		// 0x1234.
		for (int j = readByte.length - 1; j >= 0; j--) {
			byte b = readByte[j];
			returnNum += (b << (8 * i)) & 0xFF << (8 * i);
			i++;
		}
		return returnNum;
	}
}
