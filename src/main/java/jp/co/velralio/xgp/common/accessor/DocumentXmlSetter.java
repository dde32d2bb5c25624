package jp.co.velralio.xgp.common.accessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

/**
 * 
 * This is the class, which provides APIs to put and modify the data to the Document.xml.
 * 
 *
 */
public class DocumentXmlSetter extends AbstractXmlAccessor {
	
	/**
	 * Adds the property data with the specified prefix.
	 * @param prefix	a prefix
	 * @param propertyMap	the map of the property data
	 */
	public void addProperties(String prefix, Map propertyMap){
		if(propertyMap != null){
			// Gets the properties element
			Element documentEle = getRoot();
			Element propertiesEle = KDomUtil.findTag(documentEle, DocumentXmlConsts.PROPERTIES);
			if(propertiesEle == null){
				propertiesEle = KDomUtil.addElement(documentEle, DocumentXmlConsts.PROPERTIES);
			}
			
			// Gets the element of the specified prefix 
			Element prefixEle = KDomUtil.findTag(propertiesEle, prefix);
			if (prefixEle == null) {
				prefixEle = KDomUtil.addElement(propertiesEle, prefix);
			}

			// Make the property elements
			Iterator propertyIterator = propertyMap.entrySet().iterator();
			while(propertyIterator.hasNext()){
				Map.Entry entry = (Map.Entry)propertyIterator.next();
				String key = (String)entry.getKey();
				Element propertyEle = KDomUtil.addElement(prefixEle, DocumentXmlConsts.PROPERTY, DocumentXmlConsts.ID, key);
				Element valueEle = KDomUtil.addElement(propertyEle, DocumentXmlConsts.VALUE);
				KDomUtil.addText(valueEle, (String)entry.getValue());
			}
		}
	}

	/**
	 * Adds the property data with the specified prefix.
	 * 	A new property element is always added under the prefix element,
	 * 	even if a property with the same ID already exists.
	 * @param prefix	a prefix
	 * @param id			the property id
	 * @param valueArray	the array of the property value
	 */
	public void addProperty(String prefix, String id, List valueArray){
		if(valueArray != null){
			Element documentEle = getRoot();
			Element propertiesEle = KDomUtil.findTag(documentEle, DocumentXmlConsts.PROPERTIES);
			if(propertiesEle == null){
				propertiesEle = KDomUtil.addElement(documentEle, DocumentXmlConsts.PROPERTIES);
			}

			// Add the prefix element
			Element prefixEle = KDomUtil.findTag(propertiesEle, prefix);
			if (prefixEle == null) {
				prefixEle = KDomUtil.addElement(propertiesEle, prefix);
			}
			
			// Add a new property
			Element propertyEle = KDomUtil.addElement(
					prefixEle, DocumentXmlConsts.PROPERTY, DocumentXmlConsts.ID, id);
			
			// Add the value of the property
			for(int i = 0; i < valueArray.size(); i++){
				String value = (String)valueArray.get(i);
				Element valueElm = KDomUtil.addElement(propertyEle, DocumentXmlConsts.VALUE);
				KDomUtil.addText(valueElm, value);
			}
		}
	}
	
	/**
	 * Adds the contents with the specified section number, rendition type and render target folder path.
	 * @param sectionNum	the section number
	 * @param type		the type of the rendition
	 * @param path		the path of the contents
	 * @param propertyMap	the map of the property data
	 */
	public void addContentData(int sectionNum, String type, String path, Map propertyMap) {
		// Add a content element
		Element documentEle = getRoot();
		Element contentElement = KDomUtil.findTag(documentEle, DocumentXmlConsts.CONTENT);
		if (contentElement == null) {
			contentElement = KDomUtil.addElement(documentEle, DocumentXmlConsts.CONTENT);
		}

		// Check conflict data(page number and rendition type)
		Element sectionEle = KDomUtil.findTag(
				contentElement, DocumentXmlConsts.NUMBER, String.valueOf(sectionNum));
		Element renditionEle = null;

		Map attrMap = new HashMap();
		attrMap.put(DocumentXmlConsts.TYPE, type);

		if (sectionEle != null) {
			renditionEle = KDomUtil.findTag(sectionEle, attrMap);
		} else {
			// Add a section element
			sectionEle = KDomUtil.addElement(contentElement, DocumentXmlConsts.SECTION, DocumentXmlConsts.NUMBER, String
					.valueOf(sectionNum));
		}

		if (renditionEle == null) {
			// Add a rendition element
			attrMap.put(DocumentXmlConsts.PATH, path);
			renditionEle = KDomUtil.addElement(
					sectionEle, DocumentXmlConsts.RENDITION, attrMap);
		}

		if (path != null) {
			KDomUtil.setAttribute(renditionEle, DocumentXmlConsts.PATH, path);
		}

		// Set property data
		if(propertyMap != null){
			KDomUtil.addFlatTypeProperties(renditionEle, propertyMap);
		}
	}
	
	/**
	 * Adds the contents with the specified section number, rendition type, render target folder path and the boolean indicating whether the directory for render exist or not.
	 * @param sectionNum	the section number
	 * @param type		the type of the rendition
	 * @param path		the path of the contents
	 * @param inside		the boolean to check whether the renditiondir exists or not
	 * @param propertyMap	the map of the property data
	 */
	public void addContentData(int sectionNum, String type, String path, boolean inside, Map propertyMap){
		// Add a content element
		Element documentEle = getRoot();
		Element contentElement = KDomUtil.findTag(documentEle, DocumentXmlConsts.CONTENT);
		if (contentElement == null) {
			contentElement = KDomUtil.addElement(documentEle, DocumentXmlConsts.CONTENT);
		}

		// Check conflict data(page number and rendition type)
		Element sectionEle = KDomUtil.findTag(contentElement, DocumentXmlConsts.NUMBER, String.valueOf(sectionNum));
		Element renditionEle = null;

		Map attrMap = new HashMap();
		attrMap.put(DocumentXmlConsts.TYPE, type);

		if (sectionEle != null) {
			renditionEle = KDomUtil.findTag(sectionEle, attrMap);
		} else {
			// Add a section element
			sectionEle = KDomUtil.addElement(contentElement, DocumentXmlConsts.SECTION, DocumentXmlConsts.NUMBER, String
					.valueOf(sectionNum));
		}

		if (renditionEle == null) {
			// Add a rendition element
			attrMap.put(DocumentXmlConsts.PATH, path);
			attrMap.put(DocumentXmlConsts.INSIDE, String.valueOf(inside));
			renditionEle = KDomUtil.addElement(sectionEle, DocumentXmlConsts.RENDITION, attrMap);
		} else {
			if (path != null) {
				KDomUtil.setAttribute(renditionEle, DocumentXmlConsts.PATH, path);
			}
			KDomUtil.setAttribute(renditionEle, DocumentXmlConsts.INSIDE, String.valueOf(inside));
		}

		// Set property data
		if (propertyMap != null) {
			KDomUtil.addFlatTypeProperties(renditionEle, propertyMap);
		}
	}
	
	/**
	 * Sets the contents with the specified section number, the array which has the contents types and corresponding contents attributes.
	 * @param sectionNum	the section number
	 * @param types		the type of the rendition
	 * @param filePaths		the path of the contents
	 * @param insides		the array of booleans to check if the renditiondir exists or not
	 * @param propertyList	the list which has a Map of property data
	 */
	public void setContentData(int sectionNum, List types, List filePaths, List insides, List propertyList){
		// Add a content element
		Element documentEle = getRoot();
		Element contentElement = KDomUtil.findTag(documentEle, DocumentXmlConsts.CONTENT);
		if (contentElement == null) {
			contentElement = KDomUtil.addElement(documentEle, DocumentXmlConsts.CONTENT);
		}

		// Add a section element
		Element sectionElement = KDomUtil.addElement(
				contentElement, DocumentXmlConsts.SECTION, DocumentXmlConsts.NUMBER, String.valueOf(sectionNum));

		// Add a rendition element
		for(int i=0; i<types.size(); i++){
			Element renditionEle = null;

			// Set the rendition type 
			Map attributes = new HashMap();
			attributes.put(DocumentXmlConsts.TYPE, types.get(i));

			// Set the path
			if(i < filePaths.size()){
				attributes.put(DocumentXmlConsts.PATH, filePaths.get(i));
			}

			// Set the inside information
			if (i < insides.size()) {
				attributes.put(DocumentXmlConsts.INSIDE, String.valueOf(insides.get(i)));
			}

			//Add a rendition element
			renditionEle = KDomUtil.addElement(sectionElement, DocumentXmlConsts.RENDITION, attributes);

			// Set the property data
			if(i < propertyList.size()){
				Map propertyMap = (Map)propertyList.get(i);
				KDomUtil.addFlatTypeProperties(renditionEle, propertyMap);
			}
		}
	}
	
	/**
	 * Creates the root element.
	 * 	The encoding of this XML file is set first, then the root element is created.
	 */
	protected void createDocumentStructure(){
		// Add properties
		setDocumentEncoding(DEFAULT_ENCODING);

		// create root element
		setRootElement(DocumentXmlConsts.DOCUMENT);		
	}
}
