/*
 * Base for font objects placed in the PDF structure. It holds a required alias name, PDF name
 * constants that subclasses use as dictionary keys, and a 95-entry width table. Subclasses build
 * their dictionary and pass it to setDictionaryObj. The width estimate encodes text with a given
 * charset and sums one scaled table entry per byte or escape pair.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ReferredPdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

public abstract class FontObject extends PdfObject implements ReferredPdfObject {

	private NameObj aliasName;

	/**
	 * Package-private names and strings shared by the subclasses as dictionary keys and values;
	 * the NameObj constants include their leading slash.
	 */
	static final NameObj nameBaseFont = new NameObj("/BaseFont");

	static final NameObj nameHelvetica = new NameObj("/Helvetica");

	static final NameObj nameType0 = new NameObj("/Type0");
	static final NameObj nameType1 = new NameObj("/Type1");
	static final NameObj nameCIDFontType2 = new NameObj("/CIDFontType2");
	static final NameObj nameDescendantFonts = new NameObj("/DescendantFonts");
	static final NameObj nameEncoding = new NameObj("/Encoding");
	static final NameObj nameWinAnsiEncoding = new NameObj("/WinAnsiEncoding");
	static final NameObj name90ms_RKSJ_H = new NameObj("/90ms-RKSJ-H");
	static final NameObj nameWinCharSet = new NameObj("/WinCharSet");
	static final NameObj nameFontDescriptor = new NameObj("/FontDescriptor");
	static final NameObj nameCIDSystemInfo = new NameObj("/CIDSystemInfo");
	static final NameObj nameRegistry = new NameObj("/Registry");
	static final NameObj nameOrdering = new NameObj("/Ordering");
	static final NameObj nameSupplement = new NameObj("/Supplement");
	static final NameObj nameDW = new NameObj("/DW");
	static final NameObj nameW = new NameObj("/W");
	static final NameObj nameFontName = new NameObj("/FontName");
	static final NameObj nameFlags = new NameObj("/Flags");
	static final NameObj nameFontBBox = new NameObj("/FontBBox");
	static final NameObj nameMissingWidth = new NameObj("/MissingWidth");
	static final NameObj nameStemV = new NameObj("/StemV");
	static final NameObj nameStemH = new NameObj("/StemH");
	static final NameObj nameItalicAngle = new NameObj("/ItalicAngle");
	static final NameObj nameCapHeight = new NameObj("/CapHeight");
	static final NameObj nameXHeight = new NameObj("/XHeight");
	static final NameObj nameAscent = new NameObj("/Ascent");
	static final NameObj nameDescent = new NameObj("/Descent");
	static final NameObj nameLeading = new NameObj("/Leading");
	static final NameObj nameMaxWidth = new NameObj("/MaxWidth");
	static final NameObj nameAvgWidth = new NameObj("/AvgWidth");
	static final NameObj nameStyle = new NameObj("/Style");
	static final NameObj namePanose = new NameObj("/Panose");
	static final String strAdobe = "Adobe";
	static final String strJapan1 = "Japan1";

	/**
	 * Width per printable byte, indexed by byte value minus 0x20: 95 entries for 0x20 through
	 * 0x7E. It is the shared default, every entry 50, unless a custom table was given.
	 */
	private int[] currentWidthTable = null;
	private static final int[] DEFAULT_WIDTH_TABLE = { 50, 50, 50, 50, 50, 50, 50, 50, // ascii 20
			50, 50, 50, 50, 50, 50, 50, 50, // 28
			50, 50, 50, 50, 50, 50, 50, 50, // 30
			50, 50, 50, 50, 50, 50, 50, 50, // 38
			50, 50, 50, 50, 50, 50, 50, 50, // 40
			50, 50, 50, 50, 50, 50, 50, 50, // 48
			50, 50, 50, 50, 50, 50, 50, 50, // 50
			50, 50, 50, 50, 50, 50, 50, 50, // 58
			50, 50, 50, 50, 50, 50, 50, 50, // 60
			50, 50, 50, 50, 50, 50, 50, 50, // 68
			50, 50, 50, 50, 50, 50, 50, 50, // 70
			50, 50, 50, 50, 50, 50, 50 // 78

	};

	private static final int BASE_WIDTH = 100;

	/**
	 * The two-argument constructor runs first, so a null alias is rejected before the table is
	 * checked. The table must have exactly 95 entries and is kept by reference.
	 */
	public FontObject(PdfStructure pdfStructure, NameObj aliasName, int[] widthTable) {
		this(pdfStructure, aliasName);

		if (widthTable == null) {
			throw new NullPointerException("widthTable can't be null.");
		}

		if (widthTable.length != DEFAULT_WIDTH_TABLE.length) {
			throw new IllegalArgumentException("widthTable.length is illegal.");
		}

		this.currentWidthTable = widthTable;

	}

	public FontObject(PdfStructure pdfStructure, NameObj aliasName) {
		super(pdfStructure);

		if (aliasName == null) {
			throw new NullPointerException();
		}

		this.aliasName = aliasName;
		this.currentWidthTable = DEFAULT_WIDTH_TABLE;
	}

	public final NameObj getAliasName() {
		return aliasName;
	}

	/**
	 * Scales each table entry by pointSetting / 100. Because sum is an int, the compound += cuts
	 * every term to an integer. With the default table and pointSetting 3, each 50 becomes 1.5 and
	 * is cut to 1, so "AB" gives 2; with pointSetting 200, it gives 100 + 100 = 200.
	 */
	public int getTextWidthOfUnitOfPoint(String text, int pointSetting, String charSetName) {

		int sum = 0;

		byte[] bytes = null;
		// An unsupported charset name is rethrown as an unchecked IllegalStateException carrying
		// only the message.
		try {
			bytes = text.getBytes(charSetName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}

		// Java bytes are signed, so a byte of 0x80 or more is negative, fails the printable test
		// and is charged entry 0; a multibyte character is measured one byte at a time.
		for (int i = 0; i < bytes.length; i++) {
			// A backslash that is not the last byte starts an escape pair, which counts as one
			// character. A trailing backslash falls through to the printable branch.
			if (bytes[i] == '\\' && i < (bytes.length - 1)) {
				if (bytes[i + 1] == '\\') {
					// For a doubled backslash the index is 0x5C - 0x20 = 60, the entry for
					// backslash itself.
					int index = bytes[i + 1] - 0x20;
					sum += currentWidthTable[index] * (pointSetting / 100f);
				} else {
					//直前が\ の場合
					sum += currentWidthTable[0] * (pointSetting / 100f);
				}
				// Skips the second byte of the pair so it is not measured again.
				i += 1;
			} else if (0x20 <= bytes[i] && bytes[i] <= 0x7E) {
				int index = bytes[i] - 0x20;
				//設定されているフォントサイズ（ポイント）にあわせて幅も拡張する
				sum += currentWidthTable[index] * (pointSetting / 100f);
			} else {
				//現在の許容範囲にはまらない場合
				sum += currentWidthTable[0] * (pointSetting / 100f);
			}
		}

		return sum;
	}

}
