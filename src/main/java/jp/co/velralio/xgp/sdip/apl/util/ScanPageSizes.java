/*
 * Turns scan results into page size names and MIME content types. getImageSize opens an image
 * through ImageAnalyzer and packs width, height, x resolution, y resolution and the analyzer's
 * type code into a five-element int array. getSize takes that array together with the media size
 * chosen on the UI. For auto, mixed or sync mode it measures the paper from the image through
 * PaperSizeTable; otherwise it looks the chosen size up in the static pageSizeNames table.
 * getContentType maps the analyzer's image type code to a MIME string, and the only shared state
 * is the lookup table, filled once in the static initializer and only read afterwards.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.sdip.apl.exception.ImageAnalyzerException;

/**
 * 
 * スキャンされたページのサイズに関するユーティリティクラス。
 *
 *
 */
public class ScanPageSizes {
	/** スキャンされたサイズ名*/
	private static Map pageSizeNames = null;

	static {
		// Filled once at class load and only read by getPaperSize. Long-edge-feed and
		// short-edge-feed keys of one size share one display name, so the returned name carries no
		// feed direction. Metric custom sizes carry an "mm" suffix while inch sizes carry no unit.
		pageSizeNames = new HashMap();

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A0_SEF, "A0");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A1_LEF, "A1");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A1_SEF, "A1");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A2_LEF, "A2");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A2_SEF, "A2");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A3_LEF, "A3");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A3_SEF, "A3");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A4_LEF, "A4");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF, "A4");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A5_LEF, "A5");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A5_SEF, "A5");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A6_LEF, "A6");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A6_SEF, "A6");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B1_SEF, "B1");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B2_LEF, "B2");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B2_SEF, "B2");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B3_LEF, "B3");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B3_SEF, "B3");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B4_LEF, "B4");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B4_SEF, "B4");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B5_LEF, "B5");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B5_SEF, "B5");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B6_LEF, "B6");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B6_SEF, "B6");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INVOICE_LEF, "5 1/2 x 8 1/2");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INVOICE_SEF, "5 1/2 x 8 1/2");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LETTER_LEF, "8 1/2 x 11");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LETTER_SEF, "8 1/2 x 11");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_FOLIO_LEF, "8 1/2 x 13");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_FOLIO_SEF, "8 1/2 x 13");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LEGAL_SEF, "8 1/2 x 14");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LEGAL_LEF, "8 1/2 x 14");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_LEDGER_SEF, "11 x 17");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_LEDGER_LEF, "11 x 17");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_MM_625X880_SEF, "625 x 880 mm");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_MM_625X880_LEF, "625 x 880 mm");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_MM_880X1189_SEF, "880 x 1189 mm");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_36X48_SEF, "36 x 48");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_34X44_SEF, "34 x 44");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_30X42_SEF, "30 x 42");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_24X36_LEF, "24 x 36");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_24X36_SEF, "24 x 36");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_22X34_LEF, "22 x 34");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_22X34_SEF, "22 x 34");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_18X24_LEF, "18 x 24");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_18X24_SEF, "18 x 24");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_17X22_LEF, "17 x 22");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_17X22_SEF, "17 x 22");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_12X18_LEF, "12 x 18");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_12X18_SEF, "12 x 18");

		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_9X12_LEF, "9 x 12");
		pageSizeNames.put(ScanAttrConsts.MEDIA_SIZE_INCH_9X12_SEF, "9 x 12");
	}

	/**
	 * メディアサイズの求める。
	 * @param uiMediaSize
	 *            Uiのはメディアサイズ
	 * @param imageSize
	 *            画像のサイズを保存している配列アドレス
	 *
	 * @return String
	 *            メディア サイズ
	 */
	public static String getSize(String uiMediaSize, int[] imageSize) {
		// In auto, mixed or sync mode the size comes from measuring the image, so imageSize must
		// hold at least four entries in the order getImageSize builds them: width, height, x
		// resolution, y resolution. In the other branch imageSize is not read.
		String rtNum = null;
		if(ScanAttrConsts.MEDIA_SIZE_AUTO.equals( uiMediaSize) ||
			ScanAttrConsts.MEDIA_SIZE_MIX.equals( uiMediaSize) ||
			ScanAttrConsts.MEDIA_SIZE_SYNC_MODE.equals( uiMediaSize)) {	// 混載、自動、または同期モードの場合
			int imgWidth = imageSize[0];
			int imgHeight = imageSize[1];
			int xResolution = imageSize[2];
			int yResolution = imageSize[3];
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("width#").append(imgWidth);
			strBuff.append("heigth#").append(imgHeight);
			strBuff.append("xResolution#").append(xResolution);
			strBuff.append("yResolution#").append(yResolution);
			rtNum = PaperSizeTable.getPaperSize(imgWidth, imgHeight,
					xResolution, yResolution);
			strBuff = new StringBuffer();
			strBuff.append("RealSize is : ").append(rtNum);
		} else {	// それ以外の場合は指定されたメディアサイズから求める
			// Any other UI value is looked up in the name table; for example an A4 LEF key returns
			// "A4" and an unlisted key returns "Custom Size".
			rtNum = getPaperSize(uiMediaSize);
		}
		return rtNum;
	}

	/**
	 * Content-Typeの求める。
	 * @param imageType
	 *            保存形式
	 *
	 * @return String
	 * Content-Type
	 */
	public static String getContentType(int imageType) {
		// Any type code other than the three matched below leaves this fallback in place.
		String retNum = "unknown/unknown";

		switch (imageType) {
			case  ImageAnalyzer.IMAGE_TYPE_TIFF:	// TIFF形式
				retNum = "image/tiff";
				break;
			case  ImageAnalyzer.IMAGE_TYPE_JPEG:		// JPEG形式
				retNum = "image/jpeg";
				break;
			case  ImageAnalyzer.IMAGE_TYPE_PDF:			// PDF形式
				retNum = "application/pdf";
			default:
				break;
		}
		return retNum;
	}

	/**
	 * イメージサイズを求める。
	 * @param file
	 *            イメージファイル
	 *
	 * @return int[]
	 *  配列アドレス
	 */
	public static int[] getImageSize(File file) {
		int[] rtInfoArray = null;

		ImageAnalyzer ana = null;
		Map map = null;
		try {
			// If getInstance or getHeaders throws, the stack trace is printed and map stays null,
			// so the caller receives an all-zero five-element array rather than an exception.
			ana = ImageAnalyzer.getInstance(file.getAbsolutePath());
			map = ana.getHeaders();
		} catch (ImageAnalyzerException e) {
			e.printStackTrace();
		}
		if (map == null) {
			return new int[5];
		}

		// Each header value is parsed separately; a missing entry (null) or non-numeric text
		// becomes -1, so a file with width "2480" and no length header gives width 2480 and height
		// -1.
		int imgWidth = parseIntOrDefault((String) map.get(ImageAnalyzer.TAG_NAME_IMAGE_WIDTH), -1);
		int imgHeight = parseIntOrDefault((String) map.get(ImageAnalyzer.TAG_NAME_IMAGE_LENGTH), -1);
		int xResolution = parseIntOrDefault((String) map.get(ImageAnalyzer.TAG_NAME_X_RESOLUTIONS), -1);
		int yResolution = parseIntOrDefault((String) map.get(ImageAnalyzer.TAG_NAME_Y_RESOLUTIONS), -1);

		rtInfoArray = new int[5];
		rtInfoArray[0] = imgWidth;
		rtInfoArray[1] = imgHeight;
		rtInfoArray[2] = xResolution;
		rtInfoArray[3] = yResolution;
		// ana is non-null here because map can only be set after getInstance returned; index 4
		// carries the analyzer's type code for the caller.
		rtInfoArray[4] = ana.getType();

		return rtInfoArray;
	}

	/**
	 * 与えられたキーに関連するペーパーサイズが返されます。
	 * @param key
	 * メディアサイズのキー
	 *
	 * @return String
	 * ペーパーサイズの値
	 */
	public static String getPaperSize(String key) {
		try {
			String value = null;
			// A key absent from the table, including null, gives null from the HashMap and is
			// reported as "Custom Size"; "Unknown" is returned only when the lookup itself throws.
			value = (String) pageSizeNames.get(key);
			if (value == null) {
				value = "Custom Size";
			}
			return value;
		} catch (Exception e) {
			return "Unknown";
		}
	}

	/**
	 * 数値に変換する。
	 * 変換できない場合はデフォルト値を返す
	 *
	 * @param sNum
	 *            変換元文字列
	 * @param iDefalt
	 *            デフォルト値
	 *
	 * @return int
	 *            変換値
	 */
	private static int parseIntOrDefault(String sNum, int iDefalt) {
		int iNum = -1;
		try {
			// Integer.parseInt throws NumberFormatException for null, empty or non-decimal text
			// such as "300.0", and every such failure returns iDefalt instead.
			iNum = Integer.parseInt(sNum);
		} catch (Exception e) {
			iNum = iDefalt;
		}
		return iNum;
	}
}
