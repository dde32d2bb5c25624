package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.util.SystemLog;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class DalpFileUtility {

	/**
	 * Adds and removes information of plugin JAR files in *dalp.xml file.
	 * Valid entries of the other file that are not listed in the target file
	 * are treated as invalid and removed.
	 * 
	 * @param targetPath The path of the definition file whose JAR entries are applied
	 * @param otherPath The path of the definition file whose valid JAR entries are checked
	 * @param dalpPath The path of *dalp.xml file
	 * @return number of JAR file entries changed, or -1 if saving failed
	 */
	public static synchronized int updateDalpFile(String targetPath, String otherPath, String dalpPath) {

		// Counts elements actually added plus removed. It stays 0 when there is no single
		// <resources> block, and becomes -1 only when saving fails.
		int changeCount = 0;

		// load JAR entries

		List list1[] = loadJarLists(targetPath);
		// Each call returns two lists, [0] valid and [1] invalid. Both are always non-null, even
		// when the file cannot be loaded.
		List list2[] = loadJarLists(otherPath);

		// A valid entry of the other file that appears in neither list of the target file is
		// appended to the target's invalid list, so it is removed below. Matching needs both path
		// and basepath to be equal.
		if (list2[0] != null) {
			for (int i2 = 0; i2 < list2[0].size(); i2++) {
				String[] j2 = (String[])(list2[0].get(i2));
				boolean exists = false;
				// Both target lists are searched. An entry the target already marks valid or
				// invalid is left to the target's own status.
				for (int i1 = 0; i1 < list1.length && !exists; i1++) {
					Iterator iter1 = list1[i1].iterator();
					while (iter1.hasNext() && !exists) {
						String[] j1 = (String[])(iter1.next());
						if (j1[0].equals(j2[0]) && j1[1].equals(j2[1])) {
							exists = true;
						}
					}
				}
				if (!exists) {
					list1[1].add(j2);
				}
			}
		}

		// update *dalp.xml if necessary

		if (list1[0] != null || list1[1] != null) {
			// Both lists always exist here, so the file is always read and rewritten when a single
			// <resources> block is present, even if nothing changed.
			Document doc = loadDocument(dalpPath);
			if (doc == null) {
				return changeCount;
			}
			Element root = doc.getRootElement();

			List resourcesBlocks = getChildElements(root, "resources");
			// Only a file with exactly one <resources> block is edited. With none or several, the
			// file is not written and the result is 0.
			if (resourcesBlocks.size() == 1) {
				Element resources = (Element)(resourcesBlocks.get(0));

				if (list1[0] != null) {
					// Additions run before removals. Each removal looks up its index again, so
					// removals cannot hit a shifted position.
					changeCount += addMissingJars(resources, list1[0]);
				}
				if (list1[1] != null) {
					changeCount += removeJarElements(resources, list1[1]);
				}

				// The file is rewritten in full. The methods are synchronized so that
				// read-modify-write cycles from this class do not interleave.
				try {
					saveDocument(dalpPath, doc);
				} catch (IOException ioe) {
					changeCount = -1;
					ioe.printStackTrace();
				}
			}
		}

		return changeCount;
	}

	/**
	 * Determines if information of plugin JAR file exists or not by checking *dalp file
	 * 
	 * @param targetJarName File name of the JAR to look for
	 * @param dalpPath The path of *dalp.xml file
	 * @return true if JAR file entry exists false if not
	 */
	public static synchronized boolean isJarExistsInResourcesTag(String targetJarName, String dalpPath){

		if(dalpPath == null){
			return false;
		}
		Document doc = loadDocument(dalpPath);
		if (doc == null) {
			return false;
		}
		Element root = doc.getRootElement();

		List resourcesBlocks = getChildElements(root, "resources");
		if (resourcesBlocks.size() == 1) {

			Element resources = (Element)(resourcesBlocks.get(0));//取得したクラスはjarを読み込んで一意になる想定のダルプ定義のみのはず

			// Only an entry with href "./" plus the name and basepath "current" counts. For
			// "a.jar", that is href "./a.jar" with basepath "current".
			int exists = findJarElement(resources, "./" + targetJarName, "current");

			if(exists >= 0){
				return true;
			}
		}

		return false;
	}

	/**
	 * Add information of plugin JAR file to *dalp file
	 * 
	 * @param targetJarName href of the JAR to be added
	 * @param basePath Basepath of the JAR to be add
	 * @param dalpPath The path of *dalp.xml file
	 * @return true if succeeded false if failed
	 */
	public static synchronized boolean addJarToResourceTag(String targetJarName,String basePath,String dalpPath){

		Document doc = loadDocument(dalpPath);
		if (doc == null) {
			return false;
		}
		Element root = doc.getRootElement();

		List resourcesBlocks = getChildElements(root, "resources");
		// With zero or several <resources> blocks, nothing is written and false is returned.
		if (resourcesBlocks.size() == 1) {

			Element resources = (Element)(resourcesBlocks.get(0));//取得したクラスはjarを読み込んで一意になる想定のダルプ定義のみのはず

			String[] jar = {targetJarName,basePath};

			ArrayList addList = new ArrayList();
			addList.add(jar);

			// If the same href/basepath pair already exists, nothing is added, but the file is
			// still saved and true is returned.
			addMissingJars(resources, addList);

			try {
				saveDocument(dalpPath, doc);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			}


			return true;
		}

		return false;
	}

	/**
	 * Remove information of plugin JAR file from *dalp file
	 * 
	 * @param targetJarName href of the JAR to be removed
	 * @param basePath Basepath of the JAR to be removed
	 * @param dalpPath The path of *dalp.xml file
	 * @return true if succeeded false if failed
	 */
	public static synchronized boolean deleteJarFromResourceTag(String targetJarName,String basePath,String dalpPath){

		Document doc = loadDocument(dalpPath);
		if (doc == null) {
			return false;
		}

		Element root = doc.getRootElement();

		List resourcesBlocks = getChildElements(root, "resources");
		// With zero or several <resources> blocks, nothing is written and false is returned.
		if (resourcesBlocks.size() == 1) {

			Element resources = (Element)(resourcesBlocks.get(0));//取得したクラスはjarを読み込んで一意になる想定のダルプ定義のみのはず

			String[] jar = {targetJarName,basePath};

			ArrayList delList = new ArrayList();
			delList.add(jar);

			// Only the first matching <jar> element is removed. True is returned even when no
			// match exists.
			removeJarElements(resources, delList);

			try {
				saveDocument(dalpPath, doc);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			}


			return true;
		}

		return false;
	}

	/**
	 * This method adds &lt;jar&gt; elements to &lt;resources&gt; element of *dalp.xml
	 * according to a list of JAR file entries specified by caller
	 * 
	 * @param resources &lt;resources&gt; element to be modified 
	 * @param jarEntries list of JAR file entries to be added
	 * @return number of &lt;jar&gt; elements are added to *dalp.xml
	 */
	private static int addMissingJars(Element resources, List jarEntries) {

		int changeCount = 0;

		for (int i1 = 0; i1 < jarEntries.size(); i1++) {
			String jarInfo[] = (String[])(jarEntries.get(i1));
			String href = jarInfo[0];
			String basepath = jarInfo[1];

			// The lookup runs against the live element. A pair listed twice in jarEntries is
			// therefore added only once.
			int targetPos = findJarElement(resources, href, basepath);
			if (targetPos < 0) {
				Element newJarElement = resources.createElement("", "jar");
				newJarElement.setAttribute("", "href", href);
				newJarElement.setAttribute("", "basepath", basepath);

				// New <jar> elements are appended after all existing children.
				resources.addChild(Node.ELEMENT, newJarElement);
				changeCount++;
			}
		}

		return changeCount;
	}

	/**
	 * This method removes &lt;jar&gt; elements from &lt;resources&gt; element of *dalp.xml
	 * according to a list of JAR file entries specified by caller
	 * 
	 * @param jar &lt;resources&gt; element to be modified 
	 * @param jarEntries list of JAR file entries to be removed
	 * @return number of &lt;jar&gt; elements are deleted from *dalp.xml
	 */
	private static int removeJarElements(Element jar, List jarEntries) {

		int changeCount = 0;

		for (int i1 = 0; i1 < jarEntries.size(); i1++) {
			String jarInfo[] = (String[])(jarEntries.get(i1));
			// Each entry removes at most one element, the first match. Duplicates of the same pair
			// stay in the file.
			int targetPos = findJarElement(jar, jarInfo[0], jarInfo[1]);
			if (targetPos >= 0) {
				jar.removeChild(targetPos);
				changeCount++;
			}
		}

		return changeCount;
	}

	/**
	 * Searches the child &lt;jar&gt; elements of an element for a JAR file entry
	 * 
	 * @param parent The parent of &lt;jar&gt; element to search through
	 * @param jarPath The path of JAR file entry to search for
	 * @param jarBasepath The basepath of JAR file entry to search for
	 * @return Integer index of the first &lt;jar&gt; Element object that
	 * matches criteria, or -1 if no Element object is found
	 */
	private static int findJarElement(Element parent, String jarPath, String jarBasepath) {

		int childCount = parent.getChildCount();
		// No children means no match. This is not an error.
		if (childCount < 1) {
			SystemLog.writeDebug("", "sdipprsc", "PluginSyncUtility.java", "searchTarget()" , 0, 0,
					"No child element under specified element [" +
					parent.getName() + "]");
			return -1;
		}

		int foundPos = -1;
		// The loop stops at the first match, so the lowest index wins.
		for (int i2 = 0; i2 < childCount && foundPos < 0; i2++) {
			// The type check must come first, because text and comment children have no name.
			if (parent.getType(i2) == Node.ELEMENT) {
				// Note: Check the "type" of the child,
				// since getName() may cause a NullPointerException
				// if the type is other than ELEMENT.

				if (parent.getElement(i2).getName().equals("jar")) {
					Element target = parent.getElement(i2);
					String h = target.getAttributeValue(null, "href");
					String b = target.getAttributeValue(null, "basepath");
					// A <jar> element that lacks href or basepath has a null attribute value here.
					// Matching requires exact string equality of both.
					if (h != null && b != null && h.equals(jarPath) && b.equals(jarBasepath)) {
						foundPos = i2;
					}
				}
			}
		}

		if (foundPos < 0) {
			SystemLog.writeDebug("", "sdipprsc", "PluginSyncUtility.java", "searchTarget()" , 0, 0,
					"No data found that matches with specified condition.");
			return -1;
		} else {
			return foundPos;
		}

	}

	/**
	 * Loads a list of JAR entries defined in &lt;Builtin&gt; and &lt;Option&gt; elements
	 * 
	 * @param dalpPath Optional plug-in definition file to be loaded
	 * @return two lists of JAR entries ([0]: valid, [1]: invalid); empty if none are found
	 */
	private static List[] loadJarLists(String dalpPath) {

		Document doc = loadDocument(dalpPath);

		// [0]: Valid JARs, [1]: Invalid JARs
		List jarEntries[] = new ArrayList[2];
		// Both lists are created up front so that callers can index [0] and [1] without null
		// checks.
		jarEntries[0] = new ArrayList();
		jarEntries[1] = new ArrayList();

		if (doc != null) {
			Element root = doc.getRootElement();

			List builtinBlocks = getChildElements(root, "Builtin");
			// A <Builtin> or <Option> block is read only if it appears exactly once. Zero or
			// several are ignored.
			if (builtinBlocks.size() == 1) {
				Element builtin = (Element)(builtinBlocks.get(0));
				collectJarEntries(builtin, jarEntries);
			}

			List optionBlocks = getChildElements(root, "Option");
			if (optionBlocks.size() == 1) {
				Element option = (Element)(optionBlocks.get(0));
				collectJarEntries(option, jarEntries);
			}
		}

		return jarEntries;

	}

	/**
	 * Collects the Path/Basepath pairs of every &lt;InstallUnit&gt; under an element,
	 * sorted into the valid or invalid list according to its &lt;Status&gt;
	 */
	private static void collectJarEntries(Element e, List[] jarEntries) {
		int childCount = e.getChildCount();
		for (int i2 = 0; i2 < childCount; i2++) {
			if (e.getType(i2) == Element.ELEMENT) {
				if (e.getElement(i2).getName().equals("InstallUnit")) {
					// Entries are gathered per <InstallUnit> and sorted only after the whole unit
					// is read. As a result, <Status> may come before or after <DalpFileContents>.
					List thisJarEntries = new ArrayList();
					String status = null;
					Node installUnit = e.getElement(i2);
					int childCount2 = installUnit.getChildCount();
					for (int i3 = 0; i3 < childCount2; i3++) {
						if (installUnit.getType(i3) == Element.ELEMENT) {
							if (installUnit.getElement(i3).getName().equals("DalpFileContents")) {
								Node dalpContents = installUnit.getElement(i3);

								int childCount3 = dalpContents.getChildCount();
								for (int i4 = 0; i4 < childCount3; i4++) {
									if (dalpContents.getType(i4) == Element.ELEMENT) {
										if (dalpContents.getElement(i4).getName().equals("File")) {
											Node file = dalpContents.getElement(i4);

											String path = null;
											String basepath = null;

											int childCount4 = file.getChildCount();
											for (int i5 = 0; i5 < childCount4; i5++) {
												if (file.getType(i5) == Element.ELEMENT) {
													if (file.getElement(i5).getName().equals("Path")) {
														path = getElementText(file.getElement(i5));
													} else if (file.getElement(i5).getName().equals("Basepath")) {
														basepath = getElementText(file.getElement(i5));
													}
												}
											}
											// A <File> counts only if it has both <Path> and
											// <Basepath>. When either is repeated, the last one
											// wins.
											if (path != null && basepath != null) {
												String jarEntry[] = new String[2];
												jarEntry[0] = path;
												jarEntry[1] = basepath;
												thisJarEntries.add(jarEntry);
											}
										}
									}
								}
							} else if (installUnit.getElement(i3).getName().equals("Status")) {
								status = getElementText(installUnit.getElement(i3));
							}

						}
					}

					// Any other status, or a missing <Status>, drops the unit's entries from both
					// lists.
					if ("valid".equals(status)) {
						jarEntries[0].addAll(thisJarEntries);
					} else if ("invalid".equals(status)) {
						jarEntries[1].addAll(thisJarEntries);
					}
				}
			}
		}
	}

	/**
	 * Extracts text value from an element
	 * 
	 * @param element The element to extract from
	 * @return Value of the last text node, or null if no value is available
	 */
	private static String getElementText(Element element) {
		int childCount = element.getChildCount();
		String result = null;
		// Only the last text child is kept. For text split by a comment, such as "ab<!--x-->cd",
		// the result is "cd". An empty element gives null.
		for (int i2 = 0; i2 < childCount; i2++) {
			if (element.getType(i2) == Element.TEXT) {
				result = element.getText(i2);
			}
		}
		return result;
	}

	/**
	 * Returns a list of child elements under an element
	 * with specified element name
	 * 
	 * The result list contains only Element objects,
	 * and every Node corresponding to these elements
	 * has type ELEMENT.
	 * 
	 * @param parent parent Element under which to look for child elements
	 * @param elementName Name of child elements to search for
	 * @return A list of Element objects with specified name
	 */
	private static List getChildElements(Element parent, String elementName) {
		List childElements = new ArrayList();

		int childCount = parent.getChildCount();
		for (int i2 = 0; i2 < childCount; i2++) {
			if (parent.getType(i2) == Node.ELEMENT) {
				Element temp = parent.getElement(i2);
				if (temp.getName().equals(elementName)) {
					childElements.add(temp);
				}
			}
		}

		return childElements;
	}

	/**
	 * Loads a *dalp.xml file
	 * @param xmlPath Path of the *dalp.xml file
	 * @return kXML Document object, or null if loading failed
	 */
	private static Document loadDocument(String xmlPath) {

		FileInputStream fs = null;
		try {
			fs = new FileInputStream(xmlPath);
		} catch (FileNotFoundException e) {
			SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()" , 0, 0,
					"File does not exists. [" + xmlPath + "]", e);
			return null;
		}

		InputStreamReader sr = null;
		try {
			// The file is always decoded as UTF-8, whatever its XML declaration says.
			sr = new InputStreamReader(fs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()" , 0, 0,
					"File encoding error. [" + xmlPath + "]", e);
			try {
				fs.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(sr);
		} catch (XmlPullParserException e) {
			SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()" , 0, 0,
					"XML Parser exception.", e);
			try {
				sr.close();
			} catch (IOException e1) {
				e.printStackTrace();
			}
			return null;
		}

		// The document is built fully in memory. Any parse or read failure gives null instead of a
		// partial document.
		Document doc = new Document();
		try {
			doc.parse(parser);
		} catch (IOException ioe) {
			SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()" , 0, 0,
					"IOException.", ioe);
			return null;
		} catch (XmlPullParserException xppe) {
			SystemLog.writeError("", "sdipprsc", "PluginSyncUtility.java", "loadXML()" , 0, 0,
					"XmlPullParserException.", xppe);
			return null;
		} finally {
			try {
				sr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return doc;
	}

	/**
	 * Saves *dalp.xml file
	 * @param dalpPath Path of the *dalp.xml file
	 * @param doc kXML document object
	 * @throws IOException
	 */
	private static void saveDocument(String dalpPath, Document doc) throws IOException {

		BufferedWriter bw = null;

		try {
			// FileOutputStream truncates the existing file at once. If the serialization below fails,
			// the file is left partly written.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dalpPath), "UTF-8"));
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}

		KXmlSerializer writer = new KXmlSerializer();
		writer.setOutput(bw);
		// This marks the document's declaration as UTF-8.
		doc.setEncoding("UTF-8");

		try {
			doc.write(writer);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			// Closing flushes the buffer. A failure here propagates as an IOException to the
			// caller.
			bw.close();
		}
	}

}
