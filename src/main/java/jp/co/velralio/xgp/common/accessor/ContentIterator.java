package jp.co.velralio.xgp.common.accessor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.kxml2.kdom.Element;

/**
 * 
 * This class is the Iterator class, which iterates each content element. 
 * 
 *
 */
public class ContentIterator {
	
	/** Iterator of sections */
	private Iterator sectionIterator;
	/** Iterator of renditions */
	private Iterator renditionIterator;
	/** The current rendition */
	private Element rendition;
	
	/**
	 * Constructor. It receives the Map having the section number as its key and 
	 * 	the corresponding section element as its value.
	 * @param sortedSectionMap	the map containing the section elements
	 */
	ContentIterator(Map sortedSectionMap){
		sectionIterator = sortedSectionMap.entrySet().iterator();
	}
	
	/**
	 * Moves to the next section. And get the corresponding rendition elements.
	 * @throws NoSuchElementException	if there are no more section elements
	 */
	public void nextSection(){
		if(sectionIterator == null){
			throw new NoSuchElementException("next section element is not exist");
		}

		// Get elements of rendition
		Map.Entry entry = (Map.Entry)sectionIterator.next();
		Element sectionEle = (Element)entry.getValue();
		List renditionEles = KDomUtil.findTags(sectionEle, DocumentXmlConsts.RENDITION);
		if(renditionEles != null){
			renditionIterator = renditionEles.iterator();
		}
	}
	
	/**
	 * Checks if there are more section elements.
	 * @return	the result of this checking, if there are no more section elements <code>false</code> will be returned
	 */
	public boolean hasNextSection(){
		return (sectionIterator != null)? sectionIterator.hasNext() : false;
	}
	
	/**
	 * Moves to the next rendition of contents.
	 * 	And gets the attribute values of the rendition.
	 * @throws NoSuchElementException	if there are no more rendition elements
	 */
	public void nextRendition(){
		if(renditionIterator == null){
			throw new NoSuchElementException("next rendition element is not exist");
		}

		// Get elements of rendition
		rendition = (Element)renditionIterator.next();
	}
	
	/**
	 * Checks if there are more rendition elements.
	 * @return	the result of this checking, if there are no more rendition elements <code>false</code> will be returned
	 */
	public boolean hasNextRendition(){
		return (renditionIterator != null)? renditionIterator.hasNext() : false;	
	}
	
	/**
	 * Gets the value of the type attribute of the current rendition.
	 * @return	the value of the type attribute
	 */
	public String getTypeAttributeValue(){
		return KDomUtil.getAttribute(rendition, DocumentXmlConsts.TYPE);
	}
	
	/**
	 * Gets the value of the path attribute.
	 * @return	the value of the path attribute
	 */
	public String getPathAttributeValue(){
		return KDomUtil.getAttribute(rendition, DocumentXmlConsts.PATH);
	}
	
	/**
	 * Gets the value of the inside attribute.
	 * @return	the value of the inside attribute
	 */
	public String getInsideAttributeValue(){
		return KDomUtil.getAttribute(rendition, DocumentXmlConsts.INSIDE);
	}
	
	/**
	 * Gets the property data of contents.
	 * 	It is the Map object that has the property ID as its key and 
	 * 	the property value as its value.
	 * @return	the map of property data
	 */
	public Map getContentProperties(){
		return KDomUtil.getPropertyMap(rendition);
	}
}
