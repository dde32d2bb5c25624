package jp.co.velralio.xgp.common.accessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * This is the class, which provides APIs to get the data from the Document.xml.
 * 
 * <pre>
 * 	<b>Xml file Document.xml format:</b>
 * 
 * 	<document>
 * 		<properties>
 * 			<属性プレフィックス>
 * 				<property id="プロパティ名"><value>プロパティ値</value></property>
 * 			</属性プレフィックス>
 * 		</properties>
 * 
 * 		<content>
 * 			<section number="セクション番号">
 * 				<rendition type="レンダリングタイプ" path="フォルダパス" inside="true">
 * 				</rendition>
 * 			</section>
 * 		</content>
 * 	</document>
 * </pre>
 */
public class DocumentXmlGetter {
	/** The kDOM object */
	private final Document doc;

	/**
	 * Constructor. It assigns the specified path of the XML file to the kDOM object.
	 * @param filePath	the path of the XML file 
	 */
	public DocumentXmlGetter(String filePath){
		doc = new Document();

		// Make the parser
		KXmlParser parser = new KXmlParser();
		InputStreamReader reader = null;
		
		try {
			// Parse
			reader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
			parser.setInput(reader);
			doc.parse(parser);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();	
			
		} catch (IOException e) {
			e.printStackTrace();				
			
		} finally {
			if(reader != null){
				KXmlParserWrapper.closeReader(reader);
			}
		}
	}

	/**
	 * Gets the all prefixes when the property ID that is been omitted of the property isset 
	 * 	as the prefix.
	 * @return	the prefix list
	 */
	public List getPrefixList(){
		if (doc == null) {
			return null;
		}

		Element documentEle = doc.getRootElement();
		Element element = KDomUtil.findTag(documentEle, DocumentXmlConsts.PROPERTIES);
		if(element == null){	// a case that this file has not properties
			return null;
		}

		return KDomUtil.getTagNameList(element);
	}

	/**
	 * Gets the property ID of all the properties matching to the prefix, which is specified by argument.
	 * @param prefix	a prefix
	 * @return	the list of property IDs
	 */
	public List getPropertyNames(String prefix){
		// Get <properties> element 
		if (doc == null) {
			return null;
		}
		Element documentEle = doc.getRootElement();
		Element propertiesEle = KDomUtil.findTag(documentEle, DocumentXmlConsts.PROPERTIES);
		if(propertiesEle == null){  // a case that this file has not properties
			return null;
		}

		// Get value of the prefix elements
		Element prefixEle = KDomUtil.findTag(propertiesEle, prefix);
		if(prefixEle == null){	// a case that this file has not a prefix
			return null;  
		}
		
		return KDomUtil.getAttributeValueList(
				prefixEle, DocumentXmlConsts.PROPERTY, DocumentXmlConsts.ID);
	}

	/**
	 * Gets the property value of all the properties matching to the prefix, which is specified by argument.
	 * @param prefix	a prefix
	 * @return	the list of property values
	 */
	public List getPropertyValuesByList(String prefix){
		// Get <properties> element
		if (doc == null) {
			return null;
		}
		Element documentEle = doc.getRootElement();
		Element propertiesEle = KDomUtil.findTag(documentEle, DocumentXmlConsts.PROPERTIES);
		if (propertiesEle == null) {
			// a case that this file has not properties
			return null;
		}

		// Get value of the prefix elements
		Element prefixEle = KDomUtil.findTag(propertiesEle, prefix);
		if (prefixEle == null) {
			// a case that this file has not a prefix
			return null;
		}
		return KDomUtil.getPropertyValuesList(prefixEle);
	}
	
	/**
	 * Gets the file path information of the specified contents. 
	 * 	Gets null when the rendition element is not exist.
	 * @param sectionNum	the section number
	 * @param renditionType	the type of the rendition
	 * @return	the path information of the contents
	 */
	public String getFilePath(int sectionNum, String renditionType) {
		// Get value of attribute
		Element renditionEle = findRenditionElement(sectionNum, renditionType);
		if(renditionEle != null){
			return renditionEle.getAttributeValue(null, DocumentXmlConsts.PATH);
		}else{
			return null;
		}
	}

	/**
	 * Gets the list of all attribute values that the specified section element of the XML file has.
	 * @param sectionNum	the section number
	 * @return	the list of attribute values
	 */
	public List getFileAttributes(int sectionNum){
		Element sectionEle = findSectionElement(sectionNum);
		return KDomUtil.getAllAttributeList(sectionEle, DocumentXmlConsts.RENDITION);
	}

	/**
	 * Gets the list of the all rendition types included in the specified section.
	 * @param pageNum	the section number
	 * @return	the list of attribute values
	 */
	public List getContainRenditionTypes(int pageNum){
		Element sectionEle = findSectionElement(pageNum);
		return KDomUtil.getAttributeValueList(
				sectionEle, DocumentXmlConsts.RENDITION, DocumentXmlConsts.TYPE);
	}

	/**
	 * Gets the property data of the specified contents.
	 * @param sectionNum	the section number
	 * @param renditionType	the type of the rendition
	 * @return	the map of the property data
	 */
	public Map getContentProperties(int sectionNum, String renditionType){
		Element renditionEle = findRenditionElement(sectionNum, renditionType);
		return (renditionEle != null)? KDomUtil.getPropertyMap(renditionEle) : null;
	}
	
	/**
	 * Gets the sections included in this XML file as the set of the section numbers.
	 * @return	the set of the section numbers
	 */
	public Set getSectionNumberSet() {
		// Get <content> element
		Element contentEle = null;
		if (doc == null) {
			return null;
		}
		Element documentEle = doc.getRootElement();
		contentEle = KDomUtil.findTag(documentEle, DocumentXmlConsts.CONTENT);
		if (contentEle == null) {
			// a case that this file has not content
			return null;
		}

		// Get page numbers
		List sectionList = KDomUtil.getAttributeValueList(
				contentEle, DocumentXmlConsts.SECTION, DocumentXmlConsts.NUMBER);
		if (sectionList == null) {
			return null;
		}

		Set sortedNumSet = new TreeSet();  // automatically sorted
		for (int i = 0; i < sectionList.size(); i++) {
			String numStr = (String)sectionList.get(i);
			sortedNumSet.add(new Integer(numStr));
		}

		return sortedNumSet;
	}
	
	/**
	 * Gets the ContentIterator object of this XML file.
	 * @return	ContentIterator
	 */
	public ContentIterator getContentIterator(){
		// Get elements of section
		if (doc == null) {
			return null;
		}
		Element documentElement = doc.getRootElement();
		Element contentEle = KDomUtil.findTag(documentElement, DocumentXmlConsts.CONTENT);
		if(contentEle == null){
			// a case that this file has not content 
			return null;
		}

		List sectionEles = 
				KDomUtil.findTags(contentEle, DocumentXmlConsts.SECTION);
		if(sectionEles == null){
			return null;
		}

		// Get numbers of section
		Map sortedSectionMap = new TreeMap();  // automatically sorted
		Iterator sectionIterator = sectionEles.iterator();
		while(sectionIterator.hasNext()){
			Element sectionEle = (Element)sectionIterator.next();
			String numStr = KDomUtil.getAttribute(sectionEle ,DocumentXmlConsts.NUMBER);
			sortedSectionMap.put(new Integer(numStr), sectionEle);
		}

		return new ContentIterator(sortedSectionMap);
	}
	
	/**
	 * Gets the section element corresponding to the specified section number.
	 * @param sectionNum	the section number
	 * @return	the section element
	 */
	private Element findSectionElement(int sectionNum) {
		if (doc == null) {
			return null;
		}
		Element documentEle = doc.getRootElement();
		Element contentEle = KDomUtil.findTag(documentEle, DocumentXmlConsts.CONTENT);
		if (contentEle == null) {
			return null;  // a case that this file has not content
		}

		return KDomUtil.findTag(
				contentEle, DocumentXmlConsts.NUMBER, String.valueOf(sectionNum));
	}
	
	/**
	 * Gets the rendition element included in the specified section element and that rendition element has the specified attribute value.
	 * @param sectionNum	the section number
	 * @param renditionType		the type of the rendition
	 * @return	the rendition element
	 */
	private Element findRenditionElement(int sectionNum, String renditionType) {
		Element sectionEle = findSectionElement(sectionNum);
		if(sectionEle != null){
			HashMap attrCondition = new HashMap();
			attrCondition.put(DocumentXmlConsts.RENDITION, renditionType);
			return KDomUtil.findTag(sectionEle, DocumentXmlConsts.TYPE, renditionType);
		}else{
			return null;
		}
	}
}
