package jp.co.velralio.xgp.sdip.authentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ui data.<br>
 */
abstract class AbstractUIData implements UIData {

	private final InputStream uiXmlStream;

	private final ParameterData parameters;

	/**
	 * Constructor.<br>
	 *
	 * @param uiDoc the Document of UI_XML<br>
	 * @throws IOException If dealing IO exception.
	 */
	AbstractUIData(Document uiDoc) throws IOException {
		// The Document is serialized to UTF-8 bytes first, so the stream given out and the parsed
		// parameters come from the same bytes.
		this(serializeDocument(uiDoc));
	}

	/**
	 * Constructor<br>
	 *
	 * @param uiXml the InputStream of UI_XML<br>
	 * @throws IOException If dealing IO exception.
	 */
	private AbstractUIData(InputStream uiXml) throws IOException {
		if (uiXml == null) {
			throw new NullPointerException("uiXml is null");
		}
		// The buffer is sized from available(). For the ByteArrayInputStream built by
		// serializeDocument, that is the full content length.
		byte[] uixmlBuf = new byte[uiXml.available()];
		uiXml.read(uixmlBuf);
		uiXml.close();
		// Two separate streams wrap the same bytes. Parsing uses its own stream, so the one
		// returned by getUIXML still starts at the beginning.
		uiXmlStream = new ByteArrayInputStream(uixmlBuf);

		KXmlParser parser;
		InputStream is = new ByteArrayInputStream(uixmlBuf);

		try {
			parser = new KXmlParser();
			parser.setInput(is, "UTF-8");

			// This calls the abstract parser from the constructor, before any subclass fields are
			// set. Implementations must not rely on their own instance state.
			parameters = parseParameters(parser);
		} catch (XmlPullParserException reason) {
			// Parse errors are rethrown as IOException with the XmlPullParserException as the
			// cause, so the constructors declare only IOException.
			IOException initCause = new IOException();
			throw (IOException) initCause.initCause(reason);
		} finally {
			is.close();
		}
	}

	/**
	 * parameter data for plug-in setting screen<br>
	 *
	 * @return parameter data<br>
	 */
	public ParameterData getParameters() {
		return parameters;
	}

	/**
	 * the InputStream of the UI_XML<br>
	 *
	 * @return the InputStream of the UI_XML<br>
	 */
	public InputStream getUIXML() {
		return uiXmlStream;
	}

	/**
	 * @param parser the parser<br>
	 * @return the ParameterData
	 * @throws XmlPullParserException If dealing ParseException
	 * @throws IOException If dealing IO exception
	 */
	abstract ParameterData parseParameters(KXmlParser parser) throws XmlPullParserException, IOException;

	private static InputStream serializeDocument(Document uiDoc) throws IOException {
		KXmlSerializer serializer = new KXmlSerializer();
		// Indented output adds whitespace between tags. readValues reads Value content through
		// nextText, so the extra whitespace does not reach the parsed values.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			serializer.setOutput(os, "UTF-8");
			uiDoc.write(serializer);
			return new ByteArrayInputStream(os.toByteArray());
		} finally {
			os.close();
		}
	}
}
