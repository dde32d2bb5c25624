/*
 * Holds one TIFF image file directory. setEntries decodes each tag read from a source file in that
 * file's byte order and checks it against the supported subset: single strip, one bit per sample,
 * one sample per pixel, raw or Group 3/4 fax, two bilevel photometric values. It then keeps the
 * raw entry in a map sorted by tag. On output, writeIFD adds a PageNumber entry and writes the
 * entry table, giving each value too big for its four-byte field a pointer into a data area
 * starting at the given offset. writeDataField then copies those values from the source file,
 * walking the entries in the same tag order.
 */
package jp.co.velralio.dsdk.document.image.tiff;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.velralio.dsdk.document.image.InvalidDataException;
import jp.co.velralio.dsdk.document.image.NotSupportedDataException;
import jp.co.velralio.dsdk.document.image.common.ImageFileConstants;
import jp.co.velralio.dsdk.document.image.common.TiffImageConstants;
import jp.co.velralio.dsdk.document.image.util.TiffImageIOUtil;

/**
 * TiffImageFileのImage File Directory
 *
 */
class TiffIFD implements TiffImageConstants, ImageFileConstants {

	// ## Constant Field ##
	private static final int DEFAULT_IMAGE_WIDTH = -1;
	/**
	 * A default of -1 marks a field that no entry has set yet. Width and length are range-checked
	 * only when their tags arrive, so a directory without them keeps -1.
	 */
	private static final int DEFAULT_IMAGE_LENGTH = -1;
	private static final int DEFAULT_BITS_PER_SAMPLE = -1;
	private static final int DEFAULT_COMPRESSION = 1;
	private static final int DEFAULT_PHOTOMETRIC_INTERPRETATION = -1;
	private static final int DEFAULT_BITMAP_STRIP_OFFSET = -1;	// ファイル上のデータ位置で初期化
	private static final int DEFAULT_STRIP_BYTE_COUNTS = -1;
	private static final int DEFAULT_XRESOLUTION = -1;
	private static final int DEFAULT_YRESOLUTION = -1;
	private static final int DEFAULT_XRESOLUTION_OFFSET = -1;
	private static final int DEFAULT_YRESOLUTION_OFFSET = -1;
	private static final int DEFAULT_FILLORDER = 1;
	private static final int DEFAULT_T4OPTIONS = 1;
	private static final int DEFAULT_SAMPLES_PER_PIXEL = 1;

	private long imageWidth;	// field 256 (short or long) : x方向のピクセル数
	private long imageLength;	// field 257 (short or long) : y方向のピクセル数
	private long bitsPerSample;	// field 258 (short)
	private int compression;			// field 259 (short) 1, 3 または 4
	private int byteOrder;	// ファイルのバイトオーダ
	private int photometricInterpretation;	// field 262 (short)
	private long bitmapStripOffset;	// field 273 (short or long)
	private long stripByteCounts;	// field 279 (short or long)
	private long xResolutionOffset;	// field 282 (long) xResolutionのデータ領域へのオフセット
	private long yResolutionOffset;	// field 283 (long) yResolutionのデータ領域へのオフセット
	private long nextIFDOffset;	// 次のIFDへのオフセット
	private long xResolution;		// field 282
	private long yResolution;		// field 283
	private int fillOrder;
	private int t4Options;
	private int samplesPerPixel;

	/**
	 * Keyed by Integer tag; as a TreeMap it iterates in ascending tag order. writeIFD,
	 * calcDataFieldLength and writeDataField all rely on that order so that data-area pointers and
	 * the copied data line up.
	 */
	private SortedMap entryMap = new TreeMap();   // ソートされたEntry

	// ## Constructor Method ##
	TiffIFD(int byteOrder) {
		this.byteOrder = byteOrder;
		initializeField();
	}

	/**
	 * Only the raw, Group 3 and Group 4 fax codes pass. Codes listed in
	 * checkNotSupportedCompression raise NotSupportedDataException, and every other value raises
	 * InvalidDataException.
	 */
	private void checkCompression() throws NotSupportedDataException, InvalidDataException {
		if (this.compression != COMP_RAW &&
			this.compression != COMP_GROUP3_FAX &&
			this.compression != COMP_GROUP4_FAX) {
			if (checkNotSupportedCompression()) {
				throw new NotSupportedDataException("The Compression "+this.compression+" is not supported.");
			}
			throw new InvalidDataException("The Compression "+this.compression+" is invalid value.");
		}
	}

	private void checkFillOrder() throws InvalidDataException {
		if (this.fillOrder != FILL_ORDER_NORMAL &&
			this.fillOrder != FILL_ORDER_REVERSE) {
			throw new InvalidDataException("The FillOrder "+this.fillOrder+" is invalid value.");
		}
	}

	private void checkImageLength() throws InvalidDataException {
		if (this.imageLength < 0) {
			throw new InvalidDataException("The ImageLength "+this.imageLength+" is invalid value.");
		}
	}

	private void checkImageWidth() throws InvalidDataException {
		if (this.imageWidth < 0) {
			throw new InvalidDataException("The ImageWidth "+this.imageWidth+" is invalid value.");
		}
	}

	private boolean checkNotSupportedCompression() {
		return (this.compression == COMP_CCITT_1D ||
			this.compression == COMP_JPEG_6 ||
			this.compression == COMP_JPEG_7 ||
			this.compression == COMP_LZW ||
			this.compression == COMP_PACKBITS);
	}

	private boolean checkNotSupportedPhotometricInterpretation() {
		return	this.photometricInterpretation == PHOTO_CIELAB ||
				this.photometricInterpretation == PHOTO_CMYK ||
				this.photometricInterpretation == PHOTO_MASK ||
				this.photometricInterpretation == PHOTO_RGB ||
				this.photometricInterpretation == PHOTO_RGB_PALLETE ||
				this.photometricInterpretation == PHOTO_YCBCR;
	}

	/**
	 * Only the two bilevel interpretations pass; known colour or mask interpretations are reported
	 * as unsupported, any other value as invalid.
	 */
	private void checkPhotometricInterpretation() throws NotSupportedDataException, InvalidDataException {
		if (this.photometricInterpretation != PHOTO_BLACK_0 &&
			this.photometricInterpretation != PHOTO_WHITE_0) {
			if (checkNotSupportedPhotometricInterpretation()) {
				throw new NotSupportedDataException(
					"The PhotometricInterpretaion "+
					this.photometricInterpretation+" is not supported.");
			}
			throw new InvalidDataException(
				"The PhotometricInterpretation "+
				this.photometricInterpretation+" is invalid value.");
		}
	}

	/**
	 * One sample per pixel passes, three is reported as unsupported, and any other count,
	 * including zero, is invalid.
	 */
	private void checkSamplesPerPixel() throws NotSupportedDataException, InvalidDataException {
		if (this.samplesPerPixel == SAMPLES_PER_PIXEL_3) {
			throw new NotSupportedDataException(
				"Multi-sample is not supported.");
		} else if (this.samplesPerPixel == SAMPLES_PER_PIXEL_1) {
		}else  {
			throw new InvalidDataException(
				"The SamplesPerPixel "+this.samplesPerPixel + "is invalid value.");
		}
	}

	private void checkT4Opstions() throws InvalidDataException {
		if (this.t4Options == T4OPTIONS_0 ||
			this.t4Options == T4OPTIONS_1) {
		} else {
			throw new InvalidDataException(
				"The T4Options "+this.t4Options+" is invalid value.");
		}
	}

	/**
	 * データ型やバイト配列からの値を計算し、longとして返す.
	 * @param dataType
	 * @param dataField
	 * @param byteOrder
	 * @return longとして計算された値
	 */
	public static long convertDataField(int dataType, byte[] dataField, int byteOrder) {
		// Byte types decode one byte, short types two, and long types four. RATIONAL also decodes
		// only four bytes, which in an entry are the offset of its numerator/denominator pair, so
		// setEntries records resolution offsets rather than values. Signed types come back
		// unsigned, e.g. an SSHORT of -1 yields 65535; the remaining types yield 0.
		switch (dataType) {
			case BYTE_DATA:
			case SBYTE_DATA:
				return convertLongValue(dataField, 1, byteOrder);
			case SSHORT_DATA:
			case SHORT_DATA:
				return convertLongValue(dataField, 2, byteOrder);
			case SLONG_DATA:
			case LONG_DATA:
			case RATIONAL:
				return convertLongValue(dataField, 4, byteOrder);
			case SRATIONAL_DATA:
				return 0;//long[2]
			case FLOAT_DATA:
				return 0;  //float
			case DOUBLE_DATA:
				return 0;//long[2]
			default :
				return 0;
		}
	}

	/**
	 * バイト配列をバイトオーダーに従ってlongとして返す.
	 * @param dataField 変換元のバイト配列
	 * @param n バイト配列として変換する為の個数 (1, 2, 4)
	 * @param byteOrder
	 * @return longとして計算された値
	 */
	private static long convertLongValue(byte[] dataField, int n, int byteOrder) {
		// Each byte is widened to long and masked to 0..255 before shifting, so no sign bits leak
		// in. For bytes 0x01 0x02, MM order gives 0x0102 = 258 and any other order gives 0x0201 =
		// 513. A width other than 1, 2 or 4 returns 0, and dataField must hold at least n bytes.
		long val0=0,val1=0,val2=0,val3=0;

		switch (n) {
			case 1 :
				val0 = dataField[0];
				return val0 & 0xff;
			case 2 :
				val0 = dataField[0];
				val1 = dataField[1];
				val0 = val0 & 0xff;	//unsigned byte
				val1 = val1 & 0xff;	//unsigned byte
				if (byteOrder == BYTE_ORDER_MM) {	// "MM"
					return (val0 << 8) | val1;
				} else {
					return (val1 << 8) | val0;
				}
			case 4 :
				val0 = dataField[0];
				val1 = dataField[1];
				val2 = dataField[2];
				val3 = dataField[3];
				val0 = val0 & 0xff;	//unsigned byte
				val1 = val1 & 0xff;	//unsigned byte
				val2 = val2 & 0xff;	//unsigned byte
				val3 = val3 & 0xff;	//unsigned byte
				if (byteOrder == BYTE_ORDER_MM) {	// "MM"
					return (val0 << 24) | (val1 << 16) | (val2 << 8) | val3;
				} else {
					return (val3 << 24) | (val2 << 16) | (val1 << 8) | val0;
				}
		}
		return 0;
	}

	public long getBitmapStripOffset() {
		return this.bitmapStripOffset;
	}

	public long getBitsPerSample() {
		return this.bitsPerSample;
	}

	public int getCompression() {
		return this.compression;
	}

	public int getFillOrder() {
		return this.fillOrder;
	}

	// ## Property Method ##
	public long getImageLength() {
		return this.imageLength;
	}

	public long getImageWidth() {
		return this.imageWidth;
	}

	public long getNextIFDOffset() {
		return this.nextIFDOffset;
	}

	public int getPhotometricInterpretation() {
		return this.photometricInterpretation;
	}

	public int getSamplesPerPixel() {
		return this.samplesPerPixel;
	}

	/**
	 * BitmapData（Strip）のサイズを返す.
	 */
	public long getStripByteCounts() {
		return this.stripByteCounts;
	}

	public int getT4Options() {
		return this.t4Options;
	}

	public long getXResolution() {
		return this.xResolution;
	}

	/**
	 * Offset within the source file of the XResolution rational, taken from the entry; xResolution
	 * itself holds only what setXResolution supplies.
	 */
	public long getXResolutionOffset() {
		return this.xResolutionOffset;
	}

	public long getYResolution() {
		return this.yResolution;
	}

	public long getYResolutionOffset() {
		return this.yResolutionOffset;
	}

	/**
	 * 新しい値でフィールドを初期化する.
	 */
	private void initializeField() {
		// Called from the constructor; the entry map is left as it is.
		this.imageWidth 		= DEFAULT_IMAGE_WIDTH;
		this.imageLength 		= DEFAULT_IMAGE_LENGTH;
		this.bitsPerSample 		= DEFAULT_BITS_PER_SAMPLE;
		this.compression 		= DEFAULT_COMPRESSION;
		this.photometricInterpretation = DEFAULT_PHOTOMETRIC_INTERPRETATION;
		this.bitmapStripOffset 	= DEFAULT_BITMAP_STRIP_OFFSET;
		this.stripByteCounts 	= DEFAULT_STRIP_BYTE_COUNTS;
		this.xResolutionOffset	= DEFAULT_XRESOLUTION_OFFSET;
		this.yResolutionOffset	= DEFAULT_YRESOLUTION_OFFSET;
		this.xResolution 		= DEFAULT_XRESOLUTION;
		this.yResolution 		= DEFAULT_YRESOLUTION;
		this.fillOrder 			= DEFAULT_FILLORDER;
		this.t4Options 			= DEFAULT_T4OPTIONS;
		this.samplesPerPixel 	= DEFAULT_SAMPLES_PER_PIXEL;
	}

	/**
	 * IFDのエントリーから各フィールドに値を設定する
	 * @param tag タグ
	 * @param dataType データ型
	 * @param countDataField データ数
	 * @param dataField データフィールド
	 */
	public void setEntries(int tag, int dataType, long countDataField, byte[] dataField)
		throws InvalidDataException, NotSupportedDataException {

		// Each recognised tag is decoded into its field before it is validated. A rejected tag
		// therefore throws with its field already overwritten, but never reaches entryMap.
		// Unrecognised tags skip the switch and are stored unchanged for rewriting.
		switch (tag) {
		case IMAGE_WIDTH_TAG:	// ImageWidth
			this.imageWidth = convertDataField(dataType, dataField, byteOrder);
			checkImageWidth();
			break;
		case IMAGE_LENGTH_TAG:	// ImageLength
			this.imageLength = convertDataField(dataType, dataField, byteOrder);
			checkImageLength();
			break;
		// Only a single value of 1 is accepted. Count 1 with value 8 is unsupported, a count above
		// 1 is reported as multi-level, and a count of 0 or less is invalid.
		case BITS_PER_SAMPLE_TAG:	// BitsPerSample
			//Number of samples per pixel ... each composed of 1 bit
			//長さが1しかサポートされない
			if (countDataField == 1) {
				this.bitsPerSample = convertDataField(dataType, dataField, byteOrder);
				//ビット数が1以外はサポートしない
				if (this.bitsPerSample != 1) {
					throw new NotSupportedDataException(
						"The BitsPerSample "+this.bitsPerSample+
						" is not supported.");
				}
			} else if (countDataField > 1) {
				throw new NotSupportedDataException(
					"Multi-level is not supported.");
			} else {
				throw new InvalidDataException(
					"The SamplesPerPixel "+countDataField+
					" is invalid value.");
			}
			break;
		case COMPRESSION_TAG:	// Compression
			this.compression = (int)convertDataField(dataType, dataField, byteOrder);
			checkCompression();
			break;
		case PHOTOMETRIC_INTERPRETATION_TAG:	// PhotometricInterpretation
			this.photometricInterpretation = (int)convertDataField(dataType, dataField, byteOrder);
			checkPhotometricInterpretation();
			break;
		// Any count other than STRIP_OFFSETS_COUNT_FIELD_1 is reported as multi-strip. The
		// accepted offset is kept in bitmapStripOffset, while writeIFD writes a freshly computed
		// offset for this tag.
		case STRIP_OFFSETS_TAG:	// StripOffsets
			//length of dataField is always 1. self check.
			if (countDataField == STRIP_OFFSETS_COUNT_FIELD_1) {
				this.bitmapStripOffset = convertDataField(dataType, dataField, byteOrder);
			} else {
				throw new NotSupportedDataException("Multi-strip is not supported.");
			}
			break;
		case SAMPLES_PER_PIXEL_TAG:	// SamplesPerPixel
			this.samplesPerPixel = (short)convertDataField(dataType, dataField, byteOrder);
			checkSamplesPerPixel();
			break;
		case STRIP_BYTE_COUNTS_TAG:	// StripByteCounts
			//length of dataField is always 1. self check.
			if (countDataField == STRIP_BYTE_COUNTS_COUNT_FIELD_1) {
				this.stripByteCounts = convertDataField(dataType, dataField, byteOrder);
			} else {
				throw new NotSupportedDataException("Multi-strip is not supported.");
			}
			break;
		// The rational lies out of line, so only its source offset is recorded; the stored entry
		// keeps that offset for writeDataField to copy from.
		case X_RESOLUTION_TAG:	// XResolution
			this.xResolutionOffset = convertDataField(dataType, dataField, byteOrder);
			break;
		case Y_RESOLUTION_TAG:	// YResolution
			this.yResolutionOffset = convertDataField(dataType, dataField, byteOrder);
			break;
		case T4OPTIONS_TAG:	// T4Options
			// Only bit 0 is kept, so e.g. 5 becomes 1 and 4 becomes 0 before the check runs.
			this.t4Options = (int)(convertDataField(dataType, dataField, byteOrder) & 1);
			checkT4Opstions();
			break;
		case FILL_ORDER_TAG:	// FillOrder
			this.fillOrder = (int)convertDataField(dataType, dataField, byteOrder);
			checkFillOrder();
			break;
		}
		// A repeated tag replaces the earlier entry. The data field bytes are kept undecoded, in
		// the source byte order.
		entryMap.put(new Integer(tag), new Entry(tag, dataType, countDataField, dataField));


	}

	/**
	 * 次のIFDのoffsetを設定する
	 * @param offset
	 */
	public void setNextIFDOffset(long offset) {
		this.nextIFDOffset = offset;
	}

	/**
	 * xResolutionを設定する.
	 * @param value
	 */
	public void setXResolution(long value) {
		this.xResolution = value;
	}

	/**
	 * yResolutionを設定する.
	 * @param value
	 */
	public void setYResolution(long value) {
		this.yResolution = value;
	}

	/**
	 * IFD Entryの数を返す.
	 * 書き出し時にPageNumberが追加されるので、まだ無い場合はその分を含める.
	 */
	public int getEntryCount() {
		// Before writeIFD runs, ten source entries without PageNumber report 11. Once writeIFD has
		// inserted the tag, the map size itself is returned.
		if (hasPageNumberTag()) {
			return entryMap.size();
		} else {
			return entryMap.size() + 1;
		}
	}

	/**
	 * IFDがPageNumberに対応するEntryを持っているか.
	 */
	public boolean hasPageNumberTag() {
		Integer tag = new Integer(PAGE_NUMBER_TAG);
		return entryMap.containsKey(tag);
	}

	/**
	 * dataFieldに格納されるデータの領域の大きさを計算する。
	 * @return データの長さの合計
	 */
	public long calcDataFieldLength() {
		// Values of up to four bytes sit in the entry and add nothing, and larger ones add count
		// times unit size. RATIONAL types add 8 whatever the count, unknown types add 0, and each
		// odd size is padded by one. E.g. ASCII count 7 adds 8, SHORT count 3 adds 6, LONG count 1
		// adds 0. The switch must stay identical to writeIFD's, which adds this total to offset to
		// place the strip data.
		long ret = 0;
		for (Iterator it = entryMap.values().iterator(); it.hasNext();) {
			Entry entry = (Entry)it.next();
			long size = 0;
			switch (entry.dataType) {
			case SBYTE_DATA:
			case BYTE_DATA:
			case ASCII_DATA:
			case UNDEFINED_DATA:
				if (1 * entry.countField <= 4) {
					size = 0;
				} else {
					size = 1 * entry.countField;
				}
				break;
			case SSHORT_DATA:
			case SHORT_DATA:
				if (2 * entry.countField <= 4) {
					size = 0;
				} else {
					size = 2 * entry.countField;
				}
				break;
			case SLONG_DATA:
			case LONG_DATA:
			case FLOAT_DATA:
				if (4 * entry.countField <= 4) {
					size = 0;
				} else {
					size = 4 * entry.countField;
				}
				break;
			case RATIONAL:
			case SRATIONAL_DATA:
				size = 8;
				break;
			case DOUBLE_DATA:
				size = 8 * entry.countField;
				break;
			}

			if (isOddNumber(size)) {
				size += 1;
			}
			ret += size;
		}
		return ret;
	}


	/**
	 * Image File Directoryを書き出す。<br>
	 * @param out
	 * @param offset IFDのデータ領域を書き出し始めるオフセット
	 * @param nextChildIFDOffset 次のIFDへのオフセット
	 * @throws IOException
	 */
	public void writeIFD(OutputStream out, long offset, long nextChildIFDOffset, int byteOrder,
						int pageNumOffsetForSubDirs, int totalPageNumInFile)
			throws IOException {
		// PageNumber is rebuilt on every call as two little-endian SHORTs: this node's first page
		// index, then the file's total page count. E.g. 2 and 5 give bytes 02 00 05 00, keeping
		// only the low 16 bits of each. It replaces any PageNumber read from the source.
		byte[] dataField = new byte[4];
		dataField[0] = (byte)(pageNumOffsetForSubDirs & 0xff);
		dataField[1] = (byte)((pageNumOffsetForSubDirs>>8) & 0xff);
		dataField[2] = (byte)(totalPageNumInFile & 0xff);
		dataField[3] = (byte)((totalPageNumInFile>>8) & 0xff);
		entryMap.put(new Integer(PAGE_NUMBER_TAG), new Entry(PAGE_NUMBER_TAG, SHORT_DATA, 2 , dataField));	// PageNumber

		// Entry Count
		TiffImageIOUtil.writeIntDataIIOder(out, getEntryCount(), IFD_ENTRYCOUNT_LENGTH);

		// dataPointer starts at the beginning of the data area that writeDataField fills after
		// this table. It advances by each out-of-line value's padded size, in tag order.
		long dataPointer = offset;	//データ領域のオフセット
		for (Iterator it = entryMap.values().iterator(); it.hasNext();) {

			Entry entry = (Entry)it.next();
			long size = 0;
			switch (entry.dataType) {	//DataFieldの読み出しサイズを求める
			case SBYTE_DATA:
			case BYTE_DATA:
			case ASCII_DATA:
			case UNDEFINED_DATA:
				if (1 * entry.countField <= 4) {
					size = 0;
				} else {
					size = 1 * entry.countField;
				}
				break;
			case SSHORT_DATA:
			case SHORT_DATA:
				if (2 * entry.countField <= 4) {
					size = 0;
				} else {
					size = 2 * entry.countField;
				}
				break;
			case SLONG_DATA:
			case LONG_DATA:
			case FLOAT_DATA:
				if (4 * entry.countField <= 4) {
					size = 0;
				} else {
					size = 4 * entry.countField;
				}
				break;
			case RATIONAL:
			case SRATIONAL_DATA:
				size = 8;
				break;
			case DOUBLE_DATA:
				size = 8 * entry.countField;
				break;
			}

			if (size == 0) {	//DataFieldのサイズが0ということは、DataFieldにデータがある証拠
				//tag
				if (entry.tag == STRIP_OFFSETS_TAG) {	//BitmapStripDataのOffset
					// The strip data is placed right after the whole data area, e.g. offset 200
					// with 24 bytes of out-of-line values gives 224, so the bitmap is expected
					// straight after that area.
					long bitmapStripOffset = offset + calcDataFieldLength();
					TiffImageIOUtil.writeTagDataPointer(
						out, entry.tag, entry.dataType, entry.countField,
						bitmapStripOffset);

				} else if (entry.tag == FILL_ORDER_TAG) {	// FillOrder
					// FillOrder is always written as 1 in little-endian form, whatever value the
					// source held.
					dataField = new byte[4];
					dataField[0] = 1;
					dataField[1] = 0;
					dataField[2] = 0;
					dataField[3] = 0;

					TiffImageIOUtil.writeTagDataField(
						out, entry.tag, entry.dataType, entry.countField, dataField, BYTE_ORDER_II);

				} else if (entry.tag == SUBFILE_TYPE_TAG && totalPageNumInFile > 1) {
					// 複数ページの場合は値3を書き込む
					TiffImageIOUtil.writeTagDataPointer(
						out, entry.tag, entry.dataType, entry.countField, 0x03);

				} else if (entry.tag == PAGE_NUMBER_TAG) {	// PageNumber
					// The PageNumber bytes were built little-endian above, hence BYTE_ORDER_II
					// here rather than the source order.
					TiffImageIOUtil.writeTagDataField(
						out, entry.tag, entry.dataType, entry.countField, entry.dataField, BYTE_ORDER_II);

				} else {
					// A SubfileType entry lands here when the file has a single page, keeping its
					// source value.
					TiffImageIOUtil.writeTagDataField(
						out, entry.tag, entry.dataType, entry.countField, entry.dataField, byteOrder);
				}

			} else {
				//エントリには本来得るべきデータへのオフセットを設定して、実データをはじめのオフセットを移動させていく
				TiffImageIOUtil.writeTagDataPointer(out, entry.tag, entry.dataType, entry.countField, dataPointer);

				//次のデータへのオフセットを算出する
				if (isOddNumber(size)) {
					size += 1;
				}
				dataPointer += size;
			}
		}
		//次のIFDへのオフセットを設定する。
		TiffImageIOUtil.writeIntDataIIOder(out, nextChildIFDOffset, IFD_NEXTIFD_LENGTH);

	}

	/**
	 * IFDが指し示すデータ領域を書き出す.
	 * @param out
	 * @param filein 書き出し元のファイル
	 * @throws IOException
	 */
	public void writeDataField(OutputStream out, RandomAccessFile filein) throws IOException {
		// Must be called after writeIFD, at the stream position where the data area begins; it
		// emits out-of-line values in the tag order writeIFD used for its pointers and skips
		// inline ones. Each value is read from filein at the offset held in the entry's data
		// field, decoded with the source byte order.
		for (Iterator it = entryMap.values().iterator(); it.hasNext();) {
			Entry entry = (Entry)it.next();
			long size = 0;
			byte[] data = null;
			switch (entry.dataType) {

			case SBYTE_DATA:
			case BYTE_DATA:
			case ASCII_DATA:
			case UNDEFINED_DATA:	//writeする。
				if (entry.countField <= 4) {	// DataFieldに直接格納されている
					break;
				}
				long dataFieldOffset = TiffImageIOUtil.convertLongValue(entry.dataField, byteOrder);
				// Rejects counts that cannot be an array length or that run past the end of
				// filein. E.g. a 20-byte value at offset 990 of a 1000-byte file throws
				// IOException.
				if (entry.countField < 0 || entry.countField >= Integer.MAX_VALUE
						|| dataFieldOffset < 0
						|| entry.countField > filein.length() - dataFieldOffset) {
					throw new IOException("The count "+entry.countField+" of tag "+entry.tag+" is out of range.");
				}
				filein.seek(dataFieldOffset);
				// An odd count gets one extra zero byte, so the next value starts on an even
				// offset, matching the padding writeIFD counted.
				int arrayLength = (isOddNumber(entry.countField)) ? ((int)entry.countField+1) : (int)entry.countField;
				byte[] dataField = new byte[arrayLength];
				filein.read(dataField, 0, (int)entry.countField);

				//padding
				if (isOddNumber(entry.countField)) {
					dataField[dataField.length-1] = 0;
				}
				out.write(dataField);
				break;

			case RATIONAL:
			case SRATIONAL_DATA:
				long rawDataOffset = TiffImageIOUtil.convertLongValue(entry.dataField, byteOrder);
				// Every out-of-line type given a pointer in writeIFD is copied here, in the same
				// tag order.
				filein.seek(rawDataOffset);

				dataField = new byte[8];
				filein.read(dataField);
				TiffImageIOUtil.writeRational(out, dataField, byteOrder);
				break;

			case DOUBLE_DATA:
				rawDataOffset = TiffImageIOUtil.convertLongValue(entry.dataField, byteOrder);
				filein.seek(rawDataOffset);

				dataField = new byte[8];
				filein.read(dataField);
				TiffImageIOUtil.writeByteArrayIIOrder(out, dataField, byteOrder);
				break;

			case SSHORT_DATA:
			case SHORT_DATA:
			case SLONG_DATA:
			case LONG_DATA:
			case FLOAT_DATA:
				// Shorts are 2 bytes and the other types 4; values that fit in four bytes live in
				// the entry and are skipped, as in writeIFD.
				int unit = (entry.dataType == SSHORT_DATA || entry.dataType == SHORT_DATA) ? 2 : 4;
				if (unit * entry.countField <= 4) {	// DataFieldに直接格納されている
					break;
				}
				// Each element is read in the source byte order, decoded by the local
				// convertLongValue and rewritten through writeIntDataIIOder, e.g. MM bytes 00 05
				// in a SHORT become 5. readFully throws EOFException if the file ends early.
				filein.seek(TiffImageIOUtil.convertLongValue(entry.dataField, byteOrder));
				byte[] value = new byte[unit];
				for (long i = 0; i < entry.countField; i++) {
					filein.readFully(value);
					TiffImageIOUtil.writeIntDataIIOder(out, convertLongValue(value, unit, byteOrder), unit);
				}
				break;
			}
		}
	}

	/**
	 * @param n
	 * @return nが奇数の場合trueを返す。
	 */
	private boolean isOddNumber(long n) {
		// A negative odd number gives false, since its remainder is -1.
		return	(n % 2 == 1) ? true : false;
	}

	/**
	 * One line per entry, in ascending tag order.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Iterator it = entryMap.values().iterator(); it.hasNext();) {
			buf.append(it.next().toString());
			buf.append("\n");
		}
		return	buf.toString();
	}

	/**
	 * Raw directory entry. dataField holds the undecoded value-or-offset bytes in the source byte
	 * order, except for the PageNumber entry that writeIFD builds little-endian.
	 */
	private class Entry {
		int tag;
		int dataType;
		long countField;
		byte[] dataField;

		Entry(int tag, int dataType, long countField, byte[] dataField) {
			this.tag = tag;
			this.dataType = dataType;
			this.countField = countField;
			this.dataField = dataField;
		}

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(tag);
			buf.append(" ");
			buf.append(dataType);
			buf.append(" ");
			buf.append(countField);
			buf.append(" ");
			for (int i = 0; i < dataField.length; i++) {
				buf.append(dataField[i]);
				buf.append(" ");
			}
			return	buf.toString();
		}

	}

}
