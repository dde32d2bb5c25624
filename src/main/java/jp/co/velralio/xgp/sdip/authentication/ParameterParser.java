package jp.co.velralio.xgp.sdip.authentication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 認証プラグインのUI_XMLを解析し,プラグイン設定画面の各パーツの現在値を取得するクラスです.<br>
 * <br>
 */
final class ParameterParser extends AbstractUIData {

	/**
	 * Constructor.<br>
	 *
	 * @param uiXmlDoc the document of UI_XML
	 * @throws IOException if dealing IO exception
	 */
	ParameterParser(Document uiXmlDoc) throws IOException {
		super(uiXmlDoc);
	}

	/**
	 * parameter data for plug-in setting screen<br>
	 *
	 * @param parser the parser of UI_XML
	 * @return parameter data<br>
	 * @throws XmlPullParserException If dealing ParseException
	 * @throws IOException If dealing IO exception
	 */
	final ParameterData parseParameters(KXmlParser parser) throws IOException, XmlPullParserException {
		Map paramaters = new HashMap();
		List requiredParameters = new ArrayList();

		// This is one flat pass over the whole document. EditBox and ComboBox are recognised at
		// any depth, and everything else is passed over.
		while (parser.next() != KXmlParser.END_DOCUMENT) {

			if (parser.getEventType() == KXmlParser.START_TAG) {
				if (UIUtil.TAG_EDITBOX.equals(parser.getName())) {
					String id = parser.getAttributeValue(null, UIUtil.ATTR_NAME_ID);
					String required = parser.getAttributeValue(null, UIUtil.ATTR_NAME_REQUIRED);
					// Only the exact string "true" marks a parameter as required. A missing
					// attribute or any other text does not.
					if ("true".equals(required)) {
						requiredParameters.add(id);
					}

					List values = readValues(parser);
					// Only the first Value inside the EditBox counts, and no Value gives "".
					String value = (values.size() > 0) ? (String) values.get(0) : "";
					// If two parts share an id, the one parsed later replaces the earlier value in
					// the map.
					paramaters.put(id, value);
				} else if (UIUtil.TAG_COMBOBOX.equals(parser.getName())) {
					parseComboBox(parser, paramaters, requiredParameters);
				} else {
					// 処理無し。
				}
			} else {
				// 処理無し。
			}
		}
		ParameterData output = new ParameterData();
		output.setParameters(paramaters);
		output.setRequiredParameters(requiredParameters);
		return output;
	}

	private void parseComboBox(KXmlParser parser, Map parameters, List requiredParameters) throws XmlPullParserException,
			IOException {
		String id = parser.getAttributeValue(null, UIUtil.ATTR_NAME_ID);
		String required = parser.getAttributeValue(null, UIUtil.ATTR_NAME_REQUIRED);
		if ("true".equals(required)) {
			requiredParameters.add(id);
		}

		// This walks the ComboBox's child tags and stops at its end tag. Non-Data children are
		// skipped whole.
		while (parser.nextTag() == KXmlParser.START_TAG) {

			if (UIUtil.TAG_DATA.equals(parser.getName())) {
				String readIndex = parser.getAttributeValue(null, "selectedIndex");
				int targetIndex = 0;
				try {
					// A missing or non-numeric selectedIndex leaves targetIndex at 0 and is only
					// logged at debug level.
					targetIndex = Integer.parseInt(readIndex);
				} catch (NumberFormatException reason) {
					AuthenticationLog.debug(reason);
				}

				List values = readValues(parser);
				String value = "";
				if (values.size() > 0) {
					// An index past the end falls back to the first Value. For example, with 2
					// Values and selectedIndex "5", the first Value is used. A negative index
					// also falls back to the first Value.
					value = (targetIndex >= 0 && values.size() > targetIndex) ? (String) values.get(targetIndex) : (String) values.get(0);
				}
				parameters.put(id, value);
				// Only the first Data element is used. Returning here leaves the parser inside the
				// ComboBox, and the outer loop simply keeps scanning.
				return;
			}
			// 処理無し。
			parser.skipSubTree();
		}
	}

	private static List readValues(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		List values = new ArrayList();

		// This reads up to the end tag with the same name as the start tag. Values are collected
		// from any depth in between, in document order.
		while (!(parser.next() == KXmlParser.END_TAG && name.equals(parser.getName()))) {
			if (UIUtil.TAG_VALUE.equals(parser.getName())) {
				values.add(parser.nextText());
			}	// 処理無し。
		}
		return values;
	}
}
