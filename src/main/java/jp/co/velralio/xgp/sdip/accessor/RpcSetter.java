/*
 * Builds typed XML elements with kXML's kDOM to carry RPC values: strings, integers, longs,
 * booleans, nested maps and lists, embedded documents and serialized subjects. Each protected
 * addValueBy method finds or creates a child of the given parent named after the value, marks it
 * with a "type" attribute, and fills it with text, CDATA or nested "key" and "element" children.
 * When encryption is asked for, a string or subject becomes one ciphertext line. A map or list is
 * first built in a detached document, serialized as UTF-8 XML and split into indexed
 * "encryptedBlock" children. All encryption goes through the one CryptUtil chosen by the
 * constructor.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptKeyInfo;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class RpcSetter {
	/**
	 * Cipher helper used by every encrypting path (strings, subjects, encrypted maps and lists);
	 * assigned once by whichever constructor runs.
	 */
	private CryptUtil cryptUtil = null;

	/**
	 * Uses CryptUtil's no-argument setup instead of an explicit key.
	 */
	protected RpcSetter() {
		cryptUtil = new CryptUtil();
	}

	/**
	 * A non-null key is used directly; null switches to the common key and IV that CryptUtil
	 * supplies for perpetuated data.
	 */
	protected RpcSetter(CryptKeyInfo key) {
		if (key != null) {
			cryptUtil = new CryptUtil(key);
		} else {
			// Fall back to the key used for perpetuated data
			Map map = new HashMap();
			map.put("commonKey", CryptUtil.getCommonKeyForPerpetuatedData());
			map.put("initializeVector", CryptUtil.getCommonKeyIVForPerpetuatedData());
			// Reassigning the parameter only changes the local reference; the caller's argument is
			// untouched.
			key = new CryptKeyInfo(map);
			cryptUtil = new CryptUtil(key);
		}
	}

	/**
	 * Keeps the given helper as is, so this setter encrypts with exactly the caller's
	 * configuration.
	 */
	protected RpcSetter(CryptUtil crypt) {
		cryptUtil = crypt;
	}

	/**
	 * A null name leaves elem without a "name" attribute.
	 */
	protected void setMethodName(String name, Element elem) {
		if (name != null) {
			elem.setAttribute(null, "name", name);
		}
	}

	/**
	 * Both name and value must be non-null, otherwise elem is left unchanged.
	 */
	protected void setAttribute(String name, String value, Element elem) {
		if ((name != null) && (value != null)) {
			elem.setAttribute(null, name,value);
		}
	}

	/**
	 * With encrypt true the value is replaced by its common-key ciphertext before the child is
	 * built, and the child's "encrypt" attribute records which form was stored.
	 */
	protected void addValueByString(String name, String value, Element elem, boolean encrypt) {
		if (encrypt) {
			value = encryptToOneLine(value);
			setStringElement(name, value, true, elem);
		} else {
			setStringElement(name, value, false, elem);
		}
	}

	private String encryptToOneLine(String origin) {
		return cryptUtil.encryptByCommonKey(origin);
	}

	private String encryptToOneLine(byte[] origin) {
		return cryptUtil.encryptByCommonKeyFromBytes(origin);
	}

	/**
	 * Returns the ciphertext as several strings; the map and list paths turn each one into its own
	 * "encryptedBlock" child.
	 */
	private String[] encryptToArray(String origin) {
		return cryptUtil.encryptByCommonKeyToStringArray(origin);
	}

	/**
	 * If a child with this name is already found by findTag it is reused, so a second call with
	 * the same name adds to that element instead of creating a sibling. A null name or value
	 * writes nothing.
	 */
	private void setStringElement(String name, String value, boolean encrypt,
			Element elem) {
		if ((value != null) && (name != null)) {
			Element child;
			if ((child = KDomUtil.findTag(elem, name)) == null) {
				child = KDomUtil.addElement(elem, name);
			}
			KDomUtil.setAttribute(child, "type",
					"string");
			KDomUtil.addText(child, value);
			setEncryptFlag(child, encrypt);
		}
	}

	/**
	 * The attribute is written in both cases, as the string "true" or "false", so readers can rely
	 * on it being present.
	 */
	private static void setEncryptFlag(Element elem, boolean encrypt) {
		if (encrypt) {
			KDomUtil.setAttribute(elem,"encrypt",
					"true");
		} else {
			KDomUtil.setAttribute(elem,"encrypt",
					"false");
		}
	}

	/**
	 * Changes only a child that findTag already finds; if none exists the call does nothing, so it
	 * must run after the child is created.
	 */
	private static void setTagAttribute(String name, String attributeName,
			String value, Element elem) {
		if (name != null) {
			Element child;
			if ((child = KDomUtil.findTag(elem, name)) != null) {
				KDomUtil.setAttribute(child, attributeName, value);
			}
		}
	}

	/**
	 * Writes an unencrypted map: each non-null entry becomes a "key" child whose "id" is the map
	 * key, in the map's iteration order. Keys are cast to String, so a non-String key throws
	 * ClassCastException. Values of types not listed below are skipped. Example: name "p" with
	 * {"a"->"x", "n"->5} gives p type="map" holding key id="a" type="string" encrypt="false" with
	 * text x, and key id="n" type="int" with text 5.
	 */
	private void addMapElement(String name, Map map, Element elem) {
		if ((map != null) && (name != null)) {
			Element child;
			if ((child = KDomUtil.findTag(elem, name)) == null) {
				child = KDomUtil.addElement(elem, name);
			}
			KDomUtil.setAttribute(child, "type",
					"map");
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				if (map.get(id) != null) {
					if (map.get(id) instanceof String) {
						addKeyedString(child, id, (String) map.get(id), false);
					} else if (map.get(id) instanceof List) {
						Element element;
						element = KDomUtil.addElement(child,
								"key");
						KDomUtil.setAttribute(element,
								"id", id);
						KDomUtil.setAttribute(element,
								"type",
								"list");
						addListItems(element, (List) map.get(id), false);
					} else if (map.get(id) instanceof Map) {
						Element element;
						element = KDomUtil.addElement(child,
								"key");
						KDomUtil.setAttribute(element,
								"id", id);
						KDomUtil.setAttribute(element,
								"type",
								"map");
						addMapEntries(element, (Map) map.get(id), false);
					} else if (map.get(id) instanceof Document) {
						// An embedded document is serialized and stored as CDATA rather than as
						// child elements.
						addKeyedCData(child, id, (Document) map.get(id));
					} else if (map.get(id) instanceof Integer) {
						addKeyedInteger(child, id, (Integer) map.get(id));
					} else if (map.get(id) instanceof Long) {
						addKeyedLong(child, id, (Long) map.get(id));
					} else if (map.get(id) instanceof Boolean) {
						addKeyedBoolean(child, id, (Boolean) map.get(id));
					}
				}
			}
		}
	}

	/**
	 * Without encryption this delegates to addMapElement. With encryption the same entry layout is
	 * built off-tree, serialized, encrypted and stored as blocks under elementName, with
	 * type="map" and encrypt="true".
	 */
	protected void addValueByMap(String elementName, Map value, Element elem,
			boolean encrypt) {
		if (encrypt) {
			if ((value != null) && (elementName != null)) {
				// A fresh Document keeps the serialized XML limited to this map's subtree, not the
				// caller's surrounding element.
				Document doc = new Document();
				Element listElement = KDomUtil.addElement(doc, elementName);
				KDomUtil.setAttribute(listElement, "type",
						"map");

				Iterator it = value.keySet().iterator();
				while (it.hasNext()) {
					String id = (String) it.next();
					if (value.get(id) != null) {
						if (value.get(id) instanceof String) {
							addKeyedString(listElement, id, (String) value
									.get(id), false);
						} else if (value.get(id) instanceof List) {
							Element element;
							element = KDomUtil.addElement(listElement,
									"key");
							KDomUtil.setAttribute(element,
									"id", id);
							KDomUtil.setAttribute(element,
									"type",
									"list");
							addListItems(element, (List) value.get(id), false);
						} else if (value.get(id) instanceof Map) {
							Element element;
							element = KDomUtil.addElement(listElement,
									"key");
							KDomUtil.setAttribute(element,
									"id", id);
							KDomUtil.setAttribute(element,
									"type",
									"map");
							addMapEntries(element, (Map) value.get(id), false);
						} else if (value.get(id) instanceof Document) {
							addKeyedCData(listElement, id, (Document) value
									.get(id));
						} else if (value.get(id) instanceof Integer) {
							addKeyedInteger(listElement, id, (Integer) value
									.get(id));
						} else if (value.get(id) instanceof Long) {
							addKeyedLong(listElement, id, (Long) value.get(id));
						} else if (value.get(id) instanceof Boolean) {
							addKeyedBoolean(listElement, id, (Boolean) value
									.get(id));
						}
					}
				}

				// If serialization fails the error is logged and xml keeps its empty starting
				// value, which is still passed on to encryption below.
				ByteArrayOutputStream out = null;
				String xml = "";

				try {
					out = new ByteArrayOutputStream();
					KXmlSerializer serializeHelper = new KXmlSerializer();
					serializeHelper.setOutput(out, "UTF-8");
					listElement.write(serializeHelper);
					// Flushing pushes the serializer's buffered output into the byte stream before
					// it is read back as a string.
					serializeHelper.flush();
					try {
						xml = out.toString("UTF-8");
					} catch (UnsupportedEncodingException e) {
						SystemLog.writeError("", "sdipprsc", "RpcSetter",
								"addEncryptedValueByMap()", 30200999, 0,
								"[Error] UnsupportedEncodingException - "
										+ e.getMessage());
					}
				} catch (IOException e) {
					SystemLog.writeError("", "sdipprsc", "RpcSetter",
							"addEncryptedValueByMap()", 30200999, 0,
							"[Error] IOException - " + e.getMessage());
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							SystemLog.writeDebug("", "sdipprsc", "RpcSetter",
									"addEncryptedValueByMap()", 0, 0,
									"[Debug] Failed to close ByteArrayOutputStream.");
						}
					}
				}
				// The target element lives in the caller's tree; setTagAttribute below finds it
				// again by the same name, so it must exist first.
				Element baseElement;
				if ((baseElement = KDomUtil.findTag(elem, elementName)) == null) {
					baseElement = KDomUtil.addElement(elem, elementName);
				}
				setTagAttribute(elementName, "type",
						"map", elem);
				setTagAttribute(elementName, "encrypt",
						"true", elem);
				// The serialized map is encrypted into indexed blocks
				String[] encXML = encryptToArray(xml);
				// Each block's "index" records its position in the array from encryptToArray; for
				// three blocks the indexes are 0, 1 and 2.
				for (int i = 0; i < encXML.length; i++) {
					Element child = KDomUtil.addElement(baseElement,
							"encryptedBlock");
					KDomUtil.setAttribute(child, "index",
							String.valueOf(i));
					KDomUtil.addText(child, encXML[i]);
				}
			}
		} else {
			addMapElement(elementName, value, elem);
		}
	}

	/**
	 * Writes an unencrypted list. listIndex counts only items actually written, so null entries
	 * and unsupported types use no index and the indexes stay contiguous. Example: ["a", null, 7]
	 * gives element index 0 typed string with text a and element index 1 typed int with text 7.
	 */
	private void addListElement(String name, List list, Element elem) {
		if ((list != null) && (name != null)) {
			Element child;
			if ((child = KDomUtil.findTag(elem, name)) == null) {
				child = KDomUtil.addElement(elem, name);
			}
			KDomUtil.setAttribute(child, "type",
					"list");
			int listIndex = 0;
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				if (list.get(i) != null) {
					if (list.get(i) instanceof String) {
						addIndexedString(child, listIndex++,
								(String) list.get(i), false);
					} else if (list.get(i) instanceof Map) {
						Element element;
						element = KDomUtil.addElement(child,
								"element");
						KDomUtil.setAttribute(element,
								"index", String
										.valueOf(listIndex++));
						KDomUtil.setAttribute(element,
								"type",
								"map");
						addMapEntries(element, (Map) list.get(i), false);
					} else if (list.get(i) instanceof List) {
						Element element;
						element = KDomUtil.addElement(child,
								"element");
						KDomUtil.setAttribute(element,
								"index", String
										.valueOf(listIndex++));
						KDomUtil.setAttribute(element,
								"type",
								"list");
						addListItems(element, (List) list.get(i), false);
					} else if (list.get(i) instanceof Document) {
						addIndexedCData(child, listIndex++, (Document) list
								.get(i));
					} else if (list.get(i) instanceof Integer) {
						addIndexedInteger(child, listIndex++, (Integer) list
								.get(i));
					} else if (list.get(i) instanceof Long) {
						addIndexedLong(child, listIndex++, (Long) list.get(i));
					} else if (list.get(i) instanceof Boolean) {
						addIndexedBoolean(child, listIndex++, (Boolean) list
								.get(i));
					}
				}
			}
		}
	}

	/**
	 * Mirrors addValueByMap for lists: without encryption it delegates to addListElement,
	 * otherwise the list is built off-tree, serialized, encrypted and stored as indexed blocks
	 * with type="list" and encrypt="true".
	 */
	protected void addValueByList(String elementName, List value, Element elem,
			boolean encrypt) {
		if (encrypt) {
			if ((value != null) && (elementName != null)) {
				Document doc = new Document();
				Element listElement = KDomUtil.addElement(doc, elementName);
				KDomUtil.setAttribute(listElement, "type",
						"list");
				// Same contiguous numbering as addListElement: the index only moves forward when
				// an item is written.
				int listIndex = 0;
				int listSize = value.size();
				for (int i = 0; i < listSize; i++) {
					if (value.get(i) != null) {
						if (value.get(i) instanceof String) {
							addIndexedString(listElement, listIndex++,
									(String) value.get(i), false);
						} else if (value.get(i) instanceof Map) {
							Element element;
							element = KDomUtil.addElement(listElement,
									"element");
							KDomUtil.setAttribute(element,
									"index", String
											.valueOf(listIndex++));
							KDomUtil.setAttribute(element,
									"type",
									"map");
							addMapEntries(element, (Map) value.get(i), false);
						} else if (value.get(i) instanceof List) {
							Element element;
							element = KDomUtil.addElement(listElement,
									"element");
							KDomUtil.setAttribute(element,
									"index", String
											.valueOf(listIndex++));
							KDomUtil.setAttribute(element,
									"type",
									"list");
							addListItems(element, (List) value.get(i), false);
						} else if (value.get(i) instanceof Document) {
							addIndexedCData(listElement, listIndex++,
									(Document) value.get(i));
						} else if (value.get(i) instanceof Integer) {
							addIndexedInteger(listElement, listIndex++,
									(Integer) value.get(i));
						} else if (value.get(i) instanceof Long) {
							addIndexedLong(listElement, listIndex++,
									(Long) value.get(i));
						} else if (value.get(i) instanceof Boolean) {
							addIndexedBoolean(listElement, listIndex++,
									(Boolean) value.get(i));
						}
					}
				}
				ByteArrayOutputStream out = null;
				String xml = "";

				try {
					out = new ByteArrayOutputStream();
					KXmlSerializer serializeHelper = new KXmlSerializer();
					serializeHelper.setOutput(out, "UTF-8");
					listElement.write(serializeHelper);
					serializeHelper.flush();
					try {
						xml = out.toString("UTF-8");
					} catch (UnsupportedEncodingException e) {
						SystemLog.writeError("", "sdipprsc", "RpcSetter",
								"addEncryptedValueByList()", 30200999, 0,
								"[Error] UnsupportedEncodingException - "
										+ e.getMessage());
					}
				} catch (IOException e) {
					SystemLog.writeError("", "sdipprsc", "RpcSetter",
							"addEncryptedValueByList()", 30200999, 0,
							"[Error] IOException - " + e.getMessage());
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							SystemLog.writeDebug("", "sdipprsc", "RpcSetter",
									"addEncryptedValueByList()", 0, 0,
									"[Debug] Failed to close ByteArrayOutputStream.");
						}
					}
				}
				// Found or created after serialization, so the caller's tree is changed only once
				// the encrypted text is ready.
				Element baseElement;
				if ((baseElement = KDomUtil.findTag(elem, elementName)) == null) {
					baseElement = KDomUtil.addElement(elem, elementName);
				}
				setTagAttribute(elementName, "type",
						"list", elem);
				setTagAttribute(elementName, "encrypt",
						"true", elem);
				// The serialized list is encrypted into indexed blocks
				String[] encXML = encryptToArray(xml);
				for (int i = 0; i < encXML.length; i++) {
					Element child = KDomUtil.addElement(baseElement,
							"encryptedBlock");
					KDomUtil.setAttribute(child, "index",
							String.valueOf(i));
					KDomUtil.addText(child, encXML[i]);
				}
			}
		} else {
			addListElement(elementName, value, elem);
		}
	}

	/**
	 * Serializes the whole document as UTF-8 and stores the text as CDATA under a child typed
	 * "cdata". A null doc or name writes nothing.
	 */
	protected void addValueByCData(String name, Document doc, Element elem) {
		if ((doc != null) && (name != null)) {
			Element child;
			if ((child = KDomUtil.findTag(elem, name)) == null) {
				child = KDomUtil.addElement(elem, name);
			}
			KDomUtil.setAttribute(child, "type",
					"cdata");
			ByteArrayOutputStream out = null;
			String xml = "";
			// Sets the encoding on the caller's Document object itself, not on a copy.
			doc.setEncoding("UTF-8");
			try {
				out = new ByteArrayOutputStream();
				KXmlSerializer serializeHelper = new KXmlSerializer();
				serializeHelper.setOutput(out, "UTF-8");
				doc.write(serializeHelper);
				try {
					xml = out.toString("UTF-8");
				} catch (UnsupportedEncodingException e) {
					SystemLog
							.writeError("", "sdipprsc", "RpcSetter",
									"addValueByCData(String, Document, Element)",
									30200999, 0,
									"[Error] UnsupportedEncodingException - "
											+ e.getMessage());
				}
			} catch (IOException e) {
				SystemLog.writeError("", "sdipprsc", "RpcSetter",
						"addValueByCData(String, Document, Element)", 30200999,
						0, "[Error] IOException - " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						SystemLog.writeDebug("", "sdipprsc", "RpcSetter",
								"addValueByCData()", 0, 0,
								"[Debug] Failed to close ByteArrayOutputStream.");
					}
				}
			}
			// If serialization failed, xml is still empty and an empty CDATA section is added.
			KDomUtil.addCdata(child, xml);
		}
	}

	/**
	 * Wraps the subject in a SubjectAgent, Java-serializes it to bytes and stores the bytes'
	 * common-key ciphertext as one text line in a child typed "subject" with encrypt="true".
	 */
	protected void addValueBySubject(String name, Subject subject, Element elem) {
		if ((subject != null) && (name != null)) {
			byte[] data = null;
			SubjectAgent agent = SubjectAgent.createObject(subject);
			ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(byteout);
				out.reset();
				out.writeObject(agent);
				out.flush();
				// Taken after flush so the buffered object bytes are included in the array.
				data = byteout.toByteArray();
			} catch (IOException e) {
				SystemLog.writeError("", "sdipprsc", "RpcSetter",
						"addValueBySubject()", 30200999, 0,
						"[Error] IOException - " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						SystemLog
								.writeDebug("", "sdipprsc", "RpcSetter",
										"addValueBySubject()", 0, 0,
										"[Debug] Failed to close ObjectOutputStream.");
					}
				}
			}
			// When serialization failed, data is still null and no element is added at all.
			if (data != null) {
				String xml = encryptToOneLine(data);
				Element child;
				if ((child = KDomUtil.findTag(elem, name)) == null) {
					child = KDomUtil.addElement(elem, name);
				}
				KDomUtil.setAttribute(child, "type",
						"subject");
				KDomUtil.addText(child, xml);
				setEncryptFlag(child, true);
			}
		}
	}

	/**
	 * Stores the decimal text of value in a child typed "int"; no "encrypt" attribute is written,
	 * and a null value or name writes nothing.
	 */
	protected void addValueByInteger(String name, Integer value, Element elem) {
		if (value != null) {
			if (name != null) {
				Element child;
				if ((child = KDomUtil.findTag(elem, name)) == null) {
					child = KDomUtil.addElement(elem, name);
				}
				KDomUtil.setAttribute(child, "type",
						"int");
				KDomUtil.addText(child, value.toString());
			}
		}
	}

	/**
	 * Same as addValueByInteger but typed "long"; for example 42L is written as the text 42.
	 */
	protected void addValueByLong(String name, Long value, Element elem) {
		if (value != null) {
			if (name != null) {
				Element child;
				if ((child = KDomUtil.findTag(elem, name)) == null) {
					child = KDomUtil.addElement(elem, name);
				}
				KDomUtil.setAttribute(child, "type",
						"long");
				KDomUtil.addText(child, value.toString());
			}
		}
	}

	/**
	 * Writes the text "true" or "false" in a child typed "boolean".
	 */
	protected void addValueByBoolean(String name, Boolean value, Element elem) {
		if (value != null) {
			if (name != null) {
				Element child;
				if ((child = KDomUtil.findTag(elem, name)) == null) {
					child = KDomUtil.addElement(elem, name);
				}
				KDomUtil.setAttribute(child, "type",
						"boolean");
				KDomUtil.addText(child, value.toString());
			}
		}
	}

	/**
	 * Writes nested map entries directly under elem as "key" children. Only String, List, Map and
	 * Document values produce output; null values and any other type are skipped, and nested maps
	 * and lists recurse through this method and addListItems.
	 */
	private void addMapEntries(Element elem, Map map, boolean encrypt) {
		if ((map != null) && (elem != null)) {
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				if (map.get(id) != null) {
					if (map.get(id) instanceof String) {
						addKeyedString(elem, id, (String) map.get(id), false);
					} else if (map.get(id) instanceof List) {
						Element element;
						element = KDomUtil.addElement(elem,
								"key");
						KDomUtil.setAttribute(element,
								"id", id);
						KDomUtil.setAttribute(element,
								"type",
								"list");
						addListItems(element, (List) map.get(id), encrypt);
					} else if (map.get(id) instanceof Map) {
						Element element;
						element = KDomUtil.addElement(elem,
								"key");
						KDomUtil.setAttribute(element,
								"id", id);
						KDomUtil.setAttribute(element,
								"type",
								"map");
						addMapEntries(element, (Map) map.get(id), encrypt);
					} else if (map.get(id) instanceof Document) {
						addKeyedCData(elem, id, (Document) map.get(id));
					}
				}
			}
		}
	}

	/**
	 * Writes nested list items under elem as "element" children with contiguous indexes starting
	 * at 0 for each list. Only String, Map, List and Document items produce output, and nulls and
	 * other types use no index.
	 */
	private void addListItems(Element elem, List list, boolean encrypt) {
		if ((list != null) && (elem != null)) {
			int listIndex = 0;
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				if (list.get(i) != null) {
					if (list.get(i) instanceof String) {
						addIndexedString(elem, listIndex++,
								(String) list.get(i), false);
					} else if (list.get(i) instanceof Map) {
						Element element;
						element = KDomUtil.addElement(elem,
								"element");
						KDomUtil.setAttribute(element,
								"index", String
										.valueOf(listIndex++));
						KDomUtil.setAttribute(element,
								"type",
								"map");
						addMapEntries(element, (Map) list.get(i), encrypt);
					} else if (list.get(i) instanceof List) {
						Element element;
						element = KDomUtil.addElement(elem,
								"element");
						KDomUtil.setAttribute(element,
								"index", String
										.valueOf(listIndex++));
						KDomUtil.setAttribute(element,
								"type",
								"list");
						addListItems(element, (List) list.get(i), encrypt);
					} else if (list.get(i) instanceof Document) {
						addIndexedCData(elem, listIndex++, (Document) list
								.get(i));
					}
				}
			}
		}
	}

	/**
	 * Adds an "element" child carrying the given index, type="string", the value as text and
	 * encrypt="false".
	 */
	private void addIndexedString(Element elem, int index, String value,
			boolean encrypt) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "element");
			KDomUtil.setAttribute(element, "index", String
					.valueOf(index));
			KDomUtil.setAttribute(element, "type",
					"string");
			KDomUtil.addText(element, value);
			setEncryptFlag(element, false);
		}
	}

	/**
	 * Adds a "key" child carrying the given id, type="string", the value as text and
	 * encrypt="false". A null value writes nothing.
	 */
	private void addKeyedString(Element elem, String id, String value,
			boolean encrypt) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "key");
			KDomUtil.setAttribute(element, "id", id);
			KDomUtil.setAttribute(element, "type",
					"string");
			KDomUtil.addText(element, value);
			setEncryptFlag(element, false);
		}
	}

	/**
	 * Serializes the document as UTF-8 and stores it as CDATA in an indexed "element" typed
	 * "cdata". On a serialization error the CDATA is empty.
	 */
	private static void addIndexedCData(Element elem, int index, Document value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "element");
			KDomUtil.setAttribute(element, "index", String
					.valueOf(index));
			KDomUtil.setAttribute(element, "type",
					"cdata");
			ByteArrayOutputStream out = null;
			String xml = "";
			// Sets the encoding on the caller's Document before writing.
			value.setEncoding("UTF-8");

			try {
				out = new ByteArrayOutputStream();
				KXmlSerializer serializeHelper = new KXmlSerializer();
				serializeHelper.setOutput(out, "UTF-8");
				value.write(serializeHelper);
				try {
					xml = out.toString("UTF-8");
				} catch (UnsupportedEncodingException e) {
					SystemLog
							.writeError("", "sdipprsc", "RpcSetter",
									"addValueByCData(Element, int, Document)",
									30200999, 0,
									"[Error] UnsupportedEncodingException - "
											+ e.getMessage());
				}
			} catch (IOException e) {
				SystemLog.writeError("", "sdipprsc", "RpcSetter",
						"addValueByCData(Element, int, Document)", 30200999, 0,
						"[Error] IOException - " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						SystemLog.writeDebug("", "sdipprsc", "RpcSetter",
								"addValueByCdata(Element, int, Document)", 0, 0,
								"[Debug] Failed to close ByteArrayOutputStream.");
					}
				}
			}
			KDomUtil.addCdata(element, xml);
		}
	}

	/**
	 * Keyed form of addIndexedCData: the document's UTF-8 XML goes into a "key" child with the
	 * given id, typed "cdata".
	 */
	private static void addKeyedCData(Element elem, String id, Document value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "key");
			KDomUtil.setAttribute(element, "id", id);
			KDomUtil.setAttribute(element, "type",
					"cdata");
			ByteArrayOutputStream out = null;
			KXmlSerializer serializeHelper = null;
			String xml = "";
			if (value != null) {
				out = new ByteArrayOutputStream();
				serializeHelper = new KXmlSerializer();
				value.setEncoding("UTF-8");
				try {
					serializeHelper.setOutput(out, "UTF-8");
					value.write(serializeHelper);
					try {
						xml = out.toString("UTF-8");
					} catch (UnsupportedEncodingException e) {
						SystemLog.writeError("", "sdipprsc", "RpcSetter",
								"addValueByCDataElement, String, Document)",
								30200999,
								0,
								"[Error] UnsupportedEncodingException - "
										+ e.getMessage());
					}
				} catch (IOException e) {
					SystemLog.writeError("", "sdipprsc", "RpcSetter",
							"addValueByCData(Element, String, Document)",
							30200999, 0, "[Error] IOException - "
									+ e.getMessage());
				} finally {
					// out is always created before the try here, so close needs no null check.
					try {
						out.close();
					} catch (IOException e) {
						SystemLog.writeDebug("", "sdipprsc", "RpcSetter",
								"addValueByCdata(Element, String, Document)", 0,
								0,
								"[Debug] Failed to close ByteArrayOutputStream.");
					}
				}
				KDomUtil.addCdata(element, xml);
			}
		}
	}

	/**
	 * Indexed integer item: text is value.toString(), typed "int", with no "encrypt" attribute.
	 */
	private static void addIndexedInteger(Element elem, int index, Integer value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "element");
			KDomUtil.setAttribute(element, "index", String
					.valueOf(index));
			KDomUtil.setAttribute(element, "type",
					"int");
			KDomUtil.addText(element, value.toString());
		}
	}

	/**
	 * Keyed integer entry with the same text and type rules as addIndexedInteger.
	 */
	private static void addKeyedInteger(Element elem, String id, Integer value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "key");
			KDomUtil.setAttribute(element, "id", id);
			KDomUtil.setAttribute(element, "type",
					"int");
			KDomUtil.addText(element, value.toString());
		}
	}

	/**
	 * Indexed long item; for example 7L at index 2 gives element index="2" type="long" with text
	 * 7.
	 */
	private static void addIndexedLong(Element elem, int index, Long value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "element");
			KDomUtil.setAttribute(element, "index", String
					.valueOf(index));
			KDomUtil.setAttribute(element, "type",
					"long");
			KDomUtil.addText(element, value.toString());
		}
	}

	/**
	 * Keyed long entry written as decimal text.
	 */
	private static void addKeyedLong(Element elem, String id, Long value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "key");
			KDomUtil.setAttribute(element, "id", id);
			KDomUtil.setAttribute(element, "type",
					"long");
			KDomUtil.addText(element, value.toString());
		}
	}

	/**
	 * Indexed boolean item written as the text "true" or "false".
	 */
	private static void addIndexedBoolean(Element elem, int index, Boolean value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "element");
			KDomUtil.setAttribute(element, "index", String
					.valueOf(index));
			KDomUtil.setAttribute(element, "type",
					"boolean");
			KDomUtil.addText(element, value.toString());
		}
	}

	/**
	 * Keyed boolean entry written as the text "true" or "false"; a null value or elem writes
	 * nothing.
	 */
	private static void addKeyedBoolean(Element elem, String id, Boolean value) {
		if ((value != null) && (elem != null)) {
			Element element;
			element = KDomUtil.addElement(elem, "key");
			KDomUtil.setAttribute(element, "id", id);
			KDomUtil.setAttribute(element, "type",
					"boolean");
			KDomUtil.addText(element, value.toString());
		}
	}
}
