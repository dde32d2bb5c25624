/*
 * Derives descriptive properties for a received fax from a FaxStorage record. getFaxDocProps
 * builds one document-level map from the record's line, sender text, date, optional subject and
 * first image file. getSectionProps yields one map per stored page. Sender and subject bytes pass
 * through decodeText, which picks a character set from the record's code. getFileNumber and
 * getGenerationDate also supply the two parts of the key that FaxDocSupervisor uses to track
 * faxes.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.RxAdditionalInfo;
import jp.co.velralio.dsdk.function.fax.RxSubject;
import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DocumentBuilder;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.PaperSizeTable;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.ScanPageSizes;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * <p>
 * This class is thread safe.
 * </p>
 */
public class FaxDocProperty {

	/**
	 * Returns one map per page, each holding only "name" with the same UTC timestamp; a page count
	 * of zero gives an empty list.
	 */
	public static List getSectionProps(FaxStorage faxStorage) {

		List secProps = new ArrayList();

		// Generate section properties for each page in storage
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss",
				TimeZone.getTimeZone("UTC"));
		 // This is the compact fourteen-digit form, without the T and Z markers that
		 // getGenerationDate uses.
		 String dateString = format.format(faxStorage.getDate());

		for (short i = 0; i < faxStorage.getPage(); i++) {

			Map props = new HashMap();
			props.put("name", dateString);
			secProps.add(props);
		}

		return secProps;
	}

	public static Map getFaxDocProps(FaxStorage faxStorage, List fileList) {

		Map docProps = new HashMap();

		docProps.put("application", "fax");

		// generate Fax document properties
		docProps.put("direction", "in");
		docProps.put("faxJobId", getFileNumber(faxStorage));

		String strPort = "";
		// Line codes one to six map to capability constants; any other code leaves the port as an
		// empty string.
		switch (faxStorage.getLine()) {
		case 6:
			strPort = UnifiedClientConstants.CAPABILITY_FAX_LINE_IP;
			break;
		case 5:
			strPort = UnifiedClientConstants.CAPABILITY_FAX_LINE_INTERNET;
			break;
		case 1:
			strPort = UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_1;
			break;
		case 2:
			strPort = UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_2;
			break;
		case 3:
			strPort = UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_3;
			break;
		case 4:
			strPort = UnifiedClientConstants.CAPABILITY_FAX_LINE_G4;
			break;
		}
		docProps.put("port", strPort);

		// decode the TSI text by its character code
		String decodedTSI = null;
		decodedTSI = decodeText(faxStorage.getTsi(), faxStorage.getTsiCharCode());
		// decodeText returns null when decoding fails, so this keeps the tsi property present but
		// empty in that case.
		if (decodedTSI == null) {
			decodedTSI = "";
		}
		docProps.put("tsi", decodedTSI);

		// generate Document properties
		DocumentBuilder.addDocumentProperties(docProps, faxStorage.getDate());

		// get subject
		String subject = null;
		RxAdditionalInfo ai = faxStorage.getRxAdditionalInfo();
		// Only an RxSubject carries subject text; other additional-info types and a failed decode
		// leave mailFaxSubject out of the map.
		if (null != ai && ai instanceof RxSubject) {
			RxSubject rxSubject = (RxSubject)ai;
			subject = decodeText(rxSubject.getSubject(),
					rxSubject.getCharCode());
		}
		if (null != subject) {
			docProps.put("mailFaxSubject", subject);
		}

		// get the image information from the first file
		if ((null != fileList) && (fileList.size() > 0)) {
			File pageFile = (File) fileList.get(0);

			int[] imageSize = null;
			imageSize = ScanPageSizes.getImageSize(pageFile);
			if (null != imageSize) {
				docProps.put("xResolution",
						String.valueOf(imageSize[2]));
				docProps.put("yResolution",
						String.valueOf(imageSize[3]));
				docProps.put("pageSize", PaperSizeTable.
						getFaxPaperSize(imageSize[0], imageSize[2]));
				docProps.put("contentType",
						ScanPageSizes.getContentType(imageSize[4]));
			}
		}

		return docProps;
	}

	/**
	 * <p>This method will return the fax file number associated with the given FaxStorage
	 * object.
	 * </p>
	 * @param faxStorage The fax object.
	 * @return The file number.
	 */
	public static String getFileNumber(FaxStorage faxStorage) {
		// A file number of 12 becomes "12", with no zero padding.
		short faxFileNumber = faxStorage.getFileNumber();
		return String.valueOf(faxFileNumber);
	}

	/**
	 * <p>This method will return the date the given FaxStorage object was
	 * received/generated.
	 * </p>
	 * @param faxStorage The fax object.
	 * @return The fax date string.
	 */
	public static String getGenerationDate(FaxStorage faxStorage) {
		// The result is eight date digits, a T, six time digits and a Z, always in UTC, so the key
		// does not vary with the default time zone.
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'",
				TimeZone.getTimeZone("UTC"));
		return format.format(faxStorage.getDate());
	}

	/**
	 * Maps a character-code number to a Java charset name; codes 0, 1 and any unlisted code fall
	 * back to MS932. Any exception, such as an unsupported charset or null bytes, yields null
	 * instead of propagating.
	 */
	private static String decodeText(byte[] rawText, short charCode) {
		String decodedText = null;
		try {
			if (charCode == 0) {
					decodedText = new String(rawText, "MS932");
			} else if (charCode == 1) {
				decodedText = new String(rawText, "MS932");
			} else if (charCode == 2) {
				decodedText = new String(rawText, "Cp1252");
			} else if (charCode == 3) {
				decodedText = new String(rawText, "Cp1250");
			} else if (charCode == 4) {
				decodedText = new String( rawText, "Cp1253");
			} else if (charCode == 5) {
				decodedText = new String(rawText, "Cp1251");
			} else if (charCode == 6) {
				decodedText = new String(rawText, "Cp1254");
			} else if (charCode == 7) {
				decodedText = new String(rawText, "Cp1257");
			} else if (charCode == 8) {
				decodedText = new String(rawText, "MS936");
			} else if (charCode == 9) {
				decodedText = new String(rawText, "MS950");
			} else if (charCode == 10) {
				decodedText = new String( rawText, "Cp1255");
			} else if (charCode == 11) {
				decodedText = new String(rawText, "Cp1256");
			} else if (charCode == 12) {
				decodedText = new String(rawText, "MS874");
			} else if (charCode == 13) {
				decodedText = new String(rawText, "Cp949");
			} else {
				decodedText = new String(rawText, "MS932");
			}
		} catch (Exception anyException) {
			return null;
		}

		return decodedText;
	}

}
