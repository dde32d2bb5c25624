/*
 * Reads and writes plugin settings through the shared GlobalConfiguration component and builds
 * plugin directory paths. Each public accessor calls a package-level underscore method with a null
 * configuration, and that method then looks up the shared instance through InstanceProvider;
 * package code may pass its own configuration instead. Failures seldom escape: getters fall back
 * to the default or to null, and setters return false. The home and data paths join a system
 * property, a configured folder name and the plugin key. The additional-plugin lists are read from
 * properties files under the data path.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.io.FilenameUtils;

/**
 * This class handles the plug-in settings. It provides a function for reading
 * and writing settings using an instance of the GlobalConfiguration class.
 */
public class PluginConfiguration {

	/**
	 * Builds the home directory path of the given plugin from the system
	 * property "xgp.installPath" and the base home folder held in the
	 * GlobalConfiguration. Returns null when either is not available.
	 */
	public static String getPluginHomeDirPath(String key) {
		return _getPluginHomeDirPath(key, null);
	}

	/**
	 * Follows the same path scheme as the home path but starts from xgp.dataPath and the base data
	 * folder; it also creates the directory when it is missing.
	 */
	public static String getPluginDataDirPath(String key) {
		return _getPluginDataDirPath(key, null);
	}

	/**
	 * Returns false both for a null key and when no configuration instance can be found.
	 */
	public static boolean isExist(String key) {
		return _isExist(key, null);
	}

	public static boolean getBoolean(String key, boolean defaultVal) {
		return _getBoolean(key, defaultVal, null);
	}

	/**
	 * Returns false rather than throwing when the key is null, when there is no configuration, or
	 * when the store raises a runtime exception.
	 */
	public static boolean setBoolean(String key, boolean val) {
		return _setBoolean(key, val, null);
	}

	public static long getLong(String key, long defaultVal) {
		return _getLong(key, defaultVal, null);
	}

	public static boolean setLong(String key, long val) {
		return _setLong(key, val, null);
	}

	public static String getString(String key) {
		return _getString(key, null);
	}

	public static boolean setString(String key, String val) {
		return _setString(key, val, null);
	}

	public static String[] getStringArray(String key) {
		return _getStringArray(key, null);
	}

	/**
	 * A null array is rejected just as a null key is.
	 */
	public static boolean setStringArray(String key, String[] val) {
		return _setStringArray(key, val, null);
	}

	/**
	 * Returns true whenever a configuration instance was found, whether or not the key existed.
	 */
	public static boolean remove(String key) {
		return _remove(key, null);
	}

	/**
	 * Returns whatever GlobalConfiguration.getKeys gives for this key, or null for a null key or a
	 * missing configuration.
	 */
	public static String[] getKeyList(String key) {
		return _getKeyList(key, null);
	}

	/**
	 * Returns the keys of the factory list file. The list is empty when the file is absent or
	 * cannot be read.
	 */
	public static List getAdditionalPluginFactoryList() {
		return getList(DEFAULT_RELATIVE_PAHT,
				FACTORY_LIST_PROPERTIES);
	}

	public static List getAdditionalPluginRuntimeList() {
		return getList(DEFAULT_RELATIVE_PAHT, RUNTIME_LIST_PROPERTIES);
	}

	/**
	 * Factory entries come before runtime entries, and an entry that appears in both files is kept
	 * twice.
	 */
	public static List getAdditionalPluginAllList() {
		List list = new ArrayList();

		List factoryList = getList(DEFAULT_RELATIVE_PAHT,
				FACTORY_LIST_PROPERTIES);
		List runtimeList = getList(DEFAULT_RELATIVE_PAHT,
				RUNTIME_LIST_PROPERTIES);

		if (factoryList != null && !factoryList.isEmpty()) {
			list.addAll(factoryList);
		}
		if (runtimeList != null && !runtimeList.isEmpty()) {
			list.addAll(runtimeList);
		}

		return list;
	}

	static String _getPluginHomeDirPath(String key, GlobalConfiguration gc) {
		if (key == null) {
			return null;
		}

		String sRet = null;
		GlobalConfiguration gcTemp = null;
		String sInstallPath = null;
		String sPluginHomeDirName = null;

		// Public callers pass null here, so the shared instance is fetched; a non-null gc is used
		// as given.
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		try {

			if (gcTemp != null) {
				sInstallPath = System.getProperty(PluginConfiguration.XGP_INSTALL_PATH);
				sPluginHomeDirName = gcTemp.getString(GCKEY_BASE_HOME_FOLDER);

				// Example: install path /opt/x, folder plugins and key abc give
				// /opt/x/plugins/abc/. A separator is added only where a part does not already end
				// with one, and the result always ends with a separator.
				if (sInstallPath != null && sPluginHomeDirName != null) {
					StringBuffer sBuild = new StringBuffer(sInstallPath);
					if (!sInstallPath.endsWith(PluginConfiguration.DIRECTORY_SEPARATOR)) {
						sBuild.append(PluginConfiguration.DIRECTORY_SEPARATOR);
					}
					sBuild.append(sPluginHomeDirName);
					if (!sPluginHomeDirName.endsWith(PluginConfiguration.DIRECTORY_SEPARATOR)) {
						sBuild.append(PluginConfiguration.DIRECTORY_SEPARATOR);
					}
					sBuild.append(key).append(PluginConfiguration.DIRECTORY_SEPARATOR);

					sRet = sBuild.toString();
				}
			}

		} catch (NullPointerException e) {
			// A NullPointerException or IllegalArgumentException raised while building the path
			// yields null instead of propagating.
			sRet = null;
		} catch (IllegalArgumentException e) {
			sRet = null;
		}

		return sRet;
	}

	static String _getPluginDataDirPath(String key, GlobalConfiguration gc) {
		if (key == null) {
			return null;
		}

		String sRet = null;
		GlobalConfiguration gcTemp = null;
		String sDataPath = null;
		String sPluginDataDirName = null;

		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		try {

			if (gcTemp != null) {
				sDataPath = System.getProperty(PluginConfiguration.XGP_DATA_PATH);
				sPluginDataDirName = gcTemp.getString(GCKEY_BASE_DATA_FOLDER_NAME);

				if (sDataPath != null && sPluginDataDirName != null) {
					StringBuffer sBuild = new StringBuffer(sDataPath);
					if (!sDataPath.endsWith(PluginConfiguration.DIRECTORY_SEPARATOR)) {
						sBuild.append(PluginConfiguration.DIRECTORY_SEPARATOR);
					}
					sBuild.append(sPluginDataDirName);
					if (!sPluginDataDirName.endsWith(PluginConfiguration.DIRECTORY_SEPARATOR)) {
						sBuild.append(PluginConfiguration.DIRECTORY_SEPARATOR);
					}
					sBuild.append(key).append(PluginConfiguration.DIRECTORY_SEPARATOR);

					sRet = sBuild.toString();
				}
			}

			// The data directory is created when it does not exist yet
			if (sRet != null) {
				// mkdirs also creates missing parents. If it returns false, the caller gets null,
				// so a non-null result names a directory that already existed or was just created.
				File file = new File(sRet);
				if (!file.isDirectory()) {
					boolean bRet = file.mkdirs();
					if (!bRet) {
						sRet = null;
					}
				}
			}

		} catch (NullPointerException e) {
			sRet = null;
		} catch (IllegalArgumentException e) {
			sRet = null;
		}

		return sRet;
	}

	static boolean _isExist(String key, GlobalConfiguration gc) {
		if (key == null) {
			return false;
		}

		boolean bRet = false;
		GlobalConfiguration gcTemp = null;
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			bRet = gcTemp.containsKey(key);
		}

		return bRet;
	}

	static boolean _getBoolean(String key, boolean defaultVal, GlobalConfiguration gc) {
		if (key == null) {
			return defaultVal;
		}

		GlobalConfiguration gcTemp = null;
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		// The default is passed to the store as well, and a NullPointerException from the store
		// also yields it; other exceptions propagate to the caller.
		boolean bRet = defaultVal;
		if (gcTemp != null) {
			try {
				bRet = gcTemp.getBoolean(key, defaultVal);
			} catch (NullPointerException e) {
				bRet = defaultVal;
			}
		}

		return bRet;
	}

	static boolean _setBoolean(String key, boolean val, GlobalConfiguration gc) {
		if (key == null) {
			return false;
		}

		GlobalConfiguration gcTemp = null;
		// Starts as true and is cleared by any runtime exception from the store or by a missing
		// configuration.
		boolean bRet = true;

		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			try {
				gcTemp.setBoolean(key, val);
			} catch (NullPointerException e) {
				bRet = false;
			} catch (IllegalArgumentException e) {
				bRet = false;
			} catch (RuntimeException e) {
				bRet = false;
			}
		} else {
			bRet = false;
		}

		return bRet;
	}

	static long _getLong(String key, long defaultVal, GlobalConfiguration gc) {
		if (key == null) {
			return defaultVal;
		}

		GlobalConfiguration gcTemp = null;
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		// Uses the same fallback as _getBoolean: the default on a null key, a missing
		// configuration or a NullPointerException.
		long lRet = defaultVal;
		if (gcTemp != null) {
			try {
				lRet = gcTemp.getLong(key, defaultVal);
			} catch (NullPointerException e) {
				lRet = defaultVal;
			}
		}

		return lRet;
	}

	static boolean _setLong(String key, long val, GlobalConfiguration gc) {
		if (key == null) {
			return false;
		}

		GlobalConfiguration gcTemp = null;
		boolean bRet = true;

		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			try {
				gcTemp.setLong(key, val);
			} catch (NullPointerException e) {
				bRet = false;
			} catch (IllegalArgumentException e) {
				bRet = false;
			} catch (RuntimeException e) {
				bRet = false;
			}
		} else {
			bRet = false;
		}

		return bRet;
	}

	static String _getString(String key, GlobalConfiguration gc) {
		String sRet = null;
		if (key == null) {
			return sRet;
		}

		GlobalConfiguration gcTemp = null;
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		// Null covers several cases the caller cannot tell apart: a null key, no configuration, an
		// exception from the lookup, or a null returned by getString itself.
		if (gcTemp != null) {
			try {
				sRet = gcTemp.getString(key);
			} catch (NullPointerException e) {
				sRet = null;
			} catch (IllegalArgumentException e) {
				sRet = null;
			}
		}

		return sRet;
	}

	static boolean _setString(String key, String val, GlobalConfiguration gc) {
		if (key == null) {
			return false;
		}

		GlobalConfiguration gcTemp = null;
		boolean bRet = true;

		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			try {
				gcTemp.setString(key, val);
			} catch (NullPointerException e) {
				bRet = false;
			} catch (IllegalArgumentException e) {
				bRet = false;
			} catch (RuntimeException e) {
				bRet = false;
			}
		} else {
			bRet = false;
		}

		return bRet;
	}

	static String[] _getStringArray(String key, GlobalConfiguration gc) {
		String[] sRet = null;
		if (key == null) {
			return sRet;
		}

		GlobalConfiguration gcTemp = null;
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			try {
				// A NullPointerException or IllegalArgumentException from the store leaves the
				// result null.
				sRet = gcTemp.getStringArray(key);
			} catch (NullPointerException e) {
				sRet = null;
			} catch (IllegalArgumentException e) {
				sRet = null;
			}
		}

		return sRet;
	}

	static boolean _setStringArray(String key, String[] val, GlobalConfiguration gc) {
		if (key == null || val == null) {
			return false;
		}

		GlobalConfiguration gcTemp = null;
		boolean bRet = true;

		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			try {
				gcTemp.setStringArray(key, val);
			} catch (NullPointerException e) {
				bRet = false;
			} catch (IllegalArgumentException e) {
				bRet = false;
			} catch (RuntimeException e) {
				bRet = false;
			}
		} else {
			bRet = false;
		}

		return bRet;
	}

	static boolean _remove(String key, GlobalConfiguration gc) {
		if (key == null) {
			return false;
		}

		GlobalConfiguration gcTemp = null;
		boolean bRet = false;

		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			// The result of clearProperty is not checked, so true only means that a configuration
			// was available.
			gcTemp.clearProperty(key);
			bRet = true;
		}

		return bRet;
	}

	static String[] _getKeyList(String key, GlobalConfiguration gc) {
		String[] sRet = null;
		if (key == null) {
			return sRet;
		}

		GlobalConfiguration gcTemp = null;
		if (gc == null) {
			gcTemp = getGlobalConfigInstance();
		} else {
			gcTemp = gc;
		}

		if (gcTemp != null) {
			// Unlike the other getters, this one does not catch exceptions from getKeys, so they
			// reach the caller.
			sRet = gcTemp.getKeys(key);
		}

		return sRet;
	}

	static GlobalConfiguration getGlobalConfigInstance() {
		// The instance is looked up anew on each call rather than kept in a field.
		return (GlobalConfiguration) InstanceProvider.getInstance(GLOBALCONFIGURATION_COMPONENT_NAME);
	}

	private static List getList(String relativePath, String filename) {
		// The full path joins the xgp.dataPath property, the relative folder and then the file
		// name.
		String fullPath = FilenameUtils
				.concat(FilenameUtils.concat(System.getProperty(PluginConfiguration.XGP_DATA_PATH), relativePath),
						filename);
		List list = new ArrayList();
		if (new File(fullPath).exists()) {
			Properties listProp = new Properties();
			InputStream is = null;
			try {
				is = new FileInputStream(fullPath);
				listProp.load(is);
				is.close();

				// Only the keys of the properties file are used and the values are ignored.
				// Properties does not keep the file's order, so the list order is not the line
				// order.
				list.addAll(listProp.keySet());

			} catch (IOException e) {
				// A read error is logged and swallowed; the keys already added, if any, are still
				// returned.
				SystemLog.writeError("", PluginConfiguration.COMPONENT_ID, PluginConfiguration.SOURCE_NAME,
						"METHOD_NAME", ERR_IO_EXCEPTION, 0, "Errors occurred when loading additional plugin package "
								+ "list properties file [" + fullPath + "] ." + e.getMessage());
				e.printStackTrace();
			} finally {
				// This close runs on every path, including when load throws before the earlier
				// close is reached.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						SystemLog.writeError("", PluginConfiguration.COMPONENT_ID, PluginConfiguration.SOURCE_NAME,
								"METHOD_NAME", ERR_IO_EXCEPTION, 0,
								"Errors occurred when closing input stream of additional plugin package "
										+ "list properites file." + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		} else {
			// A missing file is not treated as an error: it is logged at debug level and an empty
			// list is returned.
			SystemLog.writeDebug("", PluginConfiguration.COMPONENT_ID, SOURCE_NAME, "getList()", 0, 0,
					"There is not additional plugin package list properties file [" + fullPath + "] to reload.");
		}
		return list;
	}

	final private static String GLOBALCONFIGURATION_COMPONENT_NAME = "GlobalConfiguration";
	/**
	 * The values at these configuration keys are the folder names placed between the root path and
	 * the plugin key.
	 */
	final private static String GCKEY_BASE_HOME_FOLDER = "PluginSDKForJava.base_home_folder";
	final private static String GCKEY_BASE_DATA_FOLDER_NAME = "PluginSDKForJava.base_data_folder";
	/**
	 * These system properties give the root of the home path and the root of the data path.
	 */
	final private static String XGP_INSTALL_PATH = "xgp.installPath";
	final private static String XGP_DATA_PATH = "xgp.dataPath";
	/**
	 * This separator is used when the directory paths are built, whatever the platform.
	 */
	final private static String DIRECTORY_SEPARATOR = "/";

	final private static String SOURCE_NAME = "PluginConfiguration.java";
	final private static String COMPONENT_ID = "PluginSDK";
	final private static int ERR_IO_EXCEPTION = 10200001;

	/**
	 * The keys of these properties files list additional plugins; the files are read from
	 * DEFAULT_RELATIVE_PAHT under the data path.
	 */
	final public static String FACTORY_LIST_PROPERTIES = "additional-plugins-factory.properties";
	final public static String RUNTIME_LIST_PROPERTIES = "additional-plugins-runtime.properties";

	/**
	 * FilenameUtils.concat joins this relative folder to the data path when the list files are
	 * located.
	 */
	final public static String DEFAULT_RELATIVE_PAHT = "etc\\plugins\\sop";
}
