/*
 * Rewrites an XML document by following a rule file. Each ConvertElement either hands the whole
 * job to a converter class loaded by reflection, or edits the parsed source. OriginalElement rules
 * edit the matched elements in place. PatternElement rules build a fresh copy of a template file
 * for each match, fill it from that match, and put it in the match's slot. Every step finds its
 * targets through findFromToElement, which turns a From or To tag's dotted tagPath and its id or
 * subId filters into a map of matched elements. The rules run in rule-file order on one shared
 * Document, so each rule sees the edits of the rules before it.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.util.CryptoUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterExceptionUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Its only field is the init method name, and each rule step takes its inputs as arguments;
 * subclasses supply handleIdReferByFile for IdReferByFile steps.
 */
public abstract class CommonXMLConverter {

    /**
     * Name of the method that each specialCase converter must expose with parameters (String,
     * RouteInfo, String, String, String, String). convert calls it before the rule's methodName,
     * so a converter without it fails the lookup and the rule ends in an XGConverterException.
     */
    private String specialConvertCaseInitMethodName = "init";

    /**
     * 
     * Convert the XML according to the ConvertElement entries of the conversion rule file.
     *
     * @param strXml
     *            the source XML
     * @param resourcePath
     *            path to resource file
     * @param convertRuleFilePath
     *            path to conversion rule file
     * @param versionInfo
     *            versionInfo of converteding
     * @param datatypeVersion
     *            passed on to the special case converter
     * @param dataType
     *            datatype of converteding source file
     * @param language
     *            language
     * @return the Document object of new XML file
     * @throws XGConverterException
     *             convert error
     */
    protected Document convert(String strXml,
            String resourcePath,
            String convertRuleFilePath,
            RouteInfo versionInfo,
            String datatypeVersion,
            String dataType,
            String language)
            throws XGConverterException {

        // Stays null until a normal rule parses the source or a special case returns its Document;
        // with no ConvertElement in the rule file the method returns null.
        Document result = null;

        Document ruleDoc = XmlUtil.getDocument(convertRuleFilePath);
        Element rootElement = ruleDoc.getRootElement();
        // Rules are applied in the order findTagsList returns them, and each one sees the edits
        // made by earlier rules because they all work on the same result Document.
        List convertElementsList = XmlUtil.findTagsList(rootElement, "ConvertElement");

        for (int i = 0; i < convertElementsList.size(); i++) {

            Element convertElement = (Element) convertElementsList.get(i);
            // The target attribute chooses the branch and is compared with equals directly, so
            // each ConvertElement must carry one.
            String convertTarget = convertElement.getAttributeValue(null, "target");

            if (convertTarget.equals("specialCase")) { // special case

                String className = convertElement.getAttributeValue(null, "className");
                String methodName = convertElement.getAttributeValue(null, "methodName");

                try {
                    // The argument order must match methodArgs below and the converter's init
                    // signature: source XML, route, data type, language, resource path, then
                    // datatypeVersion. The converter gets the original strXml, not result, so a
                    // special case starts from the untouched source and its Document replaces
                    // whatever earlier rules produced. Example: for rules PatternElement,
                    // specialCase, OriginalElement, the pattern edits are lost and the
                    // OriginalElement rule works on the special case's output.
                    Object[] initArgs = { strXml, versionInfo, dataType, language, resourcePath,
                            datatypeVersion };
                    Class clazz = Class.forName(className);
                    Class[] methodArgs = new Class[initArgs.length];
                    methodArgs[0] = String.class;
                    methodArgs[1] = RouteInfo.class;
                    methodArgs[2] = String.class;
                    methodArgs[3] = String.class;
                    methodArgs[4] = String.class;
                    methodArgs[5] = String.class;

                    // The converter needs a public no-argument constructor. The same instance
                    // receives the init call and then the core call, so whatever init stores is
                    // what the core method sees.
                    Object obj = clazz.getConstructor().newInstance();

                    // execute init method.
                    obj.getClass().getMethod(specialConvertCaseInitMethodName, methodArgs).invoke(obj, initArgs);

                    // execute core method
                    result = (Document) obj.getClass().getMethod(methodName).invoke(obj);
                }
                catch (Throwable e) {
                    // Every failure lands here: loading, construction, method lookup, invocation,
                    // the cast to Document, and errors thrown inside the converter. Each is
                    // reported as a FILE_PARSE_EXCEPTION.
                    e.printStackTrace();
                    throw new XGConverterException(XGConverterExceptionType.FILE_PARSE_EXCEPTION, e);
                }
            }
            else { // normal default case

                // Only the two in-place rule kinds are accepted here. Any other target, including
                // a misspelt specialCase, stops the whole conversion with a RuntimeException that
                // names the rule file.
                if (!convertTarget.equals("PatternElement") && !convertTarget.equals("OriginalElement")) {
                    throw new RuntimeException(
                            "Wrong setting of ConvertElement : " + convertRuleFilePath + ". " + "\"target\" "
                                    + "should be \"PatternElement\" " + "or \"OriginalElement\". "
                                    + "Please check your setting file.");
                }

                // If result is null, could set the source XML.
                if (result == null) {
                    // The first normal rule parses the source lazily; later normal rules reuse
                    // this Document, so their edits accumulate.
                    result = XmlUtil.getDocument(strXml);
                }

                if (convertTarget.equals("PatternElement")) {
                    // Pattern rules replace each matched element with a rebuilt copy of a
                    // template, while original rules edit the matched elements where they stand.
                    convertPatternElement(convertElement,
                            result,
                            versionInfo,
                            resourcePath,
                            dataType,
                            language);
                }
                else {
                    convertOriginalElement(convertElement,
                            result,
                            versionInfo,
                            resourcePath,
                            dataType,
                            language);
                }
            }
        }

        // Holds the state after the last rule; if the last rule is a special case, it is that
        // converter's output.
        return result;
    }

    /**
     * 
     * Replace each matched element with a converted copy of the pattern file.
     *
     * @param convertElement
     *            PatternElement
     * @param doc
     *            Document
     * @param versionInfo
     *            versionInfo
     * @param resourcePath
     *            resourcePath
     * @param dataType
     *            dataType
     * @param language
     *            language
     * @throws XGConverterException
     *             convert error
     */
    protected void convertPatternElement(Element convertElement,
            Document doc,
            RouteInfo versionInfo,
            String resourcePath,
            String dataType,
            String language) throws XGConverterException {

        Element docRoot = doc.getRootElement();
        Element patternFrom = XmlUtil.findTag(convertElement, "From");
        // The pattern file is resolved against the rule directory chosen by versionInfo and
        // dataType, not against resourcePath.
        String patternFilePath = XGConverterUtil.getConvertRulePathById(versionInfo, dataType)
                + convertElement.getAttributeValue(null, "patternFilePath");

        Map fromToElement = new HashMap();

        // Each key is a matched element of the source, and its value is the position used below to
        // put the rebuilt pattern back in the same slot.
        findFromToElement(patternFrom, docRoot, fromToElement);

        // Matches come out of the HashMap in no fixed order. Each replacement swaps one child for
        // one child, so the stored indices of sibling matches still point at the right slots.
        // Example: matches at indices 1 and 3 of one parent; replacing index 3 first leaves index
        // 1 unchanged.
        Iterator iterator = fromToElement.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry fromToElementEntry = (Map.Entry) iterator.next();
            Element originalElement = (Element) fromToElementEntry.getKey();
            Integer originalElementIndex = (Integer) fromToElementEntry.getValue();

            // The pattern is parsed again for every match, so each match gets its own tree to
            // mutate and no values carry over from the previous match.
            Element patternElement = XmlUtil.getDocument(patternFilePath).getRootElement();

            // Steps run in the order they appear in the ConvertElement. Inherit, Refer and New
            // read from the original match, while Insert, Replace and Delete touch only the
            // pattern copy. Example: a Replace placed before an Inherit does not see the inherited
            // values.
            for (int i = 0; i < convertElement.getChildCount(); i++) {

                if (convertElement.getType(i) == Node.ELEMENT) {

                    Element subElement = convertElement.getElement(i);

                    // From has already been used by findFromToElement above to choose the matches.
                    if (subElement.getName().equals("From")) {

                        // do nothing now
                    }
                    else if (subElement.getName().equals("Inherit")) {

                        List inheritElements = XmlUtil.findTagsList(subElement, "InheritElement");
                        for (int j = 0; j < inheritElements.size(); j++) {

                            handleInheritElement(originalElement,
                                    patternElement,
                                    (Element) inheritElements.get(j));
                        }
                    }
                    else if (subElement.getName().equals("Refer")) {
                        List referElements = XmlUtil.findTagsList(subElement, "ReferElement");
                        for (int j = 0; j < referElements.size(); j++) {

                            handleReferElement(originalElement,
                                    patternElement,
                                    (Element) referElements.get(j));
                        }
                    }
                    else if (subElement.getName().equals("New")) {

                        List newElements = XmlUtil.findTagsList(subElement, "NewElement");
                        for (int j = 0; j < newElements.size(); j++) {

                            // handleNewElement searches its From under the pattern copy; the
                            // original match is passed only for the LinkTo lookups of GUID rules.
                            handleNewElement(originalElement,
                                    patternElement,
                                    (Element) newElements.get(j));
                        }

                    }
                    else if (subElement.getName().equals("Insert")) {

                        List insertElements = XmlUtil.findTagsList(subElement, "InsertElement");
                        for (int j = 0; j < insertElements.size(); j++) {

                            handleInsertElement(patternElement,
                                    (Element) insertElements.get(j),
                                    versionInfo,
                                    dataType,
                                    language);
                        }
                    }
                    else if (subElement.getName().equals("Replace")) {

                        List replaceElements = XmlUtil.findTagsList(subElement, "ReplaceElement");
                        for (int j = 0; j < replaceElements.size(); j++) {

                            handleReplaceElement(patternElement, (Element) replaceElements.get(j));
                        }
                    }
                    else if (subElement.getName().equals("Delete")) {

                        List deleteElements = XmlUtil.findTagsList(subElement, "DeleteElement");
                        for (int j = 0; j < deleteElements.size(); j++) {

                            handleDeleteElement(patternElement, (Element) deleteElements.get(j));
                        }
                    }
                    else {
                        // An unknown step name fails the whole conversion instead of being
                        // skipped.
                        throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("Children element name of ConvertElement",
                                subElement.getName()));
                    }
                }
            }

            // A null index comes from findFromToElement when the From tag has an empty tagPath,
            // which selects the start element itself. Pattern rules therefore need a non-empty
            // tagPath.
            if (originalElementIndex == null) {
                throw new RuntimeException("It's impossible");
            }
            // The cast requires each match to sit under another element, so the document's root
            // element cannot be a pattern target.
            Element containerElement = (Element) originalElement.getParent();

            // Removing and then adding at the same index swaps the original for the pattern root
            // and keeps the order of the other children.
            containerElement.removeChild(originalElementIndex.intValue());
            containerElement.addChild(originalElementIndex.intValue(), Node.ELEMENT, patternElement);

        }
    }

    /**
     * 
     * Handle DeleteElement
     *
     * @param docRoot
     *            element that need to be modified.
     * @param deleteElement
     *            DeleteElement
     */
    protected void handleDeleteElement(Element docRoot, Element deleteElement) {

        // Only target Element is supported. The check runs after the lookup, so an unsupported
        // target throws even when nothing matched.
        String target = deleteElement.getAttributeValue(null, "target");
        Element deleteFrom = XmlUtil.findTag(deleteElement, "From");
        Map fromToElement = new HashMap();

        findFromToElement(deleteFrom, docRoot, fromToElement);

        // When several siblings are removed, each removal looks up the element's current index
        // in its parent.
        if (target.equals("Element")) {

            Iterator iterator = fromToElement.keySet().iterator();
            while (iterator.hasNext()) {

                Element deleteConvertElement = (Element) iterator.next();
                Node deleteConvertElementContainer = deleteConvertElement.getParent();
                int index = 0;
                // The scan compares with != so the exact matched object is found, even if an
                // equal-looking sibling comes first. Example: matches at indices 1 and 3; once
                // index 1 is removed, the second match is found at index 2.
                while (deleteConvertElementContainer.getChild(index) != deleteConvertElement) {
                    index++;
                }
                deleteConvertElementContainer.removeChild(index);
            }
        }
        else {
            throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("target", target));
        }
    }

    /**
     * 
     * Replace oldString in sourceString, unless oldString is blank.
     *
     * @param sourceString
     *            sourceString
     * @param oldString
     *            oldString
     * @param newString
     *            newString
     * @return new string
     */
    protected String stringReplace(String sourceString, String oldString, String newString) {

        // A blank oldString returns the source unchanged; String.replace with an empty target
        // inserts newString around every character, for example "ab".replace("", "x") gives
        // "xaxbx". A whitespace-only oldString such as " " also counts as blank.
        if (oldString == null || oldString.trim().equals("")) {
            return sourceString;
        }
        return sourceString.replace(oldString, newString);
    }

    /**
     * 
     * Handle InheritElement: copy attribute, element or text from the original to the pattern.
     *
     * @param originalRoot
     *            originalRoot
     * @param patternRoot
     *            patternRoot
     * @param inheritElement
     *            inheritElement
     */
    protected void handleInheritElement(Element originalRoot, Element patternRoot, Element inheritElement) {

        String target = inheritElement.getAttributeValue(null, "target");
        Element inheritFrom = XmlUtil.findTag(inheritElement, "From");
        Element inheritTo = XmlUtil.findTag(inheritElement, "To");
        // replaceTarget, when given, names a placeholder inside the To attribute that receives the
        // From value instead of overwriting the whole attribute.
        String replaceTarget = inheritElement.getAttributeValue(null, "replaceTarget");

        // To matches come from the pattern side and From matches from the original side. Every
        // From match is applied to every To match.
        Map fromToElement_Inherit_InheritTo = new HashMap();

        findFromToElement(inheritTo, patternRoot, fromToElement_Inherit_InheritTo);

        Map fromToElement_Inherit_InheritFrom = new HashMap();

        findFromToElement(inheritFrom, originalRoot, fromToElement_Inherit_InheritFrom);

        // For Attribute and Text, each From match overwrites the previous one, so with several
        // From matches the last one in HashMap order wins.
        if (target.equals("Attribute")) {

            String inheritFromAttributeName = inheritElement.getAttributeValue(null, "fromAttributeName");
            String inheritToAttributeName = inheritElement.getAttributeValue(null, "toAttributeName");

            Iterator iterator_INHERIT_FROM = fromToElement_Inherit_InheritFrom.keySet().iterator();
            while (iterator_INHERIT_FROM.hasNext()) {
                Element node_INHERIT_FROM = (Element) iterator_INHERIT_FROM.next();

                Iterator iterator_INHERIT_TO = fromToElement_Inherit_InheritTo.keySet().iterator();
                while (iterator_INHERIT_TO.hasNext()) {
                    Element node_INHERIT_TO = (Element) iterator_INHERIT_TO.next();

                    String oldValue = node_INHERIT_TO.getAttributeValue(null, inheritToAttributeName);
                    String newValue = node_INHERIT_FROM.getAttributeValue(null, inheritFromAttributeName);

                    // Placeholder mode needs all three values; otherwise the attribute is set
                    // wholesale to the From value. Example: To value "url_KEY_end", replaceTarget
                    // "KEY" and From value "42" give "url_42_end". After the first From match the
                    // placeholder is gone, so later From matches leave the value as it is.
                    if (replaceTarget != null && oldValue != null && newValue != null) {

                        node_INHERIT_TO.setAttribute(
                                null,
                                inheritToAttributeName,
                                stringReplace(oldValue, replaceTarget, newValue));
                    }
                    else {

                        node_INHERIT_TO.setAttribute(null, inheritToAttributeName, newValue);
                    }
                }
            }
        }
        else if (target.equals("Element")) {

            Iterator iterator_INHERIT_FROM = fromToElement_Inherit_InheritFrom.keySet().iterator();
            while (iterator_INHERIT_FROM.hasNext()) {
                Element node_INHERIT_FROM = (Element) iterator_INHERIT_FROM.next();

                Iterator iterator_INHERIT_TO = fromToElement_Inherit_InheritTo.keySet().iterator();
                while (iterator_INHERIT_TO.hasNext()) {
                    Element node_INHERIT_TO = (Element) iterator_INHERIT_TO.next();
                    // Index 0 puts the From element first among the To element's children, and the
                    // From element object itself is passed in. With several From matches each is
                    // prepended, so they end up in reverse iteration order.
                    node_INHERIT_TO.addChild(0, Node.ELEMENT, node_INHERIT_FROM);
                }

            }
        }
        else if (target.equals("Text")) {

            Iterator iterator_INHERIT_FROM = fromToElement_Inherit_InheritFrom.keySet().iterator();
            while (iterator_INHERIT_FROM.hasNext()) {
                Element node_INHERIT_FROM = (Element) iterator_INHERIT_FROM.next();

                Iterator iterator_INHERIT_TO = fromToElement_Inherit_InheritTo.keySet().iterator();
                while (iterator_INHERIT_TO.hasNext()) {
                    Element node_INHERIT_TO = (Element) iterator_INHERIT_TO.next();

                    String oldValue = null;

                    // get old String value
                    if (node_INHERIT_FROM.getChildCount() == 0) {

                        if (node_INHERIT_TO.getChildCount() != 0) {
                            XmlUtil.removeElementText(node_INHERIT_TO);
                        }
                    }
                    else {

                        if (node_INHERIT_TO.getChildCount() == 0) {

                            oldValue = XmlUtil.getElementText(node_INHERIT_FROM);
                            node_INHERIT_TO.addChild(0, Node.TEXT, oldValue);
                        }
                        else {

                            oldValue = XmlUtil.getElementText(node_INHERIT_FROM);
                            XmlUtil.removeElementText(node_INHERIT_TO);
                            node_INHERIT_TO.addChild(0, Node.TEXT, oldValue);
                        }
                    }

                }
            }
        }
        else {

            // Unsupported targets are rejected only after both lookups have run.
            throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("target", target));
        }
    }

    /**
     * 
     * Handle ReferElement: map the selected value of the original onto the pattern.
     *
     * @param originalRoot
     *            originalRoot
     * @param patternRoot
     *            patternRoot
     * @param referElement
     *            referElement
     */
    protected void handleReferElement(Element originalRoot, Element patternRoot, Element referElement) {

        String referFromType = referElement.getAttributeValue(null, "fromType");
        String referToType = referElement.getAttributeValue(null, "toType");
        Element referFrom = XmlUtil.findTag(referElement, "From");
        Element referTo = XmlUtil.findTag(referElement, "To");
        Element valueMapElement = XmlUtil.findTag(referElement, "ValueMap");

        // ValueMap turns the source value into the target value by exact key lookup, with none of
        // the placeholder handling of convertToNewString.
        Map valueMap = getMappingValue(valueMapElement);

        Map fromToElement_Refer_ReferFrom = new HashMap();
        findFromToElement(referFrom, originalRoot, fromToElement_Refer_ReferFrom);

        Map fromToElement_Refer_ReferTo = new HashMap();
        findFromToElement(referTo, patternRoot, fromToElement_Refer_ReferTo);

        Iterator iterator_REFER_FROM = fromToElement_Refer_ReferFrom.keySet().iterator();
        while (iterator_REFER_FROM.hasNext()) {

            Element node_REFER_FROM = (Element) iterator_REFER_FROM.next();
            // Example: with fromType CheckBox, selected="true", and a ValueMap entry fromValue
            // "true" toValue "1", a To element of toType ComboBox gets the index of the Item whose
            // Value is "1".
            String referFromValue = getSelectedValue(node_REFER_FROM, referFromType);
            String referToValue = (String) valueMap.get(referFromValue);
            // A source value with no mapping is treated as a rule-file error and stops the
            // conversion. A missing source attribute reads as null and also fails here, unless the
            // map holds a null key.
            if (referToValue == null) {
                throw new RuntimeException("Convert Rule error. There is no value can "
                        + "map with "
                        + referFromValue);
            }

            // Every To match receives the value. With several From matches each overwrites the
            // last, so the final one in HashMap order remains.
            Iterator iterator_REFER_TO = fromToElement_Refer_ReferTo.keySet().iterator();
            while (iterator_REFER_TO.hasNext()) {

                Element node_REFER_TO = (Element) iterator_REFER_TO.next();
                setSelectedValue(node_REFER_TO, referToType, referToValue);
            }
        }
    }

    /**
     * Set the value that selected property.
     * 
     * @param referToElement
     *            referToElement
     * @param referToType
     *            referToType
     * @param referToValue
     *            referToValue
     */
    protected void setSelectedValue(Element referToElement, String referToType, String referToValue) {

        // ComboBox and CheckBox go through the helpers below. Text clears the element's text and
        // puts the value at index 0. Any other type throws.
        if (referToType.equals("ComboBox")) {
            setSelectedToCombomBox(referToElement, referToValue);
        }
        else if (referToType.equals("CheckBox")) {
            setSelectedOfCheckBox(referToElement, referToValue);
        }
        else if (referToType.equals("Text")) {

            XmlUtil.removeElementText(referToElement);
            referToElement.addChild(0, Node.TEXT, referToValue);
        }
        else {

            throw new RuntimeException(
                    XGConverterExceptionUtil.NotSupportedExceptionMessage("Refer fromType", referToType));
        }
    }

    /**
     * Get the selected value of the element according to its type.
     * 
     * @param referFromElement
     *            referFromElement
     * @param referFromType
     *            referFromType
     * @return the value of selected item
     */
    protected String getSelectedValue(Element referFromElement, String referFromType) {

        // This is the source-side twin of setSelectedValue; the two are paired so that a value
        // read from one control type can be written to another.
        if (referFromType.equals("ComboBox")) {
            return getCombomBoxSelectedValue(referFromElement);
        }
        else if (referFromType.equals("CheckBox")) {
            return getCheckBoxSelectedValue(referFromElement);
        }
        else if (referFromType.equals("Text")) {
            return XmlUtil.getElementText(referFromElement);
        }

        throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("Refer fromType",
                referFromType));
    }

    /**
     * 
     * Select the ComboBox item whose value equals the given value.
     * 
     * @param referToElement
     *            referToElement
     * @param referToValue
     *            referToValue
     */
    protected void setSelectedToCombomBox(Element referToElement, String referToValue) {

        // The Item's position in this list becomes selectedIndex, which getCombomBoxSelectedValue
        // reads back through the same list. Example: Item values A, B, C and value B set
        // selectedIndex to "1". If no Item matches, the attribute keeps its old value.
        List itemsList = XmlUtil.findTagsList(referToElement, "Item");

        for (int i = 0; i < itemsList.size(); i++) {

            Element itemElement = (Element) itemsList.get(i);
            String value = XmlUtil.getElementText(XmlUtil.findTag(itemElement, "Value"));
            if (value.equals(referToValue)) {

                referToElement.setAttribute(null, "selectedIndex", String.valueOf(i));
                break;
            }
        }
    }

    /**
     * 
     * Set the selected attribute of a CheckBox.
     * 
     * @param referToElement
     *            referToElement
     * @param referToValue
     *            referToValue
     */
    protected void setSelectedOfCheckBox(Element referToElement, String referToValue) {

        // The mapped value is written as it is, with no conversion to any boolean form.
        referToElement.setAttribute(null, "selected", referToValue);
    }

    /**
     * 
     * Build the fromValue to toValue map of a ValueMap element.
     * 
     * @param valueMapElement
     *            valueMapElement
     * @return valueMap value map
     */
    protected Map getMappingValue(Element valueMapElement) {

        // A duplicate fromValue keeps the last toValue. A Value without fromValue becomes a null
        // key, which HashMap accepts.
        Map valueMap = new HashMap();
        List valueXMLTag = XmlUtil.findTagsList(valueMapElement, "Value");
        for (int i = 0; i < valueXMLTag.size(); i++) {

            Element valueElement = (Element) valueXMLTag.get(i);
            valueMap.put(valueElement.getAttributeValue(null, "fromValue"),
                    valueElement.getAttributeValue(null, "toValue"));
        }
        return valueMap;
    }

    /**
     * 
     * get the value that of ComboBox selected item
     * 
     * @param referFromElement
     *            referFromElement
     * @return the value of selected item
     */
    protected String getCombomBoxSelectedValue(Element referFromElement) {

        // selectedIndex must be present and numeric: a missing attribute makes Integer.parseInt
        // throw NumberFormatException, and an index past the Item list fails in List.get. Example:
        // selectedIndex "2" returns the Value text of the third Item.
        int selectedIndex = Integer.parseInt(referFromElement.getAttributeValue(null, "selectedIndex"));
        Element selectedItemElement = (Element) XmlUtil.findTagsList(referFromElement, "Item").get(selectedIndex);
        return XmlUtil.getElementText(XmlUtil.findTag(selectedItemElement, "Value"));
    }

    /**
     * 
     * Get the value that checkbox if was selected.
     * 
     * @param referFromElement
     *            referFromElement
     * @return the value that checkbox if was selected
     */
    protected String getCheckBoxSelectedValue(Element referFromElement) {

        // Returns null when the attribute is absent, and handleReferElement then looks that null
        // up in the ValueMap.
        return referFromElement.getAttributeValue(null, "selected");
    }

    /**
     * 
     * Handle New element.
     * 
     * @param originalRoot
     *            originalRoot
     * @param patternRoot
     *            patternRoot
     * @param newElement
     *            newElement
     * @throws XGConverterException
     *             convert error
     */
    protected void handleNewElement(Element originalRoot, Element patternRoot, Element newElement)
            throws XGConverterException {

        String newElementTarget = newElement.getAttributeValue(null, "target");
        String newElementType = newElement.getAttributeValue(null, "newElementType");
        Element newFrom = XmlUtil.findTag(newElement, "From");

        Map fromToElement_New_NewFrom = new HashMap();

        // Targets are searched under patternRoot, the tree being built; originalRoot is used only
        // by the GUID LinkTo search.
        findFromToElement(newFrom, patternRoot, fromToElement_New_NewFrom);

        // Only these pairs are accepted: GUID with Attribute, PassWord with Text, and
        // DefaultStringValue with Attribute or Text. Any other newElementType or target throws.
        if (newElementType.equals("GUID")) {

            if (newElementTarget.equals("Attribute")) {

                // get NewElement element value
                String linkTo = newElement.getAttributeValue(null, "linkTo");
                String newAttributeName = newElement.getAttributeValue(null, "newAttributeName");

                Iterator iterator_New = fromToElement_New_NewFrom.keySet().iterator();
                while (iterator_New.hasNext()) {

                    // new Guid replace old Guid
                    Element node_New = (Element) iterator_New.next();
                    // A fresh dictionary for each match keeps one match's old-to-new pairs out of
                    // the next, so two matches holding the same old GUIDs get different new ones.
                    HashMap replaceGuidDictionary = new HashMap();
                    // newGuid first rewrites the GUID attributes in the match's subtree;
                    // changeGuid then updates every other attribute or text in that subtree that
                    // still contains an old GUID.
                    newGuid(node_New, newAttributeName, replaceGuidDictionary);

                    if (linkTo.equals("self")) {

                        changeGuid(node_New, replaceGuidDictionary);
                    }
                    else if (linkTo.equals("other")) {

                        // replace guid by same
                        changeGuid(node_New, replaceGuidDictionary);
                        // linkTo other also rewrites elements elsewhere in originalRoot that refer
                        // to this match. Each LinkTo gives a To path and a LinkRelation, and a
                        // found element is kept when its relation value equals the one read from
                        // the match. This branch needs a non-null originalRoot.
                        List linkToNodesList = new ArrayList();
                        List linkToXMLTag = XmlUtil.findTagsList(newElement, "LinkTo");
                        Element linkRelation_FROMElement = XmlUtil.findTag(newElement, "LinkRelation");
                        // The relation value is the attribute named by linkValueFromAttribute on
                        // the single element that the LinkRelation's From path finds under the
                        // match.
                        String linkRelation_FROMElementValue = getLinkRelationFromValue(node_New,
                                linkRelation_FROMElement);
                        if (linkToXMLTag != null) {

                            for (int i = 0; i < linkToXMLTag.size(); i++) {

                                Element linkToElement = (Element) linkToXMLTag.get(i);
                                Element linkRelation_TOElement = XmlUtil.findTag(linkToElement, "LinkRelation");
                                Element linkTo_TOElement = XmlUtil.findTag(linkToElement, "To");
                                Map fromToElement_LinkTo_TOElement = new HashMap();
                                findFromToElement(linkTo_TOElement, originalRoot, fromToElement_LinkTo_TOElement);

                                Iterator iterator_LinkTo = fromToElement_LinkTo_TOElement.keySet().iterator();
                                while (iterator_LinkTo.hasNext()) {

                                    Element node_LinkTo = (Element) iterator_LinkTo.next();

                                    String linkRelation_TOElementValue = getLinkRelationToValue(node_LinkTo,
                                            linkRelation_TOElement);
                                    // Elements are collected first and rewritten only after every
                                    // LinkTo has been searched, so no rewrite can change the
                                    // relation value of an element still waiting to be compared.
                                    if (linkRelation_TOElementValue.equals(linkRelation_FROMElementValue)) {
                                        linkToNodesList.add(node_LinkTo);
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < linkToNodesList.size(); i++) {
                            Element changeGuidElement = (Element) linkToNodesList.get(i);
                            changeGuid(changeGuidElement, replaceGuidDictionary);
                        }
                    }
                    else {
                        throw new RuntimeException(
                                XGConverterExceptionUtil.NotSupportedExceptionMessage("linkTo", linkTo));
                    }
                }
            }
            else {
                throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("target",
                        newElementTarget));
            }
        }
        else if (newElementType.equals("PassWord")) {

            if (newElementTarget.equals("Text")) {

                // The rule's newPassWordValue is encrypted once through CryptoUtil, and that one
                // output becomes the text of every match.
                String newPassWordValue = newElement.getAttributeValue(null, "newPassWordValue");
                // only support default case.
                String output = CryptoUtil.encryptByCommonKeyForPerpetuatedData(newPassWordValue);

                Iterator iterator_New = fromToElement_New_NewFrom.keySet().iterator();
                while (iterator_New.hasNext()) {

                    Element node_New = (Element) iterator_New.next();

                    // remove element text and add secret text
                    XmlUtil.removeElementText(node_New);
                    node_New.addChild(0, Node.TEXT, output);
                }
            }
            else {
                throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("target",
                        newElementTarget));
            }

        }
        else if (newElementType.equals("DefaultStringValue")) {

            // DefaultStringValue writes fixed values taken from the rule. The attribute form sets
            // newAttributeName to newAttributeValue; the text form replaces the text with
            // newTextValue.
            if (newElementTarget.equals("Attribute")) {
                String newAttributeName = newElement.getAttributeValue(null, "newAttributeName");
                String newAttributeValue = newElement.getAttributeValue(null, "newAttributeValue");
                // Set default value
                Iterator iterator_New = fromToElement_New_NewFrom.keySet().iterator();
                while (iterator_New.hasNext()) {

                    Element node_New = (Element) iterator_New.next();
                    node_New.setAttribute(null, newAttributeName, newAttributeValue);
                }
            }
            else if (newElementTarget.equals("Text")) {
                String newTextValue = newElement.getAttributeValue(null, "newTextValue");
                Iterator iterator_New = fromToElement_New_NewFrom.keySet().iterator();
                while (iterator_New.hasNext()) {

                    Element node_New = (Element) iterator_New.next();
                    // remove element text and add default value
                    XmlUtil.removeElementText(node_New);
                    node_New.addChild(0, Node.TEXT, newTextValue);
                }
            }
            else {
                throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("target",
                        newElementTarget));
            }

        }
        else {
            // An unknown newElementType is rejected even when nothing matched, because the lookup
            // has already run.
            throw new RuntimeException(
                    XGConverterExceptionUtil.NotSupportedExceptionMessage("newElementType", newElementType));
        }

    }

    /**
     * @param originalElement
     *            originalElement
     * @param linkRelationElement
     *            linkRelationElement
     * @return link relation from value
     */
    protected String getLinkRelationFromValue(Element originalElement, Element linkRelationElement) {

        Element from_TOElement = XmlUtil.findTag(linkRelationElement, "From");
        Map fromToElement_From = new HashMap();
        findFromToElement(from_TOElement, originalElement, fromToElement_From);
        // Exactly one element must match the From path under the given element; none or several
        // throws a RuntimeException with no message. That single key is read by copying the key
        // set into a list.
        if (fromToElement_From.size() != 1) {
            throw new RuntimeException();
        }

        List nodesList = new ArrayList();
        nodesList.addAll(fromToElement_From.keySet());
        // The LinkRelation tag's linkValueFromAttribute names the attribute to read, so the
        // relation compares that attribute of the source with the linkValueToAttribute of each
        // candidate.
        return ((Element) nodesList.get(0)).getAttributeValue(
                null,
                linkRelationElement.getAttributeValue(null, "linkValueFromAttribute"));
    }

    /**
     * @param originalElement
     *            originalElement
     * @param linkRelationElement
     *            linkRelationElement
     * @return link relation to value
     */
    protected String getLinkRelationToValue(Element originalElement, Element linkRelationElement) {

        Element from_TOElement = XmlUtil.findTag(linkRelationElement, "To");
        Map fromToElement_From = new HashMap();
        findFromToElement(from_TOElement, originalElement, fromToElement_From);
        // Same contract as getLinkRelationFromValue, using the LinkRelation's To path and
        // linkValueToAttribute; handleNewElement compares the two results with equals.
        if (fromToElement_From.size() != 1) {
            throw new RuntimeException();
        }

        List nodesList = new ArrayList();
        nodesList.addAll(fromToElement_From.keySet());
        return ((Element) nodesList.get(0)).getAttributeValue(
                null,
                linkRelationElement.getAttributeValue(null, "linkValueToAttribute"));
    }

    /**
     * 
     * get the new user input password
     * 
     * @return password
     */
    protected String getNewPassWord() {
        return null;
    }

    /**
     * 
     * new Guid replace old Guid
     * 
     * @param element
     *            element
     * @param newAttributeName
     *            newAttributeName
     * @param replaceGuidDictionary
     *            replaceGuidDictionary
     */
    protected void newGuid(Element element, String newAttributeName, Map replaceGuidDictionary) {

        String oldGuid = element.getAttributeValue(null, newAttributeName);

        try {
            // UUID.fromString is the GUID test. An invalid value, or an absent attribute read as
            // null, makes it throw a RuntimeException, and the attribute is left alone.
            UUID.fromString(oldGuid);
            // A new random UUID replaces the value and the old-to-new pair is recorded. If the
            // same old GUID appears twice in the subtree, each place gets its own new value and
            // the dictionary keeps the last.
            String newGuid = UUID.randomUUID().toString();
            element.setAttribute(null, newAttributeName, newGuid);
            replaceGuidDictionary.put(oldGuid, newGuid);
        }
        catch (RuntimeException e) {
            // not a GUID: leave the attribute as it is
        }

        // Recurses depth first through element children only, so every element of the subtree is
        // checked for the same attribute name.
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                Element oneElement = element.getElement(i);
                newGuid(oneElement, newAttributeName, replaceGuidDictionary);
            }
        }
    }

    /**
     * 
     * replace guid by same
     * 
     * @param element
     *            element
     * @param replaceGuidDictionary
     *            replaceGuidDictionary
     */
    protected void changeGuid(Element element, Map replaceGuidDictionary) {

        // References are found by substring: with G1 mapped to G2, an attribute ref="#G1" becomes
        // ref="#G2". Every attribute of the element is checked, whatever its name.
        for (int i = 0; i < element.getAttributeCount(); i++) {

            String attributeValue = element.getAttributeValue(i);
            Iterator iterator_New = replaceGuidDictionary.entrySet().iterator();
            while (iterator_New.hasNext()) {

                Map.Entry replaceGuidDictionary_Entry = (Map.Entry) iterator_New.next();
                String guid = (String) replaceGuidDictionary_Entry.getKey();
                if (attributeValue.contains(guid)) {

                    String newGuid = (String) replaceGuidDictionary_Entry.getValue();
                    element.setAttribute(null, element.getAttributeName(i), attributeValue.replace(guid, newGuid));
                }
            }
        }

        // Each child element's attributes are updated here. The recursive call then repeats the
        // attribute pass for that child and goes on into its children and text nodes.
        for (int i = 0; i < element.getChildCount(); i++) {

            if (element.getType(i) == Node.ELEMENT) {

                Element oneElement = element.getElement(i);

                for (int j = 0; j < oneElement.getAttributeCount(); j++) {

                    String attributeValue = oneElement.getAttributeValue(j);
                    Iterator iterator_New = replaceGuidDictionary.entrySet().iterator();
                    while (iterator_New.hasNext()) {

                        Map.Entry replaceGuidDictionary_Entry = (Map.Entry) iterator_New.next();
                        String guid = (String) replaceGuidDictionary_Entry.getKey();
                        if (attributeValue.contains(guid)) {

                            String newGuid = (String) replaceGuidDictionary_Entry.getValue();
                            oneElement.setAttribute(null,
                                    oneElement.getAttributeName(j),
                                    attributeValue.replace(guid, newGuid));
                        }
                    }
                }
                changeGuid(oneElement, replaceGuidDictionary);
            }
            else if (element.getType(i) == Node.TEXT) {

                String elementText = element.getText(i);

                Iterator iterator_New = replaceGuidDictionary.entrySet().iterator();
                while (iterator_New.hasNext()) {

                    Map.Entry replaceGuidDictionary_Entry = (Map.Entry) iterator_New.next();
                    String guid = (String) replaceGuidDictionary_Entry.getKey();
                    if (elementText.contains(guid)) {

                        String newGuid = (String) replaceGuidDictionary_Entry.getValue();
                        // The text node is swapped by removing it and adding the new text at index
                        // i, which keeps the child count and the positions of later children
                        // unchanged.
                        element.removeChild(i);
                        element.addChild(i, Node.TEXT, elementText.replace(guid, newGuid));
                    }
                }
            }
        }
    }

    /**
     * 
     * Convert normal element.
     * 
     * @param convertElement
     *            convert rule
     * @param doc
     *            Document object that need to be modified
     * @param versionInfo
     *            versionInfo
     * @param resourcePath
     *            The path of resource file
     * @param dataType
     *            The data type of converteding XML file
     * @param language
     *            language
     * @throws XGConverterException
     *             convert error.
     */
    protected void convertOriginalElement(Element convertElement,
            Document doc,
            RouteInfo versionInfo,
            String resourcePath,
            String dataType,
            String language) throws XGConverterException {

        Element docRoot = doc.getRootElement();
        Element originalFrom = XmlUtil.findTag(convertElement, "From");
        Map fromToElement = new HashMap();

        // Matches are edited in place and the map's index values are not used. An empty tagPath,
        // which selects the start element itself, is therefore allowed here.
        findFromToElement(originalFrom, docRoot, fromToElement);

        Iterator iterator_From = fromToElement.entrySet().iterator();

        while (iterator_From.hasNext()) {

            Map.Entry fromToElementEntry = (Map.Entry) iterator_From.next();
            Element originalElement = (Element) fromToElementEntry.getKey();

            // For each match, the steps run in the ConvertElement's order, all acting on that
            // match's subtree.
            for (int i = 0; i < convertElement.getChildCount(); i++) {

                // get single convert element
                if (convertElement.getType(i) == Node.ELEMENT) {

                    Element subElement = convertElement.getElement(i);

                    if (subElement.getName().equals("From")) {

                        // do nothing now
                    }
                    else if (subElement.getName().equals("Replace")) {

                        List replaceElements = XmlUtil.findTagsList(subElement, "ReplaceElement");
                        for (int j = 0; j < replaceElements.size(); j++) {

                            handleReplaceElement(originalElement, (Element) replaceElements.get(j));
                        }
                    }
                    else if (subElement.getName().equals("Insert")) {

                        List insertElements = XmlUtil.findTagsList(subElement, "InsertElement");
                        for (int j = 0; j < insertElements.size(); j++) {
                            handleInsertElement(originalElement,
                                    (Element) insertElements.get(j),
                                    versionInfo,
                                    dataType,
                                    language);
                        }
                    }
                    else if (subElement.getName().equals("InsertByRefer")) {

                        List insertElements = XmlUtil.findTagsList(subElement, "InsertByReferElement");
                        for (int j = 0; j < insertElements.size(); j++) {
                            handleInsertByReferElement(originalElement,
                                    (Element) insertElements.get(j),
                                    versionInfo,
                                    resourcePath,
                                    dataType,
                                    language);
                        }
                    }
                    else if (subElement.getName().equals("New")) {

                        List newElements = XmlUtil.findTagsList(subElement, "NewElement");
                        for (int j = 0; j < newElements.size(); j++) {
                            // There is no separate original tree here, so originalRoot is null and
                            // the match itself is the tree that New searches.
                            handleNewElement(null, originalElement, (Element) newElements.get(j));
                        }
                    }
                    else if (subElement.getName().equals("Inherit")) {
                        List inheritElements = XmlUtil.findTagsList(subElement, "InheritElement");
                        for (int j = 0; j < inheritElements.size(); j++) {
                            // The match is both source and destination, so Inherit copies values
                            // between two parts of the same subtree.
                            handleInheritElement(originalElement,
                                    originalElement,
                                    (Element) inheritElements.get(j));
                        }
                    }
                    else if (subElement.getName().equals("IdReferByFile")) {
                        List idReferByFileElements = XmlUtil.findTagsList(subElement, "IdReferByFileElement");
                        for (int j = 0; j < idReferByFileElements.size(); j++) {
                            // IdReferByFile is left to the subclass's handleIdReferByFile, which
                            // receives resourcePath.
                            handleIdReferByFile(originalElement, (Element) idReferByFileElements.get(j), resourcePath);
                        }
                    }
                    else {
                        throw new RuntimeException(
                                XGConverterExceptionUtil.NotSupportedExceptionMessage("Children element name of ConvertElement",
                                        subElement.getName()));
                    }
                }
            }
        }
    }

    /**
     * 
     * handle subID by the value of element.
     * 
     * @param currentElement
     *            currentElement
     * @param subIdHandleElement
     *            subIdHandleElement
     * @param resourcePath
     *            resourcePath
     * @throws XGConverterException
     *             convert error
     */
    abstract void handleIdReferByFile(Element currentElement, Element subIdHandleElement, String resourcePath)
            throws XGConverterException;

    /**
     * 
     * Insert the content of the insert file, filled from the referred elements, into each matched element.
     * 
     * @param currentElement
     *            currentElement
     * @param insertElement
     *            insertElement
     * @param versionInfo
     *            versionInfo
     * @param resourcePath
     *            resourcePath
     * @param dataType
     *            dataType
     * @param language
     *            language
     * @throws XGConverterException
     *             convert error
     */
    protected void handleInsertByReferElement(Element currentElement,
            Element insertElement,
            RouteInfo versionInfo,
            String resourcePath,
            String dataType,
            String language) throws XGConverterException {

        // Two files are involved. The insert template is resolved against the rule directory; for
        // referFrom File, a reference file under resourcePath supplies the elements that fill the
        // template.
        String insertPath = XGConverterUtil.getConvertRulePathById(versionInfo, dataType)
                + insertElement.getAttributeValue(null, "insertElementFilePath");
        Element referFromXMLTag = XmlUtil.findTag(insertElement, "ReferFrom");
        Element referFromFromXMLTag = XmlUtil.findTag(referFromXMLTag, "From");
        String referFromType = referFromXMLTag.getAttributeValue(null, "referFrom");

        Map referFull = new HashMap();
        // When a language is set, the reference file name gets a language suffix first. Example:
        // filePath "labels.xml" with language "ja" reads resourcePath + "labels_ja.xml". A
        // referFrom value other than File or OriginalElement leaves referFull empty, and nothing
        // is inserted.
        if (referFromType.equals("File")) {
            String referFilePath = referFromXMLTag.getAttributeValue(null, "filePath");
            if (language != null && !language.trim().equals("")) {
                referFilePath = getFileNameWithLanguage(referFilePath, language);
            }
            referFilePath = resourcePath + referFilePath;
            // The path of reference file
            if (referFilePath != null) {
                Document tempDoc = XmlUtil.getDocument(referFilePath);
                findFromToElement(referFromFromXMLTag, tempDoc.getRootElement(), referFull);
            }
        }
        else if (referFromType.equals("OriginalElement")) {

            // OriginalElement takes the reference elements from the current match itself.
            findFromToElement(referFromFromXMLTag, currentElement, referFull);

        }

        // The InheritElement and NewElement tags of the insert rule are applied to every template
        // copy. The inherits read from the reference element, and the News treat the target as
        // originalRoot.
        List inheritNodesList = XmlUtil.findTagsList(insertElement, "InheritElement");
        List newNodesList = XmlUtil.findTagsList(insertElement, "NewElement");

        Element fromFormXML = XmlUtil.findTag(insertElement, "From");

        Map fromFormFilePathElement = new HashMap();

        findFromToElement(fromFormXML, currentElement, fromFormFilePathElement);

        // Each target gets one template copy per reference element. Example: two targets and three
        // reference elements parse the template six times and append three filled copies to each
        // target.
        Iterator iterator = fromFormFilePathElement.keySet().iterator();
        while (iterator.hasNext()) {

            Iterator iterator_REFER = referFull.keySet().iterator();

            Element from_element = (Element) iterator.next();
            while (iterator_REFER.hasNext()) {

                Element refer_element = (Element) iterator_REFER.next();

                // The template is parsed anew for each pair, so no node is shared between
                // insertions. regulateDocumentByLanguage runs on the fresh copy before it is
                // filled.
                Document tempDoc = XmlUtil.getDocument(insertPath);
                XGConverterUtil.regulateDocumentByLanguage(tempDoc, versionInfo, language);

                Element insertDocumentRoot = tempDoc.getRootElement();

                if (inheritNodesList != null) {
                    for (int i = 0; i < inheritNodesList.size(); i++) {
                        handleInheritElement(refer_element,
                                insertDocumentRoot,
                                (Element) inheritNodesList.get(i));
                    }
                }

                if (newNodesList != null) {
                    for (int i = 0; i < newNodesList.size(); i++) {
                        handleNewElement(from_element, insertDocumentRoot, (Element) newNodesList.get(i));
                    }
                }

                // Only the template root's children are appended, at the end of the target and
                // with their node types kept; the root element itself is not inserted.
                for (int i = 0; i < insertDocumentRoot.getChildCount(); i++) {
                    from_element.addChild(from_element.getChildCount(),
                            insertDocumentRoot.getType(i),
                            insertDocumentRoot.getChild(i));
                }
            }
        }
    }

    /**
     * Handle Insert element
     * 
     * @param currentElement
     *            currentElement
     * @param insertElement
     *            insertElement
     * @param versionInfo
     *            versionInfo
     * @param dataType
     *            dataType
     * @param language
     *            language
     * @throws XGConverterException
     *             convert error
     */
    protected void handleInsertElement(Element currentElement,
            Element insertElement,
            RouteInfo versionInfo,
            String dataType,
            String language) throws XGConverterException {

        // Resolves the template as handleInsertByReferElement does, but inserts it unfilled and
        // adds no language suffix to file names; only regulateDocumentByLanguage adapts it.
        String insertPath = XGConverterUtil.getConvertRulePathById(versionInfo, dataType)
                + insertElement.getAttributeValue(null, "insertElementFilePath");
        Element insertFrom = XmlUtil.findTag(insertElement, "From");
        Map fromToElement_Insert_InsertFrom = new HashMap();

        findFromToElement(insertFrom, currentElement, fromToElement_Insert_InsertFrom);

        Iterator iterator = fromToElement_Insert_InsertFrom.keySet().iterator();
        while (iterator.hasNext()) {

            Element node = (Element) iterator.next();
            // A fresh copy for each match, so each target receives its own nodes.
            Document tempDoc = XmlUtil.getDocument(insertPath);
            XGConverterUtil.regulateDocumentByLanguage(tempDoc, versionInfo, language);

            Element insertDocumentRoot = tempDoc.getRootElement();
            for (int i = 0; i < insertDocumentRoot.getChildCount(); i++) {

                node.addChild(node.getChildCount(),
                        insertDocumentRoot.getType(i),
                        insertDocumentRoot.getChild(i));
            }

        }

    }

    /**
     * Handle replace 'ReplaceElement' element.
     * 
     * @param currentElement
     *            currentElement
     * @param replaceElement
     *            replaceElement
     */
    protected void handleReplaceElement(Element currentElement, Element replaceElement) {

        String replaceTarget = replaceElement.getAttributeValue(null, "target");

        Element replaceFrom = XmlUtil.findTag(replaceElement, "From");

        Element originalValueXMLTag = XmlUtil.findTag(replaceElement, "ValueMap");

        // Values and element names go through convertToNewString, which supports the
        // @#InheritValue#@ placeholder; AttributeName uses exact lookup instead.
        Map valueMap = getMappingValue(originalValueXMLTag);

        Map fromToElement_Replace_ReplaceFrom = new HashMap();

        findFromToElement(replaceFrom, currentElement, fromToElement_Replace_ReplaceFrom);

        // An unsupported target is detected only inside this loop, so it passes without error when
        // nothing matches.
        Iterator iterator = fromToElement_Replace_ReplaceFrom.keySet().iterator();
        while (iterator.hasNext()) {

            Element node = (Element) iterator.next();
            if (replaceTarget.equals("Attribute")) {

                String replaceineName = replaceElement.getAttributeValue(null, "replaceAttributeName");
                String replaceValue = convertToNewString(node.getAttributeValue(null, replaceineName),
                        valueMap);

                // convertToNewString returns null for a missing attribute or when no entry
                // applies, and the attribute is then left as it is.
                if (replaceValue != null) {

                    node.setAttribute(null, replaceineName, replaceValue);
                }
            }
            else if (replaceTarget.equals("Text")) {

                String replaceValue = convertToNewString(XmlUtil.getElementText(node), valueMap);
                if (replaceValue != null) {

                    // Text is replaced only when an entry applied; the old text is cleared and the
                    // new text goes to index 0.
                    XmlUtil.removeElementText(node);
                    node.addChild(0, Node.TEXT, replaceValue);
                }
            }
            else if (replaceTarget.equals("ElementName")) {

                String replaceValue = convertToNewString(node.getName(), valueMap);
                if (replaceValue != null) {

                    // ElementName renames the matched element itself, so later rules must use the
                    // new name in their tagPath.
                    node.setName(replaceValue);
                }
            }
            else if (replaceTarget.equals("AttributeName")) {

                // Renames are collected first and applied after the scan, because adding and
                // removing attributes while walking them by index would shift positions still to
                // be read. Example: attributes old="v" and other="w", with ValueMap old to new,
                // give new="v" and other="w".
                Map replaceMap = new HashMap();

                for (int i = 0; i < node.getAttributeCount(); i++) {

                    String attributeName = node.getAttributeName(i);
                    String newAttributeName = (String) valueMap.get(attributeName);
                    if (newAttributeName != null) {
                        replaceMap.put(attributeName, newAttributeName);
                    }
                }

                Iterator replaceMapIterator = replaceMap.entrySet().iterator();
                while (replaceMapIterator.hasNext()) {

                    Map.Entry replaceMapEntry = (Map.Entry) replaceMapIterator.next();
                    String oldAttributeName = (String) replaceMapEntry.getKey();
                    String newAttributeName = (String) replaceMapEntry.getValue();
                    node.setAttribute(null, newAttributeName, node.getAttributeValue(null, oldAttributeName));
                    // kXML removes an existing attribute when it is set to null, which completes
                    // the rename; the value was copied to the new name on the line before.
                    node.setAttribute(null, oldAttributeName, null);
                }

            }
            else {
                throw new RuntimeException(XGConverterExceptionUtil.NotSupportedExceptionMessage("target",
                        replaceTarget));
            }
        }
    }

    /**
     * 
     * Map the string through the value map; "@#InheritValue#@" in a key keeps that part of the old string.
     *  
     * @param oldString oldString
     * @param valueMap valueMap
     * @return the new string, or null if no entry matched
     */
    protected String convertToNewString(String oldString, Map valueMap) {
        String InheritValue = "@#InheritValue#@";
        String result = null;
        // A null input, such as a missing attribute, yields null, which callers treat as nothing
        // to replace.
        if (oldString == null) {
            return result;
        }
        // Each entry is tried against the original string, and each match overwrites result. When
        // several keys apply, the last one in the map's iteration order wins, and edits do not
        // accumulate.
        Iterator valueMapIterator = valueMap.entrySet().iterator();
        while (valueMapIterator.hasNext()) {

            Map.Entry valueMapEntry = (Map.Entry) valueMapIterator.next();
            String oldSubstring = (String) valueMapEntry.getKey();
            String newSubString = (String) valueMapEntry.getValue();
            // A placeholder key keeps the part of the old string that lies between the text before
            // and after @#InheritValue#@. The toValue must contain the marker as well.
            if (oldSubstring.indexOf(InheritValue) != -1) {

                String startString = oldSubstring.substring(0, oldSubstring.indexOf(InheritValue));
                String endString = oldSubstring.substring(oldSubstring.indexOf(InheritValue) + InheritValue.length(),
                        oldSubstring.length());
                // Example: key "ID_@#InheritValue#@_X", toValue "NEW_@#InheritValue#@", old
                // "ID_42_X". Then startString is "ID_", endString is "_X", endIndex is
                // indexOf("_X", 3) = 5, middle is substring(3, 5) = "42", and the result is
                // "NEW_42".
                if (oldString.indexOf(startString) != -1 && oldString.indexOf(endString) != -1) {

                    int endIndex = 0;
                    if (endString.length() == 0) {
                        endIndex = oldString.length();
                    }
                    else {
                        endIndex = oldString.indexOf(endString, startString.length());
                    }
                    // The middle starts at startString.length(), not at the place startString was
                    // found, so the prefix is taken as the start of the old string.
                    String middleValue = oldString.substring(startString.length(), endIndex);
                    result = newSubString.substring(0, newSubString.indexOf(InheritValue))
                            + middleValue
                            + newSubString.substring(newSubString.indexOf(InheritValue) + InheritValue.length(),
                                    newSubString.length());
                }
            }
            else {
                if (oldString.indexOf(oldSubstring) != -1) {

                    // A plain key replaces every occurrence. Example: key "-", toValue "_" and old
                    // "a-b-c" give "a_b_c".
                    result = oldString.replace(oldSubstring, newSubString);
                }
            }
        }
        return result;
    }


    /**
     * Find the sub element according to the 'from' tag.
     * 
     * @param fromToElementXMLTag
     *            fromToElementXMLTag
     * @param element
     *            element
     * @param fromToElementMap
     *            fromToElementMap
     */
    protected void findFromToElement(Element fromToElementXMLTag, Element element, Map fromToElementMap) {

        // The From or To tag describes a search. tagPath is a dotted path of tag names; id filters
        // on an id attribute; the subId attributes filter on a child tag's attribute; fromRoot
        // restarts at the document's root element.
        String tagPath = fromToElementXMLTag.getAttributeValue(null, "tagPath");
        String id = fromToElementXMLTag.getAttributeValue(null, "id");
        String subsidTag = fromToElementXMLTag.getAttributeValue(null, "subIdTag");
        String subsidAttributeName = fromToElementXMLTag.getAttributeValue(null, "subIdAttributeName");
        String subsidAttributeValue = fromToElementXMLTag.getAttributeValue(null, "subIdAttributeValue");
        String fromRoot = fromToElementXMLTag.getAttributeValue(null, "fromRoot");

        Element elementFrom = element;
        if (fromRoot != null && fromRoot.equals("true")) {
            // fromRoot needs the element to belong to a Document, since its root is cast to one.
            elementFrom = ((Document) elementFrom.getRoot()).getRootElement();
        }

        List patternList = regulateTagPath(tagPath);
        // An empty or missing tagPath selects the start element itself, stored with a null value
        // where other matches carry the value from XmlUtil.findTags.
        if (patternList.size() == 0) {
            fromToElementMap.put(elementFrom, null);
            return;
        }

        // according to the data information, find the data information
        Map fromToElementMap_1Level = findElement(elementFrom,
                patternList,
                id,
                subsidTag,
                subsidAttributeName,
                subsidAttributeValue);

        // A nested tag of the same name chains searches. Its path is applied from each element
        // found at this level, and only the deepest level's matches reach the caller's map.
        // Example: From tagPath "A" containing From tagPath "B" yields the B elements under each
        // matched A.
        Element fromToElementXMLTagParent = XmlUtil.findTag(fromToElementXMLTag,
                fromToElementXMLTag.getName());
        if (fromToElementXMLTagParent == null) {

            // Results merge into the caller's map, so an element found more than once collapses to
            // a single key.
            fromToElementMap.putAll(fromToElementMap_1Level);
        }
        else {
            Iterator iterator = fromToElementMap_1Level.keySet().iterator();
            while (iterator.hasNext()) {

                Element element_recursion = (Element) iterator.next();
                findFromToElement(fromToElementXMLTagParent, element_recursion, fromToElementMap);
            }
        }
    }

    /**
     * Reg the path string.
     * 
     * @param strPath
     *            strPath
     * @return list of tag path
     */
    private List regulateTagPath(String strPath) {

        int index = -1;
        List tagPathList = new ArrayList();
        // A null or blank path gives an empty list, which findFromToElement treats as selecting
        // the start element.
        if (strPath == null) {
            return tagPathList;
        }

        String tmptag = strPath;
        if (tmptag.trim().equals("")) {
            return tagPathList;
        }
        // Each pass takes the text before the next dot and keeps the rest; the last piece is added
        // when no dot remains. Example: "A.B.C" gives [A, B, C] and "A." gives [A, ""].
        do {

            index = tmptag.indexOf(".");
            if (index == -1) {

                tagPathList.add(tmptag);
            }
            else {

                tagPathList.add(tmptag.subSequence(0, index));
                tmptag = tmptag.substring(index + 1, tmptag.length());
            }
        } while (index != -1);
        return tagPathList;
    }

    /**
     * Get All TheLast Element.
     * 
     * @param element
     *            element
     * @param datePathElementsTag
     *            datePathElementsTag
     * @param lastelementsList
     *            lastelementsList
     */
    private void getAllSubLastElement(Element element, List datePathElementsTag, List lastelementsList) {

        // Collects the elements under which the last path segment is searched. With one segment,
        // that is the element itself; with two, it is everything findTagsList finds for the first
        // segment. Longer paths recurse with the path minus its first segment. The path must not
        // be empty, and findFromToElement returns before calling with an empty one.
        List elementsList = new ArrayList();
        List tmpDatePathElements = new ArrayList();
        tmpDatePathElements.addAll(datePathElementsTag);
        tmpDatePathElements.remove(0);
        if (datePathElementsTag.size() == 1) {

            lastelementsList.add(element);
        }
        else {

            for (int i = 0; i < datePathElementsTag.size() - 1; i++) {

                // get everyone first tag
                elementsList = XmlUtil.findTagsList(element, (String) datePathElementsTag.get(i));
                if (datePathElementsTag.size() == 2) {

                    lastelementsList.addAll(elementsList);
                }
                else {

                    for (int j = 0; j < elementsList.size(); j++) {

                        getAllSubLastElement((Element) elementsList.get(j),
                                tmpDatePathElements,
                                lastelementsList);
                    }
                }
            }
        }
    }

    /**
     * According to the data path string information and support id feature, get the data element.
     * 
     * @param element
     *            element
     * @param datePathElementsTag
     *            datePathElementsTag
     * @param id
     *            id
     * @param subIdTag
     *            subIdTag
     * @param subIdAttributeName
     *            subIdAttributeName
     * @param subIdAttributeValue
     *            subIdAttributeValue
     * @return map map
     */
    private Map findElement(
            Element element,
            List datePathElementsTag,
            String id,
            String subIdTag,
            String subIdAttributeName,
            String subIdAttributeValue) {

        List lastLevelElementsList = new ArrayList();
        // get the last tag of the element
        Map tmpFindElement = new LinkedHashMap();
        Map findElement = new LinkedHashMap();

        // Example: path [Panel, Field] first gathers the Panel elements, then asks
        // XmlUtil.findTags for Field under each of them.
        getAllSubLastElement(element, datePathElementsTag, lastLevelElementsList);

        for (int i = 0; i < lastLevelElementsList.size(); i++) {

            // XmlUtil.findTags returns a map from element to a value, which convertPatternElement
            // uses as the element's index in its parent. The LinkedHashMap keeps the order in
            // which elements were found.
            Map tmpfindElement = XmlUtil.findTags((Element) lastLevelElementsList.get(i),
                    (String) datePathElementsTag.get(datePathElementsTag.size() - 1));

            tmpFindElement.putAll(tmpfindElement);
        }

        if (tmpFindElement == null) {

            return findElement;
        }

        // The From tag must carry id; an empty value turns id filtering off. Without an id, the
        // subId attributes can keep only elements holding a subIdTag whose subIdAttributeName
        // equals subIdAttributeValue.
        if (id.equals("")) {

            if (subIdAttributeName == null) {

                findElement.putAll(tmpFindElement);
            }
            else {

                Iterator findElementIterator = tmpFindElement.keySet().iterator();
                while (findElementIterator.hasNext()) {

                    Element findElementValue = (Element) findElementIterator.next();
                    List subidList = XmlUtil.findTagsList(findElementValue, subIdTag);

                    if (subidList != null) {

                        for (int n = 0; n < subidList.size(); n++) {

                            // Example: subIdTag Param, subIdAttributeName key and
                            // subIdAttributeValue mode keep an element only if one of its Param
                            // tags found by findTagsList has key="mode".
                            if (((Element) subidList.get(n))
                                    .getAttributeValue(null, subIdAttributeName)
                                    .equals(subIdAttributeValue)) {

                                findElement.put(findElementValue, tmpFindElement.get(findElementValue));
                            }
                        }
                    }
                }
            }
        }
        else {

            Iterator iterator_ID = tmpFindElement.keySet().iterator();
            while (iterator_ID.hasNext()) {

                Element idElemen = (Element) iterator_ID.next();
                try {
                    String idElementValue = idElemen.getAttributeValue(null, "id");
                    // A non-empty id keeps the elements whose own id attribute equals it exactly.
                    if (idElementValue.equals(id)) {

                        findElement.put(idElemen, tmpFindElement.get(idElemen));
                    }
                }
                catch (RuntimeException e) {
                    // element without id: skip it
                }
            }
        }

        return findElement;
    }

    /**
     * Inserts "_" plus the language before the last dot in the whole string, or appends it when
     * there is no dot. Example: "labels.xml" with "ja" gives "labels_ja.xml", and "labels" gives
     * "labels_ja". The last dot may sit in a directory name: "dir.v1/labels" gives
     * "dir_ja.v1/labels".
     */
    private String getFileNameWithLanguage(String originalFileName, String language) {

        int flagIndex = originalFileName.lastIndexOf(".");
        // Resource file name.
        if (flagIndex == -1) {

            return originalFileName + "_" + language;

        }

        return originalFileName.substring(0, flagIndex) + "_"
                + language
                + originalFileName.substring(flagIndex);
    }

}
