package jp.co.velralio.xgp.common.datastore.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * The <code>XmlUtil</code> reads, writes and builds kXML documents.
 */
public class XmlUtil {

	/** default encoding of xml format file. */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * ***************************************************************************<br>
	 * overview : get Document object from file path in String<br>
	 * <br>
	 * used private methods :<br>
	 * none<br>
	 * define private variables :<br>
	 * none<br>
	 * Restriction :<br>
	 * none<br>
	 * ***************************************************************************<br>
	 *
	 * @param path
	 *            path of the file
	 * @return Document Document object, or null if the file can't be read or parsed
	 */
	public static Document getDocument(String path) {
		Document doc = null;
		Reader reader = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
			reader = new InputStreamReader(inputStream, DEFAULT_ENCODING);
			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			doc = new Document();
			doc.parse(parser);
		} catch (Throwable e) {
			System.out.println("Failed to getDocument: " + path);
			e.printStackTrace();
			doc = null;
		} finally {
			try {
				if (reader != null) {
					// Closing the reader also closes the underlying stream; if the reader was
					// never created, the stream is not closed here.
					reader.close();
					reader = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				// A failure while closing is thrown even after a successful parse, and this
				// replaces the null return.
				throw new RuntimeException(ex.getMessage());
			}
		}
		return doc;
	}

	/**
	 * ***************************************************************************<br>
	 * overview : save Document object to the file path<br>
	 * <br>
	 * used private methods :<br>
	 * none<br>
	 * define private variables :<br>
	 * none<br>
	 * Restriction :<br>
	 * none<br>
	 * ***************************************************************************<br>
	 *
	 * @param theDoc
	 *            Document object
	 * @param thePath
	 *            path to save document
	 * @throws DataStoreException if the document can't be written to the file
	 */
	public static void saveDocument(Document theDoc, String thePath) throws DataStoreException {
		KXmlSerializer serializer = new KXmlSerializer();
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(new File(thePath)), 1024);
			serializer.setOutput(bos, DEFAULT_ENCODING);
			Boolean aIndent = true;
			// The indent feature adds whitespace between elements; text values should be written
			// only through addElement so that they can be read back with getText.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", aIndent);
			theDoc.write(serializer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FILE_MALFORMAT, e.getMessage());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FILE_NOT_FOUND, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.IO_EXCEPTION, e.getMessage());
		} finally {
			try {
				if (null != bos) {
					// Errors while closing are only logged, so data lost in the last flush is not
					// reported to the caller.
					bos.close();
					bos = null;
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * ***************************************************************************<br>
	 * overview : get the string value of a XML element node<br>
	 * <br>
	 * used private methods :<br>
	 * none<br>
	 * define private variables :<br>
	 * none<br>
	 * Restriction :<br>
	 * none<br>
	 * ***************************************************************************<br>
	 *
	 * @param node The XML element node to get value from
	 * @return String the value of <code>node</code>
	 */
	public static String getText(Node node) {
		String text = KDomUtil.getText(node);
		if (null == text) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		char ch;
		int i = 0;
		for (int length = text.length(); i < length; i++) {
			ch = text.charAt(i);
			if ('&' == ch) {
				// This reverses the "&#n;" references written by addElement for control
				// characters.
				if (text.regionMatches(i, "&#", 0, 2)) {
					int end = text.indexOf(';', i);
					if (end > 0) {
						String cp = text.substring(i + 2, end);
						// "&#9;" becomes a tab; the number is read as decimal, so a hex form like
						// "&#x9;" throws NumberFormatException.
						ch = (char) Integer.valueOf(cp).intValue();
						i = end;
					}
				}
			}
			buf.append(ch);
		}
		return buf.toString();
	}

	public static Element addElement(Node node, String namespace, String name, String prefix, String value) {
		Element sub = KDomUtil.addElement(node, namespace, name, prefix);
		if (null != value) {
			// control characters are written as numeric character references
			StringBuffer buf = new StringBuffer();
			int length = value.length();
			for (int i = 0; i < length; i++) {
				char ch = value.charAt(i);
				// Characters below space, including tab and newline, are written as decimal
				// references so that getText can restore them.
				if (ch < ' ') {
					buf.append("&#" + (int) ch + ";");
				} else {
					buf.append(ch);
				}
			}
			value = buf.toString();
			sub.addChild(Node.TEXT, value);
		}
		return sub;
	}
}
