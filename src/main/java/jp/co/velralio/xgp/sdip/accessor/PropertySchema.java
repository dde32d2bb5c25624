package jp.co.velralio.xgp.sdip.accessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

/**
 * This class represents the property element of properties.xml.
 */
public class PropertySchema {
    /** The constant of type is element value is String. */
    public static final int TYPE_STRING = 1;

    /** The constant of type is element value is List of String. */
    public static final int TYPE_STRING_LIST = 2;

    /** The constant of type is element value is List of Properties. */
    public static final int TYPE_MAP_LIST = 3;

    /** The property element's attributes. */
    private Map attributes;

    /** The property element's value. */
    private Object value = null;

    /** The property element's value's attributes. */
    private Object valueAttributes;

    /**
     * Create PropertySchema object with property element's attributes and
     * value.
     * 
     * @param id the property element's id attribute
     * @param required the property element's required attribute
     * @param encrypt the property element's encrypt attribute
     * @param value the property element's value
     */
    public PropertySchema(String id, boolean required, boolean encrypt,
            Object value) {
        attributes = new HashMap();
        attributes.put(PropertiesXmlConsts.ID, id);
        attributes.put(PropertiesXmlConsts.REQUIRED, String.valueOf(required));
        attributes.put(PropertiesXmlConsts.ENCRYPT, String.valueOf(encrypt));
        // A null value leaves TYPE unset, so getType() falls back to TYPE_STRING, and
        // valueAttributes stays null.
        if (value != null) {
            this.value = value;
            int type = PropertySchema.TYPE_STRING;
            if (value instanceof java.util.List) {
                type = PropertySchema.TYPE_STRING_LIST;
            }
            attributes.put(PropertiesXmlConsts.TYPE, String.valueOf(type));
            valueAttributes = new HashMap();
        }
    }

    /**
     * Create PropertySchema object from a property element.
     * 
     * @param xml the property element
     */
    public PropertySchema(Element xml) {
        attributes = KDomUtil.getAllAttrubtes(xml);
        // With no TYPE attribute the element is read as a single string value.
        int type = PropertySchema.TYPE_STRING;
        if (attributes.containsKey(PropertiesXmlConsts.TYPE)) {
            // A non-numeric TYPE attribute throws NumberFormatException here, and again in
            // getType().
            type = Integer.valueOf((String) attributes
                    .get(PropertiesXmlConsts.TYPE));
        }
        // The encrypt flag is read from a fresh element built from the copied attributes rather
        // than from xml itself.
        Element ele = KDomUtil.createElement(PropertiesXmlConsts.PROPERTY,
                attributes);
        boolean ifEncrypt = PropertiesXmlUtil.ifEncryptPropTrue(ele);
        if (PropertySchema.TYPE_STRING == type) {
            value = PropertiesXmlUtil.getPropValByString(xml);
            valueAttributes = PropertiesXmlUtil
                    .getPropValAttributesByString(xml);
            // Decryption happens after the raw text is read, so value holds plaintext in memory
            // and toXml() encrypts it again on output.
            if (ifEncrypt) {
                value = PropertiesXmlUtil
                        .decryptType1EleVal((String) value);
            }
        } else if (PropertySchema.TYPE_STRING_LIST == type) {
            value = PropertiesXmlUtil.getPropValByList(xml);
            // The list is decrypted before its value attributes are read. The two steps are
            // independent, so their order only mirrors the string branch.
            if (ifEncrypt) {
                value = PropertiesXmlUtil.decryptType2EleVal((List) value);
            }
            valueAttributes = PropertiesXmlUtil
                    .getPropValAttributesByList(xml);
        } else if (PropertySchema.TYPE_MAP_LIST == type) {
            // For a list of sub-properties the element itself is kept; getValue() and
            // getSubTypes() parse it on each call.
            value = xml;
        } else {
            // Unknown type numbers are read as a plain string and never decrypted.
            value = PropertiesXmlUtil.getPropValByString(xml);
        }
    }

    /**
     * Get property's id attribute.
     * 
     * @return the property's id attribute
     */
    public String getId() {
        if (attributes.containsKey(PropertiesXmlConsts.ID)) {
            return (String) attributes.get(PropertiesXmlConsts.ID);
        }
        // A missing id yields an empty string rather than null.
        return "";
    }

    /**
     * Get property's required attribute.
     * 
     * @return the property's required attribute
     */
    public boolean isRequired() {
        if (attributes.containsKey(PropertiesXmlConsts.REQUIRED)) {
            // Only the text "true", ignoring case, gives true; any other text gives false.
            return Boolean.valueOf((String) attributes
                    .get(PropertiesXmlConsts.REQUIRED));
        }
        return false;
    }

    /**
     * Get property's encrypt attribute.
     * 
     * @return the property's encrypt attribute
     */
    public boolean isEncrypt() {
        if (attributes.containsKey(PropertiesXmlConsts.ENCRYPT)) {
            return Boolean.valueOf((String) attributes
                    .get(PropertiesXmlConsts.ENCRYPT));
        }
        return false;
    }

    /**
     * Get the type of element value.
     * 
     * @return the type of property value
     */
    public int getType() {
        if (attributes.containsKey(PropertiesXmlConsts.TYPE)) {
            return Integer.valueOf((String) attributes
                    .get(PropertiesXmlConsts.TYPE));
        }
        return PropertySchema.TYPE_STRING;
    }

    /**
     * Get the property element value.
     * 
     * @return the property's element value
     */
    public Object getValue() {
        // Each call rebuilds the map list from the stored element, so changes to the returned
        // object are not kept.
        if (getType() == PropertySchema.TYPE_MAP_LIST) {
            return PropertiesXmlUtil.getPropValByListOfMap((Element) value);
        }
        return value;
    }

    /**
     * Get the property element value's attributes.
     * 
     * @return the property element value's attributes
     */
    public Object getValueAttributes() {
        if (getType() == PropertySchema.TYPE_MAP_LIST) {
            // valueAttributes is never assigned for this type in either constructor, so the cast
            // receives null.
            return PropertiesXmlUtil.getPropValByListOfMap((Element) valueAttributes);
        }
        return valueAttributes;
    }

    /**
     * Get all the property's attributes.
     * 
     * @return all the property's attributes
     */
    public Map getAttributes() {
        return attributes;
    }

    /**
     * Check whether the property's value has sub property.
     * 
     * @return true if the property's value is a list of properties
     */
    public boolean hasSubTypes() {
        if (getType() == PropertySchema.TYPE_MAP_LIST) {
            return true;
        }
        return false;
    }

    /**
     * Get sub property element.
     * 
     * @return the sub property element
     */
    public Map getSubTypes() {
        // Meaningful only when hasSubTypes() is true; for other types value is not an Element and
        // the cast throws ClassCastException.
        return PropertiesXmlUtil.getSubPropertyTypes((Element) value);
    }

    /**
     * Build the whole property element.
     * 
     * @return the whole property element
     */
    public Element toXml() {
        Element xml = KDomUtil.createElement(PropertiesXmlConsts.PROPERTY,
                attributes);
        boolean ifEncrypt = PropertiesXmlUtil.ifEncryptPropTrue(xml);
        Element[] valueBody = null;
        // A null value produces a property element with no value children.
        if (value == null) {
            valueBody = null;
        } else if (getType() == PropertySchema.TYPE_STRING) {
            Element ele = KDomUtil.createElement(PropertiesXmlConsts.VALUE);
            Object valueEle = value;
            // Encryption is applied only while writing; the stored value stays plaintext.
            if (ifEncrypt) {
                valueEle = PropertiesXmlUtil
                        .encryptType1EleVal((String) value);
            }
            ele.addChild(Element.TEXT, valueEle);
            valueBody = new Element[1];
            valueBody[0] = ele;
        } else if (getType() == PropertySchema.TYPE_STRING_LIST) {
            List strList = (List) value;
            // An empty list writes no value children, so it reads back as an empty list and not as
            // one empty string.
            if (!strList.isEmpty()) {
                valueBody = new Element[strList.size()];
                for (int n = 0; n < strList.size(); n++) {
                    Element ele = KDomUtil.createElement(
                            PropertiesXmlConsts.VALUE);
                    Object valueEle = strList.get(n);
                    // List entries use the same type-1 encryption as single strings, although
                    // reading uses decryptType2EleVal for lists.
                    if (ifEncrypt) {
                        valueEle = PropertiesXmlUtil.encryptType1EleVal(
                                (String) strList.get(n));
                    }
                    ele.addChild(Element.TEXT, valueEle);
                    valueBody[n] = ele;
                }
            }
        } else if (getType() == PropertySchema.TYPE_MAP_LIST) {
            // The child elements of the kept property element are reattached as they are, so the
            // sub-property body is copied through unchanged.
            valueBody = KDomUtil.getChildElements((Element) value);
        } else {
            // Unknown types are written as one unencrypted value element.
            Element ele = KDomUtil.createElement(PropertiesXmlConsts.VALUE);
            ele.addChild(Element.TEXT, value);
            valueBody = new Element[1];
            valueBody[0] = ele;
        }
        if (valueBody != null) {
            for (int n = 0; n < valueBody.length; n++) {
            	xml.addChild(Element.ELEMENT, valueBody[n]);
            }
        }
        return xml;
    }
}
