package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A utility class for setting parameters into an uploading UI definition
 * document. <br>
 * 
 */
public class PluginUIXMLUtility {

	/**
	 * Source of the UI definition document; it is read once by mergeParameters.
	 */
	private InputStream inputStream = null;

	/**
	 * Element ID to a map of attribute name to value, applied by ControlHandler.apply to the
	 * element with that id.
	 */
	private Map attributes = null;

	/**
	 * Element ID to either a key-to-value map or a bare object, as stored by setValue.
	 */
	private Map values = null;

	private PluginUIXMLUtility() {
	}

	/**
	 * The stream is read only when mergeParameters runs, so it must still be open then.
	 */
	public PluginUIXMLUtility(InputStream inputStream) {
		this();
		this.inputStream = inputStream;
		this.attributes = new HashMap();
		this.values = new HashMap();
	}


	/**
	 * Sets data to an attribute information (same significance to a setAttribute
	 * operation of DOM) that belongs to an element that has the specified
	 * Element ID. If the same attribute name is set again, the new value
	 * replaces the old one.
	 * 
	 * @see Element#setAttribute
	 */
	public void setAttribute(String elementId, String attrName,
			String attrValue) {
		// A null in any argument makes the call a no-op instead of storing a null key or value.
		if (elementId == null || attrName == null || attrValue == null) {
			return;
		}
		Map map = null;
		if (this.attributes.containsKey(elementId)) {
			map = (Map) this.attributes.get(elementId);
		} else {
			map = new HashMap();
			this.attributes.put(elementId, map);
		}
		map.put(attrName, attrValue);
	}

	/**
	 * Stores specified data with Element ID. If key parameter is specified, the
	 * specified object will be interpreted depending on an each Element
	 * Handler.<br>
	 */
	public void setValue(String elementId, String key, Object parameter) {
		if (elementId == null) {
			return;
		}
		// With a key, values for the same element accumulate in one map, so a later bare value for
		// that ID replaces the whole map.
		if (key != null) {
			Map map = null;
			if (this.values.containsKey(elementId)) {
				map = (Map) this.values.get(elementId);
			} else {
				map = new HashMap();
				this.values.put(elementId, map);
			}
			map.put(key, parameter);
		} else {
			this.values.put(elementId, parameter);
		}
	}

	/**
	 * Applies the stored settings to the loaded UI definition document. <br>
	 * 
	 */
	public InputStream mergeParameters() {
		// parseDocument returns null on any read or parse failure, and the merge then returns null.
		Document srcDocument = parseDocument(this.inputStream);
		if (srcDocument == null) {
			return null;
		}
		srcDocument.setEncoding("UTF-8");
		Document destDocument = null;
		Element root = srcDocument.getRootElement();
		int rootSize;

		// The walk is root, then Screen, then Section, then controls or Set groups; other element
		// names at the Screen and Section levels are skipped.
		if ((rootSize = root.getChildCount()) >= 1) {

			boolean success = true;

			for (int i = 0; i < rootSize && success; i++) {
				if (root.getType(i) == Node.ELEMENT) {
					Element screen = root.getElement(i);
					if (screen.getName().equals("Screen")) {
						int screenSize = 0;
						// An empty Screen or Section marks the whole merge as failed, and the
						// result is then not written.
						if ((screenSize = screen.getChildCount()) < 1) {
							success = false;
							continue;
						}

						for (int j = 0; j < screenSize && success; j++) {
							if (screen.getType(j) == Node.ELEMENT) {
								Element section = screen.getElement(j);
								if (section.getName().equals("Section")) {
									int sectionSize = 0;
									if ((sectionSize = section.getChildCount()) < 1) {
										success = false;
										continue;
									}

									for (int k = 0; k < sectionSize && success; k++) {
										if (section.getType(k) != Node.ELEMENT) {
											continue;
										}

										Element entry = section.getElement(k);
										String name = entry.getName();
										if ("Set".equals(name)) {
											int entrySize = 0;
											if ((entrySize = entry
													.getChildCount()) < 1) {
												// An empty Set is skipped and does not count as a
												// failure.
												continue;
											}

											// The result inside a Set only
											// stops processing of that Set.
											boolean setSuccess = true;
											for (int l = 0; l < entrySize
													&& setSuccess; l++) {
												if (entry.getType(l) != Node.ELEMENT) {
													continue;
												}

												Element child = entry
														.getElement(l);
												String childName;
												ControlHandler handler = null;
												// Set children with no registered handler are left
												// unchanged.
												if ((handler = HandlerRegistry
														.findHandler(childName = child.getName())) != null) {
													setSuccess = handler.apply(
															child, attributes,
															values);
												}
											}
										} else {
											ControlHandler handler = null;
											if ((handler = HandlerRegistry
													.findHandler(name)) != null) {
												// A failing control outside a Set stops all later
												// processing, and the document is then discarded.
												success = handler.apply(entry,
														attributes, values);
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// If success is false, destDocument stays null and the merge returns null below.
			if (success) {
				destDocument = srcDocument;
			}
		}

		if (destDocument == null) {
			return null;
		}

		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		try {
			// The output is UTF-8 to match the encoding set on the source document.
			serializer.setOutput(writer, "UTF-8");
			destDocument.write(serializer);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return new ByteArrayInputStream(writer.toByteArray());
	}

	/**
	 * Performs parse processing.<br>
	 * 
	 * @param source
	 *            source Xml data
	 * @return the parsed document, or null on failure
	 */
	private static Document parseDocument(InputStream source) {
		InputStreamReader ir = null;
		try {
			// The input is always decoded as UTF-8, whatever the XML declaration says.
			ir = new InputStreamReader(source, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(ir);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			return null;
		}

		Document document = new Document();
		try {
			document.parse(parser);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}

		return document;
	}
}
