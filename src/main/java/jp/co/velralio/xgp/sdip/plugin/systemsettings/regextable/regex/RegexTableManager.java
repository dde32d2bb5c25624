/*
 * Keeps regex table definitions inside one XML config file under a base directory and builds
 * RegexTable objects from them. Each definition is a table element with an index attribute, a name
 * attribute and property child elements. initialize must be called first, because it sets the
 * config path, the content directory and the CSV flag that every later read, write and new
 * RegexTable uses, and it creates or resets the file when it is missing, empty or unparsable. The
 * file is the only shared state: query methods reread it through XmlParserWrapper on each call,
 * while create, update and element-removal paths parse it into a kxml Document, edit the tree and
 * write the whole file back. Removing a table first empties its entries through RegexTable, then
 * deletes its element from the config. Read failures in query and removal methods are logged and
 * become null, false or no change, while create and update methods raise IOException when the
 * config cannot be parsed.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.RegexTablePlugin;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexRoutingUtil;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConfigXmlSetter;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableUtil;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.SystemLogWrapper;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.XmlParserWrapper;

import org.apache.commons.lang.StringUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * TableManager
 * </p>
 * 
 * RegexTable管理クラス
 * 
 */
public class RegexTableManager implements TableManager {

	/** コンフィグファイル名 */
	private static final String configFileName = "regex-table-config.xml";

	/** テーブルエレメント名 */
	private static final String tableElementName = "table";

	/** テーブル名Key */
	private static final String tableNameKey = RegexTableConstants.REGEX_TABLE_TABLENAME;

	/** インデックスKey */
	private static final String indexKey = RegexTableConstants.REGEX_TABLE_INDEX;

	/** 表出力元Key */
	private static final String locationKey = RegexTableConstants.REGEX_TABLE_LOCATION;

	/** 作成先ディレクトリ */
	private String baseDir;

	/** 対象のコンフィグファイルへのフルパス */
	private String configFilePath;

	/** テーブル配置ディレクトリ */
	private String contentDirectory;

	/** 表ファイルのCSV化フラグ */
	private boolean csvContentType = true;

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #initialize(java.lang.String)
	 */
	@Override
	public boolean initialize(String baseDir) throws IOException {
		// Must run before any other method, since the config path, content directory and CSV flag
		// set here are read by every query, every write and every RegexTable created later; the
		// config path is always baseDir, a slash and the fixed file name.
		this.baseDir = baseDir;
		configFilePath = this.baseDir + "/" + configFileName;
		String xmlFileDir = null;

		// 設定ファイルから表形式コンテンツのCSV化設定値を取得します。
		String pluginDir = PluginConfiguration
				.getPluginHomeDirPath(RegexTablePlugin.pluginID);
		// The CSV flag is read from the plugin's home directory, not from baseDir, and copied into
		// the field so that every RegexTable built later by parseTable or createNewTable gets the
		// same content type.
		boolean _csvContentType = RegexRoutingUtil
				.isCSVTableContentType(pluginDir);

		if (_csvContentType == true) {
			csvContentType = true;
		} else {
			csvContentType = false;
		}

		xmlFileDir = RegexTableUtil.getRegexTableContentDirectory(this.baseDir);
		this.contentDirectory = xmlFileDir;

		// Three outcomes: a missing file is created empty and then initialized; an existing
		// non-empty file that parses and has a root element is kept as it is and the method
		// returns at once; an empty or unparsable file falls through and is rewritten by
		// initConfigFile. Every normal return is true, and I/O errors propagate as IOException.
		File configFile = new File(this.configFilePath);
		if (!configFile.exists()) {
			configFile.createNewFile();
		} else {
			if (configFile.length() != 0) {
				if (isConfigValid()) {
					return true;
				}
			}
		}
		initConfigFile();
		return true;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #getTable(java.lang.String)
	 */
	@Override
	public RegexTable getTable(String index) {
		XmlParserWrapper parser = null;
		// A blank index (null, empty or only whitespace) is logged and rejected before the config
		// file is opened.
		if (StringUtils.isBlank(index)) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTable",
					"index value is empty.");
			return null;
		}
		try {
			// Construction failures are logged and leave parser null, which the next check turns
			// into a null result; the config is reread from disk on every call, so changes written
			// by other methods are always seen.
			parser = new XmlParserWrapper(configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTable", e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTable", e.getMessage());
		}
		if (null == parser) {
			return null;
		}
		Element rootEle = null;
		RegexTable table = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTable", e.getMessage());
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTable", e.getMessage());
		} finally {
			// destroy runs in finally so the wrapper is released whether readElement succeeded or
			// threw.
			parser.destroy();
		}
		if (null == rootEle) {
			return null;
		}

		// Looks up the table element whose index attribute equals the given index; when none
		// matches, table stays null and null is returned, the same result as a read failure.
		Element ele = XmlParserWrapper.findElement(tableElementName, indexKey,
				index, rootEle);
		if (ele != null) {
			table = parseTable(ele);
		}
		return table;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #getTableNameList()
	 */
	@Override
	public List getTableNameList() {
		// Same read sequence as getTable: open the wrapper, read the root, release it, then walk
		// the children; a read failure returns null rather than an empty list.
		XmlParserWrapper parser = null;
		try {
			parser = new XmlParserWrapper(configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		}
		if (null == parser) {
			return null;
		}
		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		} finally {
			parser.destroy();
		}
		if (null == rootEle) {
			return null;
		}
		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		List nameList = null;
		if (eles != null) {
			int size = eles.length;
			nameList = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				// Each child adds exactly one entry, holding whatever getAttrValue yields for the
				// name attribute, and the list is sized up front to the child count.
				String tableName = XmlParserWrapper.getAttrValue(eles[i],
						tableNameKey);
				nameList.add(tableName);
			}
		}
		return nameList;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #getTableIndexList()
	 */
	@Override
	public List getTableIndexList() {
		// This list is also the input of nextTableIndex and removeAllTable, so a null result here
		// makes removeAllTable skip clearing table contents.
		XmlParserWrapper parser = null;
		try {
			parser = new XmlParserWrapper(configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableIndexList",
					e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableIndexList",
					e.getMessage());
		}
		if (null == parser) {
			return null;
		}
		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableIndexList",
					e.getMessage());
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableIndexList",
					e.getMessage());
		} finally {
			parser.destroy();
		}
		if (null == rootEle) {
			return null;
		}
		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		List indexList = null;
		if (eles != null) {
			int size = eles.length;
			indexList = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				String indexValue = XmlParserWrapper.getAttrValue(eles[i],
						indexKey);
				indexList.add(indexValue);
			}
		}
		return indexList;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #getTableList()
	 */
	@Override
	public List getTableList() {
		// Builds a full RegexTable for each child element through parseTable, so properties are
		// included, unlike the name and index lists; each table shares this manager's content
		// directory and CSV flag.
		XmlParserWrapper parser = null;
		try {
			parser = new XmlParserWrapper(configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableList", e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableList", e.getMessage());
		}
		if (null == parser) {
			return null;
		}

		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableList", e.getMessage());
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableList", e.getMessage());
		} finally {
			parser.destroy();
		}
		if (null == rootEle) {
			return null;
		}
		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		List tableList = null;
		if (eles != null) {
			int size = eles.length;
			tableList = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				RegexTable table = parseTable(eles[i]);
				tableList.add(table);
			}
		}
		return tableList;
	}

	/**
	 * 
	 * <P>
	 * テーブル名だけを指定して表を生成します。
	 * </P>
	 * 
	 * @param name
	 *            テーブル名
	 * @return 生成したテーブル
	 * @throws IOException
	 *             テーブルファイルの作成失敗
	 */
	public RegexTable createNewTable(String name) throws IOException {
		// No properties are given or validated here, so the new element gets only its name and
		// index attributes plus children for whatever table.getProperties() holds for a fresh
		// table; the returned table carries the index that was written.
		RegexTable table = null;
		String indexValue = nextTableIndex();
		table = new RegexTable(name, contentDirectory, csvContentType,
				indexValue);
		addTable(table);
		return table;
	}


	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #createNewTable(java.lang.String, java.util.Map)
	 */
	@Override
	public RegexTable createNewTable(String name, Map properties)
			throws IOException {

		// データの妥当性を調べる
		boolean result = validateProperties(properties);
		// An invalid value or an unknown property key rejects the whole map before an index is
		// chosen or the file is touched, and null is returned instead of throwing.
		if (!result) {
			return null;
		}

		RegexTable table = null;
		String indexValue = nextTableIndex();
		table = new RegexTable(name, contentDirectory, csvContentType,
				indexValue);
		// Properties are set on the table before addTable so that createTableElement writes them
		// as child elements of the new table element.
		table.setProperties(properties);
		addTable(table);
		return table;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #createNewTable(java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public boolean createNewTable(String indexValue, String name,
			Map properties) throws IOException {
		boolean ret = true;
		// Unlike the other overloads, the index comes from the caller; it is used as given and is
		// not compared with the indexes already in the config.
		if (StringUtils.isBlank(indexValue)) {
			return false;
		}
		// データの妥当性を調べる
		boolean result = validateProperties(properties);
		if (!result) {
			return false;
		}
		RegexTable table = null;
		table = new RegexTable(name, contentDirectory, csvContentType,
				indexValue);
		table.setProperties(properties);
		// An IOException from the write is rethrown as a new IOException carrying the same
		// message; any other failure is printed to standard output and reported as false.
		try {
			addTable(table);
		} catch (IOException e) {
			throw new IOException(e.getMessage());
		} catch (Throwable e1) {
			System.out
					.println("Fail to create regex table.\n" + e1.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * <P>
	 * 立てたテーブルのインデックス値を取得します。
	 * </P>
	 * 
	 * @return インデックス
	 */
	private String nextTableIndex() {
		// The new index is one more than the larger of the number of tables and the largest
		// numeric index present, e.g. three table elements indexed 1-3 give "4". Non-numeric
		// indexes are ignored; if the config cannot be read the count is taken as 0 and "1" is
		// returned.
		String nextIndex = null;
		List nameList = null;
		long tableNum = 0;
		// The config is read once through getTableIndexList. The count term keeps the result above
		// the number of tables even when indexes are non-numeric; for example, two tables indexed
		// "a" and "b" give "3".
		nameList = getTableIndexList();
		if (null != nameList) {
			tableNum = nameList.size();
			for (Iterator it = nameList.iterator(); it.hasNext();) {
				try {
					// Each numeric index can only raise the running value: two tables indexed "2"
					// and "10" start at 2, rise to 10, and the result is "11".
					tableNum = Math.max(tableNum,
							Long.parseLong((String) it.next()));
				} catch (NumberFormatException e) {
				}
			}
		}
		tableNum++;

		nextIndex = String.valueOf(tableNum);
		return nextIndex;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #updateTableProperties(java.lang.String, java.lang.String,
	 * java.util.Map)
	 */
	@Override
	public boolean updateTableProperties(String indexValue, final String name,
			final Map properties) throws IOException {
		boolean ret = true;
		// Checks run in the same order as in createNewTable, first the blank index and then
		// property validation, and both return false before the file is read.
		if (StringUtils.isBlank(indexValue)) {
			return false;
		}
		// データの妥当性を調べる
		boolean result = validateProperties(properties);
		if (!result) {
			return false;
		}
		final String orgConfigFilePath = this.configFilePath;
		final String newIndex = indexValue;

		try {
			// The whole config is parsed into a kxml Document, edited in memory and written back
			// to the same path, so the entire file is rewritten even when only one table changes.
			Document doc = parseXmlDocument(this.configFilePath);
			
			if (null == doc) {
				SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
						"RegexTableManager.java", "updateRegexTableProps",
						"Fail to parser!!");
							
				throw new IOException("Fail to parser!!");
			}

			Element rootEle = null;
			try {
				rootEle = doc.getRootElement();
			} catch (Throwable t) {
				SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
						"RegexTableManager.java", "updateRegexTableProps",
						t.getMessage());

				throw new IOException(t.getMessage());
			}
			
			Element ele = null;
			
			int attrCount = rootEle.getChildCount();
			// Only direct children of the root are scanned and text nodes are skipped; the scan
			// stops at the first table element whose index attribute equals the requested index,
			// so later elements with the same index are left untouched.
			for (int i = 0; i < attrCount; i++) {
				Object obj = null;
				obj = rootEle.getChild(i);
				if (obj instanceof Element) {

					Element subEle = (Element) obj;
					if (subEle.getName().equals(tableElementName)) {
						String value = XmlParserWrapper.getAttrValue(subEle,
								indexKey);
						if (value != null) {
							if (value.equals(newIndex)) {
								ele = (Element) obj;
								break;
							}
						}
					}
				}
			}
			if (ele != null) {
				// clear also drops the element's attributes, which is why index and name are set
				// again right after; properties missing from the new map are removed rather than
				// kept.
				ele.clear();
				ele.setAttribute("", RegexTableConstants.REGEX_TABLE_INDEX,
						newIndex);
				ele.setAttribute("",
						RegexTableConstants.REGEX_TABLE_TABLENAME, name);
				// nodeIndex grows with each insert, so child elements follow the map's iteration
				// order, which for a HashMap is not insertion order. Keys and values are cast to
				// String, so a non-String entry throws ClassCastException, which the Throwable
				// handler below turns into false.
				int nodeIndex = 0;
				Set<Map.Entry> entrySet = properties.entrySet();
				for (Map.Entry entry : entrySet) {
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					Element prop = ele.createElement(null,key);
					prop.addChild(Node.TEXT, value);
					ele.addChild(nodeIndex, Node.ELEMENT, prop);
					nodeIndex++;
				}
			}
			// The document is written even when no element matched, so an unknown index rewrites
			// the file with the same tables and still returns true.
			writeXmlDocument(doc, orgConfigFilePath);
		} catch (IOException e) {
			// IOException, including the parse failures raised above, propagates as a new
			// IOException with the same message; any other failure is printed, logged and reported
			// as false.
			throw new IOException(e.getMessage());
		} catch (Throwable e1) {
			System.out.println("Fail to update regex table properties.\n"
					+ e1.getMessage());
			ret = false;

			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "updateTableProperties",
					e1.getMessage());
		}
		return ret;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #removeTable(java.lang.String)
	 */
	@Override
	public boolean removeTable(String index) {
		boolean ret = true;
		// As in getTable, a blank index is logged and answered with false without touching the
		// file.
		if (StringUtils.isBlank(index)) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "removeTable", "index is empty");
			return false;
		}
		List indexList = new ArrayList();
		indexList.add(index);
		// Contents are cleared first because clearTables finds each table through getTable, which
		// reads the config; once removeTableElements has deleted the element, the table could no
		// longer be located.
		try {
			clearTables(indexList);
			removeTableElements(indexList);
		} catch (Throwable e1) {
			// Failures that clearTables or removeTableElements log themselves do not reach this
			// handler, so false is returned only for exceptions that escape them.
			System.out.println("Fail to remove regex table.\n"
					+ e1.getMessage());
			ret = false;

			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "removeTable", e1.getMessage());
		}
		return ret;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #removeTableContents(java.lang.String)
	 */
	@Override
	public boolean removeTableContents(String index) {
		// Only the table's entries are removed, while its element and properties stay in the
		// config; the result is true for any non-blank index, even when no table has that index.
		if (StringUtils.isBlank(index)) {
			return false;
		}
		List indexList = new ArrayList();
		indexList.add(index);
		clearTables(indexList);
		return true;
	}

	/**
	 * <P>
	 * 指定されたインデックスのテーブルを空にします。
	 * </P>
	 * 
	 * @param indexList
	 */
	private void clearTables(List indexList) {
		// A null list is accepted so that removeAllTable can pass the result of getTableIndexList
		// straight in.
		if (indexList == null) {
			return;
		}

		RegexTable table = null;
		for (Iterator it = indexList.iterator(); it.hasNext();) {
			String index = (String) it.next();

			// Each index triggers a fresh read of the config through getTable, and an index with
			// no matching table is skipped without a log entry from this loop.
			table = getTable(index);
			if (null != table) {
				table.removeAllEntries();
				table = null;
			}

		}
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #removeTables(java.util.List)
	 */
	@Override
	public void removeTables(List indexList) {
		// Null and empty lists return before any read or write. removeTableElements removes each
		// matched index from the list it receives, so afterwards the caller's list holds only the
		// indexes that matched no element.
		if ((indexList == null) || (indexList.size() == 0)) {
			return;
		}
		clearTables(indexList);
		removeTableElements(indexList);
		return;
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #removeAllTable()
	 */
	@Override
	public void removeAllTable() {
		// Contents are cleared through this index list before the elements are dropped, for the
		// same reason as in removeTable.
		List indexList = getTableIndexList();
		clearTables(indexList);

		// 設定ファイルからすべてのテーブルの設定を削除します。
		removeAllTableElement();
	}

	/**
	 * <P>
	 * 設定ファイルからすべてのテーブル要素を削除します。
	 * </P>
	 */
	private void removeAllTableElement() {
		// Parse or root-element failures are logged and leave the file as it is.
		Document doc = parseXmlDocument(this.configFilePath);

		if (null == doc) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "removeAllTableElement",
					"Fail to parser!!");
			return;
		}

		Element rootEle = null;
		try {
			rootEle = doc.getRootElement();
		} catch (Throwable t) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "removeAllTableElement",
					t.getMessage());
			return;
		}
		int attrCount = rootEle.getChildCount();
		// i advances only when the current child is kept, because removeChild shifts later
		// children down one place. For children [table, text, table], the first table is removed
		// at 0, the text then sits at 0 and i moves to 1, where the second table is removed,
		// leaving [text].
		for (int i = 0; i < attrCount;) {
			Object obj = rootEle.getChild(i);
			if (obj instanceof Element
					&& ((Element) obj).getName().equals(tableElementName)) {
				rootEle.removeChild(i);
				attrCount = rootEle.getChildCount();
			} else {
				i++;
			}
		}

		try {
			// A write failure is only logged, under the name writeXmlDoc, so removeAllTable
			// returns normally.
			writeXmlDocument(doc, configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "writeXmlDoc", e.getMessage());
		}
	}

	/**
	 * <P>
	 * テーブル情報からテーブルオブジェクトを生成します。
	 * </P>
	 * 
	 * @param ele
	 *            テーブル要素
	 * @return 生成されたテーブルインスタンス
	 */
	private RegexTable parseTable(Element ele) {
		// Name and index come from the element's attributes, and each child element becomes a
		// property keyed by its element name, with its text as the value; with no children the
		// table has only its name and index.
		RegexTable table = null;
		// 表.名称
		String name = XmlParserWrapper.getAttrValue(ele, tableNameKey);
		// 表.索引
		String index = XmlParserWrapper.getAttrValue(ele, indexKey);

		table = new RegexTable(name, contentDirectory, csvContentType, index);
		
		Element[] eles = XmlParserWrapper.getChildElement(ele);
		if (null == eles) {
			return table;
		}
		for (int i = 0; i < eles.length; i++) {
			String name2 = eles[i].getName();
			String value = XmlParserWrapper.getText(eles[i]);
			table.setProperty(name2, value);
		}
		return table;
	}

	/**
	 * <P>
	 * テーブル情報を設定ファイルに追加します。
	 * </P>
	 * 
	 * @param table
	 *            追加的するテーブルオブジェクト
	 * @throws IOException
	 *             設定ファイルの生成に失敗した場合
	 */
	private void addTable(RegexTable table) throws IOException {
		// The map holds exactly the two attribute entries, name and index; createTableElement
		// writes them in the map's iteration order.
		String name = table.getName();
		String index = table.getIndex();
		Map attrMap = new HashMap(1);
		attrMap.put(tableNameKey, name);
		attrMap.put(indexKey, index);
		createTableElement(attrMap, table.getProperties());
	}

	/**
	 * <P>
	 * RegexTableのプロパティの妥当性を検証します。
	 * </P>
	 * 
	 * @param properties
	 *            RegexTableのプロパティマップ
	 * @return 正常か不正かのフラグ true:正常 false:不正
	 */
	private boolean validateProperties(Map properties) {

		// Each key must be one of five recognized names. The using type must equal one of two
		// accepted values, as must location and auto entry, while default out and export encode
		// need only a non-null value. Any other key leaves onceRetFlag false and rejects the whole
		// map. An empty map passes, and a null map throws NullPointerException at keySet.
		boolean ret = true;
		String property = null;
		String value = null;
		for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
			property = (String) it.next();
			value = (String) properties.get(property);

			String propertyName = property;

			boolean onceRetFlag = false;

			if (RegexTableConstants.REGEX_TABLE_USING_TYPE
					.compareTo(propertyName) == 0) {
				if (null != value
						&& (value
								.compareTo(RegexTableConstants.TABLE_USING_TYPE_NORMAL) == 0 || value
								.compareTo(RegexTableConstants.TABLE_USING_TYPE_REGEX) == 0)) {
					onceRetFlag = true;
				}
			} else if (RegexTableConstants.REGEX_TABLE_LOCATION
					.compareTo(propertyName) == 0) {
				if (null != value
						&& (value
								.compareTo(RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT) == 0 || value
								.compareTo(RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING) == 0)) {
					onceRetFlag = true;
				}
			} else if (RegexTableConstants.REGEX_TABLE_AUTOENTRY
					.compareTo(propertyName) == 0) {
				if (null != value
						&& (value
								.compareTo(RegexTableConstants.TABLE_USING_AUTOENTRY_ENABLE) == 0 || value
								.compareTo(RegexTableConstants.TABLE_USING_AUTOENTRY_DISABLE) == 0)) {
					onceRetFlag = true;
				}
			} else if (RegexTableConstants.REGEX_TABLE_DEFAULT_OUT
					.compareTo(propertyName) == 0) {
				if (null != value) {
					onceRetFlag = true;
				}
			}else if (RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE
					.compareTo(propertyName) == 0) {
				if (null != value) {
					onceRetFlag = true;
				}
			}

			// ret takes each key's own result and the loop breaks on the first false, so the final
			// value is true only if every key passed.
			ret = onceRetFlag;

			if (!ret) {
				break;
			}
		}

		return ret;
	}

	/**
	 * <P>
	 * 設定ファイルの正当性を検証します。
	 * </P>
	 * 
	 * @return true:正当 false:不正当
	 */
	private boolean isConfigValid() {
		// Valid means the file parses as XML and getRootElement returns without throwing; what the
		// root contains is not checked.
		boolean isValid = true;
		Document doc = parseXmlDocument(this.configFilePath);
		
		if (null == doc) {
			return false;
		}

		try {
			doc.getRootElement();
		} catch (Throwable t) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * <P>
	 * 設定ファイルにテーブル設定を追加します。
	 * </P>
	 * 
	 * @param attrMap
	 *            テーブル要素マップ
	 * @param innerMap
	 *            テーブル子要素マップ
	 * @throws IOException
	 */
	private void createTableElement(Map attrMap, Map innerMap)
			throws IOException {

		// Unlike the removal helpers, a parse or root-element failure here is raised as
		// IOException, so callers of createNewTable see it.
		Document doc = parseXmlDocument(this.configFilePath);
		
		if (null == doc) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "createTableElement",
					"Fail to parser!!");
			
			throw new IOException("Fail to parser!!");
		}
		
		Element rootEle = null;
		try {
			rootEle = doc.getRootElement();
		} catch (Throwable t) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "createTableElement",
					t.getMessage());

			throw new IOException(t.getMessage());
		}
		
		Element ele = null;

		// The new element is appended after all existing children of the root, with its attributes
		// set in the map's iteration order and no namespace.
		ele = rootEle.createElement(null, tableElementName);

		for (Iterator it = attrMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = (String) attrMap.get(key);
			ele.setAttribute(null, key, value);
		}
		rootEle.addChild(Node.ELEMENT, ele);
		// A null property map yields a table element with attributes only; otherwise each property
		// becomes a child element holding its value as text.
		if (innerMap != null) {
			Element chEle = null;
			for (Iterator it = innerMap.keySet().iterator(); it.hasNext();) {
				final String subkey = (String) it.next();
				chEle = rootEle.createElement(null, subkey);
				chEle.addChild(Node.TEXT, (String) innerMap.get(subkey));
				ele.addChild(Node.ELEMENT, chEle);
			}
		}
		// Writing the whole document replaces the previous content of the config file.
		writeXmlDocument(doc, configFilePath);
	}

	/**
	 * <P>
	 * 設定ファイルの初期化を行います。
	 * </P>
	 * 
	 * @throws IOException
	 */
	private void initConfigFile() throws IOException {
		// RegexTableConfigXmlSetter builds the default content in init, and persist writes it to
		// baseDir under the fixed file name, the same file that configFilePath names.
		AbstractXmlAccessor accessor = new RegexTableConfigXmlSetter();
		accessor.init();
		accessor.persist(this.baseDir, configFileName);
	}


	/**
	 * <P>
	 * 設定ファイルから設定要素を削除します。
	 * </P>
	 * 
	 * @param indexList
	 *            テーブルインデックスのリスト
	 */
	private void removeTableElements(List indexList) {
		// Parse and root-element failures are logged and end the method without writing.
		Document doc = parseXmlDocument(this.configFilePath);
		
		if (null == doc) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "removeTableElements",
					"Fail to parser!!");
			
			return;
		}

		Element rootEle = null;
		try {
			rootEle = doc.getRootElement();
		} catch (Throwable t) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "removeTableElements",
					t.getMessage());
			return;
		}
		int attrCount = rootEle.getChildCount();
		// For each table element, the remaining indexes are compared with its index attribute. A
		// match removes both the element and that index from indexList, and i stays put because
		// the next child moves into position i. Example: ["2","5"] over tables indexed 1, 2 and 3
		// removes table 2 and leaves ["5"]. Two elements sharing an index are both removed only if
		// that index is listed twice.
		for (int i = 0; i < attrCount;) {
			Object obj = null;
			obj = rootEle.getChild(i);
			if (obj instanceof Element) {

				Element subEle = (Element) obj;
				if (subEle.getName().equals(tableElementName)) {
					boolean isRemoved = false;
					for (int j = 0; j < indexList.size(); j++) {
						String index = (String)indexList.get(j);
						String value = XmlParserWrapper.getAttrValue(subEle,
								indexKey);
						if (value != null) {
							if (value.equals(index)) {
								rootEle.removeChild(i);
								indexList.remove(j);
								attrCount = rootEle.getChildCount();
								isRemoved = true;
								break;
							}
						}
					}
					if (isRemoved == false) {
						i++;
					}
				} else {
					i++;
				}
			} else {
				i++;
			}
		}

		try {
			// Write failures are logged and swallowed, so removeTable and removeTables still
			// report success.
			writeXmlDocument(doc, configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "writeXmlDoc", e.getMessage());

			return;
		}
		
	}

	/**
	 * 指定したXMLファイルを解析してドキュメントを取得します。
	 * 
	 * @return ドキュメント（失敗した場合はnull）
	 */
	private static Document parseXmlDocument(String xmlPath) {
		// Any failure, whether opening the stream, setting the UTF-8 input or building the tree,
		// is logged and returns null; the stream is closed on every path, including when parsing
		// fails.
		Document doc = null;
		InputStream is = null;
		KXmlParser parser = null;
		try {
			is = new FileInputStream(xmlPath);
			parser = new KXmlParser();
			parser.setInput(is, "UTF-8");
		} catch (Throwable e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getConfigXmlRootEle",
					e.getMessage());
			parser = null;
		}
		if (null == parser) {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			return null;
		}
		try {
			// Document.parse reads the whole file into an in-memory kdom tree, which the editing
			// methods change and then hand to writeXmlDocument.
			doc = new Document();
			doc.parse(parser);
		} catch (Throwable e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getConfigXmlRootEle",
					e.getMessage());
			doc = null;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return doc;
	}

	private static synchronized void writeXmlDocument(Document doc,
			String xmlPath) throws IOException {
		// The class-level lock is held only while this method runs, so two writes through it never
		// interleave; the parse that precedes each write happens outside the lock.
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// Opening the FileOutputStream empties the existing file before the serializer writes
			// the new tree; errors propagate as IOException after the writer is closed.
			fos = new FileOutputStream(xmlPath);
			osw = new OutputStreamWriter(fos, "UTF-8");
			KXmlSerializer parser = new KXmlSerializer();
			parser.setOutput(osw);
			doc.write(parser);
		} finally {
			if (null != osw) {
				try {
					// Closing the writer flushes buffered output and also closes the underlying
					// file stream.
					osw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/* (非 Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager
	 * #getAllTablePropertiesList()
	 */
	@Override
	public List getAllTablePropertiesList() {
		// Produces one map per child element of the root, keyed by the name and index constants
		// plus each child element's name, with string values.
		XmlParserWrapper parser = null;
		try {
			parser = new XmlParserWrapper(this.configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTablePropertiesList",
					e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTablePropertiesList",
					e.getMessage());
		}
		if (null == parser) {
			return null;
		}
		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			String errorMsg = "readElement";
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTablePropertiesList",
					(errorMsg + e.getMessage()));
		} catch (IOException e) {
			String errorMsg = "readElement";
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTablePropertiesList",
					(errorMsg + e.getMessage()));
		}
		if (null == rootEle) {
			return null;
		}
		
		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		List<Map<String, String>> tablePropertiesList = null;
		if (eles != null) {
			int size = eles.length;
			tablePropertiesList = new ArrayList<Map<String, String>>(size);
			for (int i = 0; i < size; i++) {
				// A fresh map per table keeps the properties of different tables apart;
				// fillTableProperties fills it in place.
				Map<String, String> proplist = new HashMap<String, String>();
				fillTableProperties(eles[i], proplist);
				tablePropertiesList.add(proplist);
			}
		}
		// リソースを解放
		parser.destroy();
		return tablePropertiesList;
	}

	/**
	 * <P>
	 * このプラグインで管理している表を全てリストに取得します。
	 * </P>
	 * 
	 * @return 表の索引リスト
	 */
	public Map getAllTableIndexList() {
		// Returns a map whose keys and values are both the index, used as a set, so duplicate
		// indexes collapse into one entry and blank ones are skipped.
		XmlParserWrapper parser = null;
		try {
			parser = new XmlParserWrapper(this.configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTableIndexList",
					e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTableIndexList",
					e.getMessage());
		}
		if (null == parser) {
			return null;
		}

		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			String errorMsg = "readElement()";
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTableIndexList",
					(errorMsg + e.getMessage()));
		} catch (IOException e) {
			String errorMsg = "readElement()";
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getAllTableIndexList",
					(errorMsg + e.getMessage()));
		}

		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		Map indexHTable = null;
		if (eles != null) {
			int size = eles.length;
			indexHTable = new HashMap(size);
			for (int i = 0; i < size; i++) {
				if (null != eles[i]) {
					final String index = XmlParserWrapper.getAttrValue(eles[i],
							RegexTableConstants.REGEX_TABLE_INDEX);
					if (StringUtils.isNotBlank(index)) {
						indexHTable.put(index, index);
					}
				}
			}
		}
		// The parser is released only after all child elements have been processed.
		parser.destroy();
		return indexHTable;
	}

	/**
	 * <p>
	 * テーブル要素のプロパティを取得してMapに格納します。
	 * </p>
	 * 
	 * @param ele
	 *            エレメント
	 * @param localProperties
	 *            プロパティMap
	 */
	private static void fillTableProperties(Element ele, Map localProperties) {
		// A null element leaves the map untouched.
		if (ele == null) {
			return;
		}
		// Name and index are stored first, so a child element named like either key overwrites
		// that value when the children are added below.
		localProperties.put(RegexTableConstants.REGEX_TABLE_TABLENAME,
				XmlParserWrapper.getAttrValue(ele,
						RegexTableConstants.REGEX_TABLE_TABLENAME));
		localProperties.put(RegexTableConstants.REGEX_TABLE_INDEX,
				XmlParserWrapper.getAttrValue(ele,
						RegexTableConstants.REGEX_TABLE_INDEX));

		Element[] eles = null;
		try {
			// Missing text becomes an empty string, so every child key maps to a non-null value;
			// an exception while reading children is logged and keeps the entries added so far.
			eles = XmlParserWrapper.getChildElement(ele);
			if (null != eles) {
				for (int i = 0; i < eles.length; i++) {
					String value = XmlParserWrapper.getText(eles[i]);
					if (null == value) {
						value = "";
					}
					localProperties.put(eles[i].getName(), value);
				}
			}
		} catch (Exception e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "setTableProperties",
					e.getMessage());
			return;
		}

	}

	@Override
	public List getTableAllContents(String tableIndex) {
		// Never returns null: a missing table, missing content or missing entry list each yield a
		// new empty LinkedList, and otherwise the list from getEntryListMap is passed on.
		List ret = null;
		LinkedList localList = new LinkedList();
		RegexTable table = null;
		TableContent content = null;
		table = getTable(tableIndex);
		if ( null==table ) {
			return localList;
		}
		
		content = table.getTableContent();
		if (content == null) {
			return localList;
		}
		ret = content.getEntryListMap();
		if (ret == null) {
			return localList;
		}
		return ret;
	}

	@Override
	public List getTableNameList(String location) {
		XmlParserWrapper parser = null;
		// A blank location is logged and yields null rather than an empty list.
		if (StringUtils.isBlank(location)) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					"location is empty.");
			return null;
		}
		try {
			parser = new XmlParserWrapper(configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		}
		if (null == parser) {
			return null;
		}
		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableNameList",
					e.getMessage());
		}
		if (null == rootEle) {
			return null;
		}
		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		List nameList = null;
		if (eles != null) {
			int size = eles.length;
			// The list has no size hint because only tables with a matching location are added; a
			// root whose children all fail to match yields an empty list, not null.
			nameList = new ArrayList();
			for (int i = 0; i < size; i++) {
				// findElement gathers one table's location elements, and the inner loop keeps the
				// text of the last one, so when a table has several location elements only the
				// last decides the match; tables with none are skipped.
				Element[] locEles = XmlParserWrapper
						.findElement(locationKey, eles[i]);
				if (null != locEles) {
					String locValue = null;
					for (int j = 0; j < locEles.length; j++) {
						locValue = XmlParserWrapper.getText(locEles[j]);
					}
					if (location.equals(locValue)) {
						String tableName = XmlParserWrapper.getAttrValue(
								eles[i], tableNameKey);
						nameList.add(tableName);
					}
				}
			}
		}
		parser.destroy();
		return nameList;
	}

	@Override
	public List getTableBasicInfoList(String location) {
		// Applies the same location filter as getTableNameList(location), but returns for each
		// matching table a map holding its name and index, keyed by the attribute names.
		XmlParserWrapper parser = null;
		if (StringUtils.isBlank(location)) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableBasicInfoList",
					"location is empty");
			return null;
		}
		try {
			parser = new XmlParserWrapper(configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableBasicInfoList",
					e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableBasicInfoList",
					e.getMessage());
		}
		if (null == parser) {
			return null;
		}

		Element rootEle = null;
		try {
			rootEle = parser.readElement();
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableBasicInfoList",
					e.getMessage());
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getTableBasicInfoList",
					e.getMessage());
		}
		if (null == rootEle) {
			return null;
		}
		List tableBasicInfoList = null;
		Element[] eles = XmlParserWrapper.getChildElement(rootEle);
		if (eles != null) {
			int size = eles.length;
			tableBasicInfoList = new ArrayList();
			for (int i = 0; i < size; i++) {
				Element[] locEles = XmlParserWrapper
						.findElement(locationKey, eles[i]);
				if (null != locEles) {
					String locValue = null;
					for (int j = 0; j < locEles.length; j++) {
						locValue = XmlParserWrapper.getText(locEles[j]);
					}
					if (location.equals(locValue)) {
						Map localMap = new HashMap();
						String tableName = XmlParserWrapper.getAttrValue(eles[i], tableNameKey);
						String indexValue = XmlParserWrapper.getAttrValue(eles[i], indexKey);
						localMap.put(tableNameKey, tableName);
						localMap.put(indexKey, indexValue);
						tableBasicInfoList.add(localMap);
					}
				}
			}
		}
		parser.destroy();
		return tableBasicInfoList;
	}

	/**
	 * <p>
	 * 指定した表の使用型、表出力元、登録先振り分けテーブルに登録された表のインデックス情報の一覧を取得します。
	 * </p>
	 * 
	 * @param location
	 *            表出力元
	 * @return indexList インデックスリスト
	 */
	public List getAllTableIndexListByLocation(String location) {
		// Only the flow-redirect and regex-routing location constants are accepted; any other
		// value, null included, returns null without reading the file.
		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT
				.equals(location)
				|| RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING
						.equals(location)) {
			XmlParserWrapper parser = this.createXmlParser();
			if (null == parser) {
				return null;
			}
			Element rootEle = null;
			try {
				rootEle = parser.readElement();
			} catch (XmlPullParserException e) {
				String errorMsg = "readElement()";
				SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
						"RegexTableManager.java",
						"getAllTableIndexListByLocation",
						(errorMsg + e.getMessage()));
			} catch (IOException e) {
				String errorMsg = "readElement()";
				SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
						"RegexTableManager.java",
						"getAllTableIndexListByLocation",
						(errorMsg + e.getMessage()));
			} finally {
				// destroy is wrapped so a failure while releasing the parser cannot replace the
				// result; the walk below uses the element tree already read.
				try {
					parser.destroy();
				} catch (Throwable t) {

				}
			}

			Element[] eles = XmlParserWrapper.getChildElement(rootEle);
			// No child elements gives null here, while children without a matching location give
			// an empty list.
			if (null == eles) {
				return null;
			}

			List indexList = null;
			int size = eles.length;
			indexList = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				if (null != eles[i]) {
					Element[] locEles = XmlParserWrapper.findElement(
							locationKey, eles[i]);
					if (null != locEles) {
						String locValue = null;
						// As in getTableNameList(location), the text of the last location element
						// decides the match, and blank indexes are left out.
						for (int j = 0; j < locEles.length; j++) {
							locValue = XmlParserWrapper.getText(locEles[j]);
						}
						if (location.equals(locValue)) {
							String index = XmlParserWrapper.getAttrValue(
									eles[i], RegexTableConstants.REGEX_TABLE_INDEX);
							if (StringUtils.isNotBlank(index)) {
								indexList.add(index);
							}
						}
					}
				}
			}
			return indexList;
		}
		return null;
	}

	/**
	 * 設定ファイルを読み込むパーサを生成します。
	 * 
	 * @return パーサ（生成に失敗した場合はnull）
	 */
	private XmlParserWrapper createXmlParser() {
		// Construction failures are logged under the name getXmlParser and yield null, which the
		// caller checks before reading.
		XmlParserWrapper parser = null;
		try {
			parser = new XmlParserWrapper(this.configFilePath);
		} catch (IOException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getXmlParser", e.getMessage());
		} catch (XmlPullParserException e) {
			SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
					"RegexTableManager.java", "getXmlParser", e.getMessage());
		}
		return parser;
	}

}
