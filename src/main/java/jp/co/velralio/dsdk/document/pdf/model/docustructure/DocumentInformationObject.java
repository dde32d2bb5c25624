package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.velralio.dsdk.document.pdf.PdProperties;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.BytesBaseLiteralStringObject;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.LiteralStringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

public class DocumentInformationObject extends PdfObject {

	/**
	 * A property of this length, 0, counts as absent.
	 */
	private static final int PROPERTY_NULL_DATA = 0;

	public DocumentInformationObject(PdfStructure pdf,
			PdProperties properties) {
		super(pdf);

		// make information dictionary.
		DictionaryObj dictObj = new DictionaryObj();

		// With null properties the Info dictionary is written empty instead of throwing.
		if (properties != null) {
			byte[] propertyStr = null;

			// set Title key.
			propertyStr = getPropertyByteArray(properties.getTitle());
			if (propertyStr != null) {
				BytesBaseLiteralStringObject strObj = new BytesBaseLiteralStringObject(
						propertyStr);
				PairData pair = new PairData(NameObj.TITLE, strObj);
				dictObj.addPair(pair);
			}

			// set Author key.
			propertyStr = getPropertyByteArray(properties.getAuthor());
			if (propertyStr != null) {
				BytesBaseLiteralStringObject strObj = new BytesBaseLiteralStringObject(
						propertyStr);
				PairData pair = new PairData(NameObj.AUTHOR, strObj);
				dictObj.addPair(pair);
			}

			// set Subject key.
			propertyStr = getPropertyByteArray(properties.getSubject());
			if (propertyStr != null) {
				BytesBaseLiteralStringObject strObj = new BytesBaseLiteralStringObject(
						propertyStr);
				PairData pair = new PairData(NameObj.SUBJECT, strObj);
				dictObj.addPair(pair);
			}

			// set Keywords key.
			propertyStr = getPropertyByteArray(properties.getKeywords());
			if (propertyStr != null) {
				BytesBaseLiteralStringObject strObj = new BytesBaseLiteralStringObject(
						propertyStr);
				PairData pair = new PairData(NameObj.KEYWORDS, strObj);
				dictObj.addPair(pair);
			}

			// set Creator key.
			propertyStr = getPropertyByteArray(properties.getCreator());
			if (propertyStr != null) {
				BytesBaseLiteralStringObject strObj = new BytesBaseLiteralStringObject(
						propertyStr);
				PairData pair = new PairData(NameObj.CREATOR, strObj);
				dictObj.addPair(pair);
			}

			// set Producer key.
			propertyStr = getPropertyByteArray(properties.getProducer());
			if (propertyStr != null) {
				BytesBaseLiteralStringObject strObj = new BytesBaseLiteralStringObject(
						propertyStr);
				PairData pair = new PairData(NameObj.PRODUCER, strObj);
				dictObj.addPair(pair);
			}

			
			// Dates go out as plain literal strings; the text properties above use UTF-16 byte
			// strings.
			String propertyString = null;
			
			// set CreationDate key.
			propertyString = getDateString(properties.getCreationDate());
			if (propertyString != null) {
				LiteralStringObj strObj = new LiteralStringObj(propertyString);
				PairData pair = new PairData(NameObj.CREATIONDATE, strObj);
				dictObj.addPair(pair);
			}

			// set ModDate key.
			propertyString = getDateString(properties.getModDate());
			if (propertyString != null) {
				LiteralStringObj strObj = new LiteralStringObj(propertyString);
				PairData pair = new PairData(NameObj.MODDATE, strObj);
				dictObj.addPair(pair);
			}

		}

		super.setDictionaryObj(dictObj);
	}

	/**
	 * return byte array of the specified property.
	 * 
	 * @param propertyStr
	 *            the specified property.
	 * @return byte array of the specified property. When specified property is
	 *         invalid ,return null.
	 */
	private byte[] getPropertyByteArray(String propertyStr) {
		if (propertyStr == null) {
			return null;
		}

		// Empty strings are left out of the dictionary in the same way as null ones.
		if (propertyStr!=null && propertyStr.length() == PROPERTY_NULL_DATA) {
			return null;
		}

		byte[] dataByteArray = null;

		try {
			// Java's "UTF-16" encoder writes a big-endian byte order mark first, so "A" becomes FE
			// FF 00 41.
			dataByteArray = propertyStr.getBytes("UTF-16");

		} catch (UnsupportedEncodingException e) {
			// nothing.
		}

		// Returns null if the encoding is unsupported, and the key is then skipped.
		return dataByteArray;
	}

	/**
	 * return property string converted the specified date.
	 * 
	 * @param data
	 *            the specified date.
	 * @return property string converted the specified date.
	 */
	private String getDateString(Date data) {
		
		if (data == null) {
			return null;
		}
		
		// date format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		DecimalFormat df = new DecimalFormat("00");

		// get time zone offset.
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		// The zone's standard offset plus DST_OFFSET is read, in the default zone for the given
		// date.
		long diffG = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		String flag = "+";
		if (diffG < 0) {
			flag = "-";
		}
		diffG = Math.abs(diffG);
		long diffH;
		long diffM;
		// For example, +19800000 ms gives 5 hours and 30 minutes, written as +05'30'.
		diffH = diffG / 1000 / 60 / 60;
		diffM = (diffG / 1000 / 60) % 60;

		// construct for return value.
		StringBuffer buf = new StringBuffer();
		// For example, the result looks like D:20240102030405+09'00'.
		buf.append("D:");
		buf.append(sdf.format(data));
		buf.append(flag);
		buf.append(df.format(diffH));
		buf.append("'");
		buf.append(df.format(diffM));
		buf.append("'");
		return buf.toString();
	}

}
