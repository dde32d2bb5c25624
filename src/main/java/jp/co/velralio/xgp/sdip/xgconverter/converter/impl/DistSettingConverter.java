/*
 * Upgrades a device's distribution-setting backup files in place, one route step at a time. For
 * each step, convert reads that step's DifferentInfo.xml, which lists the data files per
 * directory, and then walks every entry under each listed directory that exists. Each listed file
 * found there is rewritten by the inherited rule-driven convert, using a Rule_ file picked by
 * directory and language-stripped file name. For the 1.1→1.2 Profile step it also runs
 * DistSettingProjectAuth1_1To1_2 on each UUID-named folder before its files are converted.
 * optimize then hands the whole route to a DistSettingDifferentInfoOptimizer created on first use.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.velralio.xgp.sdip.xgconverter.converter.Converter;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteSelector;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.Optimizer;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.impl.DistSettingDifferentInfoOptimizer;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class DistSettingConverter extends CommonXMLConverter implements Converter {

	/**
	 * Created lazily by optimize and reused on later calls, so one instance serves every optimize
	 * call on this converter.
	 */
	private Optimizer distSettingDifferentInfoOptimizer = null;
	
	private final String _id;
	private final static String ENCODING = "UTF-8";
	
	private String _BackupDataFolderPath = null;
	/**
	 * Fixed locale suffixes that extractLanguage checks to find a file's language, e.g. the
	 * "ja_JP" in "ScreenSetting_ja_JP.xml".
	 */
	private List _laugnageList;
	
	/**
	 * Constructor.
	 * @param deviceTypeId deviceTypeId
	 * @param backupDataFolderPath The folder path of the backup data, relative to the backup root
	 */
	public DistSettingConverter(String deviceTypeId, String backupDataFolderPath) {
		_id = deviceTypeId;
		_BackupDataFolderPath = backupDataFolderPath;
		
		_laugnageList = new ArrayList();
		_laugnageList.add("de_DE");
		_laugnageList.add("en_US");
		_laugnageList.add("es_ES");
		_laugnageList.add("fr_FR");
		_laugnageList.add("it_IT");
		_laugnageList.add("nl_NL");
		_laugnageList.add("ja_JP");
	}
	
	/**
	 * convert the content of the backup data by version
	 * @param workFolderPath work folder path
	 * @param selectedRouteInfo The version of the backupdata and the version that will be conversed
	 * @param backupDataFolderPath The folder path of the old backup data 
	 * @param convertedDataFolderPath The folder path of the converted data
	 */
	public void convert(String workFolderPath, RouteSelector selectedRouteInfo, String backupDataFolderPath, String convertedDataFolderPath) 
											throws XGConverterException {
		// Only in-place conversion is accepted: both paths must resolve to the same absolute path,
		// otherwise a RuntimeException is thrown before any file is touched.
		if(new File(backupDataFolderPath).getAbsolutePath().equals(new File(convertedDataFolderPath).getAbsolutePath())) {
			// if backupDataPath == convertedDataPath
		} else {
			// converting the backup data into another folder is not supported
			throw new RuntimeException("Save the result to a different folder is not supported yet.");
		}
		
		String backupDataFolderActualPath = backupDataFolderPath + _BackupDataFolderPath;
		
		List routeList = selectedRouteInfo.getSelectedRoute();
		// Steps run in route order, and each step rewrites the files in place, so a later step
		// reads the output of the earlier one.
		for(int j = 0; j < routeList.size(); j++) {
			RouteInfo routeInfo = (RouteInfo) routeList.get(j);		
			Document diffDocument = XmlUtil.getDocument(XGConverterUtil.getConvertRulePathById(routeInfo, _id) + "DifferentInfo.xml");
			// Keys are directory names and values are lists of file names; the map is a HashMap,
			// so directories are visited in no fixed order.
			Map diffFilesMap = getDiffFilesMap(diffDocument);
			
			Iterator it = diffFilesMap.entrySet().iterator();

			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String dirname = (String) entry.getKey();
				List filename = (List) entry.getValue();
				// if folder not exist, nothing to convert
				File baseFolder = null;
				File[] subFolderList = null;
				String baseFolderPath = backupDataFolderActualPath + XGConverterConsts.DIR_SEPERATOR + dirname + XGConverterConsts.DIR_SEPERATOR;
				baseFolder = new File(baseFolderPath);
				// A directory named in DifferentInfo.xml but absent from this backup is skipped
				// rather than treated as an error.
				if(!baseFolder.exists()) {
					continue;
				}
				subFolderList = baseFolder.listFiles();
			
      	for(int i = 0; i < subFolderList.length; i ++) {
      		File targetFolder = subFolderList[i];
      
      		if(targetFolder.isDirectory()) {
      			// only a folder named by a UUID is handled as a profileId folder
      			String profileId = targetFolder.getName();
      			// UUID.fromString throws IllegalArgumentException for any name that is not a UUID,
      			// so only UUID-named folders get the project-auth step; the catch below skips the
      			// rest.
      			try{
      				UUID.fromString(profileId);
      			
      				// The project-auth conversion runs only for a 1.1→1.2 step whose source and
      				// destination grade are both UTIL, or both SMB, and only under the "Profile"
      				// directory.
      				if(routeInfo.srcVersion.equals("1.1") && routeInfo.destVersion.equals("1.2") && routeInfo.srcGrade.equals("UTIL")
      					&&	routeInfo.destGrade.equals("UTIL") && dirname.equals("Profile")){
      					// this is profile. 
      					String gcruntimePath  = new StringBuffer(backupDataFolderPath).append("MaintenanceProcessingAgent/gc/gc-runtime.bup").toString();
      					DistSettingProjectAuth1_1To1_2 auth1_1To1_2 = new DistSettingProjectAuth1_1To1_2(workFolderPath,routeInfo,_id,backupDataFolderActualPath,gcruntimePath,profileId);
      					auth1_1To1_2.convert();
      					
      				}else if(routeInfo.srcVersion.equals("1.1") && routeInfo.destVersion.equals("1.2") && routeInfo.srcGrade.equals("SMB")
      					&&	routeInfo.destGrade.equals("SMB") && dirname.equals("Profile")){
      					// this is profile.
      					String gcruntimePath  = new StringBuffer(backupDataFolderPath).append("MaintenanceProcessingAgent/gc/gc-runtime.bup").toString();
      					DistSettingProjectAuth1_1To1_2 auth1_1To1_2 = new DistSettingProjectAuth1_1To1_2(workFolderPath,routeInfo,_id,backupDataFolderActualPath,gcruntimePath,profileId);
      					auth1_1To1_2.convert();
      				}
      			}catch(IllegalArgumentException ex){
      				// not a profileId folder
      			}
      		}
      		
      		// Reached for every entry that listFiles returns, whether or not it passed the UUID
      		// check above.
      		String targetFolderRealPath = XGConverterUtil.getRealPath(targetFolder);     		

      		for(int k = 0; k < filename.size(); k++) {
      			String name = (String) filename.get(k);
      			String targetPath = targetFolderRealPath + name;
      			File targetFile = new File(targetPath);
      			// Listed files missing from this folder are skipped, so a folder may hold only
      			// some of the names.
      			if(targetFile.exists()) {

      				long fileSize = targetFile.length();
      				Document convertedDocument = null;
      				String differentInfoPath = null;
      				String tmpFileName = null;
      				differentInfoPath = XGConverterUtil.getConvertRulePathById(routeInfo, _id);
      				
        			String language = null;
        			// Example: "ScreenSetting_ja_JP.xml" yields language "ja_JP" and tmpFileName
        			// "ScreenSetting.xml", so the rule read is
        			// "<rulePath>/<dirname>/Rule_ScreenSetting.xml"; a name with no listed suffix
        			// keeps its own name and a null language.
        			tmpFileName = name;
        			// when fileName is xxx_xx_xx.xml, its language is xx_xx.
        			language = extractLanguage(name, _laugnageList);
        			if(language != null ){
        				tmpFileName = name.replace("_" + language , "");
        			}
        		
      				convertedDocument = convert(
      									targetPath, 
      									targetFolderRealPath,
      									differentInfoPath + dirname + XGConverterConsts.DIR_SEPERATOR + "Rule_" + tmpFileName, 
      									routeInfo, 
      									workFolderPath, 
      									_id, language);

   					// A null result from the inherited convert leaves the original file as it is;
   					// otherwise the file is overwritten at the same path.
   					if(convertedDocument != null) {
      					XmlUtil.saveDocument(fileSize, convertedDocument, targetPath);
      				}
      			}
      		}
      	}
			}
		}
	}
	
	/**
     * if the file name is end with the language string list ,then return the language
	 * @param name fileName
	 * @param laugnageList list of the language string
	 * @return String language
	 */
	private String extractLanguage(String name, List laugnageList){
		// Returns the first list entry that the name ends with followed by ".xml", or null when
		// none does.
		String language = null;
		for(int i = 0 ; i< laugnageList.size() ; i++ ){
			language =  (String) laugnageList.get(i);
			if(name.endsWith(language + ".xml") ){
				return language;
			}
		}
		return null;
	}
	
	/**
	 * sepcial convert;
	 * @param from from Element
	 * @param to rule Element
	 * @param targetFolderPath_Old targetFolderPath_Old
	 */
	void handleIdReferByFile(Element from, Element to, String targetFolderPath_Old) throws XGConverterException{
		// The rule element names a second file in its ReferFrom/referFromFile attribute, resolved
		// against the old target folder, which supplies the window ids.
		Element referFromElement = XmlUtil.findTag(to, "ReferFrom");
		String referFrom = targetFolderPath_Old + referFromElement.getAttributeValue(null, "referFromFile");
		Element referFromToElement = XmlUtil.findTag(referFromElement, "From");
		
		Map referFromMap = new LinkedHashMap();
		findFromToElement(referFromToElement, XmlUtil.getDocument(referFrom).getRootElement(), referFromMap);

		Element allFromElement = XmlUtil.findTag(to, "From");
		Map allFromMap = new LinkedHashMap();
		findFromToElement(allFromElement, from, allFromMap);

		// If either side yields no matched elements, the document is left unchanged.
		if(allFromMap.size() == 0 || referFromMap.size() == 0) {
			return;
		}
		
		List allWindowList = new LinkedList();
		List allItem = new LinkedList();
		
		// Collects the id of each GroupWindow child whose groupVisible is not "false"; add(0, …)
		// builds the list in reverse order.
		Iterator index_it = referFromMap.keySet().iterator();
		while(index_it.hasNext()) {
			Element page = (Element)index_it.next();
			int cnt = page.getChildCount();
			for(int i = 0; i < cnt; i ++) {
				if(page.getType(i) == Element.ELEMENT) {
					Element child = page.getElement(i);
					if( child != null && child.getName().equals("GroupWindow") && !child.getAttributeValue(null, "groupVisible").equals("false")) {
						allWindowList.add(0, child.getAttributeValue(null, "id"));
					}
				}
			}
		}
		
		// Collects every item under each page child, also inserted at index 0, so both lists are
		// reversed alike and still pair by position.
		Iterator refer_it = allFromMap.keySet().iterator();
		while(refer_it.hasNext()) {
			Element page = (Element)refer_it.next();
			int cnt = page.getChildCount();
			for(int i = 0; i < cnt; i ++) {
				if(page.getType(i) == Element.ELEMENT) {
					Element child = (Element)page.getChild(i);
					if( child != null && child.getName().equals("page")) {
						int cnt2 = child.getChildCount();
						for(int j = 0; j < cnt2; j ++) {
							if(child.getType(j) == Element.ELEMENT) {
								Element item = (Element)child.getChild(j);
								if( item != null && item.getName().equals("item")) {
									allItem.add(0, item);
								}
							}
						}
					}
				}
			}
		}
		
		// Each visible window must have exactly one item; a count mismatch throws a
		// RuntimeException instead of pairing them partly.
		if(allWindowList.size() != allItem.size()) {
			throw new RuntimeException("The ScreenSettting_xx_xx.xml is not match the AdminToolScreen.xml.");
		}
		
		int Size = allWindowList.size();
		// Example: windows w1,w2 and items i1,i2 become [w2,w1] and [i2,i1], so i2 takes windowId
		// w2 and i1 takes w1; each item's window children get the same id.
		for(int i = 0; i < Size; i ++ ) {
			String targetId = (String)allWindowList.get(i);
			Element element = (Element)allItem.get(i);
			element.setAttribute(null, "windowId", targetId);
			for(int j = 0; j < element.getChildCount(); j ++) {
				if(element.getType(j) == Element.ELEMENT) {
					Element child = (Element)element.getChild(j);
					if( child != null && child.getName().equals("window")) {
						child.setAttribute(null, "id", targetId);
					}

				}
			}
		}
	}
	
	/**
	 * Optimize the content of XML that have been conversed.
	 */
	public void optimize(RouteSelector selectedRouteInfo) throws XGConverterException {
		if(distSettingDifferentInfoOptimizer == null) {
			distSettingDifferentInfoOptimizer = new DistSettingDifferentInfoOptimizer(_id);
		}
		distSettingDifferentInfoOptimizer.optimize(selectedRouteInfo);
	}
	
	/**
	 * Example: <FileContent><Profile><f>Data.xml</f></Profile></FileContent> gives {"Profile":
	 * ["Data.xml"]}; if two elements share a name, the later list replaces the earlier one.
	 */
	private Map getDiffFilesMap(Document diffDocument) {
		Map map = new HashMap();
		Element root = diffDocument.getRootElement();
		Node fileContent = XmlUtil.findTag(root, "FileContent");
		for (int i = 0; i < fileContent.getChildCount(); i ++) {
			if ( fileContent.getType(i) == Element.ELEMENT) {
				Element fileElement = (Element)fileContent.getChild(i);
				List noFileList = new ArrayList();
				for (int j = 0; j < fileElement.getChildCount(); j ++) {
					if (fileElement.getType(j) == Element.ELEMENT) {
						noFileList.add(XmlUtil.getElementText((Element)fileElement.getChild(j)));
					}
				}
				map.put(fileElement.getName(), noFileList);
			}

		} 
		return map;
	}

}
