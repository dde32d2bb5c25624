package jp.co.velralio.xgp.common.plugin.manager.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.util.SystemLog;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * This class realizes access to PluginInfo.xml and PluginUI.xml. 
 * Also this class realizes access to UILanguage.xml and UILaguage_<locale>.xml for Major UI. 
 * 
 */
public class PluginData {

	/**
	 * Path to the Home Directory for a specific Plug-in.
	 */
	private String homeDir = null;

	/**
	 * Constructor<br>
	 * @param homeDir is the Path to the Home Directory for a specific 
	 *        Plug-in.
	 * 	
	 */
	public PluginData(String homeDir){
		// homeDir is stored as given. Every lookup method calls homeDir.endsWith, so it must be
		// non-null before any of them is used.
		this.homeDir = homeDir;
	}

	/**
	* Performs initialize process for PluginData.<br>
	* @return True always.
	* 
	*/
	public boolean initialize(){
		// PluginData holds no state that needs preparing, so this always returns true and callers
		// may skip it.
		return true;
	}
	/**
	 * Accesses the plugInfo.xml and retrieves an attribute.<br>
	 * @param pluginID Specifies the target Plug-in.
	 * @param attrName Specifies the attribute for which information is 
	 *                    needed.
	 * 
	 * @return java.util.Map object that contains internal value and display name. 
	 * @throws PluginManagerUtilityException pluginID or attrName is null:INVALID_PARAMETER 
	 * @throws PluginManagerUtilityException File read error:FATAL_ERROR
	 * @throws PluginManagerUtilityException File format error:FATAL_ERROR
	 * @throws PluginManagerUtilityException Specified Plug-in does not include an attribute.:SPECIFIED_DATA_NOT_FOUND
	 * @throws PluginManagerUtilityException Specified Plug-in does not exists.:FATAL_ERROR
	 */
	public Map getAttribute(String pluginID, String attrName)
	throws PluginManagerUtilityException{

		// Result maps each InternalValue text to its DisplayName text for one Attribute element of
		// PluginInfo.xml.
		Node		attrsNode	= null;
		Node		thisAttr	= null;
		Element		valuesNode  = null;
		Node		wNode		= null;
		Element		valueObj	= null;
		Element		wValueObj	= null;
		String		iValue		= null;
		String		dName		= null;
		Map			iDispName	= null;

		StringBuffer lsTmpPath;
		File		lfTmpPath;
		boolean		findFlag	= false;

		int			loI = 0;
		int			loJ = 0;
		int			loME = 0;

		// Check required parameters
		if(pluginID == null || attrName == null){
			SystemLog.writeDebug( "", "sdipprsc", "PluginData.java", "getAttribute()",
					54000009, 0, "null specified for required parameter.");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
		}

		// Build the path to the PluginInfo file.
		lsTmpPath = new StringBuffer(homeDir);
		// The separator is added only when it is missing, so "/p" and "/p/" both lead to
		// "/p/<pluginID>".
		if(!(homeDir.endsWith("/"))){
			lsTmpPath.append("/");
		}
		lsTmpPath.append(pluginID);

		// Check plug-in's default directory exists.
		lfTmpPath = new File(lsTmpPath.toString());
		// The directory is checked before the file. Both failures use FATAL_ERROR with code
		// 54000004 and differ only in the log text.
		if(!(lfTmpPath.exists())){
			SystemLog.writeDebug( "", "sdipprsc", "PluginData.java", "getAttribute()",
					54000004, 0, "Specified plug-in's home directory not exist. "
														+ "Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000004, 0);
		}

		// For example, homeDir "/p" and pluginID "x" give "/p/x/PluginInfo.xml".
		lsTmpPath.append("/").append("PluginInfo").append(".xml");

		// Check required file exists.
		lfTmpPath = new File(lsTmpPath.toString());
		if(!(lfTmpPath.exists())){
			SystemLog.writeDebug( "", "sdipprsc", "PluginData.java", "getAttribute()",
					54000004, 0, "Specified plug-in is missing required file. "
													+ "Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000004, 0);
		}

		// Load the PluginInfo.xml.
		Document pluginInfoDoc = loadXml(lsTmpPath.toString()) ;

		// Validate XML.
		int loMax = pluginInfoDoc.getRootElement().getChildCount();
		// The child count includes text nodes, so only a root with no content at all is rejected
		// here.
		if(loMax < 1){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getAttribute()",
					54000016, 0, "Bad Plug-in Information File. "
													+ "Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000016, 0);
		}
		
		// Find out the "PluginAttributes" element.
		boolean findFlag0 = false;

		// Only the first PluginAttributes child of the root is used; later ones are ignored.
		for(loI=0; loI < loMax && findFlag0 == false; loI++){
			if (   
					pluginInfoDoc.getRootElement().getType(loI) 
					== Element.ELEMENT
				){	
				valueObj = pluginInfoDoc.getRootElement().getElement(loI);

				if ( valueObj.getName().equals("PluginAttributes") ){ 
					findFlag0	= true;
					attrsNode = pluginInfoDoc.getRootElement().getElement(loI);
				}
			}
		}

		// attrsNode is set only inside the loop, so null here means no PluginAttributes element
		// exists.
		if(attrsNode == null){				
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getAttribute()",
					54000016, 0, "Bad Plug-in Information File. <PluginAttributes> "
														+ "not found. Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000016, 0);
		}
		
		loMax = attrsNode.getChildCount();
		
		// Retrieve the specified attribute.
		for(loI=0; loI < loMax && findFlag == false; loI++){
			if (   
					attrsNode.getType(loI) 
					== Element.ELEMENT
				){	
				valueObj = attrsNode.getElement(loI);

				if (   
					valueObj.getName().equals("Attribute") 
					&& 
					valueObj.getAttributeValue(null,"attribute_name").equals(attrName)
				){
					findFlag	= true;
					thisAttr	= attrsNode.getElement(loI);
				}
			}
		}

		// A missing attribute is reported as SPECIFIED_DATA_NOT_FOUND, while structural problems
		// above are reported as FATAL_ERROR.
		if(findFlag == false){
			SystemLog.writeDebug( "", "sdipprsc", "PluginData.java", "getAttribute()",
					54000016, 0, "Specified attribute not found."
															+" Plug-in ID [" + pluginID
															+"], Attribute [" + attrName + "]");
				throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND, "sdipprsc", 
						54000016, 0);
		}

		// Retrieve value-pair 
		loMax = thisAttr.getChildCount();
		// A new map is built on each call. An Attribute with no usable Value yields an empty map,
		// not an exception.
		iDispName = new HashMap();

		for(loI=0; loI < loMax ; loI++){

			// Reset for each child so a Value never inherits text from the one before it.
			iValue	= null;
			dName	= null;

			if (   
					thisAttr.getType(loI) 
					== Element.ELEMENT
				){	
				valuesNode = thisAttr.getElement(loI);

				if(valuesNode.getName().equals("Value")){
					Node wNode0	= valuesNode;
					loME		= valuesNode.getChildCount();

					for(loJ=0; loJ < loME; loJ++) { 

						if (   
								wNode0.getType(loJ) 
								== Element.ELEMENT
							){	
							wValueObj = wNode0.getElement(loJ);

							if (wValueObj.getName().equals("InternalValue")){ 
								wNode	= wValueObj;
								int wloMax = wNode.getChildCount();

								for(int wloJ = 0; wloJ < wloMax ; wloJ++ ){
										
									// If the text is split over several text nodes, only the last
									// piece is kept.
									if(wNode.getType(wloJ) == Node.TEXT){
										iValue = wNode.getText(wloJ);
									}
								}
							}else if ( wValueObj.getName().equals("DisplayName") ){ 
								int wloMax = wValueObj.getChildCount();
								wNode	= wValueObj;

								for(int wloJ = 0; wloJ < wloMax ; wloJ++ ){
								
									if(wNode.getType(wloJ) == Node.TEXT){
										String wStr =  wNode.getText(wloJ);
										dName = wStr;
									}
								}
							}
						}
					}

					// In case the PLUGIN_NAME attribute being retrieved, 
					// the value having specified in PLUGIN_ID to be 
					// set to the internal value. 
					if (attrName.compareTo("PluginName") == 0){
						iValue = pluginID;
					}

					// Set a pair of values as the output.
					if(iValue != null)
						iDispName.put(iValue, dName);
				}
			}
		}

		return iDispName;
	}
	/**
	 * The function of this method is to load the UI document 
	 * of the specified screen and return it.<br>
	 * @param pluginID	Specifies the ID of interested Plug-in.
	 * @param screenID	Specifies the ID of interested screen.
	 * 
	 * @return UI document 
	 * @throws PluginManagerUtilityException pluginID is null:INVALID_PARAMETER
	 * @throws PluginManagerUtilityException File read error:FATAL_ERROR
	 * @throws PluginManagerUtilityException File format error:FATAL_ERROR
	 * @throws PluginManagerUtilityException Specified screen ID does not exists within the screen definition file :SPECIFIED_DATA_NOT_FOUND
	 * 
	 * 
	 */
	public Document getUI(String pluginID, String screenID) 
	throws PluginManagerUtilityException{

		StringBuffer lsTmpPath;
		File		lfTmpPath;
		Document	pluginUIDoc = null;
		Document	rstDoc = null;

		// Check required parameters
		if(pluginID == null){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUI()",
					54000009, 0, "null specified for required parameter.");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
		}

		// Build the path of the PluginUI.
		lsTmpPath = new StringBuffer(homeDir);
		if(!(homeDir.endsWith("/"))){
			lsTmpPath.append("/");
		}
		lsTmpPath.append(pluginID);

		// Check plug-in's default directory exists.
		lfTmpPath = new File(lsTmpPath.toString());
		if(!(lfTmpPath.exists())){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUI()",
					54000004, 0, "Specified plug-in's home directory not exist. "
														+ "Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000004, 0);
		}
	
		// The file itself is not checked here; a missing PluginUI.xml is reported by loadXml as
		// FATAL_ERROR with code 54000013.
		lsTmpPath.append("/").append("PluginUI").append(".xml");

		// Load the PlugInUI
		pluginUIDoc = loadXml(lsTmpPath.toString()) ;

		// Check XML
		Element rootElement = pluginUIDoc.getRootElement();
		int loMax = rootElement.getChildCount();

		if(loMax < 1){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUI()",
					54000016, 0, "Bad Plug-in User Interface File.."
														+ " Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000016, 0);
		}

		// Build the return XlmNode
		if(screenID == null){
			rstDoc = new Document();
			rstDoc.addChild(0, Node.ELEMENT, rootElement) ;
		}else{
			// findScreen returns null when no Screen has a matching id.
			rstDoc = findScreen(rootElement, screenID);

			if(rstDoc == null){
				SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUI()",
						54000016, 0, "Specified screen ID not found in Plug-in User Interface File."
															+ " Plug-in ID [" + pluginID + "]"
															+ ", screenID [" + screenID + "]");
					throw new PluginManagerUtilityException
								(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND, "sdipprsc", 54000016, 0);
			}
		}

		return rstDoc;
	}
	/**
	 * The function of this method is to find the language 
	 * related to the specified Plug-in and return to the caller.<br>
	 * If the specified language is not supported by the plug-in, 
	 * return the default language.<br>
	 * @param pluginID	Specifies the ID of interested Plug-in.
	 * @param lang		Specifies the ID of interested language.
	 * 
	 * @return UI document 
	 * @throws PluginManagerUtilityException pluginID is null:INVALID_PARAMETER
	 * @throws PluginManagerUtilityException File read error:FATAL_ERROR
	 * @throws PluginManagerUtilityException File format error:FATAL_ERROR
	 * @throws PluginManagerUtilityException Neither the specified nor the default language file exists :SPECIFIED_LANGUAGE_NOT_SUPPORTED
	 * 
	 * 
	 */
	public Document getUILanguage(String pluginID, String lang) 
	throws PluginManagerUtilityException{

		StringBuffer lsTmpPath;
		File		lfTmpPath;
		Document	pluginUIDoc = null;

		// Check required parameter
		if(pluginID == null){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUI()",
					54000009, 0, "null specified for required parameter.");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
		}

		// Build the path to the specified Plug-in's directory.
		lsTmpPath = new StringBuffer(homeDir);
		if(!(homeDir.endsWith("/"))){
			lsTmpPath.append("/");
		}
		lsTmpPath.append(pluginID);

		// Check plug-in's default directory exists.
		lfTmpPath = new File(lsTmpPath.toString());
		if(!(lfTmpPath.exists())){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUILanguage()",
					54000004, 0, "Specified plug-in's home directory not exist. "
														+ "Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000004, 0);
		}

		// Build the path to the UILanguage file.
		lsTmpPath.append("/").append("UILanguage");

		// A null lang goes straight to UILanguage.xml; lang "ja" gives UILanguage_ja.xml.
		if(lang != null){
			lsTmpPath.append("_").append(lang);
		}
		lsTmpPath.append(".xml");

		// Check the specified resource file exist.
		lfTmpPath = new File(lsTmpPath.toString());
		// The path is rebuilt from scratch because the buffer already ends in the localized file
		// name.
		if(!(lfTmpPath.exists())){
			lsTmpPath = new StringBuffer(homeDir);
			if(!(homeDir.endsWith("/"))){
				lsTmpPath.append("/");
			}
			lsTmpPath.append(pluginID).append("/").append("UILanguage.xml");
			lfTmpPath = new File(lsTmpPath.toString());

			if(!(lfTmpPath.exists())){
				SystemLog.writeError( "", "sdipprsc", "PluginData.java", "getUILanguage()",
						54000017, 0, "Plug-in does not support specified language."
															+ " Plug-in ID [" + pluginID + "]"
															+ ", language [" + lang + "]");
				throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED, "sdipprsc", 54000017, 0);
			}else{
				// The fallback is logged at debug level only, so the caller receives the default
				// file with no other signal.
				SystemLog.writeDebug( "", "sdipprsc", "PluginData.java", "getUILanguage()",
						54000017, 0, "Plug-in does not support specified language." 
																	+ " Plug-in's default language will be used."
																	+ " Plug-in ID [" + pluginID + "]"
																	+ ", language [" + lang + "]");
			}
		}

		// Get resource file as the return value.
		pluginUIDoc = loadXml(lsTmpPath.toString()) ;

		return pluginUIDoc;
	}	
	/** 
	* The function of this method accesses the plugInUI.xml and
	* retrieves the metadata. Returns the retrieved
	* metadata.<br>
	* 
	* @param	pluginID Specifies the target Plug-in.
	* @param	name Specifies the attribute for which 
	*                  information is needed.
	* @return	The metadata
	* @throws	PluginManagerUtilityException pluginID or
	*                                               name is null:INVALID_PARAMETER 
	* @throws	PluginManagerUtilityException File read error:FATAL_ERROR
	* @throws	PluginManagerUtilityException File format error:FATAL_ERROR
	* @throws	PluginManagerUtilityException specified Plug-in
	*                                               does not exist:FATAL_ERROR
	* @throws	PluginManagerUtilityException Metadata with the
	*                                               specified name does not exist:SPECIFIED_DATA_NOT_FOUND
	*/
	public String getPluginUIMetadata(String pluginID, String name)
	throws PluginManagerUtilityException{

		StringBuffer lsTmpPath;
		File		lfTmpPath;

		Node		wRootNode	= null;
		Element		metasNode	= null;
			
		Document	pluginUIDoc = null;
		Element		valueObj	= null;
		String		iValue		= null;
		boolean		findFlag	= false;

		int			loI = 0;
		int			loJ = 0;
		int			loK = 0;
		int			loMax = 0;
	
		// check parameter
		if (pluginID == null || name == null) {
			SystemLog.writeError("", "sdipprsc", "PluginData.java", "getPluginUIMetadata()",
					54000009, 0,
					"null specified for required parameter.");
			throw new PluginManagerUtilityException(
					PluginManagerUtilityExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// create PluginUI.xml full path
		lsTmpPath = new StringBuffer(homeDir);
		// this.homeDir is the same field used by the other methods.
		if (!(this.homeDir.endsWith("/"))) {
			lsTmpPath.append("/");
		}
		lsTmpPath.append(pluginID);

		// Check plug-in's default directory exists.
		lfTmpPath = new File(lsTmpPath.toString());
		if (!(lfTmpPath.exists())) {
			SystemLog.writeError("", "sdipprsc", "PluginData.java", "getPluginUIMetadata()",
					54000004, 0,
					"Specified plug-in's home directory not exist. "
							+ "Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(
					PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc",
					54000004, 0);
		}

		lsTmpPath.append("/").append("PluginUI").append(".xml");

		// load PluginUI.xml
		pluginUIDoc = loadXml(lsTmpPath.toString());

		// XML chack
		wRootNode = pluginUIDoc.getRootElement();
		loMax = wRootNode.getChildCount();
		if (loMax < 1) {
			SystemLog.writeError("", "sdipprsc", "PluginData.java", "getPluginUIMetadata()",
					54000016, 0, "Bad Plug-in User Interface File."
							+ " Plug-in ID [" + pluginID + "]");
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000016, 0);
		}

		// Only the first Metadata element under the root is searched.
		for (loI = 0; loI < loMax && findFlag == false; loI++) {
			if ( wRootNode.getType(loI) == Element.ELEMENT) {
				metasNode = wRootNode.getElement(loI);
				if (metasNode.getName().equals("Metadata") ){
					findFlag = true;

					// get masters
					for (loJ = 0; loJ < metasNode.getChildCount() && iValue == null; loJ++) {
						if ( metasNode.getType(loJ) == Element.ELEMENT) {
							valueObj = metasNode.getElement(loJ);
							if ( valueObj.getName().equals(name) ){
								for (loK = 0; loK < valueObj.getChildCount(); loK++) {
									if ( valueObj.getType(loK) == Element.TEXT) {
										// master found
										iValue = valueObj.getText(loK);
									}
								}
							}
						}
					}
				}
			}
		}

		// Unlike the other failures, this one is not logged and carries no component ID or error
		// code.
		if (iValue == null) {
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND);
		}

		return iValue;
	}
	
	
	/**
	 * Reads out a Plug-in's "PuugInUI.xml by using the Kxml library. Checks
	 * the requested screen ID against the content. Selects the screen for which the 
	 * ID has matched.
	 * @param screenId		Gets the ID of a referenced screen
	 * @param node			Gets the start node of the XML file.
	 * 
	 * @return A node document of the specified screen, or null if no screen matched.
	 * 
	 */
	private static Document findScreen(Element node, String screenId){
		// Matches only direct children named Screen by their id attribute, and the first match
		// wins. Each Screen is expected to carry an id attribute.
		Element	screenNode = null;
		Element	uiNodeForSpecifedScreen = null;
		Element wNode = null;				
		Document wScreenDoc = null;
		int		loI = 0;
		int		loMax = 0;
		boolean	findFlag = false;

		loMax = node.getChildCount(); 
		for(loI=0; loI < loMax && findFlag == false; loI++){
			if(	node.getType(loI) == Element.ELEMENT){	
				wNode = node.getElement(loI);

 				if (wNode.getName().equals("Screen") ){
					if(	wNode.getAttributeValue(null, "id").equals(screenId) ){
						screenNode = wNode;
						findFlag	= true;
					}
				}
			}
		}

		uiNodeForSpecifedScreen = null;

		if (screenNode == null) {
			wScreenDoc = null;
		}else{
 			// The matched Screen is wrapped in a new PluginUI element, so the result keeps a
 			// PluginUI root but drops the original root's attributes and other children.
 			uiNodeForSpecifedScreen = new Element();
			uiNodeForSpecifedScreen.setName("PluginUI");
			uiNodeForSpecifedScreen.addChild(0, Node.ELEMENT, screenNode);

			wScreenDoc = new Document();
			wScreenDoc.addChild(0,Document.ELEMENT, uiNodeForSpecifedScreen);
		}

 		return wScreenDoc;
	}

	/**
	 * Reads out XML file by using the Kxml library and returns the parsed document.<br>
	 * @param path	Specifies the path to a source XML file.
	 * 
	 * @return The parsed XML document.
	 */
	private static Document loadXml(String path)
	throws PluginManagerUtilityException{

		FileInputStream fileInputStream	= null;
		InputStreamReader reader	= null;
		KXmlParser parser		= null;
		Document document		= null;
		
		try 
		{ 
			// Every failure in loadXml is logged with code 54000013 and rethrown as FATAL_ERROR.
			fileInputStream = new FileInputStream(path);
		}catch (FileNotFoundException e){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "loadXML()",
					54000013, 0, "Specified XML file does not exists. ["
									+ path + "]", e);
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
		}

		try {
			// The file is always read as UTF-8, whatever encoding the XML declaration names.
			reader = new InputStreamReader(fileInputStream, "UTF-8");
		}catch (UnsupportedEncodingException e){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "loadXML()",
					54000013, 0, "File encoding error. [" + path + "]", e);

			// The stream is closed directly here because no reader exists yet to close it.
			try {
				fileInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
		}

		parser = new KXmlParser();
		try {
			parser.setInput(reader);
		}catch (XmlPullParserException e){
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "loadXML()",
					54000013, 0, "XML Parser exception.", e);

			try {
				reader.close();
			} catch (IOException ee) {
				e.printStackTrace();
			}

			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
		}

		document = new Document();

		try 
		{
			document.parse(parser);
		}catch (java.io.IOException e) { 
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "loadXML()",
					54000013, 0, "IOException. File [" + path + "]", e);
			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
		}catch (XmlPullParserException e) { 
			SystemLog.writeError( "", "sdipprsc", "PluginData.java", "loadXML()",
					54000013, 0, "XmlPullParserException. File [" + path + "]", e);

			throw new PluginManagerUtilityException(PluginManagerUtilityExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
		}finally{
			// Closing the reader also closes the underlying stream, on success and on a parse
			// failure alike.
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return document;
	}
}
