package jp.co.velralio.xgp.sdip.util.serialize;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.accessor.KDomUtil;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Writes an ObjectContainer as XML under a "root" element. Each entry's tag is its name, and its
 * "type" attribute is one of string, list, map or cdata, matching what ObjectDeserializer reads.
 */
public class ObjectSerializer extends AbstractXmlAccessor {

    private static final String ATTR_NAME_ID = "id"; 
    private static final String ATTR_NAME_INDEX = "index"; 
    private static final String ATTR_NAME_TYPE = "type"; 

    private static final String TYPE_CDATA = "cdata"; // CDATA type
    private static final String TYPE_LIST = "list"; // list type
    private static final String TYPE_MAP = "map"; // map type
    private static final String TYPE_STRING = "string"; // single type

    private static final String TAG_NAME_ELEMENT = "element"; // List node tag name
    private static final String TAG_NAME_KEY = "key"; // Map node tag name
    private static final String TAG_NAME_ROOT = "root";
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * Serializes the parameter data of each UI according to the parameter type.<br/>
     *
     * @param object Output parameter data of each UI
     * @param fileName Serialized XML file name
     */
    public void serialize(ObjectContainer object, String fileName) {

        // init resets the document, so each call writes only the given container.
        super.init();
        
        //ObjectContainerからxmlドキュメントを生成
        if (object != null) {
            String[] nameArray = object.getObjectKeyArray();
            for (int i = 0; i < nameArray.length; i++) {
                Object tmp = object.getObject(nameArray[i]);
                // Values of any other class, and nulls, are skipped without a trace.
                if (tmp instanceof String) {
                    addValueByString(nameArray[i], (String) tmp, this.getRoot());
                } else if (tmp instanceof List) {
                    addValueByList(nameArray[i], (List) tmp, this.getRoot());
                } else if (tmp instanceof Map) {
                    addValueByMap(nameArray[i], (Map) tmp, this.getRoot());
                } else if (tmp instanceof Document) {
                    addValueByCData(nameArray[i], (Document) tmp, this.getRoot());
                }
            }
        }

        // Serialize contents to file
        try {
            // Write errors are rethrown unchecked, so the caller learns that the file was not
            // written.
            super.persist(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds an element containing the parameter value (single) to the parent element.<br/>
     *
     * @param key Tag name of the element
     * @param value Contents of the element
     * @param root Parent element
     */
    private void addValueByString(String key, String value, Element root) {

        if (value == null || key == null) return;

        // Get the element if the tag name exists in the parent element
        Element element = KDomUtil.findTag(root, key);

        // Generate a new element
        if (element == null) {
            element = KDomUtil.addElement(root, key);
        }

        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_STRING);
        KDomUtil.addText(element, value);
    }

    /**
     * Parses parameter values (map) according to the parameter type,<br/>
     * on top of this. Add an element containing the analysis result. <br/>
     *
     * @param key Tag name of the element
     * @param value Contents of the element
     * @param root Parent element
     */
    private void addValueByMap(String key, Map value, Element root) {

        if (value == null || key == null) return;

        // Get the element if the tag name exists in the parent element
        Element element = KDomUtil.findTag(root, key);

        // Generate a new element
        if (element == null) {
            element = KDomUtil.addElement(root, key);
        }

        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_MAP);

        // Bottom loop
        Set keySet = value.keySet();

        for (Iterator<String> ite = keySet.iterator(); ite.hasNext();) {
            String name = (String) ite.next();
            // Null map values are left out, so on reading back the key is absent rather than
            // mapped to null.
            if (value.get(name) != null) {
                if (value.get(name) instanceof String) {
                    // String and CDATA entries go through helpers that write a <key id=...>
                    // element; list and map entries build that element inline before recursing.
                    addValueByString(element
                            , name
                            , (String) value.get(name));
                } else if (value.get(name) instanceof List) {
                    Element tmp = KDomUtil.addElement(element, this.TAG_NAME_KEY);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_ID, name);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_LIST);
                    addValueByList(tmp, (List) value.get(name));
                } else if (value.get(name) instanceof Map) {
                    Element tmp = KDomUtil.addElement(element, this.TAG_NAME_KEY);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_ID, name);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_MAP);
                    addValueByMap(tmp, (Map) value.get(name));
                } else if (value.get(name) instanceof Document) {
                    addValueByCdata(element, name, (Document) value.get(name));
                }
            }
        }
    }

    /**
     * Parses parameter values (list) according to the parameter type,<br/>
     * on top of this. Add an element containing the analysis result. <br/>
     *
     * @param key Tag name of the element
     * @param value Contents of the element
     * @param root Parent element
     */
    private void addValueByList(String key, List value, Element root) {

        if (value == null || key == null) return;

        // Get the element if the tag name exists in the parent element
        Element element = KDomUtil.findTag(root, key);

        // Generate a new element
        if (element == null) {
            element = KDomUtil.addElement(root, key);
        }

        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_LIST);
        
        // Bottom loop
        int listSize = value.size();
        // count advances only for written items, so indexes stay consecutive. For example, [a,
        // null, b] gives index 0 for a and index 1 for b.
        int count = 0;

        for (int i = 0; i < listSize; i++) {
            if (value.get(i) != null) {
                if (value.get(i) instanceof String) {
                    addValueByString(element, count++, (String) value.get(i));
                } else if (value.get(i) instanceof Map) {
                    Element tmp = KDomUtil.addElement(element, this.TAG_NAME_ELEMENT);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_INDEX, String.valueOf(count++));
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_MAP);
                    addValueByMap(tmp, (Map) value.get(i));
                } else if (value.get(i) instanceof List) {
                    Element tmp = KDomUtil.addElement(element, this.TAG_NAME_ELEMENT);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_INDEX, String.valueOf(count++));
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_LIST);
                    addValueByList(tmp, (List) value.get(i));
                } else if (value.get(i) instanceof Document) {
                    addValueByCdata(element, count++, (Document) value.get(i));
                }
            }
        }
    }

    /**
     * Parses parameter values (CDATA) according to the parameter type,<br/>
     * on top of this. Add an element containing the analysis result. <br/>
     *
     * @param key Tag name of the element
     * @param document Contents of the element
     * @param root Parent element
     */
    private void addValueByCData(String key, Document document, Element root) {

        if (document == null || key == null) return;

        // Get the element if the tag name exists in the parent element
        Element element = KDomUtil.findTag(root, key);

        // Generate a new element
        if (element == null) {
            element = KDomUtil.addElement(root, key);
        }

        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_CDATA);

        // The document is serialized to UTF-8 text and stored as a CDATA section. The deserializer
        // reparses it, starting from "<?xml" if present.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // If serialization fails, an empty CDATA section is still added, and it reads back as an
        // empty Document.
        String value = "";

        KXmlSerializer serializer = new KXmlSerializer();
        // The document's encoding is set to UTF-8 to match the output stream, and this changes the
        // caller's Document object.
        document.setEncoding(DEFAULT_ENCODING);
        try {
            serializer.setOutput(baos, DEFAULT_ENCODING);
            document.write(serializer);
            try {
                // The same encoding is used to decode the bytes back to a String.
                value = baos.toString(DEFAULT_ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        KDomUtil.addCdata(element, value.replace("]]>", "]]]]><![CDATA[>"));

    }

    /**
     * Adds elements for the entries of the map at the lowest level.
     *
     * @param parent Parent element
     * @param value Map
     */
    private void addValueByMap(Element parent, Map value) {

        if (value == null || parent == null) return;

        // Bottom loop
        Set keySet = value.keySet();

        for (Iterator<String> ite = keySet.iterator(); ite.hasNext();) {
            String name = (String) ite.next();
            if (value.get(name) != null) {
                if (value.get(name) instanceof String) {
                    addValueByString(parent
                            , name
                            , (String) value.get(name));
                } else if (value.get(name) instanceof List) {
                    Element tmp = KDomUtil.addElement(parent, this.TAG_NAME_KEY);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_ID, name);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_LIST);
                    addValueByList(tmp, (List) value.get(name));
                } else if (value.get(name) instanceof Map) {
                    Element tmp = KDomUtil.addElement(parent, this.TAG_NAME_KEY);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_ID, name);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_MAP);
                    addValueByMap(tmp, (Map) value.get(name));
                } else if (value.get(name) instanceof Document) {
                    addValueByCdata(parent, name, (Document) value.get(name));
                }
            }
        }
    }

    /**
     * Parses parameter values (list) according to the parameter type,<br/>
     * on top of this. Add an element containing the analysis result. <br/>
     *
     * @param parent Parent element
     * @param value List
     */
    private void addValueByList(Element parent, List value) {

        if (value == null || parent == null) return;

        // Bottom loop
        int listSize = value.size();
        // Same index rule as the top-level list: null items are skipped and take no index.
        int count = 0;

        for (int i = 0; i < listSize; i++) {
            if (value.get(i) != null) {

                if (value.get(i) instanceof String) {
                    addValueByString(parent, count++, (String) value.get(i));
                } else if (value.get(i) instanceof Map) {
                    Element tmp = KDomUtil.addElement(parent, this.TAG_NAME_ELEMENT);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_INDEX, String.valueOf(count++));
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_MAP);
                    addValueByMap(tmp, (Map) value.get(i));
                } else if (value.get(i) instanceof List) {
                    Element tmp = KDomUtil.addElement(parent, this.TAG_NAME_ELEMENT);
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_INDEX, String.valueOf(count++));
                    KDomUtil.setAttribute(tmp, this.ATTR_NAME_TYPE, this.TYPE_LIST);
                    addValueByList(tmp, (List) value.get(i));
                } else if (value.get(i) instanceof Document) {
                    addValueByCdata(parent, count++, (Document) value.get(i));
                }
            }
        }
    }

    /**
     * Add an element for a parameter value (single) at the lowest level.
     *
     * @param parent Parent element
     * @param count Index attribute of the element
     * @param value Value of the element
     */
    private void addValueByString(Element parent, int count, String value) {

        // List items are written as <element index=...>, and map entries as <key id=...> below.
        if (value == null || parent == null) return;

        // Generate a new element
        Element element = KDomUtil.addElement(parent, this.TAG_NAME_ELEMENT);
        KDomUtil.setAttribute(element, this.ATTR_NAME_INDEX, String.valueOf(count));
        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_STRING);
        KDomUtil.addText(element, value);
    }

    /**
     * Add an element for a parameter value (single) at the lowest level.
     *
     * @param parent Parent element
     * @param key Id attribute of the element
     * @param value Value of the element
     */
    private void addValueByString(Element parent, String key, String value) {

        if (value == null || parent == null) return;

        // Generate a new element
        Element element = KDomUtil.addElement(parent, this.TAG_NAME_KEY);
        KDomUtil.setAttribute(element, this.ATTR_NAME_ID, key);
        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_STRING);
        KDomUtil.addText(element, value);
    }

    /**
     * Add an element for a parameter value (CDATA) at the lowest level.
     *
     * @param parent Parent element
     * @param count Index attribute of the element
     * @param document Value of the element
     */
    private void addValueByCdata(Element parent, int count, Document document) {

        if (document == null || parent == null) return;

        // Generate a new element
        Element element = KDomUtil.addElement(parent, this.TAG_NAME_ELEMENT);
        KDomUtil.setAttribute(element, this.ATTR_NAME_INDEX, String.valueOf(count));
        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_CDATA);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String value = "";

        // This check is always true after the guard above.
        if (document != null) {
            KXmlSerializer serializer = new KXmlSerializer();
            document.setEncoding(DEFAULT_ENCODING);
            try {
                serializer.setOutput(baos, DEFAULT_ENCODING);
                document.write(serializer);
                try {
                    value = baos.toString(DEFAULT_ENCODING);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            KDomUtil.addCdata(element, value.replace("]]>", "]]]]><![CDATA[>"));

        }
    }

    /**
     * Add an element for a parameter value (CDATA) at the lowest level.
     *
     * @param parent Parent element
     * @param key Id attribute of the element
     * @param document Value of the element
     */
    private void addValueByCdata(Element parent, String key, Document document) {

        if (document == null || parent == null) return;

        // Generate a new element
        Element element = KDomUtil.addElement(parent, this.TAG_NAME_KEY);
        KDomUtil.setAttribute(element, this.ATTR_NAME_ID, key);
        KDomUtil.setAttribute(element, this.ATTR_NAME_TYPE, this.TYPE_CDATA);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String value = "";

        if (document != null) {
            KXmlSerializer serializer = new KXmlSerializer();
            document.setEncoding(DEFAULT_ENCODING);
            try {
                serializer.setOutput(baos, DEFAULT_ENCODING);
                document.write(serializer);
                try {
                    value = baos.toString(DEFAULT_ENCODING);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            KDomUtil.addCdata(element, value.replace("]]>", "]]]]><![CDATA[>"));

        }
    }

    /**
     * Called by the accessor when a new document is set up; it fixes the encoding and the "root"
     * tag that the deserializer expects.
     */
    protected void createDocumentStructure() {
        setDocumentEncoding(AbstractXmlAccessor.DEFAULT_ENCODING);

        // generate root element
        setRootElement(TAG_NAME_ROOT);
    }
}
