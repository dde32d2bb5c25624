/*
 * Splits a parsed screen.xml into per-screen XML fragments and packs them into one content
 * document plus an index. divide pairs each <screen> child of the root with the <screen_data> of
 * the same id, in either order, serializing each pair into its own standalone document; unpaired
 * items wait in a map until their partner appears. createIndexXML then strips each fragment's XML
 * declaration, concatenates the bodies inside <root>, and writes an <index> document holding, for
 * each screen, a copy of its attributes plus the byte size and byte offset of its body in the
 * content document. The returned map holds the content document under the catalog file name and
 * the index under "index.xml" or "index_<folder>.xml".
 */
package jp.co.velralio.xgp.sdip.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.IOUtils;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

public class ScreenXmlIndexer {

	/**
	 * Wraps a KXmlSerializer writing into a StringWriter; toString returns the text written so
	 * far, so output must be finished with endDocument before it is complete.
	 */
	private static class Serializer {

		private final StringWriter out;
		private final XmlSerializer serializer;

		private Serializer() throws IOException {
			out = new StringWriter();
			serializer = new KXmlSerializer();
			serializer.setOutput(out);
			// Every Serializer starts with a UTF-8 XML declaration and a newline, which
			// createIndexXML later strips.
			startDocument();
		}

		public void close() {
			IOUtils.closeQuietly(out);
		}

		public void endDocument() throws IOException {
			serializer.endDocument();
			serializer.flush();
		}

		private void startDocument() throws IOException {
			serializer.startDocument("UTF-8", null);
			newLine();
		}

		public void endRootTag(String namespace, String tag) throws IOException {
			endTag(namespace, tag);
			newLine();
			endDocument();
		}

		public void endTag(String namespace, String tag) throws IOException {
			serializer.endTag(namespace, tag);
		}

		public void writeString(String str) throws IOException {
			// Writes straight to the StringWriter, not through the XML serializer, so the text is
			// inserted raw with no escaping.
			out.write(str);
			newLine();
		}

		public String toString() {
			return out.getBuffer().toString();
		}

		public void newLine() throws IOException {
			serializer.ignorableWhitespace("\n");
		}

		public void serialize(Element element) throws IOException {
			element.write(serializer);
		}

		public void startRootTag(String namespace, String tag)
				throws IOException {
			startTag(namespace, tag);
			newLine();
		}

		public void startTag(String namespace, String tag) throws IOException {
			serializer.startTag(namespace, tag);
		}

	};

	/**
	 * Parsed screen.xml that divide reads; never null, as the constructor checks.
	 */
	private final Document screenXml;

	/**
	 * Creates a new ScreenXmlIndexer instance.
	 * 
	 * @param screenXml
	 *            screen.xml
	 */
	public ScreenXmlIndexer(Document screenXml) {
		if (null == screenXml) {
			throw new IllegalArgumentException("screenXml is null");
		}
		this.screenXml = screenXml;
	}

	/**
	 * 指定されたカタログをカタログ単位で分割する。
	 * 
	 * @param catalogId
	 * @param folder
	 * @return
	 * @throws IOException
	 */
	public Map divide(String catalogId, String folder) throws IOException {
		List catalogXMLList = new ArrayList();
		
		Node root = this.screenXml.getRootElement();
		Map screenElementByLang = new HashMap();
		String lang = "";

		String fileName = null;
		

		if (folder != null) {
			// Example: catalogId "cat.xml" with folder "f1" gives "cat_f1.xml"; a null folder
			// gives "cat.xml".
			fileName = removeFileExtension(catalogId) + "_" + folder + ".xml";
		} else {
			fileName = removeFileExtension(catalogId) + ".xml";
		}

		// elements whose partner (<screen> or <screen_data> with the same id) has not been found yet
		Map lostData = new HashMap();

		try {
			// <screen_data> must follow <screen> that has same id.
			// For this, when children found, confirm if the partner is expected
			// or not

			for (int i = 0, size = root.getChildCount(); i < size; i++) {
				// A new map per child, so each finished pair is a separate single-entry map in
				// catalogXMLList.
				Map catalogFileNameMap = new HashMap();

				Object obj = root.getChild(i);
				if (obj instanceof Element
						&& "screen".equals(((Element) obj)
								.getName())) {
					Element screenElement = (Element) obj;
					String screen_elementId = screenElement.getAttributeValue(
							null, "id");
					Object itemFromMap = lostData.get(screen_elementId);
					if (itemFromMap instanceof Element) {
						// screen_data element with the same ID was detected
						// before the screen element came.
						String catalogXML = serializeScreenData(
								serializeScreen(screenElement),
								(Element) itemFromMap);
						lostData.remove(screen_elementId);
						// When screen_data came first, the pair is finished here and keyed by screen id
						// like the other pairs.
						catalogFileNameMap.put(screen_elementId, catalogXML);
						catalogXMLList.add(catalogFileNameMap);
					} else if (itemFromMap instanceof Serializer) {
						System.out.println("Duplicated screen id");
						continue;
					} else {
						Serializer tempSer = serializeScreen(screenElement);
						// Records id to fileName; the finally block adds this screen's output to the
						// list if its screen_data never arrives.
						catalogFileNameMap.put(screen_elementId, fileName);
						lostData.put(screen_elementId, tempSer);
					}
					// Only a shallow copy goes into the index; a later screen with the same id
					// replaces the earlier entry.
					Element element = handleScreen(screenElement);
					screenElementByLang.put(screen_elementId, element);

				} else if (obj instanceof Element
						&& "screen_data".equals(((Element) obj)
								.getName())) {
					Element screenDataElement = (Element) obj;
					boolean isMsg = false;
					String screenData_elementId = screenDataElement
							.getAttributeValue(null, "id");
					Object itemFromMap = lostData.get(screenData_elementId);
					// A second screen_data with the same pending id is only logged; the first one
					// stays waiting.
					if (itemFromMap instanceof Element) {
						isMsg = true;
					} else if (itemFromMap instanceof Serializer) {
						// Screen-first order: the pending screen serializer gets the data appended
						// and is closed into a finished document.
						String catalogXML = serializeScreenData(
								(Serializer) itemFromMap, screenDataElement);
						lostData.remove(screenData_elementId);
						catalogFileNameMap.remove(screenData_elementId);
						catalogFileNameMap.put(screenData_elementId, catalogXML);
						catalogXMLList.add(catalogFileNameMap);

					} else {
						// leave alone until the matching screen comes
						lostData.put(screenData_elementId, screenDataElement);

					}
					if (isMsg) {
						System.out.println("Duplicated screen_data id");
					}
				}
			}

		} finally {

			// Runs even when the loop throws; pending screens become single-entry maps appended
			// after every paired entry, in HashMap order, while pending screen_data elements are
			// only logged and dropped.
			Iterator itr = lostData.entrySet().iterator();
			while (itr.hasNext()) {
				Entry entry = (Entry) itr.next();
				Object item = entry.getValue();
				if (item instanceof Serializer) {
					// A screen with no screen_data is still closed and written under its screen id
					// in a map of its own.
					Serializer ser = (Serializer) item;
					ser.endDocument();
					ser.close();
					String orphanItem = ser.toString();
					Map fileNameMap = new HashMap();
					fileNameMap.put(entry.getKey(), orphanItem);
					catalogXMLList.add(fileNameMap);

				} else if (item instanceof Element) {
					System.out.println(((Element) item).getName()
							+ " is left alone.");

				}
			}
		}
		
		// The content file name is fixed before the loop, so every screen lands in that one
		// content document.
		Map indexMap = createIndexXML(catalogXMLList, screenElementByLang,
				folder, fileName);

		return indexMap;
	}

	private static Map createIndexXML(List contentXMLList,
			Map screenElementByLang, String folder, String fileName)
			throws IOException {

		Map resultMap = new HashMap();

		Serializer indexSer = new Serializer();
		try {
			indexSer.startRootTag(null, "index"); // <index>

			Serializer cateogry_ser = new Serializer();
			cateogry_ser.startRootTag(null, "root"); // <root>
			// The first offset is the byte length of the declaration, <root> tag and newline, i.e.
			// where the first body starts.
			int offset = cateogry_ser.toString().getBytes("UTF-8").length;

			for (int j = 0; j < contentXMLList.size(); j++) {
				Map fileLangMap = (Map) contentXMLList.get(j);
				Iterator i = fileLangMap.keySet().iterator();

				while (i.hasNext()) {
					String screenId = (String) i.next();
					String contentData = (String) fileLangMap.get(screenId);

					// XMLヘッダを除去する
					String contentBody = null;
					int startPos = 0;
					int endPos = 0;
					// Each content string begins with the declaration written by Serializer, so
					// the body is everything from the first '<' after "?>".
					startPos = contentData.indexOf("<?xml");
					if (startPos != -1) {
						endPos = contentData.indexOf("?>", startPos);
						if (endPos != -1) {
							startPos = contentData.indexOf("<", endPos);
							if (startPos != -1) {
								contentBody = contentData.substring(startPos);
							}
						}
					}
					// Size and offset are counted in UTF-8 bytes, not characters, so readers can
					// seek within the encoded file.
					int size = contentBody.getBytes("UTF-8").length;
					// Only ids recorded as screens get an index entry; the body is written to the
					// content document either way.
					if (screenElementByLang.containsKey(screenId)) {
						Element screenElement = (Element) screenElementByLang
								.get(screenId);
						screenElement.setAttribute(null, "size",
								String.valueOf(size));
						screenElement.setAttribute(null, "offset",
								String.valueOf(offset));
						indexSer.serialize(screenElement);
						indexSer.newLine();
					}
					cateogry_ser.writeString(contentBody);

					// The next offset is the new buffer length, so it equals this offset plus the
					// body size plus one newline byte; e.g. offset 50 and size 120 give 171.
					offset = cateogry_ser.toString().getBytes("UTF-8").length;

				}
			}

			cateogry_ser.endRootTag(null, "root");

			// The content document is stored under the catalog file name built in divide.
			resultMap.put(fileName, cateogry_ser.toString());

			indexSer.endRootTag(null, "index");

		} finally {
			// Closing here is safe for the index output because the StringWriter buffer is still
			// read afterwards.
			indexSer.close();
		}

		// Unlike the content file name, the index name also treats an empty folder as no folder.
		if (folder != null && !folder.equals("")) {
			resultMap.put("index_" + folder + ".xml",
					indexSer.toString());
		} else {
			resultMap.put("index.xml",
					indexSer.toString());
		}

		return resultMap;

	}

	private static String finalizeXml(Serializer screenData_ser)
			throws IOException {
		screenData_ser.endDocument();
		screenData_ser.close();
		return screenData_ser.toString();
	}

	/**
	 * The screen element is written and the document left open so the matching screen_data can be
	 * appended.
	 */
	private static Serializer serializeScreen(Element screenElement)
			throws IOException {
		Serializer screen_ser = new Serializer();
		screen_ser.serialize(screenElement);
		screen_ser.newLine();
		return screen_ser;
	}

	private static String serializeScreenData(Serializer screen_ser,
			Element screenDataElement) throws IOException {
		screen_ser.serialize(screenDataElement);
		return finalizeXml(screen_ser);
	}

	/**
	 * Copies only the element name and attributes, not its children, so index entries stay small
	 * and can take size and offset attributes without changing the source document.
	 */
	private Element handleScreen(Element screenElement) throws IOException {
		Element element = new Element();
		element.setName(screenElement.getName());

		for (int i = 0, size = screenElement.getAttributeCount(); i < size; i++) {
			element.setAttribute(screenElement.getAttributeNamespace(i),
					screenElement.getAttributeName(i),
					screenElement.getAttributeValue(i));
		}

		return element;

	}

	/**
	 * Example: "a/b.c.xml" gives "a/b.c", "cat" is unchanged, and ".xml" is returned as is because
	 * the dot is at position 0.
	 */
	private static String removeFileExtension(final String path) {
		final int dot = path.lastIndexOf('.');
		if (dot == -1) {
			return path;
		}
		if (dot == 0) {
			return path; // hidden file.
		}
		return path.substring(0, dot);
	}
}
