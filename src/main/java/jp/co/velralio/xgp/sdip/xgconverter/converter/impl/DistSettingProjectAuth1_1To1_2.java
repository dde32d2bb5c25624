/*
 * Converts the project authentication settings of one profile. For each project radio button in
 * the profile's AdminToolScreen.xml, it creates a new gcruntime auth profile and an Auth data
 * item. The constructor fixes the paths, and through init it loads the AdminToolScreen document,
 * the region's per-language ScreenSetting documents and the gcruntime document, creating
 * gcruntime's Authentication/profiles/list elements when they are absent. convert first reads the
 * existing prof_ profiles from gcruntime on disk and then walks every radio button. Inside the
 * loop it writes the new Auth item files, Auth/datastore.xml, ItemStoreInfo.properties and the
 * project's data.xml. The AdminToolScreen, gcruntime and ScreenSetting documents stay in memory
 * and are saved only after the loop.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import jp.co.velralio.xgp.common.datastore.accessor.DataXmlAccessor;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class DistSettingProjectAuth1_1To1_2 {
	
	private String _patternFileFolderPath = null;
	private String _distSettingFolder = null;
	private String _gcRuntTimeFilePath = null;
	private String _profileUUID = null;
	
	private String FILE_SEPERATOR = "/";
	
	private String AUTH_PROFILE_ID = "authProfileId";
	private String AUTH_PROFILE_INSTANCE_ID = "authProfileInstanceId";
	private String ATTACH_ACL = "attachAcl";
	private String ACL_AUTH_PROFILE_ID = "aclAuthProfileId";
	private String ACL = "acl";;

	/**
	 * Old auth type values as stored in an old gcruntime profile's type text, braces and quotes
	 * included; convert compares against them to write the bare name into the AuthType tag.
	 */
	private String AUTH_TYPE_NT = "{\"NT\"}";
	private String AUTH_TYPE_AD = "{\"ActiveDirectory\"}";
	private String AUTH_TYPE_LDAP = "{\"LDAP\"}";
	private String AUTH_TYPE = "authType";
	
	/**
	 * Keyed by old profile element name (prof_...), each value a map holding AUTH_TYPE to that
	 * profile's type text; filled by getAllOldAuthProfileInfo at the start of convert.
	 */
	private Map _allOldAuthProfileInfo = new HashMap();
	private Document _profileAdminToolScreenDocument = null;
	
	/**
	 * Set when the route's destGrade is UTIL; written as isStatic into each new Auth item's
	 * data.xml.
	 */
	private boolean _isAuthStatic = false;
	/**
	 * Not changed anywhere in this class, so every new Auth item gets IsTemporary false.
	 */
	private boolean _isTemporary = false;
	
	private String _region;
	
	/**
	 * Language code to loaded ScreenSetting document: dom holds ja_JP and en_US, exp holds en_US,
	 * de_DE, es_ES, fr_FR, it_IT and nl_NL. Each one is written back at the end of convert.
	 */
	private Map _profileScreenSettingXmlDocumentMap = new HashMap();
	/**
	 * Language code to a map from part id to part element inside the document of the same
	 * language, so changing those elements edits the documents that convert saves later.
	 */
	private Map _profileScreenSettingProjectPartMapByLanguage = new HashMap();
	private String language_ja_JP="ja_JP";
	private String language_en_US = "en_US";
	private String language_de_DE = "de_DE";
	private String language_es_ES = "es_ES";
	private String language_fr_FR = "fr_FR";
	private String language_it_IT = "it_IT";
	private String language_nl_NL = "nl_NL";
	
	private Document _gcruntimeDocument;
	/**
	 * The Authentication/profiles element of the in-memory gcruntime document; each new profile
	 * element is appended here.
	 */
	private Element _profilesOfGCRuntime;
	private Element _listOfProfilesOfGCRuntime;
	/**
	 * Contents of the list element without its braces, a comma-separated run of quoted ids such as
	 * "builtin","prof_x"; convert appends to it and wraps it in braces again before saving.
	 */
	String _textValueOflistOfProfilesOfGCRuntime = null;
	
	/**
	 * Cleared by init when the region's base ScreenSetting file is absent, which turns convert
	 * into a no-op and leaves the gcruntime and AdminToolScreen fields unloaded.
	 */
	private boolean convertRequired = true;
	
	/**
	 * Constructor
	 * @param region
	 * @param route
	 * @param convertRuleId
	 * @param distSettingFolder
	 * @param gcRuntimeFilePath
	 * @param profileUUID
	 */
	public DistSettingProjectAuth1_1To1_2(String region,
			RouteInfo route, String convertRuleId,
			String distSettingFolder, String gcRuntimeFilePath,
			String profileUUID)
	{
		this._region = region;
		// New profile and Auth tag templates are read from the Profile/Pattern/Auth/ folder under
		// the convert rule's path.
		this._patternFileFolderPath = new StringBuffer().append(XGConverterUtil.getConvertRulePathById(route, convertRuleId)).append("Profile/Pattern/Auth/").toString();
		this._distSettingFolder = distSettingFolder;
		this._gcRuntTimeFilePath = gcRuntimeFilePath;
		this._profileUUID = profileUUID;
		if (route.destGrade.equals("UTIL"))
		{
			_isAuthStatic = true; 
		}
		// init runs last because it builds paths from the region, dist setting folder, gcruntime
		// path and profile UUID set above.
		this.init();
	}
	
	public void convert() throws XGConverterException {
		// Nothing was loaded when init found no base ScreenSetting file, so this returns before
		// any field is used.
		if (convertRequired == false)
		{
			return;
		}
		// Must run before the loop: it reads gcruntime from disk, so the map holds only profiles
		// that existed before this run, not the ones the loop adds to the in-memory document.
		this.getAllOldAuthProfileInfo();
		
		List projectRadioButtonList = this.getAllProjectRadioButtonList();
		
		for (Iterator ite = projectRadioButtonList.iterator(); ite.hasNext();) {
			Element radioButton = (Element) ite.next();
			// The radio button's id is the project's material id; it names the project folder,
			// labels the new profile and keys the ScreenSetting part lookup.
			String material_id = radioButton.getAttributeValue(null, "id");
			
			Map oldProjectAuthInfo = this.getProjectAuthInfo(radioButton);
			String oldAuthProfileId = (String)oldProjectAuthInfo.get(AUTH_PROFILE_ID);
			
			
			Element newAuthProfile = null;
			String newAuthItemId = null;
			// An empty authProfileId means the project had no old authentication, so the bare
			// template is used; otherwise the new profile refers to the old one.
			if (oldAuthProfileId.equals("")) 
			{
				newAuthProfile = this.createNewAuthProfileWithOldAuth(null, material_id);
			}
			else
			{
				newAuthProfile = this.createNewAuthProfileWithOldAuth(oldAuthProfileId, material_id);
			}
			
			
			// The new profile's element name is its id, prof_ followed by a random UUID.
			String newAuthProfileId = newAuthProfile.getName();
			// Creates the Auth item folder and data.xml and registers it in Auth/datastore.xml;
			// the returned UUID becomes the project's auth profile instance id.
			newAuthItemId = this.createNewAuthItem(newAuthProfileId, material_id);
			
			radioButton.setAttribute(null, AUTH_PROFILE_ID, newAuthProfileId);
			radioButton.setAttribute(null, AUTH_PROFILE_INSTANCE_ID, newAuthItemId);
			
			
			//change the aclAuthProfileId
			//this is old authProfileId
			radioButton.setAttribute(null, ACL_AUTH_PROFILE_ID, oldAuthProfileId);
			
			
			String tag_path_Auth = new StringBuffer().append(_patternFileFolderPath).append("authTagOfProfileAdminToolScreen.xml").toString();
			
			// Without an old profile an empty Auth element is appended; with one, the Auth
			// template is filled with the old id and type, and only then are the ScreenSetting
			// options pointed at the new item.
			if ((oldAuthProfileId).equals(""))
			{
				Element addAuthElement = new Element();
				addAuthElement.setName("Auth");
				radioButton.addChild(radioButton.getChildCount(), Node.ELEMENT, addAuthElement);
			}
			else
			{
				//add Auth tag
				Element addAuth = XmlUtil.getDocument(tag_path_Auth).getRootElement();
				Element profileElement = XmlUtil.findTag(addAuth, "Profile");
				Node idValue = XmlUtil.findTag(profileElement, "Id");
				idValue.addChild(idValue.getChildCount(), Node.TEXT, oldAuthProfileId);
				
				Node authTypeValue = XmlUtil.findTag(profileElement, "AuthType");
				
				String oldAuthType = this.getOldAuthType(oldAuthProfileId);
				
				// The old type text such as {"NT"} is reduced to the bare name NT; a type matching
				// none of the three leaves AuthType empty.
				if (oldAuthType.equals(AUTH_TYPE_AD))
				{
					authTypeValue.addChild(authTypeValue.getChildCount(), Node.TEXT, "ActiveDirectory");
				}
				else if (oldAuthType.equals(AUTH_TYPE_NT))
				{
					authTypeValue.addChild(authTypeValue.getChildCount(), Node.TEXT, "NT");
				}
				else if (oldAuthType.equals(AUTH_TYPE_LDAP))
				{
					authTypeValue.addChild(authTypeValue.getChildCount(), Node.TEXT, "LDAP");
				}
				
				//add the Auth tag.
				radioButton.addChild(radioButton.getChildCount(), Node.ELEMENT, addAuth);
				//change the authInstanceId of project in ProfileScreenSetting.
				this.chageAuthInstanceIdOfProjectInProfileScreenSetting(material_id, newAuthItemId);
			}
			
			//change the project data.xml
			this.changeProjectDataXMLForNewAuthItem(material_id, newAuthItemId, oldAuthProfileId, newAuthProfileId);
			
			//gcruntime.xml
			this._profilesOfGCRuntime.addChild(Node.ELEMENT, newAuthProfile);
			// Appends the new id to the list text, with no leading comma when the text was empty;
			// e.g. "builtin" becomes "builtin","prof_a" and then "builtin","prof_a","prof_b".
			if (this._textValueOflistOfProfilesOfGCRuntime.equals(""))
			{
				this._textValueOflistOfProfilesOfGCRuntime = new StringBuffer().append("\"").append(newAuthProfileId).append("\"").toString();
			}
			else
			{
			   this._textValueOflistOfProfilesOfGCRuntime = new StringBuffer().append(this._textValueOflistOfProfilesOfGCRuntime).append(",\"").append(newAuthProfileId).append("\"").toString();
			}
		}
		
		//save ProfileAdminToolScreen
		String profileFolderPath = new StringBuffer().append(_distSettingFolder).append(FILE_SEPERATOR).append("Profile").append(FILE_SEPERATOR).append(this._profileUUID).append(FILE_SEPERATOR).toString();
		String profileAdminToolScreenPath = new StringBuffer().append(profileFolderPath).append("AdminToolScreen.xml").toString();
		File f1 = new File(profileAdminToolScreenPath);
		// The AdminToolScreen document, holding every radio button edit, is written once after the
		// loop, with the file's current length passed to saveDocument.
		XmlUtil.saveDocument(f1.length(), this._profileAdminToolScreenDocument, profileAdminToolScreenPath);
		
		//gcruntime.xml
		for (int i = 0; i < _listOfProfilesOfGCRuntime.getChildCount(); i++)
		{
			// Each text child of list is replaced in place by the whole accumulated text in
			// braces, e.g. {"builtin","prof_a"}; removing and re-adding at index i keeps the child
			// count, so the loop index stays valid.
			if (this._listOfProfilesOfGCRuntime.getType(i) == Node.TEXT)
			{
				_listOfProfilesOfGCRuntime.removeChild(i);
				Object newValueOfListOfProfiles = new StringBuffer().append("{").append(_textValueOflistOfProfilesOfGCRuntime).append("}").toString();
				_listOfProfilesOfGCRuntime.addChild(i, Node.TEXT, newValueOfListOfProfiles);
			}
		}
		
		File f = new File(_gcRuntTimeFilePath);
		// gcruntime is saved after the list is rewritten, so the file gets both the new profile
		// elements and the updated list.
		XmlUtil.saveDocument(f.length(), _gcruntimeDocument, _gcRuntTimeFilePath);
		
		//save the ProfileScreenSetting
		for (Iterator ite2 = this._profileScreenSettingXmlDocumentMap.keySet().iterator(); ite2.hasNext();)
		{
			String key = (String)ite2.next();
			// Each loaded language document goes back to ScreenSetting_<language>.xml in the
			// profile folder, the same path init read it from.
			String sceernSettingFilePath = new StringBuffer().append(profileFolderPath).append("ScreenSetting_").append(key).append(".xml").toString();
			File f2 = new File(sceernSettingFilePath);
			XmlUtil.saveDocument(f2.length(), (Document)(this._profileScreenSettingXmlDocumentMap.get(key)), sceernSettingFilePath);
		}
	}
	
	/**
	 * Loads every document convert edits and makes sure gcruntime has
	 * Authentication/profiles/list, adding any missing level; a region other than dom or exp
	 * throws RuntimeException.
	 */
	private void init() {
		String profileFolderPath = new StringBuffer().append(_distSettingFolder).append(FILE_SEPERATOR).append("Profile").append(FILE_SEPERATOR).append(this._profileUUID).append(FILE_SEPERATOR).toString();
		// dom checks ja_JP as its base language and exp checks en_US; if the base file is missing,
		// no other language file is read either.
		if (_region.equals("dom"))
		{
			File isExist = new File(new StringBuffer().append(profileFolderPath).append("ScreenSetting_ja_JP.xml").toString());
			if (!isExist.exists())
			{
				convertRequired = false;
				return;
			}
			String ScreenSettingPathFor_ja_JP = new StringBuffer().append(profileFolderPath).append("ScreenSetting_ja_JP.xml").toString();
			String ScreenSettingPathFor_en_US = new StringBuffer().append(profileFolderPath).append("ScreenSetting_en_US.xml").toString();
			Document docOfDocument_ja_JP = XmlUtil.getDocument(ScreenSettingPathFor_ja_JP);
			Document docOfDocument_al_US = XmlUtil.getDocument(ScreenSettingPathFor_en_US);
			
			this._profileScreenSettingXmlDocumentMap.put(language_ja_JP, docOfDocument_ja_JP);
			this._profileScreenSettingXmlDocumentMap.put(language_en_US, docOfDocument_al_US);
			
			// The part maps are built from the same Document objects stored above, so option
			// changes reach the files saved by convert.
			this._profileScreenSettingProjectPartMapByLanguage.put(language_ja_JP, this.getAllProjectPart(docOfDocument_ja_JP));
			this._profileScreenSettingProjectPartMapByLanguage.put(language_en_US, this.getAllProjectPart(docOfDocument_al_US));
		}
		else if (_region.equals("exp"))
		{
			File isExist = new File(new StringBuffer().append(profileFolderPath).append("ScreenSetting_en_US.xml").toString());
			if (!isExist.exists())
			{
				convertRequired = false;
				return;
			}
			String ScreenSettingPathFor_en_US = new StringBuffer().append(profileFolderPath).append("ScreenSetting_en_US.xml").toString();
			String ScreenSettingPathFor_de_DE = new StringBuffer().append(profileFolderPath).append("ScreenSetting_de_DE.xml").toString();
			String ScreenSettingPathFor_es_ES = new StringBuffer().append(profileFolderPath).append("ScreenSetting_es_ES.xml").toString();
			String ScreenSettingPathFor_fr_FR = new StringBuffer().append(profileFolderPath).append("ScreenSetting_fr_FR.xml").toString();
			String ScreenSettingPathFor_it_IT = new StringBuffer().append(profileFolderPath).append("ScreenSetting_it_IT.xml").toString();
			String ScreenSettingPathFor_nl_NL = new StringBuffer().append(profileFolderPath).append("ScreenSetting_nl_NL.xml").toString();
					
			
			Document docOfDocument_al_US = XmlUtil.getDocument(ScreenSettingPathFor_en_US);
			Document docOfDocument_de_DE = XmlUtil.getDocument(ScreenSettingPathFor_de_DE);
			Document docOfDocument_es_ES = XmlUtil.getDocument(ScreenSettingPathFor_es_ES);
			Document docOfDocument_fr_FR = XmlUtil.getDocument(ScreenSettingPathFor_fr_FR);
			Document docOfDocument_it_IT = XmlUtil.getDocument(ScreenSettingPathFor_it_IT);
			Document docOfDocument_nl_NL = XmlUtil.getDocument(ScreenSettingPathFor_nl_NL);
			
			this._profileScreenSettingXmlDocumentMap.put(language_en_US, docOfDocument_al_US);
			this._profileScreenSettingXmlDocumentMap.put(language_de_DE, docOfDocument_de_DE);
			this._profileScreenSettingXmlDocumentMap.put(language_es_ES, docOfDocument_es_ES);
			this._profileScreenSettingXmlDocumentMap.put(language_fr_FR, docOfDocument_fr_FR);
			this._profileScreenSettingXmlDocumentMap.put(language_it_IT, docOfDocument_it_IT);
			this._profileScreenSettingXmlDocumentMap.put(language_nl_NL, docOfDocument_nl_NL);
			
			this._profileScreenSettingProjectPartMapByLanguage.put(language_en_US, this.getAllProjectPart(docOfDocument_al_US));
			this._profileScreenSettingProjectPartMapByLanguage.put(language_de_DE, this.getAllProjectPart(docOfDocument_de_DE));
			this._profileScreenSettingProjectPartMapByLanguage.put(language_es_ES, this.getAllProjectPart(docOfDocument_es_ES));
			this._profileScreenSettingProjectPartMapByLanguage.put(language_fr_FR, this.getAllProjectPart(docOfDocument_fr_FR));
			this._profileScreenSettingProjectPartMapByLanguage.put(language_it_IT, this.getAllProjectPart(docOfDocument_it_IT));
			this._profileScreenSettingProjectPartMapByLanguage.put(language_nl_NL, this.getAllProjectPart(docOfDocument_nl_NL));
		}
		else
		{
			throw new RuntimeException("Region should be dom or exp");
		}
		
		String profileAdminToolScreenPath = new StringBuffer().append(profileFolderPath).append("AdminToolScreen.xml").toString();
		
		this._profileAdminToolScreenDocument = XmlUtil.getDocument(profileAdminToolScreenPath);
		
		//gcruntime.xml
		this._gcruntimeDocument = XmlUtil.getDocument(_gcRuntTimeFilePath);
		Node gcruntimeRootElement = _gcruntimeDocument.getRootElement();
		Element authenticationElement = XmlUtil.findTag(gcruntimeRootElement, "Authentication");
		if (authenticationElement == null)
		{
			authenticationElement = new Element();
			authenticationElement.setName("Authentication");
			gcruntimeRootElement.addChild(Node.ELEMENT, authenticationElement);
		}
		
		this._profilesOfGCRuntime = XmlUtil.findTag(authenticationElement, "profiles");
		if (this._profilesOfGCRuntime == null)
		{
			this._profilesOfGCRuntime = new Element();
			this._profilesOfGCRuntime.setName("profiles");
			authenticationElement.addChild(Node.ELEMENT, this._profilesOfGCRuntime);
		}
		
		this._listOfProfilesOfGCRuntime = XmlUtil.findTag(this._profilesOfGCRuntime, "list");
		if (this._listOfProfilesOfGCRuntime != null)
		{
			// Braces are stripped so new quoted ids can be appended and the braces restored in
			// convert; e.g. {"builtin","prof_1"} becomes "builtin","prof_1".
			this._textValueOflistOfProfilesOfGCRuntime = XmlUtil.getElementText(this._listOfProfilesOfGCRuntime).replace("{", "").replace("}", "");
		}
		else
		{
			// A new list starts as a StringArray holding {"builtin"}, matching the braced form
			// that convert writes later.
			this._listOfProfilesOfGCRuntime = new Element();
			this._listOfProfilesOfGCRuntime.setName("list");
			this._listOfProfilesOfGCRuntime.addChild(Node.TEXT, "{\"builtin\"}");
			this._listOfProfilesOfGCRuntime.setAttribute(null, "type", "StringArray");
			this._profilesOfGCRuntime.addChild(Node.ELEMENT, _listOfProfilesOfGCRuntime);
			_textValueOflistOfProfilesOfGCRuntime = "\"builtin\"";
		}
	}
	
	/**
	 * For every loaded language, finds the part whose id is the material id and, when it has an
	 * option child, points the option's itemId at the new Auth item. The change lands in the
	 * in-memory ScreenSetting documents written at the end of convert.
	 */
	private void chageAuthInstanceIdOfProjectInProfileScreenSetting(String materialID, String newAuthItemId) {
		for (Iterator screenSettingIte = this._profileScreenSettingProjectPartMapByLanguage.keySet().iterator(); screenSettingIte.hasNext();)
		{
			String key = (String)screenSettingIte.next();
			Map projectMap = (Map)this._profileScreenSettingProjectPartMapByLanguage.get(key);
			Element projectElement = (Element)projectMap.get(materialID);
			Element option = XmlUtil.findTag(projectElement, "option");
			if (option != null)
			{
				option.setAttribute(null, "itemId", newAuthItemId);
			}
			
		}
		
	}
	/**
	 * Updates the project's data.xml: AuthenticationSetting gets the new profile id, the new Auth
	 * item is appended to ChildrenUUID, and AclAuthenticationSetting keeps the old profile id,
	 * which is empty when there was none.
	 */
	private void changeProjectDataXMLForNewAuthItem(String materialID, String newAuthItemId,
			String oldAuthProfileId, String newAuthProfileId) throws XGConverterException {
		// No separator is added after distSettingFolder here, so the path lands in the project
		// folder only when that value ends with one.
		String data_xml_path = new StringBuffer().append(_distSettingFolder).append("Project/").append(materialID).append("/").append("data.xml").toString();
		Map dataMap = DataXmlAccessor.getDataInfo(data_xml_path);
		dataMap.put("AuthenticationSetting", newAuthProfileId);
		if (dataMap.containsKey("ChildrenUUID"))
		{
			List listOfChildredUUID = (List)dataMap.get("ChildrenUUID");
			listOfChildredUUID.add(newAuthItemId);
		}
		else
		{
			// A project without ChildrenUUID gets a new list holding the new item as its child.
			List listOfChildredUUID = new ArrayList();
			listOfChildredUUID.add(newAuthItemId);
			dataMap.put("ChildrenUUID", listOfChildredUUID);
		}
		dataMap.put("AclAuthenticationSetting", oldAuthProfileId);
		try {
			// A save failure is printed and not rethrown, so convert goes on with the next
			// project.
			DataXmlAccessor.saveDataInfo(data_xml_path, dataMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes the project parts of one ScreenSetting document by their id attribute. It takes the
	 * second window under screen (index 1), then walks the navigator pages, their items, each
	 * item's window pages and the group in each, collecting every part; a later part with the same
	 * id replaces an earlier one.
	 */
	public Map getAllProjectPart(Document oldDocument)
	{
		Map map = new HashMap();
		Element docRoot = oldDocument.getRootElement();
		Element screen = XmlUtil.findTag(docRoot, "screen");
		List childWindowList = XmlUtil.findTagsList(screen, "window");
		Element window = (Element)childWindowList.get(1);
		Element navigatorElement = XmlUtil.findTag(window, "navigator");
		List startPageList = XmlUtil.findTagsList(navigatorElement, "page");
		for (Iterator ite1 = startPageList.iterator(); ite1.hasNext();)
		{
			Element pageElement = (Element)ite1.next();
			List itemList = XmlUtil.findTagsList(pageElement, "item");
			for (Iterator ite2 = itemList.iterator(); ite2.hasNext();)
			{
				Element itemElement = (Element)ite2.next();
				Element windowElement = XmlUtil.findTag(itemElement, "window");
				List pageList = XmlUtil.findTagsList(windowElement, "page");
				for (Iterator ite3 = pageList.iterator(); ite3.hasNext();)
				{
					Element pageElementNew = (Element)ite3.next();
					Element groupElement = XmlUtil.findTag(pageElementNew, "group");
					List projectPartList = XmlUtil.findTagsList(groupElement, "part");
					for (Iterator newIte = projectPartList.iterator(); newIte.hasNext();)
					{
						Element projectPartElement = (Element)newIte.next();
						String layout_data_id = projectPartElement.getAttributeValue(null, "id");
						map.put(layout_data_id, projectPartElement);
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Collects the RadioButton elements of every Window in every GroupWindow under
	 * OperationPanelScreen, in document order; these are elements of the loaded document, so edits
	 * to them reach the saved file.
	 */
	private List getAllProjectRadioButtonList()
	{
		List allRadioButtonList = new ArrayList();
		//AdminToolScreen
		Element operationPanelScreenList = XmlUtil.findTag(this._profileAdminToolScreenDocument.getRootElement(), "OperationPanelScreen");
		List groupWindowList = XmlUtil.findTagsList(operationPanelScreenList, "GroupWindow");
		for (Iterator ite1 = groupWindowList.iterator(); ite1.hasNext();)
		{
			Element groupWindow = (Element)(ite1.next());
			List windowList = XmlUtil.findTagsList(groupWindow, "Window");
			for (Iterator ite2 = windowList.iterator(); ite2.hasNext();)
			{
				Element element = (Element)ite2.next();
				List radioButtonList = XmlUtil.findTagsList(element, "RadioButton");
				allRadioButtonList.addAll(radioButtonList);
			}
		}
		return allRadioButtonList;
	}
	
	/**
	 * Copies four attributes of a project radio button into a map keyed by the attribute names;
	 * convert reads only AUTH_PROFILE_ID from it.
	 */
	private Map getProjectAuthInfo(Element projectRadioButton)
	{
		Map projectAuthInfo = new HashMap();
		Object value = null;
		value = projectRadioButton.getAttributeValue(null, AUTH_PROFILE_ID);
		projectAuthInfo.put(AUTH_PROFILE_ID, value);
		value = projectRadioButton.getAttributeValue(null, AUTH_PROFILE_INSTANCE_ID);
		projectAuthInfo.put(AUTH_PROFILE_INSTANCE_ID, value);
		value = projectRadioButton.getAttributeValue(null, ATTACH_ACL);
		projectAuthInfo.put(ATTACH_ACL, value);
		value = projectRadioButton.getAttributeValue(null, ACL);
		projectAuthInfo.put(ACL, value);
		
		return projectAuthInfo;
	}
	
    /**
     * Reads gcruntime from disk and, for each child element of Authentication/profiles whose name
     * starts with prof_, records the text of its type child under AUTH_TYPE. Without a profiles
     * element the map stays empty.
     */
    private void getAllOldAuthProfileInfo() {
    	Document gcruntime = XmlUtil.getDocument(_gcRuntTimeFilePath);
    	Node rootElement = gcruntime.getRootElement();
    	Node authenticationElement = XmlUtil.findTag(rootElement, "Authentication");
    	Node profilesElement = XmlUtil.findTag(authenticationElement, "profiles");
    	if (profilesElement != null)
    	{
    		for (int i=0; i<profilesElement.getChildCount();i++)
	    	{
	    		if (profilesElement.getType(i) == Node.ELEMENT)
	    		{
	    			Element authProfileElement = profilesElement.getElement(i);
	    			String authProfileId = authProfileElement.getName();
	    			if (authProfileId.startsWith("prof_"))
	    			{
	    				Element authType = XmlUtil.findTag(authProfileElement, "type");
		    			String oldAuthTypeValue = XmlUtil.getElementText(authType);
		    			Map authInfo = new HashMap();
		    			this._allOldAuthProfileInfo.put(authProfileId, authInfo);
		    			authInfo.put(AUTH_TYPE, oldAuthTypeValue);
	    			}
	    		}
	    	}
    	}
    }
    
    /**
     * Builds a new gcruntime profile element from a template file read on each call, labelled with
     * the material id. With an old profile id, the old type text fills both type and
     * sequence/required_1/list, and the old id goes into
     * attributes/_Authentication-003amulti_profile; that id must be one recorded by
     * getAllOldAuthProfileInfo.
     */
    private Element createNewAuthProfileWithOldAuth(String oldAuthProfileId, String material_id)
    {
    	Element newAuthProfile = null;
    	if (oldAuthProfileId == null)
    	{
    		Document authProfileWitoutOldAuth = XmlUtil.getDocument(new StringBuffer().append(_patternFileFolderPath).append("authProfileWithoutOldAuth.xml").toString());
			Element rootOfAuthProfileWitoutOldAuth = authProfileWitoutOldAuth.getRootElement();
			newAuthProfile = rootOfAuthProfileWitoutOldAuth;
			// The prof_ prefix lets a later getAllOldAuthProfileInfo read treat this element as an
			// auth profile.
			String newAuthProfileId = new StringBuffer().append("prof_").append(UUID.randomUUID().toString()).toString();
			newAuthProfile.setName(newAuthProfileId);
			
			//set label tag text value
			Node newAuthProfileLabel = XmlUtil.findTag(newAuthProfile, "label");
			newAuthProfileLabel.addChild(newAuthProfileLabel.getChildCount(), Node.TEXT, material_id);
    	}
    	else
    	{
    		//create a new profile that refers to the old one
    		Document authProfileWithOldAuth = XmlUtil.getDocument(new StringBuffer().append(_patternFileFolderPath).append("authProfileWithOldAuth.xml").toString());
			Element rootOfprofileWithOldAuth = authProfileWithOldAuth.getRootElement();
			newAuthProfile = rootOfprofileWithOldAuth;
			String newAuthProfileId = new StringBuffer().append("prof_").append(UUID.randomUUID().toString()).toString();
			newAuthProfile.setName(newAuthProfileId);
			
			//set label tag text value
			Node newAuthProfileLabel = XmlUtil.findTag(newAuthProfile, "label");
			newAuthProfileLabel.addChild(newAuthProfileLabel.getChildCount(), Node.TEXT, material_id);
			
			String oldAuthType = this.getOldAuthType(oldAuthProfileId);
			
			//set type tag text value
			Node typeOfNewAuthProfile = XmlUtil.findTag(newAuthProfile, "type");
			typeOfNewAuthProfile.addChild(typeOfNewAuthProfile.getChildCount(), Node.TEXT, oldAuthType);
			
			//set list of sequence required_1 tag text value
			Node targetObjectList = XmlUtil.findTag(XmlUtil.findTag(XmlUtil.findTag(newAuthProfile, "sequence"), "required_1"), "list");
			targetObjectList.addChild(targetObjectList.getChildCount(), Node.TEXT, oldAuthType);
			
			//set attributes tag text value
			Node attributesOfNewAuthProfile = XmlUtil.findTag(XmlUtil.findTag(newAuthProfile, "attributes"), "_Authentication-003amulti_profile");
			attributesOfNewAuthProfile.addChild(attributesOfNewAuthProfile.getChildCount(), Node.TEXT, oldAuthProfileId);
    	}
    	
    	return newAuthProfile;
    	
    }
    
    /**
     * Returns the raw type text, such as {"LDAP"}, recorded for an old profile; the id must be a
     * key of _allOldAuthProfileInfo.
     */
    private String getOldAuthType(String oldAuthProfileId)
    {
    	Map oldAuthProfileInfo = (Map)this._allOldAuthProfileInfo.get(oldAuthProfileId);
    	return (String)oldAuthProfileInfo.get(AUTH_TYPE);
    }
    
    /**
     * Creates a new Auth data item under distSettingFolder/Auth/<random UUID>/ with a data.xml
     * naming its short id, static flag, profile and parent project. It then appends the UUID to
     * DataIDList in Auth/datastore.xml, saves that file at once and returns the UUID.
     */
    private String createNewAuthItem(String newAuthProfileId, String material_id)
    throws XGConverterException
    {
    	//create data.xml
    	String parentFolder = new StringBuffer().append(_distSettingFolder).append("Auth/").toString();
    	String dataID = UUID.randomUUID().toString();
    	
    	File dataFolder = new File(new StringBuffer().append(parentFolder).append(dataID).append("/").toString());
    	if (dataFolder.exists() == false)
    	{
    		dataFolder.mkdirs();
    	}
    	
    	String data_xml_path = new StringBuffer().append(parentFolder).append(dataID).append("/").append("/data.xml").toString();
    	
    	// Each call uses up one short id from ItemStoreInfo.properties, e.g. at_5 when NextShortId
    	// was 5.
    	String nextShortID = this.getAuthItemNextShortID();
    	
    	Map dataMap = new HashMap();
    	Object value;
    	List listOfFileNames = new ArrayList();
    	
    	dataMap.put("SHORTID", nextShortID);
    	dataMap.put("DataID" , dataID);
    	value = _isAuthStatic ? Boolean.TRUE : Boolean.FALSE;
    	dataMap.put("isStatic", value);
    	value = _isTemporary ? Boolean.TRUE : Boolean.FALSE;
    	dataMap.put("IsTemporary", value);
    	dataMap.put("FileNames ", listOfFileNames);
    	if (newAuthProfileId != null && newAuthProfileId.equals("") == false)
    	{
    		dataMap.put("AuthProfileID ", newAuthProfileId);
    	}
    	
    	List parentUUIDs = new ArrayList();
    	// The item's parent is the project it was created for; the project's data.xml lists the
    	// item back under ChildrenUUID.
    	parentUUIDs.add(material_id);
    	dataMap.put("ParentUUID", parentUUIDs);
    	try {
			DataXmlAccessor.saveDataInfo(data_xml_path, dataMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//update datastore.xml of Auth
		String datastoreLocation = new StringBuffer().append(parentFolder).append("datastore.xml").toString();
		Document datastore = XmlUtil.getDocument(datastoreLocation);
		Node rootNode = datastore.getRootElement();
		Element idListTag = XmlUtil.findTag(rootNode, "DataIDList");
		String idListString = XmlUtil.getElementText(idListTag);
		Object newValueOFstring = null;
		// An empty or blank list gets just the quoted id; otherwise the id is appended after a
		// comma, e.g. "a" becomes "a","b".
		if (idListString.trim().equals(""))
		{
			newValueOFstring = new StringBuffer().append("\"").append(dataID).append("\"").toString();
		}
		else
		{
			newValueOFstring = new StringBuffer().append(idListString).append(",\"").append(dataID).append("\"").toString();
		}
		// The old text is cleared first so the element carries only the rebuilt list.
		XmlUtil.removeElementText(idListTag);
		idListTag.addChild(Node.TEXT, newValueOFstring);
		
		File f1 = new File(datastoreLocation);
		XmlUtil.saveDocument(f1.length(), datastore, datastoreLocation);
    	return dataID;
    	
    }
    
	/**
	 * Returns the stored NextShortId and stores the next one: NextShortId=5 returns at_5 and
	 * writes 6, a missing file or key returns at_1 and writes 2, and at Long.MAX_VALUE the stored
	 * value wraps to 1. I/O errors are rethrown as RuntimeException, and a non-numeric value makes
	 * parseLong throw NumberFormatException.
	 */
	private String getAuthItemNextShortID()
	{
		String parentFolder = new StringBuffer().append(_distSettingFolder).append("Auth/").toString();
		String ItemStoreInfoPath = new StringBuffer().append(parentFolder).append("ItemStoreInfo.properties").toString();
		File configFile = new File(ItemStoreInfoPath);
		FileInputStream reader = null;
		FileOutputStream writer = null;
		Properties properties = new Properties();
		String shortID = null;
		try
		{
			if (configFile.exists() == false)
			{
				// An empty new file loads as no properties, so the default of 1 applies.
				configFile.createNewFile();
			}
			reader = new FileInputStream(configFile);
			properties.load(reader);
			reader.close();
			shortID = (String)properties.get("NextShortId");
			if (shortID == null)
			{
				shortID = "1";
			}
			String newWriter = null;
			long longShortID = Long.parseLong(shortID);
			if (longShortID == Long.MAX_VALUE)
			{
			    longShortID = 1;
				newWriter = "1";
			}
			else
			{
				longShortID += 1;
				newWriter = String.valueOf(longShortID);
			}
			properties.setProperty("NextShortId", newWriter);
			writer = new FileOutputStream(configFile);
			properties.store(writer, "");
			writer.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}

		// The returned id uses the value read, not the incremented one just written.
		return new StringBuffer().append("at_").append(shortID).toString();
	}
}
