/*
 * Converts between a property XML tree of kXML2 DOM elements and plain Java maps and lists, in
 * both directions. Reading methods walk the property children of a root and turn each one into a
 * String, a List of String or a List of Map, chosen by its type attribute. For list-of-map values,
 * attribute values written as {id} are resolved against a property nested in the value element,
 * and fields named by encryptProperties or flagged by encrypt are decrypted through
 * CryptUtilWrapper. getPropertyTypes and getSubPropertyTypes build a flat id-to-type map, with
 * dotted keys for the fields of list-of-map properties. Writing methods do the reverse, picking
 * the element layout either from each value's runtime class or from a supplied type map. The class
 * has no fields and every method is static, so calls share no state and need no order.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;

import org.kxml2.kdom.Element;

public class PropertiesXmlUtil {

    /**
     * Returns null when root has no element children. Otherwise it maps each property id to its
     * type attribute, or to the string type when the attribute is absent. For a list-of-map
     * property with id p, every attribute of every value child adds an entry keyed p.attr, through
     * getAttributeTypes and prefixMapKeys. A braced attribute adds the referenced nested
     * property's own entries, renamed under the attribute: value attribute b="{q}", with q a
     * string property, yields p.b mapped to the string type. A later entry with the same key
     * overwrites an earlier one.
     */
    public static Map getPropertyTypes(Element root) {

        Element[] childElements = KDomUtil.getChildElements(root);

        Map typeMap = null;

        if ((childElements != null) && (childElements.length > 0)) {

            typeMap = new HashMap(childElements.length);

            for (int i = 0; i < childElements.length; i++) {

                // Children that are not property elements are skipped.
                if (childElements[i].getName().equals(
                        PropertiesXmlConsts.PROPERTY)) {

                    Element propertyElement = childElements[i];
                    String id = KDomUtil.getAttrValue(propertyElement,
                            PropertiesXmlConsts.ID);

                    HashMap typeAttributes = new HashMap();

                    if (!typeAttributes.containsKey(id)) {

                        String type = KDomUtil.getAttrValue(propertyElement,
                                PropertiesXmlConsts.TYPE);

                        if (type != null) {
                            typeMap.put(KDomUtil.getAttrValue(propertyElement,
                                    PropertiesXmlConsts.ID), type);
                            // Only list-of-map properties get per-field entries; string and list
                            // properties contribute just their own id.
                            if (type
                                    .equals(PropertiesXmlConsts.PROP_TYPE_LIST_MAP)) {
                                Element[] valueElements = KDomUtil
                                        .getChildElements(propertyElement);
                                for (int j = 0; j < valueElements.length; j++) {
                                    if (valueElements[j].getName().equals(
                                            PropertiesXmlConsts.VALUE)) {
                                        Element valueElement = valueElements[j];
                                        // Every value child contributes its attributes, so fields
                                        // with the same name in different value children collapse
                                        // onto one dotted key and the last one read wins.
                                        typeMap.putAll(prefixMapKeys(id,
                                                getAttributeTypes(valueElement)));
                                    }
                                }
                            }
                        } else {
                            // A property without a type attribute is recorded as the string type,
                            // which matches how getProperties reads such a property.
                            typeMap.put(KDomUtil.getAttrValue(propertyElement,
                                    PropertiesXmlConsts.ID),
                                    PropertiesXmlConsts.PROP_TYPE_STRING);
                        }

                    }
                }
            }
        }
        return typeMap;
    }

    /**
     * Takes a single property element rather than a container. Its own id becomes the prefix, and
     * each value child adds prefixed attribute types exactly as in the list-of-map branch of
     * getPropertyTypes. No entry for the element's own type is added, and the result is an empty
     * map, not null, when no child is a value element.
     */
    public static Map getSubPropertyTypes(Element rootElement) {

        String rootElementId = KDomUtil.getAttrValue(rootElement,
                PropertiesXmlConsts.ID);

        Element[] childElements = KDomUtil.getChildElements(rootElement);

        Map typeMap = new HashMap();

        for (int j = 0; j < childElements.length; j++) {
            if (childElements[j].getName().equals(PropertiesXmlConsts.VALUE)) {
                Element valueElement = childElements[j];
                typeMap.putAll(prefixMapKeys(rootElementId,
                        getAttributeTypes(valueElement)));
            }
        }

        return typeMap;
    }

    /**
     * Maps each attribute name of a value element to a type marker. A plain value, or a braced
     * reference with no matching nested property, gets the literal "1". A braced reference that
     * does match is expanded by running getPropertyTypes on that property alone and renaming the
     * resulting keys from the referenced id to the attribute name. Keys are not yet prefixed with
     * the owning property's id; callers add that prefix through prefixMapKeys.
     */
    private static Map getAttributeTypes(Element properties) {

        Map attributeTypes = new HashMap();

        Map subPropertyTypeMap = new HashMap();

        int attributeCount = properties.getAttributeCount();
        String attributeValue;
        String attributeName;
        for (int i = 0; i < attributeCount; i++) {

            // The scratch map is reused across iterations, so it is emptied first. Without this,
            // entries from an earlier reference would be passed to renameKeysWithPrefix under the
            // wrong prefix and cut at the wrong length.
            subPropertyTypeMap.clear();

            attributeName = properties.getAttributeName(i);
            attributeValue = properties.getAttributeValue(i);
            if (!isBracedReference(attributeValue)) {
                attributeTypes.put(attributeName, "1");
            } else {
                // The lookup is given the property tag, the id attribute and the reference without
                // its braces, for example addr for "{addr}".
                Element idPropRefElement = KDomUtil.findChildElement(
                        properties, PropertiesXmlConsts.PROPERTY,
                        PropertiesXmlConsts.ID, stripBraces(attributeValue));

                if (idPropRefElement == null) {
                    attributeTypes.put(attributeName, "1");
                } else {
                    // getPropertyTypes reads the children of its argument, so the referenced
                    // property is placed under a fresh empty element to become that root's child.
                    // The recursive call then lets a referenced list-of-map property contribute
                    // its own dotted field entries.
                    Element root = new Element();
                    KDomUtil.addElement(root, idPropRefElement);
                    subPropertyTypeMap.putAll(getPropertyTypes(root));
                    attributeTypes.putAll(renameKeysWithPrefix(attributeName,
                            stripBraces(attributeValue), subPropertyTypeMap));
                }
            }

        }

        return attributeTypes;
    }

    /**
     * Replaces the first currentPrefix.length() characters of every key with newPrefix. With
     * newPrefix "b" and currentPrefix "q", key q becomes b and key q.x becomes b.x. Every key must
     * start with currentPrefix and be at least that long, since the cut is made by length alone.
     */
    private static Map renameKeysWithPrefix(String newPrefix,
            String currentPrefix, Map map) {

        Map renamedMap = new HashMap();
        Set entrySet = map.entrySet();
        for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String currentKey = (String) entry.getKey();
            String value = (String) entry.getValue();
            StringBuffer sb = new StringBuffer();
            sb.append(newPrefix);
            sb.append(currentKey.substring(currentPrefix.length()));
            renamedMap.put(sb.toString(), value);
        }
        return renamedMap;
    }

    /**
     * Returns null when root has no element children. Otherwise it maps each property id to a
     * String, a List of String or a List of Map according to its type attribute; a missing or
     * unknown type is read as a string. Non-property children are ignored, and a later property
     * with the same id replaces an earlier one. The map is sized to the child count with load
     * factor 1, so filling it with that many entries never triggers a resize.
     */
    public static Map getProperties(Element root) {

        Element[] childElements = KDomUtil.getChildElements(root);
        Map propMap = null;

        if ((childElements != null) && (childElements.length > 0)) {
            propMap = new HashMap(childElements.length, 1);

            for (int i = 0; i < childElements.length; i++) {
                if (childElements[i].getName().equals(
                        PropertiesXmlConsts.PROPERTY)) {
                    String id = KDomUtil.getAttrValue(childElements[i],
                            PropertiesXmlConsts.ID);

                    String type = KDomUtil.getAttrValue(childElements[i],
                            PropertiesXmlConsts.TYPE);

                    if (PropertiesXmlConsts.PROP_TYPE_STRING.equals(type)) {
                        propMap.put(id, getPropValByString(childElements[i]));
                    } else if (PropertiesXmlConsts.PROP_TYPE_LIST.equals(type)) {
                        propMap.put(id, getPropValByList(childElements[i]));
                    } else if (PropertiesXmlConsts.PROP_TYPE_LIST_MAP
                            .equals(type)) {
                        // Only list-of-map values pass through getPropValByListOfMap, which
                        // resolves braced references and decrypts fields; string and list values
                        // are returned exactly as stored, without decryption.
                        propMap.put(id, getPropValByListOfMap(childElements[i]));
                    } else {
                        propMap.put(id, getPropValByString(childElements[i]));
                    }
                }

            }
        }

        return propMap;

    }

    /**
     * Uses the same dispatch as getProperties but keeps only properties whose required attribute
     * is exactly "true"; the match is case-sensitive, so "TRUE" is skipped. Returns null when root
     * has no element children, and an empty map when there are children but none is required.
     */
    public static Map getRequiredProperties(Element root) {

        Element[] childElements = KDomUtil.getChildElements(root);
        Map propMap = null;

        if ((childElements != null) && (childElements.length > 0)) {
            propMap = new HashMap();
            for (int i = 0; i < childElements.length; i++) {
                if (childElements[i].getName().equals(
                        PropertiesXmlConsts.PROPERTY)) {
                    String id = KDomUtil.getAttrValue(childElements[i],
                            PropertiesXmlConsts.ID);

                    String type = KDomUtil.getAttrValue(childElements[i],
                            PropertiesXmlConsts.TYPE);

                    if ("true".equals(KDomUtil.getAttrValue(childElements[i],
                            PropertiesXmlConsts.REQUIRED))) {
                        if (PropertiesXmlConsts.PROP_TYPE_STRING.equals(type)) {
                            propMap.put(id, getPropValByString(childElements[i]));
                        } else if (PropertiesXmlConsts.PROP_TYPE_LIST
                                .equals(type)) {
                            propMap.put(id, getPropValByList(childElements[i]));
                        } else if (PropertiesXmlConsts.PROP_TYPE_LIST_MAP
                                .equals(type)) {
                            propMap.put(id,
                                    getPropValByListOfMap(childElements[i]));
                        } else {
                            propMap.put(id, getPropValByString(childElements[i]));
                        }
                    }
                }

            }
        }

        return propMap;

    }

    /**
     * Writes each entry of propMap as a property child of parent, picking the layout from the
     * runtime class of the value. Anything that is not a List is written as a string. A List whose
     * first element is a Map is written as list-of-map, and every other List, including an empty
     * one, as a plain list. An empty list therefore reads back as list type, not list-of-map.
     * Entries with a null key or a null value write nothing.
     */
    public static void addProperties(Element parent, Map propMap) {

        if ((parent != null) && (propMap != null)) {

            Iterator iterator = propMap.keySet().iterator();

            while (iterator.hasNext()) {
                Object id = iterator.next();
                Object obj = propMap.get(id);
                // Values that are not Lists must be Strings or null, because they are cast to
                // String here.
                if ((obj instanceof String) || !(obj instanceof List)) {

                    addStringProperty(parent, (String) id, (String) obj);

                } else {
                    if (((List) obj).size() > 0) {
                        // Only the first element decides the layout, so a list mixing Strings and
                        // Maps is written according to the kind of its first element.
                        if (((List) obj).get(0) instanceof String) {
                            addListProperty(parent, (String) id, (List) obj);
                        } else if (((List) obj).get(0) instanceof Map) {
                            addListOfMapProperty(parent, (String) id,
                                    (List) obj);
                        } else {
                            addListProperty(parent, (String) id, (List) obj);
                        }
                    } else {
                        addListProperty(parent, (String) id, (List) obj);
                    }
                }
            }
        }
    }

    /**
     * Works like the two-argument overload, but the required string is added to the attributes
     * used both to find and to create each property element. A property with the same id and type
     * but a different required value is therefore not reused. Passing "true" makes the written
     * properties visible to getRequiredProperties.
     */
    public static void addProperties(Element parent, Map propMap, String required) {

        if ((parent != null) && (propMap != null)) {

            Iterator iterator = propMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object id = iterator.next();
                Object obj = propMap.get(id);
                if ((obj instanceof String) || !(obj instanceof List)) {
                    addRequiredStringProperty(parent, (String) id,
                            (String) obj, required);
                } else {
                    if (((List) obj).size() > 0) {
                        if (((List) obj).get(0) instanceof String) {
                            addRequiredListProperty(parent, (String) id,
                                    (List) obj, required);
                        } else if (((List) obj).get(0) instanceof Map) {
                            addRequiredListOfMapProperty(parent, (String) id,
                                    (List) obj, required);
                        } else {
                            addRequiredListProperty(parent, (String) id,
                                    (List) obj, required);
                        }
                    } else {
                        addRequiredListProperty(parent, (String) id,
                                (List) obj, required);
                    }
                }
            }
        }
    }

    /**
     * Chooses the layout from the declared type in propType instead of the value's class. Each
     * value must match its declared type: a String for the string type, a List for the list types,
     * or the cast fails. This keeps an empty list declared as list-of-map in that layout. Only
     * propMap's keys are looked up, so dotted field entries from getPropertyTypes are never used
     * here. Nothing is written when any argument is null.
     */
    public static void addProperties(Element parent, Map propMap, Map propType) {
        if ((parent != null) && (propMap != null) && (propType != null)) {
            Iterator iterator = propMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object id = iterator.next();
                Object obj = propMap.get(id);

                // An id absent from propType yields null, which equals none of the type constants,
                // so it reaches the final fallback.
                if (PropertiesXmlConsts.PROP_TYPE_STRING.equals(propType
                        .get(id))) {
                    addStringProperty(parent, (String) id, (String) obj);
                } else if (PropertiesXmlConsts.PROP_TYPE_LIST.equals(propType
                        .get(id))) {
                    addListProperty(parent, (String) id, (List) obj);

                } else if (PropertiesXmlConsts.PROP_TYPE_LIST_MAP
                        .equals(propType.get(id))) {
                    addListOfMapProperty(parent, (String) id, (List) obj);

                } else {
                    // The fallback for ids with no known type uses the same runtime test as the
                    // two-argument overload, except that any List, even one of maps, is written as
                    // a plain list.
                    if ((obj instanceof String) || !(obj instanceof List)) {
                        addStringProperty(parent, (String) id, (String) obj);
                    } else {
                        addListProperty(parent, (String) id, (List) obj);
                    }
                }
            }
        }
    }

    /**
     * Returns the text of the first value child only; later value children are ignored. The result
     * is the empty string when the element has no children or none of them is a value element.
     */
    public static String getPropValByString(Element parent) {

        Element[] childElements = KDomUtil.getChildElements(parent);

        String propValue = "";

        boolean confirm = false;

        if ((childElements != null) && (childElements.length > 0)) {
            for (int i = 0; i < childElements.length; i++) {
                if (childElements[i].getName().equals(PropertiesXmlConsts.VALUE)) {
                    propValue = KDomUtil.getText(childElements[i]);
                    confirm = true;
                    break;
                }
            }
        }else{
            return propValue;
        }
        if (confirm == false) {
            propValue = "";
        }
        return propValue;
    }

    /**
     * Attribute counterpart of getPropValByString: returns the attribute map KDomUtil builds for
     * the first value child, or null when there is no value child. Unlike getPropValByListOfMap,
     * it resolves no braced references and decrypts nothing.
     */
    public static Map getPropValAttributesByString(Element parent) {

        Element[] childElements = KDomUtil.getChildElements(parent);

        Map propValue = null;

        boolean confirm = false;

        if ((childElements != null) && (childElements.length > 0)) {
            for (int i = 0; i < childElements.length; i++) {
                if (childElements[i].getName().equals(PropertiesXmlConsts.VALUE)) {
                    propValue = KDomUtil.getAllAttrubtes(childElements[i]);
                    confirm = true;
                    break;
                }
            }
        }else{
            return propValue;
        }
        if (confirm == false) {
            propValue = null;
        }
        return propValue;
    }

    /**
     * Collects the text of every value child in document order, skipping other children. The
     * result is never null: an element with no children, or with no value children, yields a new
     * empty list.
     */
    public static List getPropValByList(Element parent) {

        Element[] childElements = KDomUtil.getChildElements(parent);

        List strList = null;

        if ((childElements != null) && (childElements.length > 0)) {

            ArrayList propValueList = new ArrayList(childElements.length);

            for (int i = 0; i < childElements.length; i++) {
                if (childElements[i].getName().equals(PropertiesXmlConsts.VALUE)) {
                    propValueList.add(KDomUtil.getText(childElements[i]));
                }
            }

            if (propValueList.size() > 0) {
                // The list is presized to the full child count; trimming drops the spare capacity
                // left by skipped non-value children.
                propValueList.trimToSize();
                return propValueList;
            }else{
                return new ArrayList(0);
            }

        }else{
            return new ArrayList(0);
        }
    }

    /**
     * Same walk as getPropValByList, but it collects each value child's attribute map, with no
     * reference resolution or decryption; it never returns null.
     */
    public static List getPropValAttributesByList(Element parent) {

        Element[] childElements = KDomUtil.getChildElements(parent);

        List strList = null;

        if ((childElements != null) && (childElements.length > 0)) {

            ArrayList propValueList = new ArrayList(childElements.length);

            for (int i = 0; i < childElements.length; i++) {
                if (childElements[i].getName().equals(PropertiesXmlConsts.VALUE)) {
                    propValueList.add(KDomUtil.getAllAttrubtes(childElements[i]));
                }
            }

            if (propValueList.size() > 0) {
                propValueList.trimToSize();
                return propValueList;
            }else{
                return new ArrayList(0);
            }
        }else{
            return new ArrayList(0);
        }
    }

    //get encryptProperties
    public static List getEncryptPropertieList(Element root){
        // Reads root's encryptProperties attribute as the list of field names to decrypt. A
        // missing attribute, or a NullPointerException raised by the lookup, yields an empty list.
        // The names are later matched against attribute names with List.contains, so spelling must
        // be exact.
        List encryptPropertieList = new ArrayList();
        StringTokenizer token = null;
        String encryptProperties = null;
        try{
            encryptProperties = KDomUtil.getAttrValue(root, "encryptProperties");
        }catch(NullPointerException e){
            return encryptPropertieList;
        }

        if(encryptProperties == null)
            return encryptPropertieList;
        // A comma anywhere makes commas the only separators, so "a, b" gives "a" and " b" with its
        // leading space kept. Otherwise whitespace separates, so "a b" gives "a" and "b".
        if(encryptProperties.indexOf(",")!=-1)
            token = new StringTokenizer(encryptProperties,",");
        else
            token = new StringTokenizer(encryptProperties);
        while(token.hasMoreTokens())
            encryptPropertieList.add(token.nextToken());
        return encryptPropertieList;
    }

    /**
     * Returns true only when root's encrypt attribute is exactly "true"; compareTo is
     * case-sensitive. "True", any other value, a missing attribute, or a NullPointerException from
     * the lookup all yield false.
     */
    public static boolean ifEncryptPropTrue(Element root){
        String encrypt = null;
        try{
            encrypt = KDomUtil.getAttrValue(root, "encrypt");
        }catch(NullPointerException e){
            return false;
        }

        if(encrypt == null)
            return false;
        else if(encrypt.compareTo("true") == 0)
            return true;
        else if(encrypt.compareTo("false") == 0)
            return false;
        else
            return false;
    }

    /**
     * Returns one new map per input map, in the same order, copying every entry and decrypting the
     * values whose key appears in encryptPropName. The input list and its maps are left unchanged.
     * Every key and value must be a String, since both are cast.
     */
    public static List decryptType3EleVal(Element root,List list,List encryptPropName){
        List newListMap = new ArrayList();
        for(int i=0;i<list.size();i++){
            Map listElement = (Map)list.get(i);
            Map newListMapElement = new HashMap();
            Set s = listElement.keySet();
            Iterator it = s.iterator();
            String key = null;
            String value = null;
            while(it.hasNext()){
                key = (String)it.next();
                value = (String)listElement.get(key);
                if(encryptPropName.contains(key))
                    value = PropertiesXmlUtil.decryptType1EleVal(value);
                newListMapElement.put(key, value);
            }
            newListMap.add(newListMapElement);
        }
        return newListMap;
    }

    /**
     * Decrypts each element into a new list of the same size and order; each element must be a
     * String.
     */
    public static List decryptType2EleVal(List list){
        List newList = new ArrayList();
        for(int i=0;i<list.size();i++){
            String element; //Content of an element
            element = (String)list.get(i);
            newList.add(PropertiesXmlUtil.decryptType1EleVal(element));
        }
        return newList;
    }

    /**
     * Inverse of decryptType2EleVal: encrypts each String element into a new list and leaves the
     * input unchanged.
     */
    public static List encryptType2EleVal(List list){
        List newList = new ArrayList();
        for(int i=0;i<list.size();i++){
            String element; //Content of an element
            element = (String)list.get(i);
            newList.add(PropertiesXmlUtil.encryptType1EleVal(element));
        }
        return newList;
    }

    /**
     * Decryption of one value is delegated entirely to CryptUtilWrapper. Every decrypting path in
     * this class ends here, one field or list item at a time.
     */
    public static String decryptType1EleVal(String element){
        return CryptUtilWrapper.decryptByCommonKeyForPerpetuatedData(element);
    }

    /**
     * Called by encryptType2EleVal. The add methods write values as given, without calling any
     * encryption.
     */
    public static String encryptType1EleVal(String element){
        return CryptUtilWrapper.encryptByCommonKeyForPerpetuatedData(element);
    }

    /**
     * Builds one Map per value child from its attributes, in document order, and never returns
     * null. A plain attribute value is stored as is, decrypted first when its name is in the
     * parent's encryptProperties. A value written as {id} is resolved against a property nested in
     * the value element. When that property's id matches, the key maps to its value, a String, a
     * List of String or a List of Map, decrypted by that property's own rules. When it does not
     * match, the braced text is treated like a plain value.
     */
    public static List getPropValByListOfMap(Element parent) {
        // Field names to decrypt come from the parent property element, not from each value
        // element.
        List encryptPropertieList = PropertiesXmlUtil.getEncryptPropertieList(parent);
        Element[] childElements = KDomUtil.getChildElements(parent);
        List strList = null;
        if (childElements != null && childElements.length > 0) {
            ArrayList propValueList = new ArrayList(childElements.length);

            for (int i = 0; i < childElements.length; i++)  {
                if (childElements[i].getName().equals(PropertiesXmlConsts.VALUE)) {
                    Element element = childElements[i];
                    int valueCount = element.getAttributeCount();
                    // Sized to the attribute count with load factor 1, so filling it never
                    // resizes.
                    Map tmpMap = new HashMap(valueCount,1);
                    for (int j = 0; j < valueCount; j++) {
                        String key = element.getAttributeName(j);
                        String value = element.getAttributeValue(j);
                        String refId = null;
                        if(isBracedReference(value)==true){
                            refId = stripBraces(value);
                            // The nested property is looked up by tag alone; its id is then
                            // compared with the reference, and a mismatch falls through to the
                            // plain-value handling below.
                            Element propReferedElement = KDomUtil.findChildElement(element, PropertiesXmlConsts.PROPERTY);
                            if(propReferedElement != null && propReferedElement.getAttributeValue(null, PropertiesXmlConsts.ID).equals(refId)){
                                List encryptPropertieListSec = PropertiesXmlUtil.getEncryptPropertieList(propReferedElement);
                                String typeOfPropRefered = KDomUtil.getAttrValue(propReferedElement, PropertiesXmlConsts.TYPE);
                                // A referenced property without a type attribute is read as a
                                // string, the same default getProperties uses.
                                if (typeOfPropRefered == null)
                                    typeOfPropRefered = PropertiesXmlConsts.PROP_TYPE_STRING;
                                // A referenced property of any type other than list-of-map, list
                                // or string matches none of these branches, so its key is left out
                                // of the map.
                                if(typeOfPropRefered.compareTo(PropertiesXmlConsts.PROP_TYPE_LIST_MAP) == 0){
                                    // The referenced list-of-map is re-read through getProperties
                                    // on the value element, so its maps are built by this same
                                    // method, which already decrypts key by key with the referenced
                                    // property's own encryptProperties list.
                                    List listMap = (List)PropertiesXmlUtil.getProperties(element).get(refId);
                                    tmpMap.put(key, listMap);
                                } else if(typeOfPropRefered.compareTo(PropertiesXmlConsts.PROP_TYPE_LIST) == 0){
                                    // List and string references are decrypted as a whole
                                    // according to the referenced property's encrypt flag, not the
                                    // encryptProperties names used for plain fields.
                                    List list = PropertiesXmlUtil.getPropValByList(propReferedElement);
                                    if(PropertiesXmlUtil.ifEncryptPropTrue(propReferedElement))
                                        tmpMap.put(key, PropertiesXmlUtil.decryptType2EleVal(list));
                                    else  tmpMap.put(key, list);
                                } else if(typeOfPropRefered.compareTo(PropertiesXmlConsts.PROP_TYPE_STRING) == 0){
                                    String str = PropertiesXmlUtil.getPropValByString(propReferedElement);
                                    if(PropertiesXmlUtil.ifEncryptPropTrue(propReferedElement))
                                        str = PropertiesXmlUtil.decryptType1EleVal(str);
                                    tmpMap.put(key, str);
                                }
                            } else if(encryptPropertieList.contains(key))
                                tmpMap.put(key, PropertiesXmlUtil.decryptType1EleVal(value));
                            else
                                tmpMap.put(key, value);
                        } else if(encryptPropertieList.contains(key))
                            tmpMap.put(key, PropertiesXmlUtil.decryptType1EleVal(value));
                        else
                            tmpMap.put(key, value);
                    }
                    // A map is added even when the value element has no attributes, so the list
                    // length equals the number of value children.
                    propValueList.add(tmpMap);
                }
            }

            if (propValueList.size() > 0) {
                propValueList.trimToSize();
                return propValueList;
            } else
                return new ArrayList(0);

        } else
            return new ArrayList(0);
    }

    /**
     * Looks up a property child of parent using the id and string-type attributes and creates one
     * when the lookup finds none. It then appends one new value element holding the text. Because
     * a found property is reused, a second write of the same id adds a second value child rather
     * than replacing the first, and getPropValByString reads only the first. A null id or value
     * writes nothing.
     */
    private static void addStringProperty(Element parent, String id, String value) {

        if ((id != null) && (value != null)) {

            HashMap attributes = new HashMap(2);
            attributes.put(PluginSettingsXmlConsts.ID, id);
            attributes.put(PluginSettingsXmlConsts.TYPE,
                    PropertiesXmlConsts.PROP_TYPE_STRING);

            Element propElement = KDomUtil.findChildElement(parent,
                    PropertiesXmlConsts.PROPERTY, attributes);

            if (propElement == null) {
                propElement = KDomUtil.addElement(parent,
                        PropertiesXmlConsts.PROPERTY, attributes);
            }

            // A new value element is added on every call, whether the property was found or just
            // created.
            Element valueElement = KDomUtil.addElement(propElement,
                    PropertiesXmlConsts.VALUE);

            valueElement.addChild(Element.TEXT, value);
        }
    }

    /**
     * Same as addStringProperty, with required also included in the lookup and creation
     * attributes.
     */
    private static void addRequiredStringProperty(Element parent, String id,
                                                  String value, String required) {

        if ((id != null) && (value != null)) {

            HashMap attributes = new HashMap(3);
            attributes.put(PluginSettingsXmlConsts.ID, id);
            attributes.put(PluginSettingsXmlConsts.TYPE,
                    PropertiesXmlConsts.PROP_TYPE_STRING);
            attributes.put(PluginSettingsXmlConsts.REQUIRED, required);

            Element propElement = KDomUtil.findChildElement(parent,
                    PropertiesXmlConsts.PROPERTY, attributes);

            if (propElement == null) {
                propElement = KDomUtil.addElement(parent,
                        PropertiesXmlConsts.PROPERTY, attributes);
            }

            Element valueElement = KDomUtil.addElement(propElement,
                    PropertiesXmlConsts.VALUE);

            valueElement.addChild(Element.TEXT, value);
        }
    }

    /**
     * Appends one value element per list item, in list order, to the found or created list-type
     * property. An empty list still creates the property with no values, which getPropValByList
     * reads back as an empty list. Writing to an existing property adds to its values instead of
     * replacing them.
     */
    private static void addListProperty(Element parent, String id, List value) {

        if ((id != null) && (value != null)) {

            HashMap attributes = new HashMap(2);
            attributes.put(PluginSettingsXmlConsts.ID, id);
            attributes.put(PluginSettingsXmlConsts.TYPE,
                    PropertiesXmlConsts.PROP_TYPE_LIST);

            Element propElement = KDomUtil.findChildElement(parent,
                    PropertiesXmlConsts.PROPERTY, attributes);

            if (propElement == null) {
                propElement = KDomUtil.addElement(parent,
                        PropertiesXmlConsts.PROPERTY, attributes);
            }

            for (int i = 0; i < value.size(); i++) {
                Element valueElement = KDomUtil.addElement(propElement,
                        PropertiesXmlConsts.VALUE);

                valueElement.addChild(Element.TEXT, value.get(i));
            }
        }
    }

    /**
     * List counterpart of addRequiredStringProperty: required takes part in both the lookup and
     * the creation of the property.
     */
    private static void addRequiredListProperty(Element parent, String id,
                                                List value, String required) {

        if ((id != null) && (value != null)) {

            HashMap attributes = new HashMap(2);
            attributes.put(PluginSettingsXmlConsts.ID, id);
            attributes.put(PluginSettingsXmlConsts.TYPE,
                    PropertiesXmlConsts.PROP_TYPE_LIST);
            attributes.put(PluginSettingsXmlConsts.REQUIRED, required);

            Element propElement = KDomUtil.findChildElement(parent,
                    PropertiesXmlConsts.PROPERTY, attributes);

            if (propElement == null) {
                propElement = KDomUtil.addElement(parent,
                        PropertiesXmlConsts.PROPERTY, attributes);
            }

            for (int i = 0; i < value.size(); i++) {
                Element valueElement = KDomUtil.addElement(propElement,
                        PropertiesXmlConsts.VALUE);

                valueElement.addChild(Element.TEXT, value.get(i));
            }
        }
    }

    /**
     * Appends one value element per map, passing the map as that element's attributes, so each map
     * becomes one entry of the list that getPropValByListOfMap reads back. Every element must be a
     * Map, as each is cast.
     */
    private static void addListOfMapProperty(Element parent, String id,
                                             List values) {

        if ((id != null) && (values != null)) {

            HashMap attributes = new HashMap(2);
            attributes.put(PluginSettingsXmlConsts.ID, id);
            attributes.put(PluginSettingsXmlConsts.TYPE,
                    PropertiesXmlConsts.PROP_TYPE_LIST_MAP);

            Element propElement = KDomUtil.findChildElement(parent,
                    PropertiesXmlConsts.PROPERTY, attributes);

            if (propElement == null) {
                propElement = KDomUtil.addElement(parent,
                        PropertiesXmlConsts.PROPERTY, attributes);
            }

            for (int i = 0; i < values.size(); ++i) {
                KDomUtil.addElement(propElement, PropertiesXmlConsts.VALUE,
                        (Map) values.get(i));
            }
        }
    }

    /**
     * Required-flag counterpart of addListOfMapProperty, with required included in the lookup and
     * creation attributes.
     */
    private static void addRequiredListOfMapProperty(Element parent,
                                                     String id,
                                                     List values,
                                                     String required) {

        if ((id != null) && (values != null)) {

            HashMap attributes = new HashMap(2);
            attributes.put(PluginSettingsXmlConsts.ID, id);
            attributes.put(PluginSettingsXmlConsts.TYPE,
                    PropertiesXmlConsts.PROP_TYPE_LIST_MAP);
            attributes.put(PluginSettingsXmlConsts.REQUIRED, required);

            Element propElement = KDomUtil.findChildElement(parent,
                    PropertiesXmlConsts.PROPERTY, attributes);

            if (propElement == null) {
                propElement = KDomUtil.addElement(parent,
                        PropertiesXmlConsts.PROPERTY, attributes);
            }

            for (int i = 0; i < values.size(); ++i) {
                KDomUtil.addElement(propElement, PropertiesXmlConsts.VALUE,
                        (Map) values.get(i));
            }
        }
    }

    /**
     * Checks whether {@code reference} is enclosed in curly braces (and is
     * therefore a reference to a property id).
     *
     * @param reference
     *
     * @return {@code true} if the parameter {@code reference} is enclosed in
     *         curly braces (i.e. starts with character '{' and ends with
     *         character '}').
     */
    private static boolean isBracedReference(String reference) {
        // A lone "{" is not a reference, since it does not also end with the closing brace; every
        // accepted value therefore has at least two characters. The argument must not be null.
        return (reference.startsWith("{") && reference.endsWith("}"));
    }

    /**
     * Strips the braces from {@code bracedRef}, assumed to be in the form
     * <code>{Ref}</code>.
     *
     * @param bracedRef
     *            An attribute value in the form <code>{Ref}</code>.
     *
     * @return The result of stripping the braces from the input parameter.
     */
    private static String stripBraces(String bracedRef) {
        // Drops exactly the first and last character, so "{addr}" becomes addr. Callers check
        // isBracedReference first, which guarantees both characters exist.
        return bracedRef.substring(1,bracedRef.length() - 1);
    }

    /**
     * Prefix the keys from {@code map} with {@code prefix}.
     *
     * @param prefix
     * @param map
     *
     * @return A new map with the keys prefixed with {@code prefix} and
     *         delimited from the original key by a period; e.g. if the there is
     *         a mapping &lt;"key1","value1"&gt; in {@code map}, and the
     *         {@code prefix} is "prefix1", then the entry in the map to be
     *         returned will map &lt;"prefix1.key1","value1"&gt;.
     */
    private static Map prefixMapKeys(String prefix, Map map) {

        // A null map yields null rather than an empty map.
        if (map == null) {
            return null;
        }

        Map prefixed = new HashMap(map.size());

        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys and values are cast to String, so the map must hold only Strings.
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            StringBuffer sb = new StringBuffer();
            sb.append(prefix);
            sb.append(".");
            sb.append(key);
            prefixed.put(sb.toString(), val);
        }

        return prefixed;
    }
}
