/*
 * Turns scanner and image metadata into display values: a media-size constant into a paper-size
 * name, an image type id into a MIME type, and an image file's header tags into its pixel size,
 * resolution and type. The name table is filled once in the static block before any lookup can
 * run. getImageSize reads the file through ImageAnalyzer and returns a fixed five-slot int array
 * that callers read by position.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.ScanAttrConsts;

public class ScanPageSizes {
	/**
	 * Both the long-edge and short-edge feed constants of a size map to the same name, so lookups
	 * ignore orientation; A0 and B1 have only their short-edge key here.
	 */
	private static Map sizeNames;
	static {
		sizeNames = new HashMap();
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A0_SEF, "A0");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A1_LEF, "A1");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A1_SEF, "A1");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A2_LEF, "A2");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A2_SEF, "A2");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A3_LEF, "A3");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A3_SEF, "A3");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A4_LEF, "A4");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF, "A4");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A5_LEF, "A5");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A5_SEF, "A5");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A6_LEF, "A6");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_ISO_A6_SEF, "A6");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B1_SEF, "B1");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B2_LEF, "B2");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B2_SEF, "B2");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B3_LEF, "B3");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B3_SEF, "B3");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B4_LEF, "B4");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B4_SEF, "B4");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B5_LEF, "B5");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B5_SEF, "B5");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B6_LEF, "B6");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_JIS_B6_SEF, "B6");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_INVOICE_LEF, "5 1/2 x 8 1/2");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_INVOICE_SEF, "5 1/2 x 8 1/2");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LETTER_LEF, "8 1/2 x 11");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LETTER_SEF, "8 1/2 x 11");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_FOLIO_LEF, "8 1/2 x 13");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_FOLIO_SEF, "8 1/2 x 13");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LEGAL_SEF, "8 1/2 x 14");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_NA_LEGAL_LEF, "8 1/2 x 14");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_LEDGER_SEF, "11 x 17");
		sizeNames.put(ScanAttrConsts.MEDIA_SIZE_LEDGER_LEF, "11 x 17");
	}
	
	/**
	 * get content type
	 * 
	 * @param typeId
	 *            content type ID
	 * @return string representation of the content type
	 */
	public static String getContentType(int typeId) {
		// Any type id other than the two handled cases keeps this fallback string.
		String type = "unknown/unknown";
		switch (typeId) {
		case ImageAnalyzer.IMAGE_TYPE_TIFF:
			type = "image/tiff";
			break;
		case ImageAnalyzer.IMAGE_TYPE_JPEG:
			type = "image/jpeg";
			break;
		}
		return type;
	}

	/**
	 * get image size
	 * 
	 * @param f
	 *            image file
	 * @return array of image information [image_width, image_length,
	 *         resolution_x, resolution_y, image_type]
	 * @see ImageAnalyzer
	 */
	public static int[] getImageSize(File f) {
		ImageAnalyzer recv = null;
		Map headers = null;
		try {
			// If creating the analyzer or reading its headers throws, the stack trace is printed
			// and headers stays null.
			recv = ImageAnalyzer.getInstance(f.getAbsolutePath());
			headers = recv.getHeaders();
		} catch (ImageAnalyzerException e) {
			e.printStackTrace();
		}
		// With no headers at all, every slot, the type included, is zero, unlike the -1 given to a
		// single missing or unreadable tag below.
		if (headers == null) {
			return new int[5];
		}
		// Header values are read as strings, so a tag that is absent or not numeric becomes -1.
		int imgWidth = parseIntOrDefault((String) headers.get(ImageAnalyzer.TAG_NAME_IMAGE_WIDTH), -1);
		int imgHeight = parseIntOrDefault((String) headers.get(ImageAnalyzer.TAG_NAME_IMAGE_LENGTH), -1);
		int resX = parseIntOrDefault((String) headers.get(ImageAnalyzer.TAG_NAME_X_RESOLUTIONS), -1);
		int resY = parseIntOrDefault((String) headers.get(ImageAnalyzer.TAG_NAME_Y_RESOLUTIONS), -1);
		int[] imageSize = new int[5];
		imageSize[0] = imgWidth;
		imageSize[1] = imgHeight;
		imageSize[2] = resX;
		imageSize[3] = resY;
		// The slot order matches the documented return: width, length, x resolution, y resolution,
		// then type.
		imageSize[4] = recv.getType();
		return imageSize;
	}
	
	/**
	 * Looks the key up in sizeNames; an unmapped or null key gives "Unknown", while for example
	 * the A4 long-edge and short-edge constants both give "A4".
	 */
	public static String getPaperSize(String pageSize) {
		try {
			String paperSize = (String) sizeNames.get(pageSize);
			if (paperSize == null)
				return "Unknown";
			
			return paperSize;
		} catch (Exception e) {
			return "Unknown";
		}
	}
	
	/**
	 * Integer.parseInt throws on null or non-numeric text; the catch turns that into -1, the
	 * default every caller here passes.
	 */
	private static int parseIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}
}
