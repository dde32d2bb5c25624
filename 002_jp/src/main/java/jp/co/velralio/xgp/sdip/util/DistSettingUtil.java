/*
 * Helper over one shared DistSetting store that packs item folders into zip archives, unpacks them
 * back into the data path, and stores and loads per-language XML files attached to items. Each
 * public method calls initialize() first, which fills the static store, data path and temp folder
 * once; the public constructor fills the same statics from a given DistSetting and marks them
 * ready, so initialize() then changes nothing. All state is static, so every instance works on
 * whichever store was set last. Zipping walks folders recursively, and each file passes through
 * updateXml so old receivers get format 1.0 data files. Reading a language file falls back to the
 * en_US copy, screen XML can be cut to one screen through index.xml offsets, and the last methods
 * decide whether a subject's directory groups admit it to an authenticating project.
 */
package jp.co.velralio.xgp.sdip.util;

import com.novell.ldap.util.DN;
import com.novell.ldap.util.RDN;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.datastore.accessor.DataXmlAccessor;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException.ExceptionType;
import jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer;
import jp.co.velralio.xgp.sdip.util.serialize.ObjectDeserializer;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A singleton through getInstance, but the public constructor can also build instances; both share
 * the static fields below.
 */
public class DistSettingUtil {

	/**
	 * Set only by initialize(); it stays null when the store came from the public constructor.
	 */
	private static DistSettingManager _DSMInstance = null;

	/**
	 * The store that every read, write, zip and recover goes through; whichever of the constructor
	 * or initialize() ran last decides it for all instances.
	 */
	private static DistSetting _distSettingInstance = null;

	/**
	 * Cached by getInstance on first use and returned on every later call.
	 */
	private static DistSettingUtil _distsetutil = null;

	/**
	 * 初期化完了フラグ
	 */
	private static boolean _initialized = false;

	/** デフォルトエンコーディング */
	private static final String DEFAULT_ENCODING = "UTF-8";

	/** Default Language */
	private static final String DEFAULT_LANGUAGE = "en_US";

	/** コンポーネントID */
	private static final String COMPONENT_ID = "sdipprsc";

	/** ジョブID(未定義) */
	private static final String JOB_ID_UNDEFINED = "";

	/** 例外発生元 */
	private static final String SOURCE = "DistSettingUtil";

	/** Start root tag */
	private static final String START_ROOT_TAG = "<root>\n";

	/** End root tag */
	private static final String END_ROOT_TAG = "\n</root>";

	/** Profile type "standalone" */
	private static final String AUTHPROFILE_TYPE_STANDALONE = "standalone";

	/**
	 * Chunk size for copying files into zip entries and for copying streams in readScreenXMLFile.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Relative folder joined onto DATA_PATH to form FULL_FOLDER_PATH, where serialized documents
	 * and screen extracts are written briefly and deleted again.
	 */
	private static final String FOLDER_PATH = "tmp/tmp-xml-files/DistUtil/";

	/**
	 * Filled from the xgp.dataPath property in initialize(), or with a fixed path in the public
	 * constructor.
	 */
	private static String DATA_PATH = null;

	/**
	 * Temp folder for setXMLFile(Document) and readScreenXMLFile; each of them recreates it if it
	 * has been removed since start-up.
	 */
	private static String FULL_FOLDER_PATH = null;

	private static final int ERROR_CODE_SAVE_XMLS = 30200008;

	private static final int ERROR_CODE_LOAD_XMLS = 30200009;

	private static final int ERROR_CODE_UNEXPECTED_ERROR = 30200999;

	private static final int ERROR_CODE_UNDEFINED = 0;

	/**
	 * インスタンスを取得します。
	 * 
	 */
	public static DistSettingUtil getInstance() {
		// No initialization happens here; the first public method called on the returned instance
		// triggers initialize().
		if (_distsetutil == null) {
			_distsetutil = new DistSettingUtil();
		}

		return _distsetutil;
	}

	private DistSettingUtil() {
	}

	/**
	 * Uses the given store as it is and sets _initialized, so initialize() never replaces it with
	 * one from DistSettingManager; a null store is only reported on the console and is kept.
	 */
	public DistSettingUtil(DistSetting distSetting) {
		_distSettingInstance = distSetting;

		if (_distSettingInstance == null) {
			System.out.println("_distSettingInstance is null");
		}

		DATA_PATH = "C:/XGSDiP/tmp";

		// The two strings are joined with no separator, so the folder path is DATA_PATH's text
		// followed directly by FOLDER_PATH.
		FULL_FOLDER_PATH = DATA_PATH + FOLDER_PATH;

		// A folder that already exists counts as success; only a failed creation stops
		// construction.
		if (createFolder(FULL_FOLDER_PATH) == false) {
			throw new RuntimeException("Failed to create tmp folder");
		}

		_initialized = true;
	}

	/**
	 * Runs its body once: manager, then store, then data path, then temp folder. A failure throws
	 * before _initialized is set, so the next public call tries the whole sequence again.
	 */
	private void initialize() {
		if (_initialized == false) {
			// DistSettingManager
			_DSMInstance = (DistSettingManager) InstanceProvider
					.getInstance("DistSettingManager");

			if (_DSMInstance == null) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"initialize()", ERROR_CODE_UNDEFINED,
						"It failed to get DistSettingsManager instance.");
				throw new RuntimeException(
						"Initialize error: Failed to get DistSettingsManager instance.");
			}

			_distSettingInstance = _DSMInstance.createDistSetting();

			if (_distSettingInstance == null) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"initialize()", ERROR_CODE_UNDEFINED,
						"_distSettingInstance is null.");
				throw new RuntimeException(
						"Initialize error: DistSettingInstance is null.");
			}

			try {
				// getProperty returns null when the property is unset; the join below then turns
				// that null into the text "null", giving the relative folder
				// "nulltmp/tmp-xml-files/DistUtil/" under the working directory.
				DATA_PATH = System
						.getProperty("xgp.dataPath");
			} catch (SecurityException e) {
				SystemLog
						.writeDebug(
								JOB_ID_UNDEFINED,
								COMPONENT_ID,
								SOURCE,
								"initialize()",
								ERROR_CODE_UNDEFINED,
								"Failed to get dataPath from System.");
				throw new RuntimeException(
						"Failed to get dataPath from System.");
			}

			// No separator is added, so the data path must end in one for the folder to sit inside
			// it; "/data/" gives "/data/tmp/tmp-xml-files/DistUtil/".
			FULL_FOLDER_PATH = DATA_PATH + FOLDER_PATH;

			if (createFolder(FULL_FOLDER_PATH) == false) {
				throw new RuntimeException("Failed to create tmp folder");
			}

			// Set last, so only a complete setup stops later calls from running this block again.
			_initialized = true;
		}
	}

	/**
	 * With createRecursiveZip false this delegates to the private overload, which zips the item
	 * together with its posterity; with true it zips only the folder tree of the item itself. The
	 * result is the absolute path of the written archive. Store errors keep their mapped type, and
	 * any other failure is reported as an I/O type.
	 */
	public String createZip(String sourcePath, String id,
			boolean createRecursiveZip, List excludeFileNames, long version)
			throws DistSettingUtilException {
		initialize();

		String methodName = "createZip(String workPath , String itemUUID , boolean includeChildren)";
		if (createRecursiveZip == false) {
			return createZip(sourcePath, id, excludeFileNames, version);
		} else {
			ZipOutputStream zos = null;
			try {
				// Only the item's type is needed here, to locate its folder through getItemPath.
				Item item = _distSettingInstance.getItem(id);
				String itemType = item.getItemType();

				String workPath = new File(sourcePath).getAbsolutePath();
				// The archive is named after the id inside the absolute source folder; sourcePath
				// "work" and id "abc" give "<current dir>/work/abc.zip".
				String zipFileName = workPath + "/" + id + ".zip";
				File file = new File(zipFileName);

				// A leftover archive of the same name is removed first; the result of delete is
				// ignored, and the stream opened next overwrites the file anyway.
				if (file.exists()) {
					file.delete();
				}

				zos = new ZipOutputStream(new FileOutputStream(zipFileName));
				// Item folders are read from the xgp.dataPath property at each call, not from the
				// DATA_PATH field, which can differ when the public constructor set it.
				String dataPath = System.getProperty("xgp.dataPath");
				String itemPath = _distSettingInstance.getItemPath(itemType, id);
				// Entry names start with itemPath, so the archive reproduces the layout under the
				// data path, which unzip restores under the same root.
				zip(zos, new File(dataPath, itemPath), itemPath,
						excludeFileNames, version);

				return zipFileName;
			} catch (DistSettingException dse) {
				// DistSettingException is caught before Throwable, so store failures keep their
				// own type; everything else, runtime errors included, becomes
				// DISTSETTING_IO_EXCEPTION.
				ExceptionType type = convertExeptionType(dse.getType());
				SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						methodName, ERROR_CODE_UNDEFINED,
						"ExceptionType : " + type.getName() + " , "
								+ dse.getMessage());

				throw new DistSettingUtilException(type, COMPONENT_ID,
						ERROR_CODE_UNDEFINED, "DistSettingException is occurred"
								+ dse.getMessage());
			} catch (Throwable t) {
				t.printStackTrace();
				ExceptionType type = DistSettingUtilException.ExceptionType.DISTSETTING_IO_EXCEPTION;
				SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						methodName, ERROR_CODE_UNDEFINED,
						"ExceptionType : " + type.getName() + " , "
								+ t.getMessage());

				throw new DistSettingUtilException(type, COMPONENT_ID,
						ERROR_CODE_UNDEFINED, "DistSettingException is occurred"
								+ t.getMessage());
			} finally {
				// The archive's central directory is written only on close; the finally block runs
				// before the returned path reaches the caller, so the file is complete by then.
				if (zos != null) {
					try {
						zos.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Zips the item and every descendant: getPosterityOfItem yields item type mapped to a list of
	 * ids, and each id's folder is added under its own path.
	 */
	private String createZip(String sourcePath, String id, List excludeFileNames, long version)
			throws DistSettingUtilException {
		initialize();

		String methodName = "createZip(String workPath , String itemUUID)";
		ZipOutputStream zos = null;
		try {
			// The map returned here is changed in place by the following steps, which add the root
			// item to it.
			Map destinationMap = _distSettingInstance.getPosterityOfItem(id);

			Item item = _distSettingInstance.getItem(id);
			String itemType = item.getItemType();

			List destinationList = (List) destinationMap.get(itemType);

			// The root id is added to its type's list only if it is missing, because a second copy
			// would repeat the same entry names and ZipOutputStream rejects a duplicate entry with
			// a ZipException.
			if (destinationList != null) {
				if (!destinationList.contains(id)) {
					destinationList.add(id);
				}
			} else {
				destinationList = new ArrayList();
				destinationList.add(id);
				destinationMap.put(itemType, destinationList);
			}

			String workPath = new File(sourcePath).getAbsolutePath();
			String zipFileName = workPath + "/" + id + ".zip";
			File file = new File(zipFileName);

			if (file.exists()) {
				file.delete();
			}

			zos = new ZipOutputStream(new FileOutputStream(zipFileName));
			String dataPath = System.getProperty("xgp.dataPath");

			for (Iterator iter = destinationMap.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry ent = (Map.Entry) iter.next();
				String entryType = (String) ent.getKey();

				for (Iterator itemIter = ((List) ent.getValue()).iterator(); itemIter
						.hasNext();) {
					String entryId = (String) itemIter.next();

					String itemPath = _distSettingInstance.getItemPath(
							entryType, entryId);

					// Projects holding a pre-setting file go through zipDoNotMerge, which differs
					// from zip only when the source itself is a plain file: that file is copied as
					// it is, with no exclusion check and no version conversion. For a folder, both
					// write the folder entry and hand each child to zip.
					if (entryType.equals(DistSettingConsts.ItemType.PROJECT)
							&& isProjectHasPreSet(entryId)) {
						zipDoNotMerge(zos, new File(dataPath, itemPath),
								itemPath, entryId, excludeFileNames, version);
					} else {
						zip(zos, new File(dataPath, itemPath), itemPath,
								excludeFileNames, version);
					}
				}
			}

			return zipFileName;
		} catch (DistSettingException dse) {
			ExceptionType type = convertExeptionType(dse.getType());
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					methodName, ERROR_CODE_UNDEFINED,
					"ExceptionType : " + type.getName() + " , "
							+ dse.getMessage());

			throw new DistSettingUtilException(type, COMPONENT_ID,
					ERROR_CODE_UNDEFINED, "DistSettingException is occurred"
							+ dse.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			ExceptionType type = DistSettingUtilException.ExceptionType.DISTSETTING_IO_EXCEPTION;
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					methodName, ERROR_CODE_UNDEFINED,
					"ExceptionType : " + type.getName() + " , "
							+ t.getMessage());

			throw new DistSettingUtilException(type, COMPONENT_ID,
					ERROR_CODE_UNDEFINED, "DistSettingException is occurred"
							+ t.getMessage());
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * True when any attached file name contains the part of FILE_ID_PLUGIN_PRE_SETTING before its
	 * first dot; an id of the form name.xml gives the pattern name, which also matches language
	 * variants such as name_ja_JP.xml. An id without a dot makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private boolean isProjectHasPreSet(String projectId)
			throws DistSettingException {
		List fileList = _distSettingInstance.getItem(projectId)
				.getFileNameList();
		String fileId = SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING;
		String pattern = fileId.substring(0, fileId.indexOf("."));
		Iterator iter = fileList.iterator();

		while (iter.hasNext()) {
			String fileName = (String) iter.next();

			if (fileName.indexOf(pattern) != -1) {
				return true;
			}
		}

		return false;
	}

	private boolean zipDoNotMerge(ZipOutputStream zos, File source,
			String sourcePath, String id, List excludeFileNames, long version) throws Throwable {
		FileInputStream fis = null;

		try {
			if (source.isDirectory()) {
				File[] files = source.listFiles();
				// A name ending in "/" is how zip entries mark a folder; it is written before any
				// child so the folder exists when extracted.
				zos.putNextEntry(new ZipEntry(sourcePath + "/"));

				String slash = "";

				// Children get the parent path plus "/" as prefix; an empty parent path gives them
				// bare names.
				if (sourcePath.length() == 0) {
					slash = "";
				} else {
					slash = sourcePath + "/";
				}

				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					// Children are written through zip, not through this method, so exclusion and
					// version conversion apply below the top level.
					zip(zos, file, slash + file.getName(), excludeFileNames, version);
				}
			} else {
				zos.putNextEntry(new ZipEntry(sourcePath));
				fis = new FileInputStream(source);

				BufferedInputStream bis = null;

				bis = new BufferedInputStream(fis);

				byte[] bs = new byte[BUFFER_SIZE];

				// Copies in BUFFER_SIZE chunks until read returns -1, appending to the entry
				// opened above.
				for (int len = 0; (len = bis.read(bs, 0, BUFFER_SIZE)) != -1;) {
					zos.write(bs, 0, len);
				}
			}
		} catch (Throwable t) {
			throw t;
		} finally {
			// Only the file stream is closed; the zip stream stays open for the caller's next
			// entry.
			if (fis != null) {
				fis.close();
			}
		}

		return true;
	}

	/**
	 * Recursive writer: a folder produces its folder entry and then one call per child; a file is
	 * skipped if its bare name equals one of excludeFileNames, case-sensitive, or else written
	 * after updateXml. Returns true whenever it does not throw.
	 */
	private boolean zip(ZipOutputStream zos, File source, String sourcePath, List excludeFileNames, long version)
			throws Throwable {
		FileInputStream fis = null;

		try {
			if (source.isDirectory()) {
				File[] files = source.listFiles();
				zos.putNextEntry(new ZipEntry(sourcePath + "/"));

				String slash = "";

				if (sourcePath.length() == 0) {
					slash = "";
				} else {
					slash = sourcePath + "/";
				}

				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					zip(zos, file, slash + file.getName(), excludeFileNames, version);
				}
			} else {
				// A null list excludes nothing; both branches copy the file the same way.
				if (excludeFileNames != null) {
					boolean isExcludingFile = false;
					for (Iterator iter = excludeFileNames.iterator(); iter
							.hasNext();) {
						String excludeFileName = (String) iter.next();

						// Only the last name component is compared, so an excluded name is dropped
						// in every folder of the tree; "data.xml" would skip both a/data.xml and
						// b/c/data.xml.
						if (source.getName().equals(excludeFileName)) {
							isExcludingFile = true;
							break;
						}
					}

					if (isExcludingFile == false) {
						// get Project or any xml file for zip
						File newFile = updateXml(source, version);

						// The entry keeps the original path even when updateXml returned a temp
						// copy, so the receiver sees the converted content under the original
						// name.
						zos.putNextEntry(new ZipEntry(sourcePath));
						fis = new FileInputStream(newFile);

						BufferedInputStream bis = null;

						bis = new BufferedInputStream(fis);

						byte[] bs = new byte[BUFFER_SIZE];

						for (int len = 0; (len = bis.read(bs, 0, BUFFER_SIZE)) != -1;) {
							zos.write(bs, 0, len);
						}
					}
				} else {
					// get Project or any xml file for zip
					File newFile = updateXml(source, version);

					zos.putNextEntry(new ZipEntry(sourcePath));
					fis = new FileInputStream(newFile);

					BufferedInputStream bis = null;

					bis = new BufferedInputStream(fis);

					byte[] bs = new byte[BUFFER_SIZE];

					for (int len = 0; (len = bis.read(bs, 0, BUFFER_SIZE)) != -1;) {
						zos.write(bs, 0, len);
					}
				}
			}
		} catch (Throwable t) {
			throw t;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		return true;
	}

	/**
	 * When the target version is below 2, data.xml and datastore.xml, matched case-insensitively,
	 * are saved as a temporary copy in format "1.0" so older receivers can read them, and the copy
	 * is returned. Other files and versions of 2 or more are returned untouched.
	 */
	private File updateXml(File file, long version)
			throws IOException, DataStoreException {

		// Version 1 takes the conversion path below; version 2 or any higher number returns the
		// file untouched.
		if (version < 2L) {

			if (!file.getName().equalsIgnoreCase("data.xml")
					&& !file.getName().equalsIgnoreCase("datastore.xml")) {
				return file;
			}

			try {
				// The file is read into a map through DataXmlAccessor and written back out in the
				// older format.
				Map dataInfoMap = DataXmlAccessor.getDataInfo(file
						.getCanonicalPath());

				/*
				 * The data xml is saved as version 1.0 before it is added to
				 * the zip file.
				 */
				File converted = File.createTempFile("data", ".xml");
				// Each converted copy stays in the temp folder until the JVM exits, one per data
				// file zipped.
				converted.deleteOnExit();
				DataXmlAccessor.saveDataInfo(converted.getCanonicalPath(),
						dataInfoMap,
						"1.0");
				return converted;

			} catch (IOException ex) {
				// Both failures are rethrown unchanged; the zip callers report them as
				// DISTSETTING_IO_EXCEPTION.
				ex.printStackTrace();
				throw ex;
			} catch (DataStoreException ex) {
				ex.printStackTrace();
				throw ex;
			}

		}
		return file;
	}

	/**
	 * Extracts the archive into the xgp.dataPath folder, then calls recover once for each item
	 * type constant that checkItemType found in the entry names. Any failure prints its stack and
	 * returns false; entries written before the failure stay on disk, and types not yet recovered
	 * are left as they are.
	 */
	public boolean updateWithZip(String zipFileName) {
		initialize();
		try {
			List itemTypes = unzip(zipFileName, System.getProperty("xgp.dataPath"));

			for (Iterator iter = itemTypes.iterator(); iter.hasNext();) {
				String folderPath = (String) iter.next();

				_distSettingInstance.recover(folderPath);
			}

			return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return false;
	}

	/**
	 * Substring test on the entry name, in the fixed order shown; the first constant found wins
	 * and each type is added at most once. A name containing both the AUTH and PROJECT constants
	 * counts only as AUTH, and a name containing none adds nothing.
	 */
	private void checkItemType(String name, List itemTypes) {
		if (name.indexOf(DistSettingConsts.ItemType.AUTH) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.AUTH)) {
				itemTypes.add(DistSettingConsts.ItemType.AUTH);
			}
		} else if (name.indexOf(DistSettingConsts.ItemType.SYSTEM) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.SYSTEM)) {
				itemTypes.add(DistSettingConsts.ItemType.SYSTEM);
			}
		} else if (name.indexOf(DistSettingConsts.ItemType.PROFILE) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.PROFILE)) {
				itemTypes.add(DistSettingConsts.ItemType.PROFILE);
			}
		} else if (name.indexOf(DistSettingConsts.ItemType.PROJECT) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.PROJECT)) {
				itemTypes.add(DistSettingConsts.ItemType.PROJECT);
			}
		} else if (name.indexOf(DistSettingConsts.ItemType.GROUP) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.GROUP)) {
				itemTypes.add(DistSettingConsts.ItemType.GROUP);
			}
		} else if (name.indexOf(DistSettingConsts.ItemType.DEVICE) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.DEVICE)) {
				itemTypes.add(DistSettingConsts.ItemType.DEVICE);
			}
		} else if (name.indexOf(DistSettingConsts.ItemType.PLUGIN) != -1) {
			if (!itemTypes.contains(DistSettingConsts.ItemType.PLUGIN)) {
				itemTypes.add(DistSettingConsts.ItemType.PLUGIN);
			}
		}
	}

	/**
	 * Returns the item types touched by the archive, in order of first appearance, after writing
	 * every entry under path.
	 */
	private List unzip(String zipFileName, String path) throws Throwable {
		ZipEntry entry = null;
		ArrayList itemTypes = new ArrayList();

		ZipInputStream zin = null;
		BufferedInputStream in = null;
		File file = null;
		FileOutputStream out = null;
		BufferedOutputStream bout = null;
		int size = 8192;

		try {
			// Reads go through the buffered wrapper, but entries advance on the zip stream; each
			// read returns -1 at the end of the current entry until getNextEntry moves on.
			zin = new ZipInputStream(new FileInputStream(zipFileName));
			in = new BufferedInputStream(zin);

			// The base is made canonical once so each entry's canonical path can be compared with
			// it.
			String basePath = new File(path + "/").getCanonicalPath();
			// Adding the separator keeps a sibling with a longer name from passing the prefix
			// test: base "/data" must not accept "/database/x".
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;

			while ((entry = zin.getNextEntry()) != null) {
				file = new File(path + "/" + entry.getName());

				String filePath = file.getCanonicalPath();
				// An entry resolving outside the base, such as "../x", stops the whole extraction
				// with IOException; entries already written remain.
				if (!filePath.equals(basePath)
						&& !filePath.startsWith(basePrefix)) {
					throw new IOException("Zip entry is outside of the target folder: "
							+ entry.getName());
				}

				// The type is recorded before writing, so folder entries count as well as files.
				checkItemType(entry.getName(), itemTypes);

				if (entry.isDirectory()) {
					if (!file.exists()) {
						file.mkdirs();
					}
				} else {
					// Parent folders are created here because an archive may list a file before
					// its folder entry, or have no folder entry at all.
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					bout = new BufferedOutputStream(out, size);

					byte[] b = new byte[size];
					int len = 0;

					while ((len = in.read(b, 0, size)) != -1) {
						bout.write(b, 0, len);
					}

					// Each entry's stream is flushed and closed before the next entry is opened.
					bout.flush();
					bout.close();
					out.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			throw t;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (in != null) {
				in.close();
			}
		}

		return itemTypes;
	}

	/**
	 * Maps each known DistSettingExceptionType to the util type of the same meaning; any other
	 * type becomes DISTSETTING_UNEXPECTED_EXCEPTION.
	 */
	private DistSettingUtilException.ExceptionType convertExeptionType(
			DistSettingExceptionType type) {
		if (type.equals(DistSettingExceptionType.NON_EXECUTABLE_OPERATION)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_NON_EXECUTABLE_OPERATION;

		} else if (type.equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_ITEM_NOT_EXIST;

		} else if (type.equals(DistSettingExceptionType.FILE_NOT_FOUND)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_FILE_NOT_FOUND;

		} else if (type.equals(DistSettingExceptionType.IO_EXCEPTION)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_IO_EXCEPTION;

		} else if (type.equals(DistSettingExceptionType.ITEM_ALREADY_EXIST)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_ITEM_ALREADY_EXIST;

		} else if (type.equals(DistSettingExceptionType.PARAMETER_ERROR)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_PARAMETER_ERROR;

		} else if (type
				.equals(DistSettingExceptionType.UNKNOWN_DATASTORE_EXCEPTION)) {
			return DistSettingUtilException.ExceptionType.DISTSETTING_UNKNOWN_DATASTORE_EXCEPTION;

		} else {
			return DistSettingUtilException.ExceptionType.DISTSETTING_UNEXPECTED_EXCEPTION;
		}
	}

	/**
	 * Stores the given stream on the item under the language-resolved name and persists the item
	 * with updateItem. The stream is not closed here, so the caller keeps ownership of it.
	 */
	public void setXMLFile(InputStream inputFileStream, String fileName,
			String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {

		initialize();

		String interfaceFileName = fileName;

		String sdipFileName = null;
		try {
			// A file name without a dot makes getSDiPXmlFileName throw IndexOutOfBoundsException,
			// reported as INTERNAL_ERROR.
			sdipFileName = getSDiPXmlFileName(interfaceFileName,
					interfaceLanguage);
		} catch (IndexOutOfBoundsException ex) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setXMLFile()", ERROR_CODE_SAVE_XMLS, ex.getMessage());

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_SAVE_XMLS, ex.getMessage());
		}

		try {
			Item item = _distSettingInstance.getItem(itemUUID);

			item.setFileStream(inputFileStream, sdipFileName);

			_distSettingInstance.updateItem(item);

		} catch (DistSettingException dse) {
			ExceptionType type = convertExeptionType(dse.getType());
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setXMLFile()", ERROR_CODE_SAVE_XMLS,
					"ExceptionType : " + type.getName() + " , "
							+ dse.getMessage());

			throw new DistSettingUtilException(type, COMPONENT_ID,
					ERROR_CODE_SAVE_XMLS, dse.getMessage());
		}
	}

	/**
	 * Serializes the document into a temp file, opens it, hands the stream to the item and
	 * persists the item; the finally block deletes the temp file and closes the stream whether or
	 * not storing succeeded.
	 */
	public void setXMLFile(Document document, String fileName, String itemUUID,
			String interfaceLanguage) throws DistSettingUtilException {
		initialize();

		FileInputStream fis = null;
		File newFile = null;
		String interfaceFileName = fileName;

		String sdipFileName = null;
		try {
			sdipFileName = getSDiPXmlFileName(interfaceFileName,
					interfaceLanguage);
		} catch (IndexOutOfBoundsException ex) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setXMLFile().", ERROR_CODE_SAVE_XMLS, ex.getMessage());

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_SAVE_XMLS, ex.getMessage());
		}

		try {
			// Recreated here in case the temp folder was removed after initialization.
			if (createFolder(FULL_FOLDER_PATH) == false) {
				throw new DistSettingUtilException(
						DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
						COMPONENT_ID, ERROR_CODE_SAVE_XMLS,
						"Failed to create tmp folder");
			}

			Item item = _distSettingInstance.getItem(itemUUID);

			// A random UUID as file name keeps concurrent calls from writing the same temp file.
			String uuid = UUIDGenerator.getInstance().generateRandomBasedUUID();

			newFile = new File(FULL_FOLDER_PATH + uuid);
			documentToFile(document, newFile);

			fis = new FileInputStream(newFile);

			// updateItem has to consume the stream before the finally block closes it and deletes
			// the file behind it.
			item.setFileStream(fis, sdipFileName);
			_distSettingInstance.updateItem(item);
		} catch (DistSettingException dse) {
			ExceptionType type = convertExeptionType(dse.getType());
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setXMLFile().", ERROR_CODE_SAVE_XMLS,
					"ExceptionType : " + type.getName() + " , "
							+ dse.getMessage());

			throw new DistSettingUtilException(type, COMPONENT_ID,
					ERROR_CODE_SAVE_XMLS, dse.getMessage());
		} catch (IOException ex) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setXMLFile().", ERROR_CODE_SAVE_XMLS, ex.getMessage());

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_SAVE_XMLS, ex.getMessage());
		} catch (SecurityException ex) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setXMLFile().", ERROR_CODE_SAVE_XMLS, ex.getMessage());

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_SAVE_XMLS, ex.getMessage());
		} finally {
			if (newFile != null && newFile.exists()) {
				try {
					newFile.delete();
				} catch (Exception ex) {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "setXMLFile().", ERROR_CODE_UNDEFINED,
							ex.getMessage());
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "setXMLFile().", ERROR_CODE_UNDEFINED,
							e.getMessage());
				}
			}
		}
	}

	/**
	 * 画面追加用のScreenSetting.xmlを分割して保存します。
	 * 
	 * @param screenDocument
	 *            ScreenSetting.xml(input)
	 * @param itemUUID
	 *            プロジェクトID
	 * @throws DistSettingUtilException
	 *             DistSettingUtilException
	 */
	public void setScreenXMLFile(Document screenDocument, String fileName,
			String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {
		initialize();

		try {
			// divide returns a map of file name to XML text; each entry is stored as its own file
			// on the item.
			ScreenXmlIndexer indexer = new ScreenXmlIndexer(screenDocument);
			Map fileMap = indexer
					.divide(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING,
							interfaceLanguage);

			for (Iterator iter = fileMap.keySet().iterator(); iter.hasNext();) {
				String screenFileName = (String) iter.next();
				String xmlString = (String) fileMap.get(screenFileName);
				ByteArrayInputStream bais = null;
				try {
					// UnsupportedEncodingException is an IOException, so an encoding failure
					// reaches the outer catch as INTERNAL_ERROR.
					byte[] b = xmlString.getBytes(DEFAULT_ENCODING);
					bais = new ByteArrayInputStream(b);
					// The item is fetched and updated once per file, so each file is persisted
					// before the next; a failure part way leaves the earlier files stored.
					Item item = _distSettingInstance.getItem(itemUUID);
					item.setFileStream(bais, screenFileName);
					_distSettingInstance.updateItem(item);
				} catch (DistSettingException dse) {
					ExceptionType type = convertExeptionType(dse
							.getType());
					SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "setScreenXMLFile",
							ERROR_CODE_SAVE_XMLS, "ExceptionType : "
									+ type.getName() + " , " + dse.getMessage());

					throw new DistSettingUtilException(type, COMPONENT_ID,
							ERROR_CODE_SAVE_XMLS, dse.getMessage());
				} finally {
					if (bais != null) {
						try {
							bais.close();
						} catch (IOException e) {
							SystemLog.writeDebug(JOB_ID_UNDEFINED,
									COMPONENT_ID, SOURCE, "setScreenXMLFile",
									ERROR_CODE_UNDEFINED, e.getMessage());
						}
					}
				}
			}
		} catch (IOException ex) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"setScreenXMLFile", ERROR_CODE_SAVE_XMLS, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_SAVE_XMLS, ex.getMessage());
		}
	}

	/**
	 * index.xmlから取得したRangeの情報をもとに、ScreenSetting.xmlの該当のデータを取得します。
	 * 
	 * @param screenId
	 *            取得対象の画面ID
	 * @param itemUUID
	 *            プロジェクトID
	 * @return 対象の画面に対するScreenSetting.xmlのデータ
	 * @throws DistSettingUtilException
	 */
	public InputStream getScreenXMLFileByStream(String screenId,
			String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {
		initialize();

		Item outputItem = null;
		try {
			// A null id returns a null item without asking the store, and hasSpecifiedFile then
			// reports the file as missing.
			outputItem = getItem(itemUUID);
		} catch (DistSettingException dse) {
			ExceptionType type = convertExeptionType(dse
					.getType());
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getScreenXMLFileByStream()", ERROR_CODE_LOAD_XMLS,
					"ExceptionType : " + type.getName() + " , "
							+ dse.getMessage());

			throw new DistSettingUtilException(type, COMPONENT_ID,
					ERROR_CODE_LOAD_XMLS, "DistSettingException is occurred"
							+ dse.getMessage());
		}

		// Accepts either the interface-language file or its en_US counterpart.
		boolean fileExist = hasSpecifiedFile(
				SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, outputItem,
				interfaceLanguage);

		if (fileExist == false) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getScreenXMLFileByStream()", ERROR_CODE_LOAD_XMLS,
					"ScreenSetting.xml doesn't exist.");
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.DISTSETTING_FILE_NOT_FOUND,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
					"ScreenSetting.xml doesn't exist.");
		}

		Document indexDocument = null;
		try {
			// The FILE_NOT_FOUND thrown just below for a null document is caught by this same
			// catch, logged and rethrown.
			indexDocument = getIndexXMLByDocument(itemUUID, interfaceLanguage);
			if (indexDocument == null) {
				SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"getScreenXMLFileByStream()", ERROR_CODE_LOAD_XMLS,
						"index.xml is null");
				throw new DistSettingUtilException(
						DistSettingUtilException.ExceptionType.DISTSETTING_FILE_NOT_FOUND,
						COMPONENT_ID, ERROR_CODE_LOAD_XMLS, "index.xml is null");
			}
		} catch (DistSettingUtilException dsue) {
			// Only a PARAMETER_ERROR from loading index.xml falls back to returning the whole
			// ScreenSetting file instead of one screen.
			if (dsue.getType() == DistSettingUtilException.ExceptionType.DISTSETTING_PARAMETER_ERROR) {
				return getFileStream(
						SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, itemUUID,
						interfaceLanguage);
			} else {
				SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"getScreenXMLFileByStream()", ERROR_CODE_LOAD_XMLS,
						"ExceptionType : " + dsue.getName() + " , "
								+ dsue.getMessage());

				throw dsue;
			}
		}

		// When no screen element matches screenId, offset and size stay 0 and are passed on as 0
		// and 0; what that range yields is decided by Item.getFileStream.
		int offset = 0;
		int size = 0;

		Node rootNode = indexDocument.getRootElement();

		int childCount = rootNode.getChildCount();

		for (int i = 0; i < childCount; i++) {
			Object child = rootNode.getChild(i);

			// Only direct children of the root element named "screen" are examined, and the first
			// one whose id matches is used.
			if (child instanceof Element) {
				Element element = (Element) child;

				if ("screen".equals(element
						.getName())) {
					String id = element.getAttributeValue(null,
							"id");

					if (id.equals(screenId)) {
						// A non-numeric offset or size attribute throws NumberFormatException,
						// which is not wrapped.
						offset = Integer
								.parseInt(element.getAttributeValue(
										null,
										"offset"));
						size = Integer.parseInt(element.getAttributeValue(null,
								"size"));
						break;
					}
				}
			}
		}

		return getFileStream(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING,
				itemUUID, interfaceLanguage, offset, size);
	}

	/**
	 * String型で指定した固有IDのFileStreamを返します。
	 * 
	 * @param interfaceFileName
	 * @param itemUUID
	 * @param interfaceLanguage
	 * @param offset
	 * @param size
	 * @return fileStream
	 * @throws DistSettingUtilException
	 */
	private InputStream getFileStream(String interfaceFileName,
			String itemUUID, String interfaceLanguage, int offset, int size)
			throws DistSettingUtilException {
		String sdipFileName = null;
		try {
			sdipFileName = getSDiPXmlFileName(interfaceFileName,
					interfaceLanguage);
		} catch (IndexOutOfBoundsException ex) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getFileStream", ERROR_CODE_LOAD_XMLS, ex.getMessage());

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		}

		Item item = null;
		try {
			item = _distSettingInstance.getItem(itemUUID);
		} catch (DistSettingException dse) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getFileStream", ERROR_CODE_LOAD_XMLS, dse.getMessage());

			throw new DistSettingUtilException(
					convertExeptionType(dse.getType()), COMPONENT_ID,
					ERROR_CODE_LOAD_XMLS, "DistSettingException is occured"
							+ dse.getMessage());
		}

		InputStream fileStream = null;

		// getItem on the store either returns an item or throws, so the null branch only runs if
		// the store returns null.
		if (null != item) {
			try {
				fileStream = item.getFileStream(sdipFileName, offset, size);
			} catch (DistSettingException oe) {

				// When the language file cannot be read, a language other than en_US is retried
				// with the en_US name; "name.xml" with ja_JP tries "name_ja_JP.xml" and then
				// "name_en_US.xml". For en_US itself the first failure is final.
				if (DEFAULT_LANGUAGE.equals(interfaceLanguage)) {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "getFileStream", ERROR_CODE_UNDEFINED,
							oe.getMessage());
					throw new DistSettingUtilException(
							convertExeptionType(oe.getType()), COMPONENT_ID,
							ERROR_CODE_LOAD_XMLS, oe.getMessage());
				}

				// try default language
				else {

					try {
						fileStream = item.getFileStream(
								getSDiPXmlFileName(interfaceFileName,
										DEFAULT_LANGUAGE), offset, size);
					} catch (DistSettingException e) {

						SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
								SOURCE, "getFileStream", ERROR_CODE_UNDEFINED,
								e.getMessage());
						throw new DistSettingUtilException(
								convertExeptionType(e.getType()), COMPONENT_ID,
								ERROR_CODE_LOAD_XMLS, e.getMessage());
					} catch (IndexOutOfBoundsException ex) {
						SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
								SOURCE, "getFileStream", ERROR_CODE_UNDEFINED,
								ex.getMessage());

						throw new DistSettingUtilException(
								DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
								COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
								ex.getMessage());
					}
				}
			}
		} else {
			// Debug
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getFileStream", ERROR_CODE_UNDEFINED, "item is null");

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, "item is null");
		}

		return fileStream;
	}

	/**
	 * プロジェクトIDと指定したXMLファイル名からXMLファイルのファイルストリームを取得します。
	 * 
	 * @param interfaceFileName
	 *            インターフェース言語のXMLファイル名
	 * @param itemUUID
	 *            プロジェクトID
	 * @param interfaceLanguage
	 *            インターフェース言語
	 * @return XMLファイルのInput Stream
	 * @throws DistSettingUtilException
	 *             DistSettingUtilException
	 */
	public InputStream getXMLFileByStream(String interfaceFileName,
			String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {

		// The returned stream belongs to the caller, who must close it.
		initialize();
		InputStream fileStream = null;
		try {
			fileStream = getFileStream(interfaceFileName, itemUUID,
					interfaceLanguage);
		} catch (DistSettingUtilException dse) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getXMLFileByStream", ERROR_CODE_LOAD_XMLS, "ExceptionType : "
							+ dse.getName() + " , " + dse.getMessage());

			throw dse;
		}
		return fileStream;
	}

	/**
	 * プロジェクトIDから認証画面のXMLファイルのInput Streamを取得する。
	 * 
	 * @param itemUUID
	 *            プロジェクトID
	 * @param interfaceLanguage
	 *            言語
	 * @return AuthScreenSettingXMLファイルのInput Stream
	 * @throws DistSettingUtilException
	 *             DistSettingUtilException
	 */
	public InputStream getAuthScreenXmlFileByStream(String itemUUID,
			String interfaceLanguage) throws DistSettingUtilException {

		// Same lookup as getXMLFileByStream with the auth screen file id, including the en_US
		// fallback.
		initialize();
		InputStream fileStream = null;
		try {
			fileStream = getFileStream(
					SDiPConsts.DistSetting.FILE_ID_AUTH_SCREEN, itemUUID,
					interfaceLanguage);
		} catch (DistSettingUtilException dse) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getAuthScreenXmlFileByStream", ERROR_CODE_LOAD_XMLS,
					"ExceptionType : " + dse.getName() + " , " + dse.getMessage());

			throw dse;
		}
		return fileStream;
	}

	/**
	 * プロジェクトIDと指定したXMLファイル名からDocument(org.kxml2.kdom)を取得します。
	 * 
	 * @param interfaceFileName
	 *            インターフェース言語のXMLファイル名
	 * @param itemUUID
	 *            プロジェクトID
	 * @param interfaceLanguage
	 *            インターフェース言語
	 * @return XMLファイルのDocument
	 * @throws DistSettingUtilException
	 *             DistSettingUtilException
	 */
	public Document getXMLFileByDocument(String interfaceFileName,
			String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {

		// Loads the file with language fallback and parses it; the stream is closed after parsing,
		// whether or not parsing succeeded.
		initialize();

		InputStream fileStream = null;
		try {
			fileStream = getFileStream(interfaceFileName, itemUUID,
					interfaceLanguage);
		} catch (DistSettingUtilException dse) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getXMLFileByDocument", ERROR_CODE_LOAD_XMLS,
					"ExceptionType : " + dse.getName() + " , " + dse.getMessage());

			throw dse;
		}

		try {
			return parseXMLDocument(fileStream);
		} catch (DistSettingUtilException e) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getXMLFileByDocument", ERROR_CODE_LOAD_XMLS,
					"ExceptionType : " + e.getName() + " , " + e.getMessage());

			throw e;
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException ex) {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "getXMLFileByDocument", ERROR_CODE_UNDEFINED,
							ex.getMessage());
				}
			}
		}
	}

	/**
	 * 指定した固有IDのFileStreamを返します。
	 * 
	 * @param itemUUID
	 *            プロジェクトID
	 * @param interfaceLanguage
	 *            インターフェース言語
	 * @return fileStream
	 */
	private InputStream getFileStream(String interfaceFileName,
			String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {
		String sdipFileName = null;
		try {
			sdipFileName = getSDiPXmlFileName(interfaceFileName,
					interfaceLanguage);
		} catch (IndexOutOfBoundsException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getFileStream", ERROR_CODE_LOAD_XMLS, ex.getMessage());

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		}

		Item item = null;
		try {
			item = _distSettingInstance.getItem(itemUUID);
		} catch (DistSettingException dse) {
			ExceptionType type = convertExeptionType(dse
					.getType());
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getFileStream", ERROR_CODE_LOAD_XMLS, "ExceptionType : "
							+ type.getName() + " , " + dse.getMessage());

			throw new DistSettingUtilException(type, COMPONENT_ID,
					ERROR_CODE_LOAD_XMLS, "DistSettingException is occurred"
							+ dse.getMessage());
		}

		InputStream fileStream = null;

		if (null != item) {
			try {
				// Same resolution and en_US fallback as the offset version, but returning the
				// whole file.
				fileStream = item.getFileStream(sdipFileName);
			} catch (DistSettingException oe) {

				if (DEFAULT_LANGUAGE.equals(interfaceLanguage)) {
					ExceptionType type = convertExeptionType(oe
							.getType());
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "getFileStream", ERROR_CODE_UNDEFINED,
							"ExceptionType : " + type.getName() + " , "
									+ oe.getMessage());
					throw new DistSettingUtilException(
							convertExeptionType(oe.getType()), COMPONENT_ID,
							ERROR_CODE_LOAD_XMLS, oe.getMessage());
				}

				// try default language
				else {

					try {
						fileStream = item
								.getFileStream(getSDiPXmlFileName(
										interfaceFileName, DEFAULT_LANGUAGE));
					} catch (DistSettingException e) {
						ExceptionType type = convertExeptionType(e
								.getType());
						SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
								SOURCE, "getFileStream", ERROR_CODE_UNDEFINED,
								"ExceptionType : " + type.getName() + " , "
										+ e.getMessage());

						throw new DistSettingUtilException(
								convertExeptionType(e.getType()), COMPONENT_ID,
								ERROR_CODE_LOAD_XMLS, e.getMessage());
					} catch (IndexOutOfBoundsException ex) {
						SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
								SOURCE, "getFileStream", ERROR_CODE_UNDEFINED,
								ex.getMessage());

						throw new DistSettingUtilException(
								DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
								COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
								ex.getMessage());
					}
				}
			}
		} else {
			// Debug
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getFileStream", ERROR_CODE_UNDEFINED, "item is null");

			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, "item is null");
		}

		return fileStream;
	}

	/**
	 * 指定したIDのIndex.xmlを取得します。
	 * 
	 * @param itemUUID
	 *            プロジェクトID
	 * @param interfaceLanguage
	 *            言語情報
	 * @return XMLファイルのDocument
	 * @throws DistSettingUtilException
	 *             DistSettingUtilException
	 */
	private Document getIndexXMLByDocument(String itemUUID, String interfaceLanguage)
			throws DistSettingUtilException {
		// index.xml is resolved per language with the same en_US fallback as any other file.
		String interfaceFileName = SDiPConsts.DistSetting.FILE_ID_SCREEN_INDEX;

		InputStream fis = null;
		try {
			fis = getFileStream(interfaceFileName, itemUUID,
					interfaceLanguage);
		} catch (DistSettingUtilException dse) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getIndexXMLByDocument()", ERROR_CODE_UNDEFINED,
					"ExceptionType : " + dse.getName() + " , " + dse.getMessage());

			throw dse;
		}

		try {
			return parseXMLDocument(fis);
		} catch (DistSettingUtilException e) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getIndexXMLByDocument()", ERROR_CODE_UNDEFINED,
					"ExceptionType : " + e.getName() + " , " + e.getMessage());

			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "getIndexXMLByDocument()",
							ERROR_CODE_UNDEFINED, ex.getMessage());
				}
			}
		}
	}

	/**
	 * offset, sizeの情報とinputStreamのデータからbyte配列を生成します。
	 * 
	 * @param offset
	 *            開始位置
	 * @param size
	 *            サイズ
	 * @param fileStream
	 *            ScreenSetting.xmlファイルストリーム
	 * @return byte
	 */
	private byte[] readScreenXMLFile(int offset, int size,
			InputStream fileStream) throws DistSettingUtilException {
		// Copies the stream to a temp file, reads size bytes from offset through RandomAccessFile,
		// deletes the temp file, and wraps the bytes between the root tags so several screen
		// elements parse as one document.
		FileOutputStream fos = null;
		String uuid = UUIDGenerator.getInstance().generateRandomBasedUUID();
		String newFileName = FULL_FOLDER_PATH + uuid;
		File newFile = null;
		try {
			if (createFolder(FULL_FOLDER_PATH) == false) {
				throw new DistSettingUtilException(
						DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
						COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
						"Failed to create folder");
			}
			newFile = new File(newFileName);
			fos = new FileOutputStream(newFile);
			byte buf[] = new byte[BUFFER_SIZE];
			int retint = -1;
			// Whole buffers are written while each read fills all BUFFER_SIZE bytes; copying stops
			// at the first read that returns fewer, and those bytes are written by the step below,
			// while -1 adds nothing.
			while ((retint = fileStream.read(buf)) >= BUFFER_SIZE) {
				fos.write(buf);
			}
			if (retint > 0) {
				fos.write(buf, 0, retint);
			}
		} catch (IOException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		} catch (SecurityException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			}
		}

		RandomAccessFile raf = null;
		byte[] contentsByte = null;
		try {
			raf = new RandomAccessFile(newFileName, "r");
			// Seeking to the index offset skips the bytes before this screen's slice.
			raf.seek(offset);
			contentsByte = new byte[size];
			int readSize = 0;
			while (readSize < size) {
				try {
					readSize = raf.read(contentsByte, 0, size);
				} catch (EOFException ex) {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "readScreenXMLFile", ERROR_CODE_UNDEFINED,
							ex.getMessage());
					throw new DistSettingUtilException(
							DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
							COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
							ex.getMessage());
				}
				// ファイルの終端まで読み込んだ際はループを抜ける
				if (readSize == -1) {
					break;
				}
			}
		} catch (FileNotFoundException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		} catch (IOException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (Exception ex) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			}
			try {
				if (newFile != null && newFile.exists()) {
					newFile.delete();
				}
			} catch (Exception ex) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			}
		}

		// String lengths stand in for byte counts, which holds because both tags are plain ASCII:
		// "<root>\n" is 7 bytes and "\n</root>" is 8, so size 100 gives a 115-byte buffer.
		byte[] buffer = new byte[START_ROOT_TAG.length() + contentsByte.length
				+ END_ROOT_TAG.length()];
		try {
			byte[] startTagByte = START_ROOT_TAG.getBytes(DEFAULT_ENCODING);
			System.arraycopy(startTagByte, 0, buffer, 0, startTagByte.length);
			System.arraycopy(contentsByte, 0, buffer, startTagByte.length,
					contentsByte.length);
			byte[] endTagByte = END_ROOT_TAG.getBytes(DEFAULT_ENCODING);
			System.arraycopy(endTagByte, 0, buffer, startTagByte.length
					+ contentsByte.length, endTagByte.length);
		} catch (UnsupportedEncodingException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"readScreenXMLFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		}
		return buffer;
	}

	/**
	 * InputStreamからDocument(org.kxml2.kdom)を生成します。
	 * 
	 * @param fileStream
	 *            InputStream
	 * @return Document
	 */
	private Document parseXMLDocument(InputStream fileStream)
			throws DistSettingUtilException {
		// The stream is not closed here; every caller closes it in its own finally block.
		if (fileStream == null) {
			// Debug
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"parseXMLDocument", ERROR_CODE_UNDEFINED,
					"parseXMLDocument:InputStream is null");
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, "InputStream is null");
		}

		Document doc = null;
		try {
			KXmlParser parser = new KXmlParser();
			// UTF-8 is always passed as the input encoding, whatever the document itself declares.
			parser.setInput(fileStream, DEFAULT_ENCODING);
			doc = new Document();

			doc.parse(parser);
		} catch (IOException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"parseXMLDocument", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		} catch (XmlPullParserException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"parseXMLDocument", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		} catch (IllegalArgumentException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"parseXMLDocument", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, ex.getMessage());
		}
		// Parse failures of each kind become INTERNAL_ERROR, so callers cannot tell a read error
		// from malformed XML by type.
		return doc;
	}

	/**
	 * データストアの各管理IDとファイルIDとインターフェース言語からSDiP用のXMLファイル名を取得します。
	 * 
	 * @param interfaceFileName
	 *            インターフェース言語用のXMLファイル名
	 * @param interfaceLanguage
	 *            言語
	 * @return SDiP用のXMLファイル名
	 */
	private String getSDiPXmlFileName(String interfaceFileName,
			String interfaceLanguage) throws IndexOutOfBoundsException {
		// Inserts "_" plus the language before the last dot: "Screen.xml" with "ja_JP" gives
		// "Screen_ja_JP.xml". A null name or language, or a name from checkMultiLangFileExist's
		// exclusion list, comes back unchanged.
		if (interfaceFileName == null || interfaceLanguage == null) {
			return interfaceFileName;
		}

		if (checkMultiLangFileExist(interfaceFileName) == false) {
			return interfaceFileName;
		}

		// With no dot, lastIndexOf is -1 and substring(0, -1) throws; the exception is logged and
		// rethrown so callers can report INTERNAL_ERROR.
		int length = interfaceFileName.lastIndexOf(".");
		String fileNameString;
		String extension;
		try {
			fileNameString = interfaceFileName.substring(
					0, length); // 拡張子を除いたファイル名
			extension = interfaceFileName.substring(length);
		} catch (IndexOutOfBoundsException e) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getSDiPXmlFileName", ERROR_CODE_UNDEFINED, e.getMessage());
			throw e;
		}

		if (fileNameString == null || extension == null) {
			return interfaceFileName;
		}

		return fileNameString + "_" + interfaceLanguage + extension;
	}

	/***
	 * 言語毎のファイルの存在をチェックします。
	 * 
	 * @param interfaceFileName
	 * @return boolean true:存在する, false:存在しない
	 */
	private boolean checkMultiLangFileExist(String interfaceFileName) {
		// Only the flow setting and admin tool screen files keep one name for every language;
		// every other id gets a language suffix.
		if (interfaceFileName
				.equals(SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING)
				|| interfaceFileName
						.equals(SDiPConsts.DistSetting.FILE_ID_ADMIN_TOOL_SCREEN)) {
			return false;
		}

		return true;
	}

	/**
	 * Documentオブジェクトを指定したパスに保存します。
	 * 
	 * @param doc
	 *            Document
	 * @param file
	 *            File
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws SecurityException
	 * @throws UnsupportedEncodingException
	 */
	private void documentToFile(Document doc, File file) throws IOException,
			FileNotFoundException, SecurityException,
			UnsupportedEncodingException {

		KXmlSerializer ser = new KXmlSerializer();
		FileOutputStream fos = null;
		Writer writer = null;
		// Switches on indented output for the kXML serializer.
		ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
				true);

		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"documentToFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw ex;
		} catch (SecurityException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"documentToFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw ex;
		}

		try {
			// The writer fixes the bytes on disk to UTF-8, which parseXMLDocument also assumes
			// when reading back.
			writer = new OutputStreamWriter(fos, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"documentToFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw ex;
		}

		try {
			ser.setOutput(writer);
			doc.write(ser);
		} catch (IOException ex) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"documentToFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			throw ex;
		} finally {
			try {
				// Closing the writer also closes the file stream under it.
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ex) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"documentToFile", ERROR_CODE_UNDEFINED, ex.getMessage());
			}
		}
	}

	/**
	 * idを元に設定項目を取得します。
	 * 
	 * @param id
	 *            id
	 * @return 設定項目
	 */
	private Item getItem(String id) throws DistSettingException {
		// A null id returns null without calling the store; store errors are logged and rethrown
		// unchanged.
		Item item = null;

		try {
			if (id != null) {
				item = _distSettingInstance.getItem(id);
			}
		} catch (DistSettingException dse) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getItem", ERROR_CODE_UNDEFINED, dse.getMessage());

			throw dse;
		}

		return item;
	}

	/**
	 * 指定したファイルが存在するか確認します。
	 * 
	 * @param fileName
	 *            ファイル名
	 * @param item
	 *            確認対象の設定項目
	 * @return true 存在する false 存在しない
	 */
	private boolean hasSpecifiedFile(String fileName, Item item,
			String interfaceLanguage) {
		// A null name or item, or an item with no file list, counts as missing.
		if (fileName == null || item == null) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"hasSpecifiedFile", ERROR_CODE_UNDEFINED,
					"fileName or item is null.");
			return false;
		}

		List attachedFileList = item.getFileNameList();

		if (attachedFileList == null) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"hasSpecifiedFile", ERROR_CODE_UNDEFINED,
					"attachedFileList is null.");
			return false;
		}

		// Both names are built once and each attached name is compared exactly against either, so
		// the en_US copy alone is enough.
		String interfaceFileName = getSDiPXmlFileName(fileName,
				interfaceLanguage);
		String defaultFileName = getSDiPXmlFileName(fileName, DEFAULT_LANGUAGE);

		for (int i = 0; i < attachedFileList.size(); i++) {
			if (interfaceFileName.equals((String) attachedFileList.get(i))) {
				return true;
			} else if (defaultFileName.equals((String) attachedFileList.get(i))) {
				return true;
			}
		}

		SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
				"hasSpecifiedFile", ERROR_CODE_UNDEFINED,
				"SpecifiedFile doesn't exist.");
		return false;
	}

	/**
	 * フォルダの作成を行う。
	 * 
	 * @param path
	 *            作成するパス名
	 * @return boolean true 作成成功, false 作成失敗
	 */
	private boolean createFolder(String path) {
		// Returns true whenever the path already exists, without checking that it is a folder.
		File file = new File(path);
		if (!file.exists()) {
			try {
				if (file.mkdirs()) {
					return true;
				} else {
					SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "createFolder", ERROR_CODE_UNDEFINED,
							"Failed to create tmp folder");
					return false;
				}
			} catch (SecurityException ex) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"createFolder", ERROR_CODE_UNDEFINED,
						"Failed to create tmp folder");

				return false;
			} catch (RuntimeException ex) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"createFolder", ERROR_CODE_UNDEFINED,
						"RuntimeException is occurred." + ex.getMessage());
				throw ex;
			}
		}

		return true;
	}

	/**
	 * 指定した設定項目が認証のプロジェクトですか? jp.co.velralio.xgp.sdip.distsetting.Item
	 * 
	 * @param itemUUID
	 *            チェック対象のプロジェクトのアイテムUUID
	 * @return true 認証プロジェクト
	 * @return false 認証プロジェクトではない
	 * @throws DistSettingUtilException
	 */
	public boolean isAuthProject(String itemUUID)
			throws DistSettingUtilException {
		// The item is cast to Project in getProjectInstance, so an item of another class ends in
		// ClassCastException.
		initialize();
		Project project = null;

		try {
			project = getProjectInstance(itemUUID);
		} catch (DistSettingUtilException dse) {
			throw dse;
		}

		return this.isAuthProject(project);
	}

	/**
	 * 指定した設定項目が認証のプロジェクトですか? jp.co.velralio.xgp.sdip.distsetting.Project
	 * 
	 * @param project
	 *            チェック対象のプロジェクトアイテム
	 * @return true 認証プロジェクト
	 * @throws DistSettingUtilException
	 */
	public boolean isAuthProject(Project project)
			throws DistSettingUtilException {
		// True only when the project names an auth profile id, that profile exists, and its
		// multi_profile attribute is not empty; a missing profile is logged as possible data
		// corruption and gives false.
		initialize();
		if (project == null) {
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_UNDEFINED, "project is null.");
		}
		String profileId = project.getAuthSetting();

		if (profileId == null || profileId.equals("")) {
			return false;
		}

		Profile profile = ProfileManager.INSTANCE.getProfile(profileId);
		if (profile == null) {
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"isAuthProject()", ERROR_CODE_UNEXPECTED_ERROR, "Project ("
							+ project.getShortID() + " - "
							+ project.getDataID()
							+ ") data may be corrupt, "
							+ "because specified AuthProfile ("
							+ profileId
							+ ") is not exist.");
			return false;
		}

		if (profile.getAttribute("Authentication:multi_profile").equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * itemIDを元にプロジェクトのインスタンスを取得します。
	 * 
	 * @param itemUUID
	 *            アイテムのUUID
	 * @throws DistSettingUtilException
	 * @return プロジェクトのインスタンス
	 */
	private Project getProjectInstance(String itemUUID)
			throws DistSettingUtilException {
		// Only ITEM_NOT_EXIST and NON_EXECUTABLE_OPERATION are converted and thrown; any other
		// store error is dropped here, leaving project null, which the check below reports as
		// INTERNAL_ERROR.
		Project project = null;
		try {
			project = (Project) _distSettingInstance.getItem(itemUUID);
		} catch (DistSettingException e) {
			if (e.getType() ==
					DistSettingExceptionType.ITEM_NOT_EXIST) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"getProjectInstance", ERROR_CODE_UNDEFINED,
						"specified item is not exist.");
				throw new DistSettingUtilException(convertExeptionType(e.getType()), COMPONENT_ID, ERROR_CODE_UNDEFINED, e.getMessage());
			} else if (e.getType() ==
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION) {
				SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						"getProjectInstance", ERROR_CODE_UNDEFINED,
						"non executable operation.");
				throw new DistSettingUtilException(convertExeptionType(e.getType()), COMPONENT_ID, ERROR_CODE_UNDEFINED, e.getMessage());
			}
		}
		if (project == null) {
			SystemLog.writeDebug(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					"getProjectInstance", ERROR_CODE_UNDEFINED,
					"project is null.");
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_UNDEFINED, "project is null.");
		}
		return project;
	}

	/**
	 * 利用可能なデバイス ( LoginLockgroupに登録された認証グループ範囲内のデバイス)であるかチェックします。
	 * 
	 * @param subject
	 *            javax.security.auth.Subject
	 * @param itemUUID
	 *            利用可否を取得する、対象のProjectItemのUUID
	 * @return true 利用可能なデバイスである false 利用可能なデバイスではない
	 * @throws DistSettingUtilException
	 */
	public boolean isAvailableByGroup(Subject subject, String itemUUID) throws DistSettingUtilException {
		// Decision table: a null id gives false; a non-project item gives true; a project that is
		// not an auth project or has no group principal gives true; a null subject gives false;
		// otherwise the subject's groups must match the principal. DistSettingException is
		// rethrown, while naming and other exceptions are logged and give false.
		String methodName = "isAvailableByGroup";
		DirectoryToolkit toolkit = null;
		DirectoryTool directoryTool = null;
		boolean result = false;

		try {
			if (itemUUID == null) {
				SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
						methodName, ERROR_CODE_UNDEFINED,
						"The argument is illegal.");
			} else {
				initialize();
				Item item = _distSettingInstance.getItem(itemUUID);
				if (item instanceof Project) {
					Project project = (Project) _distSettingInstance
							.getItem(itemUUID);
					String principalName = project
							.getAuthGroupPrincipalName();

					if (isAuthProject(project)
							&& principalName != null
							&& !"".equals(principalName)) {

						// The directory lookup needs the authenticated subject; without it the
						// access check cannot be made and result stays false.
						if (subject != null) {
							String profileName = project
									.getAclAuthSetting();
							String authenticationType = null;

							Profile profile = ProfileManager.INSTANCE
									.getProfile(profileName);

							// Only standalone profiles supply an authentication type, taken from
							// their first auth type; for others it stays null, the toolkit
							// receives null, and the exact-match branch below is used.
							if (AUTHPROFILE_TYPE_STANDALONE.equals(profile.getAttribute(
									"Authentication:profile_type"))) {
								authenticationType = profile
										.getAuthTypes()[0];
							}

							toolkit = (DirectoryToolkit) InstanceProvider
									.getInstance("DefaultDirectoryToolkit");
							directoryTool = toolkit
									.getDirectoryTool(subject, authenticationType, profileName);
							// Retrieve principal list of the Authentication
							// User.
							String[] groupList = directoryTool
									.getBelongingPrincipals(subject);

							// AD/LDAP/NTの場合は、プリンシパル名の完全一致に加えて、
							// グループ名とドメイン名の一致でも判断する。
							if ("ActiveDirectory"
									.equals(authenticationType)
									|| "LDAP"
											.equals(authenticationType)
									|| "NT"
											.equals(authenticationType)) {

								// "-1" stays in both parts when the principal has no backslash, so
								// in practice only the exact name match can succeed then.
								String principalDomainName = "-1";
								String principalGroupName = "-1";
								String DC_SEPARATOR = "\\";

								// "EXAMPLE\\Sales" splits at the first backslash into domain
								// "EXAMPLE" and group "Sales".
								int sepIndex = principalName.indexOf(DC_SEPARATOR);

								if (sepIndex != -1) {
									principalDomainName = principalName
											.substring(0, sepIndex);
									principalGroupName = principalName
											.substring(sepIndex + 1);
								}

								SystemLog
										.writeDebug(
												JOB_ID_UNDEFINED,
												COMPONENT_ID,
												SOURCE,
												methodName,
												ERROR_CODE_UNDEFINED,
												"principalName -> "
														+ principalName);
								SystemLog
										.writeDebug(
												JOB_ID_UNDEFINED,
												COMPONENT_ID,
												SOURCE,
												methodName,
												ERROR_CODE_UNDEFINED,
												"principalDomain -> "
														+ principalDomainName);
								SystemLog
										.writeDebug(
												JOB_ID_UNDEFINED,
												COMPONENT_ID,
												SOURCE,
												methodName,
												ERROR_CODE_UNDEFINED,
												"principalGroup -> "
														+ principalGroupName);

								// 最終的にはtrueになってほしいフラグとする。
								boolean tmp = false;

								// Each group the subject belongs to is compared first with the
								// whole principal name, ignoring case, and then parsed as a DN and
								// checked on both cn and the joined dc values; the first success
								// ends the loop.
								for (int i = 0; i < groupList.length; i++) {

									SystemLog
											.writeDebug(
													JOB_ID_UNDEFINED,
													COMPONENT_ID,
													SOURCE,
													methodName,
													ERROR_CODE_UNDEFINED,
													"groupList[" + i + "] -> "
															+ groupList[i]);
									if (groupList[i]
											.equalsIgnoreCase(principalName)) {
										SystemLog
												.writeInfo(
														JOB_ID_UNDEFINED,
														COMPONENT_ID,
														SOURCE,
														methodName,
														ERROR_CODE_UNDEFINED,
														"It succeeded in the comparison of principal name.");
										tmp = true;
										break;
									} else {

										List groupMap = getGroupInfoMap(
												groupList[i], authenticationType);
										boolean tmp2 = false;
										boolean tmp3 = false;

										tmp2 = this.compareGroupName(
												principalGroupName, groupMap);
										tmp3 = this.compareDomainName(
												principalDomainName, groupMap);

										// Group DN "CN=Sales,OU=Groups,DC=example,DC=local"
										// matches principal "example.local\\Sales": cn equals
										// "Sales" and the dc values join to "example.local".
										if (tmp2 && tmp3) {
											SystemLog
													.writeInfo(
															JOB_ID_UNDEFINED,
															COMPONENT_ID,
															SOURCE,
															methodName,
															ERROR_CODE_UNDEFINED,
															"It succeeded in the comparison of principal name.");
											tmp = true;
											break;
										}
									}

									// The failure is logged once after the last group fails; an
									// empty group list logs nothing and leaves tmp false.
									if (i == groupList.length - 1) {
										SystemLog
												.writeError(
														JOB_ID_UNDEFINED,
														COMPONENT_ID,
														SOURCE,
														methodName,
														ERROR_CODE_UNDEFINED,
														"It failed in the check of the group.");
									}
								}
								result = tmp;
							} else {

								// For other directory types only the whole principal name is
								// compared, ignoring case.
								for (int i = 0; i < groupList.length; i++) {

									SystemLog
											.writeDebug(
													JOB_ID_UNDEFINED,
													COMPONENT_ID,
													SOURCE,
													methodName,
													ERROR_CODE_UNDEFINED,
													"groupList[" + i + "] -> "
															+ groupList[i]);
									if (groupList[i]
											.equalsIgnoreCase(principalName)) {
										SystemLog
												.writeInfo(
														JOB_ID_UNDEFINED,
														COMPONENT_ID,
														SOURCE,
														methodName,
														ERROR_CODE_UNDEFINED,
														"It succeeded in the comparison of principal name.");
										result = true;
										break;
									}
								}
							}
						} else {
							SystemLog.writeError(JOB_ID_UNDEFINED,
									COMPONENT_ID, SOURCE, methodName,
									ERROR_CODE_UNDEFINED, "subject is null.");
						}

					} else {
						// Projects without authentication or without a group principal are open to
						// every device.
						result = true;
					}

				} else {
					result = true;
				}
			}
		} catch (DistSettingException e) {
			e.printStackTrace();
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					methodName, ERROR_CODE_UNDEFINED, e.getMessage());

			throw new DistSettingUtilException(convertExeptionType(e.getType()), COMPONENT_ID, ERROR_CODE_UNDEFINED, e.getMessage());

		} catch (NamingException e) {
			e.printStackTrace();
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					methodName, ERROR_CODE_UNDEFINED, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID, SOURCE,
					methodName, ERROR_CODE_UNDEFINED, e.getMessage());
		} finally {
			// The directory tool is released on every exit path; a failure to terminate is
			// ignored.
			if (directoryTool != null) {
				try {
					directoryTool.terminate();
				} catch (NamingException e1) {
				}
			}
		}
		return result;
	}

	/**
	 * グループinfoについて、projectにセットするグループ名と一致しているものがあるかチェックします。
	 * 
	 * @param groupName
	 *            グループ名
	 * @param groupInfo
	 *            グループinfo
	 * @return boolean true  一致する
	 *                 false 一致しない 
	 */
	private boolean compareGroupName(String groupName,
			List groupInfo) {
		// True when any cn component of the parsed DN equals the group name, ignoring case; null
		// input gives false.
		boolean result = false;

		if (groupName != null && groupInfo != null) {
			for (int i = 0; i < groupInfo.size(); i++) {

				Map tmpMap = (Map) groupInfo.get(i);
				String tmpKey = (String) tmpMap.get("key");
				String tmpValue = (String) tmpMap.get("value");

				if ("cn"
						.equalsIgnoreCase(tmpKey)) {
					if (groupName.equalsIgnoreCase(tmpValue)) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * グループinfoにセットされたドメインとprojectのドメイン名が一致しているかチェックします。
	 * 
	 * @param domainName
	 *            ドメイン名
	 * @param groupInfo
	 *            グループinfo
	 * @return boolean true  一致する 
	 * 				   false 一致しない
	 */
	private boolean compareDomainName(String domainName,
			List groupInfo) {
		// Joins every dc value with dots in the DN's order and compares the result with the domain
		// ignoring case; a DN with no dc gives an empty string, which matches no non-empty domain.
		boolean result = false;

		if (domainName != null && groupInfo != null) {
			String combinedString = "";
			for (int i = 0; i < groupInfo.size(); i++) {

				Map tmpMap = (Map) groupInfo.get(i);
				String tmpKey = (String) tmpMap.get("key");

				if ("dc"
						.equalsIgnoreCase(tmpKey)) {
					if (!"".equals(combinedString)) {
						combinedString += ".";
					}

					combinedString += tmpMap.get("value");
				}
			}

			if (domainName.equalsIgnoreCase(combinedString)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Turns a DN string into a list of maps, one per RDN in order, each with "key" holding the
	 * attribute type and "value" its value. A null string gives an empty list.
	 */
	private List getGroupInfoMap(String infoStr, String authenticationType) {

		List result = new ArrayList(); // 結果保持用

		if (infoStr != null) {

			ArrayList dnAL = new ArrayList();

			try {
				DN dn = new DN(infoStr);

				Vector rdns = dn.getRDNs();

				if (rdns != null) {
					for (int i = 0; i < rdns.size(); i++) {
						Map tmpMap = new HashMap();
						tmpMap.put("key", ((RDN) rdns.get(i)).getType());
						tmpMap.put("value", ((RDN) rdns.get(i)).getValue());

						result.add(tmpMap);
					}
				}
			} catch (IllegalArgumentException e) {
				// LDAPの場合
				if ("LDAP"
						.equals(authenticationType)) {
					SystemLog.writeError(JOB_ID_UNDEFINED, COMPONENT_ID,
							SOURCE, "getGroupInfoMap", ERROR_CODE_UNDEFINED,
							e.getMessage());
					throw e;
				}
			}
		}

		return result;
	}

	/***
	 * パラメータ設定用のXMLファイルを取得します。
	 * 
	 * @param itemUUID
	 *            itemID
	 * @return ParameterData パラメータデータ
	 * @throws DistSettingUtilException
	 */
	public ParameterData getAuthParameterData(String itemUUID,
			String interfaceLanguage) throws DistSettingUtilException {
		// Reads the auth default parameter file of an AUTH item, compared case-insensitively, for
		// the given language with no en_US fallback, deserializes it, and copies the UI parameter
		// map and the required list into a new ParameterData.
		initialize();
		ParameterData parameterData = new ParameterData();
		ObjectContainer objectContainer;
		Item item = null;
		InputStream parameterDataXmlStream = null;

		try {
			item = getItem(itemUUID);

			if (!DistSettingConsts.ItemType.AUTH.equalsIgnoreCase(item
					.getItemType())) {
				throw new DistSettingUtilException(
						DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
						COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
						"itemType is invalid.");
			}

			// getSDiPXmlFileName is called directly here, so a name without a dot escapes as an
			// unwrapped IndexOutOfBoundsException.
			parameterDataXmlStream = item
					.getFileStream(getSDiPXmlFileName(
							SDiPConsts.DistSetting.FILE_ID_AUTH_DEFAULT_PARAMETER,
							interfaceLanguage));
			ObjectDeserializer deserializer = new ObjectDeserializer();
			objectContainer = deserializer.deserialize(parameterDataXmlStream);

		} catch (DistSettingException e) {
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS, e.getMessage());
		} finally {
			if (parameterDataXmlStream != null) {
				try {
					parameterDataXmlStream.close();
				} catch (Exception e) {
				}
			}
		}

		// A deserializer that returns null is reported as INTERNAL_ERROR rather than yielding
		// empty parameter data.
		if (objectContainer == null) {
			throw new DistSettingUtilException(
					DistSettingUtilException.ExceptionType.INTERNAL_ERROR,
					COMPONENT_ID, ERROR_CODE_LOAD_XMLS,
					"objectContainer is null.");
		}

		// The two values are cast to Map and List as stored; a value of another type throws
		// ClassCastException.
		parameterData.setParameters((Map) objectContainer
				.getObject(SDiPConsts.ParameterData.MAP_KEY_UI_PARAMETERS));

		parameterData
				.setRequiredParameters((List) objectContainer
						.getObject(SDiPConsts.ParameterData.MAP_KEY_REQUIRED_LIST));
		return parameterData;
	}

}
