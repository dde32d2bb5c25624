package jp.co.velralio.xgp.sdip.util.serialize;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.accessor.KDomUtil;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Rebuilds an ObjectContainer from the XML written by ObjectSerializer: each root child becomes
 * one entry, chosen by its "type" attribute.
 */
public class ObjectDeserializer extends AbstractXmlAccessor {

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
     * Deserializes the parameter data of each UI in the received XML (string) according to the parameter type.<br/>
     *
     * @param xmlStr received XML data
     * @return Deserialized parameter data of each UI
     */
    public ObjectContainer deserialize(String xmlStr) {

        // An IOException from init is printed and null is returned, so no root is read.
        try {
            super.init(xmlStr);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return deserialize();
    }

    /**
     * Deserializes the parameter data of each UI in the received XML stream according to the parameter type.<br/>
     *
     * @param is received XML stream
     * @return Deserialized parameter data of each UI
     */
    public ObjectContainer deserialize(InputStream is) {

        try {
            super.init(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return deserialize();
    }

    /**
     * Parse the deserialized receipt argument.
     *
     * @return Deserialized parameter data of each UI
     */
    private ObjectContainer deserialize() {

        ObjectContainer mObjectContainer = new ObjectContainerImpl();

        Element root = this.getRoot();
        int childCount = root.getChildCount();

        // Only element children are read; text and whitespace between them are skipped.
        for (int i = 0; i < childCount; i++) {
            if (root.getType(i) == Element.ELEMENT) {
                Element element = (Element) root.getChild(i);
                String argumentName = element.getName();
                // A top-level child with no type attribute, or an unknown one, is dropped, unlike
                // in lists and maps where a missing type is read as a string.
                if (TYPE_STRING.equals(getTypeAttributeOfElement(element))) { // When single
                    // The value is looked up again by name from the root, so with two children of
                    // the same tag name both entries get the value of the tag that findTag
                    // returns.
                    String value = getArgumentValueByString(argumentName, root);
                    mObjectContainer.addObject(argumentName, value);
                } else if (TYPE_MAP.equals(getTypeAttributeOfElement(element))) { // When mapped
                    Map map = getArgumentValueByMap(argumentName, root);
                    mObjectContainer.addObject(argumentName, map);
                } else if (TYPE_LIST.equals(getTypeAttributeOfElement(element))) { // When list
                    List list = getArgumentValueByList(argumentName, root);
                    mObjectContainer.addObject(argumentName, list);
                } else if (TYPE_CDATA.equals(getTypeAttributeOfElement(element))) { // When CDATA
                    Document document = getArgumentValueByCData(argumentName, root);
                    mObjectContainer.addObject(argumentName, document);
                }
            }
        }
        return mObjectContainer;
    }

    /**
     * Returns the value of the single key for the specified name.
     *
     * @param name The name to search for
     * @param root Target root element
     * @return value Null is returned if the key does not exist
     */
    private String getArgumentValueByString(String name, Element root) {

        if (name == null || root == null) return null;

        return getElementValueByString(KDomUtil.findTag(root, name));
    }

    /**
     * Returns the value of the list key for the specified name.
     *
     * @param name The name to search for
     * @param root Target root element
     * @return value Null is returned if the key does not exist
     */
    private List getArgumentValueByList(String name, Element root) {

        if (name == null || root == null) return null;

        List value = null;

        Element element = KDomUtil.findTag(root, name);
        // The type is checked again here; the call only reaches this point from a branch that
        // already saw "list".
        if (element != null && getTypeAttributeOfElement(element).equals(TYPE_LIST))
            value = getElementValueByList(element);

        return value;
    }

    /**
     * Returns the value of the map key for the specified name.
     *
     * @param name The name to search for
     * @param root Target root element
     * @return value Null is returned if the key does not exist
     */
    private Map getArgumentValueByMap(String name, Element root) {

        if (name == null || root == null) return null;

        Map value = null;

        Element element = KDomUtil.findTag(root, name);
        if (element != null && getTypeAttributeOfElement(element).equals(TYPE_MAP))
            value = getElementValueByMap(element);

        return value;
    }

    /**
     * Returns the value of the CDATA key for the specified name.
     *
     * @param name The name to search for
     * @param root Target root element
     * @return value Null is returned if the key does not exist
     */
    private Document getArgumentValueByCData(String name, Element root) {

        if (name == null || root == null) return null;

        return getElementValueByCData(KDomUtil.findTag(root, name));
    }

    /**
     * Deserializes the parameter values of each UI defined in the list according to the parameter type.<br/>
     *
     * @param element Target element
     * @return List
     */
    private List getElementValueByList(Element element) {

        // Element order is kept, and the "index" attribute written by the serializer is not read
        // back.
        List value = new ArrayList();
        int childCount = element.getChildCount();

        for (int i = 0; i < childCount; i++) {

            // When it is Element type
            if (element.getType(i) == Element.ELEMENT) {
                
                Element childElement = (Element) element.getChild(i);
                String type = getTypeAttributeOfElement(childElement);

                // When value type can be obtained
                if (type != null) {
                    // A child whose type is present but unknown adds nothing, so the list can come
                    // out shorter than the element count.
                    if (type.equals(TYPE_STRING)) {
                        value.add(getElementValueByString(childElement));
                    } else if (type.equals(TYPE_MAP)) {
                        value.add(getElementValueByMap(childElement));
                    } else if (type.equals(TYPE_LIST)) {
                        value.add(getElementValueByList(childElement));
                    } else if (type.equals(TYPE_CDATA)) {
                        value.add(getElementValueByCData(childElement));
                    }
                }
                // When the value type cannot be obtained is regarded as a single
                else {
                    value.add(getElementValueByString(childElement));
                }
            }
        }

        return value;
    }

    /**
     * Deserializes the map key and the value of each UI defined in the map according to the parameter type.<br/>
     *
     * @param element Target element
     * @return Map
     */
    private Map getElementValueByMap(Element element) {

        // Keys come from each child's "id" attribute; a child without one is stored under a null
        // key, and a repeated id keeps the later value.
        Map value = new HashMap();
        int childCount = element.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // When it is Element type
            if (element.getType(i) == Element.ELEMENT) {

                Element childElement = (Element) element.getChild(i);
                String key = getIdAttributeOfElement(childElement);
                String type = getTypeAttributeOfElement(childElement);

                // When value type can be obtained
                if (type != null) {

                    if (type.equals(TYPE_STRING)) {
                        value.put(key, getElementValueByString(childElement));
                    } else if (type.equals(TYPE_LIST)) {
                        value.put(key, getElementValueByList(childElement));
                    } else if (type.equals(TYPE_MAP)) {
                        value.put(key, getElementValueByMap(childElement));
                    } else if (type.equals(TYPE_CDATA)) {
                        value.put(key, getElementValueByCData(childElement));
                    }
                }
                // When the value type cannot be obtained is regarded as a single
                else {
                    value.put(key, getElementValueByString(childElement));
                }
            }
        }

        return value;
    }

    /**
     * Deserializes parameter values (single) of each UI.<br/>
     *
     * @param element Target element
     * @return String
     */
    private String getElementValueByString(Element element) {

        // Only direct text nodes are joined; nested elements inside a string value are ignored.
        if(element == null) return null;

        // When it has child nodes, concatenate the text nodes
        if (element.getChildCount() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < element.getChildCount(); i++) {
                if (element.getType(i) == Node.TEXT) {
                    sb.append((String) element.getText(i));
                }
            }
            return sb.toString();
        }
        // When it has no child nodes
        else {
            // An empty tag deserializes to "" and not null, so an empty string survives the round
            // trip.
            return "";
        }
    }

    /**
     * Deserializes parameter values (CDATA) of each UI.<br/>
     *
     * @param element Target element
     * @return Document
     */
    private Document getElementValueByCData(Element element) {

        if(element == null) return null;

        String xmlStr = null;

        // All CDATA sections are joined, as the serializer splits the text at each "]]>".
        for (int i = 0; i < element.getChildCount(); i++) {

            // When it is a CDATA section
            if (element.getType(i) == Element.CDSECT) {
                xmlStr = xmlStr == null ? (String) element.getChild(i) : xmlStr + element.getChild(i);
            }
        }

        // An empty Document is returned, never null, when there is no CDATA section or the parse
        // fails, so callers can't tell a failed parse from absent data.
        Document value = new Document();

        if (xmlStr != null) { // When XML tag is added before data
            int idx;
            // Anything before the XML declaration is cut off so the parser starts at "<?xml".
            if ((idx = xmlStr.indexOf("<?xml")) != -1) {
                xmlStr = xmlStr.substring(idx);
            }

            ByteArrayInputStream bais = null;

            try {
                
                // The string is encoded as UTF-8 and the parser is told the same, so the bytes and
                // the declared input encoding match.
                bais = new ByteArrayInputStream(xmlStr.getBytes(DEFAULT_ENCODING));

                KXmlParser parser = new KXmlParser();
                parser.setInput(bais, DEFAULT_ENCODING);

                value.parse(parser);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }

        return value;

    }

    /**
     * Returns the value of the type attribute of the element.
     *
     * @param element Target element
     * @return type attribute value
     */
    private String getTypeAttributeOfElement(Element element) {
        return getAttributeOfElement(ATTR_NAME_TYPE, element);
    }

    /**
     * Returns the value of the id attribute of the element.
     *
     * @param element Target element
     * @return id attribute value
     */
    private String getIdAttributeOfElement(Element element) {
        return getAttributeOfElement(ATTR_NAME_ID, element);
    }

    /**
     * Returns the value of the specified attribute of the element (the first one takes precedence when duplicated).
     *
     * @param attribute Search string
     * @param element Target element
     * @return Attribute-specified attribute value
     */
    private String getAttributeOfElement(String attribute, Element element) {

        // Returns null when the attribute is absent; callers use that null to mean "treat as
        // string" or "no key".
        String value = null;
        if (attribute == null) return value;

        int attributeCount = element.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (element.getAttributeName(i).equals(attribute)) {
                value = element.getAttributeValue(i);
                break;
            }
        }

        return value;
    }
}
