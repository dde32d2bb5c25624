package jp.co.velralio.xgp.sdip.xgconverter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Static helpers for the converter's rule folders, version order and UI language files. The caches
 * and the install path are plain static fields, with no locking.
 */
public class XGConverterUtil {

	/**
	 * Filled on first use from the system property "xgp.installPath" unless setXGInstallPath was
	 * called first. If it is still null, paths begin with the text "null".
	 */
	private static String _xgInstallPath = null;

	/**
	 * 
	 * key : RouteInfo
	 * 
	 * value : RouteInfo read from the redirectTo.txt of the route<br>
	 */
	private static Map redirectToRouteInfoMap = new HashMap();

	/**
	 * Cache of the UI language files.
	 * 
	 * key : RouteInfo
	 * 
	 * value : Map built by initUILanguageMap(RouteInfo)<br>
	 */
	private static Map _UILanguageMap = new HashMap();

	/**
	 *  VersionInfo.xml内容<br>
	 * 
	 * key : String version("DRA17","DRA18",etc.)<br> 
	 * value: <br>
	 *        List : grade("Beta","RC","FCS",etc.) 
	 *             </br>
	 */
	private static LinkedHashMap _versionInfo = null;

	private static final String DIR_SEPARATOR = "/";
	private static final String xgConverterPath = "/etc/XGConverter/";


	/**
	 * Returns set of versions which converter converted<br> 
	 * the item of LinkedHashMap is listed in the order of VersionInfo.xml.
	 * 
	 * @return LinkedHashMap
	 * 
	 * key : String version ("DRA17","DRA18",etc.)
	 * 
	 * value: List of String grade("Beta","RC","FCS",etc.)
	 */
	public static LinkedHashMap getVersionInfo() {
		// Reads VersionInfo.xml only once; later changes to the file are not seen until the class
		// is reloaded.
		if (null == _versionInfo) {
			_versionInfo = initVersionInfo();
		}
		return _versionInfo;
	}

	/**
	 * initialize version information.
	 * 
	 * VersionInfo.xml
	 * 
	 * @return LinkedHashMap
	 * 
	 * key : String version ("DRA17","DRA18",etc.)
	 * 
	 * value: List<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;type : String<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;value : grade("Beta","RC","FCS",etc.)
	 */
	@SuppressWarnings({ "unchecked", "static-access" })
	private static LinkedHashMap initVersionInfo() {
		LinkedHashMap map = new LinkedHashMap();
		Document doc = XmlUtil.getDocument(getXGConverterPath() + "VersionInfo.xml");
		Node root = doc.getRootElement();
		for (int i = 0; i < root.getChildCount(); i++) {
			// Only element children count, so whitespace text between version tags is skipped.
			if (root.getType(i) == root.ELEMENT) {
				Element childEelment = ((Element)root.getChild(i));
				String version = childEelment.getAttributeValue(null, "version");
				List gradeList = new LinkedList();

				for (int j = 0; j < childEelment.getChildCount(); j++) {
					if (childEelment.getType(j) == childEelment.ELEMENT) {
						Element gradeElm = ((Element)childEelment.getChild(j));
						gradeList.add(XmlUtil.getElementText(gradeElm));
					}
				}
				// A repeated version attribute replaces the earlier grade list but keeps its first
				// position in the LinkedHashMap.
				map.put(version, gradeList);
			}
		}

		return map;
	}

	/**
	 * Returns if convert rule files exists.
	 * 
	 * @param info : RouteInfo
	 * @return boolean  :true or false
	 */
	public static boolean isConvertRuleExist(RouteInfo info) {
		String ruleFolder = getConvertRulePath(info);
		// A rule folder counts as present only when its "ready" marker file exists, so a
		// half-written folder without the marker reads as absent.
		String readyFileName = ruleFolder + "/" + "ready";
		File readyFile = new File(readyFileName);
		if (!readyFile.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param info
	 * @return path of ConvertersSetting.xml
	 */
	public static String getConvertersSettingFilePath(RouteInfo info) {
		return getConvertRulePath(info) + XGConverterConsts.ConvertersSetting.FILE_NAME;
	}

	/**
	 * 
	 * @param info
	 * @return path of UILANGUAGE_FILE_NAME
	 */
	public static String getUILanguageFilePath(RouteInfo info) {
		return getConvertRulePath(info) + XGConverterConsts.UILANGUAGE_FILE_NAME;
	}

	/**
	 * 
	 * @param info
	 * @param id
	 * @return path of convert rule files
	 */
	public static String getConvertRulePathById(RouteInfo info, String id) {
		return getConvertRulePath(info) + id + DIR_SEPARATOR;
	}

	/**
	 * Returns path of convert rule files.
	 * 
	 * if (srcVersion, srcGrade) -> (destVersion, destGrade) is <br>
	 * the origin convert rule:<br>
	 *   return : {installPath}/etc/XGConverter/OriginalRule/...,<br>
	 *       
	 * other convert rule:  <br>
	 *   return : {installPath}/etc/XGConverter/OptimizedRule/..., 
	 * 
	 * @return path
	 */
	public static String getConvertRulePath(RouteInfo info) {
		// The original-or-optimized choice depends on VersionInfo.xml order, so reordering that
		// file moves every route between the two rule trees.
		if (isOriginalRule(info)) {
			return getOriginalConvertRulePath(info);
		} else {
			return getOptimizedConvertRulePath(info);
		}
	}

	/**
	 * Sets installPath.<br>
	 * 
	 * The installPath is where application installed.<br>
	 * 
	 * @param path  
	 */
	public static void setXGInstallPath(String path) {
		_xgInstallPath = path;
	}

	/**
	 * Returns the installPath of XGConverter
	 * 
	 * @return String: {installPath}/etc/XGConverter/
	 */
	public static String getXGConverterPath() {
		StringBuffer path = new StringBuffer();
		if (null == _xgInstallPath) {
			// Only the first null lookup reads the property; after that the stored value wins.
			_xgInstallPath = System.getProperty("xgp.installPath");
		}
		path.append(_xgInstallPath);
		path.append(xgConverterPath);
		return path.toString();
	}

	/**
	 * Returns the installPath of system.<br>
	 * 
	 * If call this method without calling<br>
	 * XGConverterUtil.setXGInstallPath(String),<br>
	 * will return the system property "xgp.installPath".
	 * 
	 * @return String
	 */
	public static String getXGInstallPath() {
		if (null == _xgInstallPath) {
			_xgInstallPath = System.getProperty("xgp.installPath");
		}
		return _xgInstallPath;
	}

	/**
	 * @param type rule folder name ("OriginalRule" or "OptimizedRule")
	 * @return {installPath}/etc/XGConverter/{type}/
	 */
	private static String getConvertRulesPathByType(String type) {
		StringBuffer dir = new StringBuffer();
		if (null == _xgInstallPath) {
			_xgInstallPath = System.getProperty("xgp.installPath");
		}
		dir.append(_xgInstallPath);
		dir.append(xgConverterPath);
		dir.append(type);
		dir.append(DIR_SEPARATOR);
		return dir.toString();
	}

	/**
	 * @param info
	 * @return srcVersion/srcGrade/destVersion/destGrade/
	 */
	private static String getConvertRuleSubPath(RouteInfo info) {
		StringBuffer dir = new StringBuffer();
		// RouteInfo fields are joined unchanged, e.g. DRA17, FCS, DRA18, FCS gives
		// "DRA17/FCS/DRA18/FCS/".
		dir.append(info.srcVersion);
		dir.append(DIR_SEPARATOR);
		dir.append(info.srcGrade);
		dir.append(DIR_SEPARATOR);
		dir.append(info.destVersion);
		dir.append(DIR_SEPARATOR);
		dir.append(info.destGrade);
		dir.append(DIR_SEPARATOR);
		return dir.toString();
	}

	private static String getOptimizedConvertRulePath(RouteInfo info) {
		StringBuffer dir = new StringBuffer();
		dir.append(getConvertRulesPathByType("OptimizedRule"));
		dir.append(getConvertRuleSubPath(info));
		return dir.toString();
	}

	/**
	 * Returns the original rule path; if the route folder contains
	 * redirectTo.txt, the route read from it is used instead.
	 * 
	 * @param info
	 * @return path
	 */
	private static String getOriginalConvertRulePath(RouteInfo info) {
		StringBuffer dir = new StringBuffer();
		dir.append(getConvertRulesPathByType("OriginalRule"));

		String routeInfoPath = getConvertRuleSubPath(info);

		String redirectToFilePath = dir.toString() + routeInfoPath + "redirectTo.txt";

		File redirectToFile = new File(redirectToFilePath);

		// redirectTo.txt makes this route share another route's rule folder. The target is read
		// once per RouteInfo and then taken from the cache, so later edits to the file are not
		// seen.
		if (redirectToFile.exists()) {
			RouteInfo ri = (RouteInfo)redirectToRouteInfoMap.get(info);
			if (null == ri) {
				// A null result is cached too and then passed to getConvertRuleSubPath.
				ri = getRouteInfoFromRedirectToPropsFile(redirectToFile);
				redirectToRouteInfoMap.put(info, ri);
			}
			dir.append(getConvertRuleSubPath(ri));
		} else {
			dir.append(routeInfoPath);
		}

		return dir.toString();
	}

	/**
	 * Deletes the convert rule folder of the route info,<br>
	 * original or optimized.
	 * 
	 *
	 */
	public static void deleteConvertRulePath(RouteInfo info) {

		// Same choice as getConvertRulePath, so a redirected route deletes the folder it redirects
		// to.
		String dir = null;
		if (isOriginalRule(info)) {
			dir = getOriginalConvertRulePath(info);
		} else {
			dir = getOptimizedConvertRulePath(info);
		}
		if (null != dir) {
			deleteFolder(new File(dir));
		}
	}

	/**
	 * Returns delimitter normalized path of a file or a folder.
	 * 
	 * @param file can be a directory that you want to get path, example
	 *        "C:/temp/dir"<br>
	 *        which returns "C:/temp/dir/". can also be a file "C:/temp/dir/a.txt"
	 *        <br>
	 *        will return "C:/temp/dir/" too.
	 * @return the path of "somedir/".
	 */
	public static String getRealPath(File file) {
		if (file.isFile()) {
			// Backslashes become '/' so Windows and Unix paths compare the same way. A path that
			// does not exist is treated as a folder.
			return file.getAbsoluteFile().getParentFile().getAbsolutePath().replace('\\', '/') + XGConverterConsts.DIR_SEPERATOR;
		} 
		return file.getAbsoluteFile().getAbsolutePath().replace('\\', '/') + XGConverterConsts.DIR_SEPERATOR;
	}

	/**
	 * Deletes a folder and its contents.
	 * 
	 * @param dir
	 * @return true if everything was deleted or the folder does not exist
	 */
	public static boolean deleteFolder(File dir) {
		if (dir.exists() == false) {
			return true;
		} else {
			boolean ret = true;
			File[] files = dir.listFiles();
			// Stops at the first failure, so a partial delete leaves the remaining entries and the
			// folder itself in place.
			for (int i = 0; i < files.length && ret; i++) {
				if (files[i].isDirectory()) {
					ret = deleteFolder(files[i]);
				} else if (files[i].isFile()) {
					try {
						if (files[i].delete() == false) {
							ret = false;
						}
					} catch (Exception ex) {
						ret = false;
					}
				}
			}
			if (ret) {
				// The result of deleting the folder itself is ignored; true only means that its
				// contents went.
				dir.delete(); // delete empty folder
			}
			return ret;
		}
	}

	/**
	 * Returns if a file exist.
	 * 
	 * @param filePath
	 * @return true or false
	 */
	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * <p>
	 * if the route info is created by VersionInfo.xml then return true.
	 * </p>
	 * 
	 * <p>
	 * if the route info is not created by VersionInfo.xml then return false.<br>
	 * such like DRA10-FCS -> DRA20-FCS.
	 * </p>
	 * 
	 * @param ri RouteInfo
	 * @return true or false
	 */
	public static boolean isOriginalRule(RouteInfo ri) {
		LinkedHashMap map = XGConverterUtil.getVersionInfo();

		// example : DRA17-FCS -> DRA18-FCS
		if (null != ri.srcGrade && ri.srcGrade.equals(ri.destGrade)) {
			Set set = map.keySet();
			List list = new LinkedList();
			list.addAll(set);
			// compare the locations of versions
			String srcVer = ri.srcVersion;
			int srcIndex = list.indexOf(srcVer);

			// A source version that is missing or last has no next version, so the route is not
			// original.
			if (srcIndex < 0 || srcIndex + 1 >= list.size()) {
				return false;
			}
			String nextVer = (String)list.get(srcIndex + 1);
			String destVer = ri.destVersion;
			// A route is original only between neighbours in VersionInfo.xml order, e.g. DRA17 to
			// DRA18 but not DRA17 to DRA19.
			if (nextVer.equals(destVer)) {
				return true;
			}
		} else if (null != ri.srcVersion && ri.srcVersion.equals(ri.destVersion)) {
			// example : DRA17-FCS -> DRA17-RC1
			List list = (List)map.get(ri.srcVersion);
			if (null == list) {
				return false;
			}
			// compare the locations of grades
			String field1 = ri.srcGrade;
			int index1 = list.indexOf(field1);
			if (index1 < 0 || index1 + 1 >= list.size()) {
				return false;
			}

			// Same neighbour rule for grades within one version, e.g. FCS followed by RC1.
			String field2 = (String)list.get(index1 + 1);
			String field3 = ri.destGrade;
			if (field2.equals(field3)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param redirectToFile properties file with srcVersion, srcGrade, destVersion and destGrade
	 * @return RouteInfo read from the file, or null if it cannot be read
	 */
	private static RouteInfo getRouteInfoFromRedirectToPropsFile(File redirectToFile) {

		Properties prop = new Properties();
		try {
			// The stream is not closed here.
			FileInputStream fis = new FileInputStream(redirectToFile);
			prop.load(fis);
		} catch (FileNotFoundException fnfex) {
			fnfex.printStackTrace();
			return null;
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}
		String srcVersion = prop.getProperty("srcVersion");
		String srcGrade = prop.getProperty("srcGrade");
		String destVersion = prop.getProperty("destVersion");
		String destGrade = prop.getProperty("destGrade");
		// Keys absent from the file become null fields in the RouteInfo.
		return new RouteInfo(srcVersion, srcGrade, destVersion, destGrade);

	}

	/**
	 * regulate document by language
	 * 
	 * @param doc document to be regulated
	 * @param ri RouteInfo indicates converter's route
	 * @param language language expects to be set in the document
	 * 
	 */
	public static void regulateDocumentByLanguage(Document doc, RouteInfo ri, String language) {
		if (null == doc || null == ri || null == language) {
			return;
		}
		Map languageMap = getUILanguage(ri, language);
		if (null == languageMap) {
			return;
		}
		regulateElementByLanguage(doc.getRootElement(), languageMap);
	}

	/**
	 * regulate element by languageMap
	 * 
	 * @param element Element to be regulated
	 * @param languageMap key : attribute value to be replaced<br>
	 *                    value : replacing text
	 */
	@SuppressWarnings({ "unchecked", "static-access" })
	private static void regulateElementByLanguage(Element element, Map languageMap) {
		// regulate attribute value
		for (int i = 0; i < element.getAttributeCount(); i++) {
			String attrName = element.getAttributeName(i);
			// Every attribute value is used as a lookup key, whatever the attribute's name; values
			// without an entry stay as they are.
			String localAttrValue = (String)languageMap.get(element.getAttributeValue(i));
			// attribute is localized
			if (null != localAttrValue) {
				// Setting with a null namespace replaces the attribute of that name in place.
				element.setAttribute(null, attrName, localAttrValue);
			}
		}

		// regulate child elements
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.getType(i) == element.ELEMENT) {
				regulateElementByLanguage((Element)element.getChild(i), languageMap);
			}
		}
	}

	/**
	 * Returns Map of a specified language<br>
	 * 
	 * @param ri RouteInfo
	 * @param language English,Japanese
	 * @return the entry of the language in the map built by
	 *         initUILanguageMap(RouteInfo), or null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map getUILanguage(RouteInfo ri, String language) {

		// no language or routeInfo:
		if (null == language || null == ri) {
			return null;
		}
		// getting Map from cache, if not exist, then put it to cache.
		Map languageMap = (Map)_UILanguageMap.get(ri);
		if (null != languageMap) {
			// Returns null when the language is not in the file.
			return (Map)languageMap.get(language);
		} else {
			languageMap = initUILanguageMap(ri);
			return (Map)languageMap.get(language);
		}
	}

	/**
	 * Reads the UI language file of the route and caches it.<br>
	 * 
	 * @param ri RouteInfo
	 * @return Map:
	 * 
	 *          key : name of a grandchild tag of the root<br>
	 * 
	 *          value: Map:<br>
	 * 
	 *          key : name of the child tag of the root containing it<br>
	 *          value : text of the grandchild tag<br>
	 */
	@SuppressWarnings("unchecked")
	private static Map initUILanguageMap(RouteInfo ri) {
		String fileName = getUILanguageFilePath(ri);

		Map languageMap = new HashMap();

		Document doc = XmlUtil.getDocument(fileName);
		Node root = doc.getRootElement();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getType(i) == root.ELEMENT) {
				Element languageTag = ((Element)root.getChild(i));
				// Each child of the root names a language; its children map a feature tag to that
				// language's text.
				String key = languageTag.getName();

				for (int j = 0; j < languageTag.getChildCount(); j++) {
					if (languageTag.getType(j) == languageTag.ELEMENT) {
						Element subFeatureTag = (Element)languageTag.getChild(j);
						String tagName = subFeatureTag.getName();
						String text = XmlUtil.getElementText(subFeatureTag);
						// The map is inverted to feature then language, so lookups by language key
						// read the outer map.
						Map features = (Map)languageMap.get(tagName);
						if (null == features) {
							features = new HashMap();
							languageMap.put(tagName, features);
						}
						// If a language repeats a feature tag, the later text wins.
						features.put(key, text);
					}
				}

			}
		}
		// Cached per RouteInfo, so edits to the language file after the first read are ignored.
		_UILanguageMap.put(ri, languageMap);
		return languageMap;
	}
}
