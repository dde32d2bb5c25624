/*
 * Keeps process-wide configuration state in static fields and moves configuration between XML
 * files and caller-supplied maps. initialize must run first: it reads etc/gc-config.properties
 * under the program base path, resolves the config, runtime and lock folders, builds the ordered
 * file list and creates the SharedLock, and resetConfig, updateConfig, loadAll and applyChanges
 * throw INIT_ERROR while that lock is null. loadAll merges the fixed files into one map and the
 * runtime file, always the last list entry, into another, while resetConfig, updateConfig and
 * applyChanges rewrite that runtime file. Each file operation runs under the SharedLock, and
 * runtime-file access is also wrapped in an XGPEnergyControl lock; lastModified records the
 * runtime file's timestamp so applyChanges can detect edits made elsewhere.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.SharedLock;

/**
 * Static repository for configuration contents.<br>
 * 
 * 
 */
final class GlobalRepository {

	/**
	 * Folder holding the factory and option files: basePath or persistBasePath with
	 * config-folder-path appended.
	 */
	private static String configFolder = null;
	/**
	 * Folder holding the runtime file; it uses the same config-folder-path as configFolder but its
	 * own base setting.
	 */
	private static String runtimeFolder = null;
	/**
	 * Ordered file names: the factory file first, then option_file.file1, file2 and so on, and the
	 * runtime file last; the code takes the last entry as the runtime file.
	 */
	private static ArrayList fileNames = new ArrayList();
	/**
	 * Name of the backup_file setting, which updateConfig reads relative to the path its caller
	 * passes.
	 */
	private static String backupFile;
	/**
	 * Timestamp of the runtime file as it was when last read with updateLastModified set or last
	 * written by writeFile; isModified compares against it.
	 */
	private static long lastModified = 0L;
	/**
	 * Lock named GC_LOCK in the lock folder, held around every read and write of the configuration
	 * files below.
	 */
	private static SharedLock sharedLock = null;
	/**
	 * Reload delay in milliseconds, 30000 until initialize sets it from the delay property.
	 */
	private static long delayMillis = 30000L;
	/**
	 * Value of the system property named by the hash setting, set only when its digest matches the
	 * expected hex string; empty otherwise.
	 */
	private static String hashedPath = "";

	/**
	 * Initialize repository.
	 * 
	 * @param basePath
	 *            path that base of programs
	 * @param persistBasePath
	 *            path that base of persistent resources directory
	 * @throws GlobalConfigurationException
	 *             called that method is failed
	 */
	public static synchronized void initialize(String basePath,
			String persistBasePath) throws GlobalConfigurationException {

		// Cleared first so a repeated initialize rebuilds the list instead of appending to it.
		fileNames.clear();

		// Plain string concatenation, so basePath must end with a separator: "/opt/app/" gives
		// "/opt/app/etc".
		String basePath0 = basePath + "etc";

		Properties prop = new Properties();
		FileInputStream in = null;

		// プロパティファイル読み込み
		try {
			in = new FileInputStream(new File(basePath0,
					"gc-config.properties"));

			prop.load(in);

		} catch (Exception e) {
			// A missing or unreadable gc-config.properties fails initialization before any static
			// field except fileNames has changed.
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.INIT_ERROR);
		} finally {
			if (null != in) {
				try {
					in.close();
				}

				catch (Exception ee) {
				}
			}
		}

		// Hash checking is optional; any failure here is only reported and initialization
		// continues.
		try {
			String hashKey = prop.getProperty("hash");
			String expectedValue = prop.getProperty("hashhash");

			verifyHash(hashKey, expectedValue);
		} catch (Exception e) {
			System.out
					.println("[GlobalConfiguration] Reading hash information failed. Ignored.");
		}

		try {

			// プロパティ取得、ファイル名設定
			String configFolderBase = prop.getProperty("config-folder-base",
					"program");
			String configFolderPath = prop.getProperty("config-folder-path",
					"etc");

			String runtimeFolderBase = prop.getProperty(
					"config-runtime-folder-base", "program");

			// Any base value other than program, compared without case, selects persistBasePath.
			if (configFolderBase.equalsIgnoreCase("program")) {
				configFolder = basePath + configFolderPath;
			} else {
				configFolder = persistBasePath + configFolderPath;
			}

			if (runtimeFolderBase.equalsIgnoreCase("program")) {
				runtimeFolder = basePath + configFolderPath;
			} else {
				runtimeFolder = persistBasePath + configFolderPath;
			}

			String lockFolderBase = prop.getProperty("lock-folder-base",
					"program");
			String lockFolderPath = prop.getProperty("lock-folder-path", "tmp");

			String lockFolder;
			if (lockFolderBase.equalsIgnoreCase("program")) {
				lockFolder = basePath + lockFolderPath;
			} else {
				lockFolder = persistBasePath + lockFolderPath;
			}

			// A missing, zero or negative delay becomes 30 seconds: delay=5 gives 5000 ms and
			// delay=0 gives 30000 ms; a non-numeric value makes parseLong throw and ends in
			// INIT_ERROR.
			long delay = Long.parseLong(prop.getProperty("delay", "0"));
			if (0 >= delay) {
				delay = 30;
			}

			delayMillis = delay * 1000L;

			// factory_file, runtime_file and backup_file are mandatory; option files are not.
			String factoryFile = prop.getProperty("factory_file");
			if (null == factoryFile) {
				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.INIT_ERROR);
			}

			fileNames.add(factoryFile);

			int optionIndex = 1;
			// Scans option_file.file1, file2 and so on and stops at the first missing index, so
			// with file1 and file3 but no file2, file3 is not used.
			while (true) {
				String optionFile = prop.getProperty("option_file.file"
						+ Integer.toString(optionIndex));
				if (null == optionFile) {
					break;
				}

				fileNames.add(optionFile);

				optionIndex++;
			}

			String runtimeFile = prop.getProperty("runtime_file");
			if (null == runtimeFile) {
				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.INIT_ERROR);
			}

			fileNames.add(runtimeFile);
			backupFile = prop.getProperty("backup_file");

			if (null == backupFile) {
				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.INIT_ERROR);
			}

			// An existing lock is reused, so the lock folder only takes effect on the first call
			// that gets this far.
			if (null == sharedLock) {
				sharedLock = new SharedLock(lockFolder, "GC_LOCK");
			}

		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.INIT_ERROR);
		}
	}

	/**
	 * Hashes "hashKey/value", where value is the system property named by hashKey, with SHA or
	 * else SHA-1, and accepts the value only if the hex digest equals expectedValue ignoring case.
	 */
	private static void verifyHash(final String hashKey,
			final String expectedValue) {
		// Reset first so a skipped or failed check leaves no value from an earlier initialize.
		hashedPath = "";

		if ((null == hashKey) || (null == expectedValue)) {
			System.out
					.println("[GlobalConfiguration] No hash information specified. Ignored.");
			return;
		}

		// An unset property is hashed as "hashKey/".
		String expected = System.getProperty(hashKey, "");
		String object = hashKey + "/" + expected;

		MessageDigest algorithm = null;
		try {
			algorithm = MessageDigest.getInstance("SHA");
		} catch (Exception e) {
			try {
				algorithm = MessageDigest.getInstance("SHA-1");
			} catch (Exception e2) {
			}
		}

		// With neither algorithm available, hashedPath stays empty and no message is printed.
		if (null == algorithm) {
			return;
		}

		// getBytes uses the platform default charset, so non-ASCII property values can give
		// different digests on different platforms.
		byte[] hash = algorithm.digest(object.getBytes());

		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < hash.length; i++) {
			int b = hash[i];

			// Bytes are signed; adding 0x100 maps -1 to 255 so it prints as ff, and values below
			// 0x10 get a leading zero so each byte yields two digits, e.g. 10 becomes 0a.
			if (b < 0) {
				b = 0x100 + b;
			}

			if (b < 0x10) {
				hexString.append("0");
			}

			hexString.append(Integer.toString(b, 16));
		}

		if (expectedValue.equalsIgnoreCase(hexString.toString())) {
			hashedPath = expected;
			return;
		}

		System.out
				.println("[GlobalConfiguration] Bad hash information detected. Ignored.");
	}

	/**
	 * Empty unless initialize verified the hash.
	 */
	public static String getHashedPath() {
		return hashedPath;
	}

	/**
	 * Get delay time.
	 * 
	 * @return GetDelay time
	 */
	public static long getDelayMillis() {
		return delayMillis;
	}

	/**
	 * File.lastModified returns 0 for a missing file, so a missing file counts as unchanged only
	 * while lastModified is also 0.
	 */
	private static boolean isModified()
			throws GlobalConfigurationException {
		try {
			File file = new File(runtimeFolder, (String) fileNames
					.get(fileNames.size() - 1));
			long lm = file.lastModified();

			if (lm != lastModified) {
				return true;
			}

			return false;
		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.FILE_NOT_FOUND);
		}
	}

	/**
	 * Reset configuration files.
	 * 
	 * @throws GlobalConfigurationException
	 *             failure of file operation
	 */
	public static void resetConfig() throws GlobalConfigurationException {

		// Replaces the runtime file with an empty configuration root; lastModified is left as it
		// was, so a later applyChanges normally sees a new timestamp and rereads the file.
		if (null == sharedLock) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.INIT_ERROR);
		}

		boolean doRelease = false;
		XGPEnergyControl energyControl = new XGPEnergyControl();

		try {

			sharedLock.lock();

			File file = new File(runtimeFolder, (String) fileNames
					.get(fileNames.size() - 1));

			Writer w = null;

			// doRelease stays false if the energy lock fails, so the finally block does not try to
			// release it.
			doRelease = lockEnergy(energyControl);

			try {
				// Deletion errors are ignored; unlike writeFile, this path keeps no .bak of the
				// old content.
				file.delete();
			} catch (Exception e) {
			}

			w = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"), 4096);
			w
					.write("<?xml version='1.0' encoding='UTF-8' ?>\r\n<configuration>\r\n</configuration>\r\n");
			w.flush();
			w.close();

		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.IO_ERROR);
		} finally {
			// Both locks are released on success and on failure; the energy lock only if
			// lockEnergy returned true.
			sharedLock.unlock();
			unlockEnergy(energyControl, doRelease);
		}
	}

	/**
	 * Update configuration file.
	 * 
	 * @param persistentBasePath
	 *            folder of the backup file to restore from
	 * @throws GlobalConfigurationException
	 *             failure of file operation
	 */
	public static void updateConfig(final String persistentBasePath)
			throws GlobalConfigurationException {

		// Restores the runtime file from backupFile under persistentBasePath by reading it into
		// fresh maps and writing them through writeFile, which also refreshes lastModified.
		if (null == sharedLock) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.INIT_ERROR);
		}

		boolean doRelease = false;
		XGPEnergyControl energyControl = new XGPEnergyControl();

		try {

			sharedLock.lock();

			HashMap strMap = new HashMap();
			HashMap hiddenMap = new HashMap();

			// Reading comes before the energy lock and the delete, so an unreadable backup leaves
			// the runtime file untouched.
			readFile(persistentBasePath, backupFile, strMap, hiddenMap, false);

			File file = new File(runtimeFolder, (String) fileNames
					.get(fileNames.size() - 1));

			doRelease = lockEnergy(energyControl);

			try {
				// With the target deleted first, writeFile finds nothing to rename and produces no
				// .bak from the old runtime file.
				file.delete();
			} catch (Exception e) {
			}

			writeFile(runtimeFolder, (String) fileNames.get(fileNames.size() - 1),
					strMap, hiddenMap);

		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.IO_ERROR);
		} finally {
			sharedLock.unlock();
			unlockEnergy(energyControl, doRelease);
		}
	}

	/**
	 * Load whole configurations.
	 * 
	 * @param hiddenMap
	 *            configuration property hidden infomation
	 * @param confMap
	 *            basic configuration values
	 * @param retMap
	 *            runtime configuration values
	 * @throws GlobalConfigurationException
	 *             loading is failed
	 */
	public static void loadAll(final Map confMap, final Map retMap,
			final Map hiddenMap) throws GlobalConfigurationException {

		// Fills confMap from the factory and option files in list order and retMap from the
		// runtime file, collecting hidden flags from every file into hiddenMap.
		if (null == sharedLock) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.INIT_ERROR);
		}

		boolean doRelease;

		try {

			// ファイル読み込み
			sharedLock.lock();

			// The maps are cleared under the lock, so after a failure they hold only what was read
			// before the error.
			confMap.clear();
			retMap.clear();
			hiddenMap.clear();

			if (0 == fileNames.size()) {
				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.INIT_ERROR);
			}

			int userConfig = fileNames.size() - 1;

			// 固定値マージ
			for (int i = 0; i <= userConfig; i++) {

				String currentFileName = (String) fileNames.get(i);

				// Fixed files come from configFolder and leave lastModified alone; the runtime
				// file comes from runtimeFolder and records its timestamp.
				if (i != userConfig) {
					readFile(configFolder, currentFileName, confMap,
							hiddenMap, false);
				} else {
					XGPEnergyControl energyControl = new XGPEnergyControl();
					doRelease = false;

					try {
						try {
							// Only the runtime file read holds the energy lock.
							doRelease = lockEnergy(energyControl);
							readFile(runtimeFolder, currentFileName,
									retMap, hiddenMap, true);
						} catch (Exception e) {
							// 1) globalconfig ファイルは存在しない場合
							// 2) globalconfig ファイルは存在するが、アクセスできない場合
							File f = new File(runtimeFolder,
									currentFileName);
							// A runtime file that exists but cannot be read is treated as a real
							// error and rethrown.
							if (f.exists()) {
								// 2. 不明なエラー
								throw e;
							}

							// 1. ユーザ設定ファイルが無いため、バックアップファイルから戻す
							File f2 = new File(runtimeFolder,
									currentFileName + ".bak");
							// A missing runtime file with a .bak beside it is what writeFile
							// leaves if it stops after renaming the target to .bak; renaming the
							// .bak back and reading again recovers that content.
							if (f2.exists()) {
								boolean rc = f2.renameTo(f);

								if (rc) {
									// ユーザ設定ファイルの名前変更完了し、再度読み込む
									readFile(runtimeFolder,
											currentFileName, retMap,
											hiddenMap, true);
								} else {
									// ユーザ設定ファイルの名前変更失敗
									System.out
											.println("Failed to load file for globalconfig: "
													+ currentFileName
													+ ", cannot rename from the temporary backup file: "
													+ f2.getName());

									throw e;
								}
							} else {
								// globalconfig ファイルもバックアップファイルも存在しない
								throw e;
							}
						}
					} finally {
						unlockEnergy(energyControl, doRelease);
					}
				}
			}
		} catch (GlobalConfigurationException e) {
			// GlobalConfigurationException passes through unchanged; any other exception becomes
			// IO_ERROR.
			throw e;
		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.IO_ERROR);
		} finally {
			sharedLock.unlock();
		}

	}

	/**
	 * Apply changes for configurations.<br>
	 * Save accumulated list file.
	 * 
	 * @param retMap
	 *            map containing configuration values
	 * @param hiddenMap
	 *            map containing configuration hiddenFlags
	 * @param changes
	 *            change information list array
	 * @throws GlobalConfigurationException
	 *             writing is failed
	 */
	public static void applyChanges(final Map retMap,
			final Map hiddenMap, final ArrayList changes)
			throws GlobalConfigurationException {

		// Writes retMap to the runtime file; if the file's timestamp has changed since it was last
		// read or written here, retMap is reloaded from disk first and each change is replayed on
		// it in order.
		if (null == sharedLock) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.INIT_ERROR);
		}

		boolean doRelease = false;
		XGPEnergyControl energyControl = new XGPEnergyControl();

		// A null or empty change list returns before any locking or writing.
		if ((null == changes) || (0 == changes.size())) {
			return;
		}

		try {

			sharedLock.lock();

			if (0 == fileNames.size()) {
				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.INIT_ERROR);
			}

			doRelease = lockEnergy(energyControl);

			// If the file is unchanged, retMap is taken to already hold the changes and is written
			// as it is.
			if (isModified()) {

				// Only retMap is cleared; hiddenMap keeps its entries across the reread.
				retMap.clear();
				readFile(runtimeFolder, (String) fileNames.get(fileNames
						.size() - 1), retMap, hiddenMap, true);

				for (int i = 0; i < changes.size(); i++) {
					// Each change is a Map with a Boolean isDelete, a String key and, for puts, a
					// value; a missing isDelete makes booleanValue throw and the whole call fails
					// with IO_ERROR.
					Map info = (Map) changes.get(i);
					boolean isDelete = ((Boolean) info.get("isDelete"))
							.booleanValue();
					String key = (String) info.get("key");

					if (isDelete) {
						retMap.remove(key);
					} else {
						Object value = info.get("value");
						info.get("type");
						retMap.put(key, value);
					}
				}
			}

			// writeFile refreshes lastModified, so the next applyChanges from this process sees
			// the file as unchanged.
			writeFile(runtimeFolder, (String) fileNames.get(fileNames
					.size() - 1), retMap, hiddenMap);

		} catch (GlobalConfigurationException e) {
			throw e;
		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.IO_ERROR);
		} finally {
			sharedLock.unlock();
			unlockEnergy(energyControl, doRelease);
		}
	}

	/**
	 * Load configuration file.
	 * 
	 * @param path
	 *            file path
	 * @param fileName
	 *            file name
	 * @param confMap
	 *            output parameter : map containing configuration values
	 * @param hiddenMap
	 *            output parameter : map containing configuration hidden values
	 * @param updateLastModified
	 *            flag that update last modified time
	 * @throws GlobalConfigurationException
	 *             loading is failed
	 */
	private static void readFile(final String path, final String fileName,
			final Map confMap, final Map hiddenMap,
			final boolean updateLastModified)
			throws GlobalConfigurationException {

		try {
			// 読み込むにあたり前処理
			File f = new File(path, fileName);

			// Only runtime-file reads pass true, so lastModified tracks that file alone; the
			// timestamp is taken before parsing.
			if (updateLastModified) {
				lastModified = f.lastModified();
			}

			// XmlConfigLoaderの作成
			XmlConfigLoader loader = new XmlConfigLoader();
			XmlConfigLoader.DataStore2 store = loader.newStoreWithMaps(null, confMap, hiddenMap);
			loader.loadXml(f, store);
		} catch (Exception e) {
			// Any file or parse failure surfaces as IO_ERROR.
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.IO_ERROR);
		}
	}

	/**
	 * Write map values into configuration file(RC)
	 * 
	 * @param persistentBasePath
	 *            path to write file
	 * @param fname
	 *            file name
	 * @param strMap
	 *            map containing configuration values
	 * @param hiddenMap
	 *            map containing hidden flags
	 * @throws GlobalConfigurationException
	 *             writing is failed
	 */
	private static void writeFile(final String persistentBasePath,
			final String fname, final Map strMap, final Map hiddenMap)
			throws GlobalConfigurationException {
		// 現在のファイルがあったら名前を変える
		File backup = new File(persistentBasePath, fname + ".bak");

		// Write sequence: remove a stale .bak, rename the current file to .bak, write a temp file
		// in the same folder, rename it over the target, then drop the .bak; if the process stops
		// between the two renames, only the .bak remains and loadAll restores from it.
		if (backup.exists()) {
			if (!backup.delete()) {
				String message = "Failed to save the file: " + fname
						+ ", cannot delete the temporary back file: "
						+ backup.getName();
				LogWrapper.writeSystemLogError("GlobalRepository#saveFile()",
						10200001, message);

				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.IO_ERROR, message);
			}
		}

		File target = new File(persistentBasePath, fname);
		if (target.exists()) {
			if (!target.renameTo(backup)) {
				String message = "Failed to save the file: " + fname
						+ ", cannot rename it to: " + backup.getName();
				LogWrapper.writeSystemLogError("GlobalRepository#saveFile()",
						10200001, message);
				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.IO_ERROR, message);
			}
		}

		File tmp = null;

		try {
			XmlTreeWriter xmlWriter = new XmlTreeWriter();
			Iterator ex = strMap.keySet().iterator();

			while (ex.hasNext()) {
				String key = (String) ex.next();

				// Keys starting with "tmp." are never persisted.
				if (!key.startsWith("tmp.")) {
					Object value = strMap.get(key);
					Boolean hide = (Boolean) hiddenMap.get(key);

					// Keys with no entry in hiddenMap are written as not hidden.
					if (null == hide) {
						hide = Boolean.FALSE;
					}

					// converted into xml structure
					xmlWriter.addValue(key, hide.booleanValue(), value);
				}
			}

			// The temp file is created in the target folder so the final renameTo stays within one
			// directory.
			tmp = File.createTempFile("GCRT", "xml", new File(
					persistentBasePath));

			// XmlTreeWriter
			xmlWriter.writeFile(tmp);

			// If this rename fails, the previous content survives only as the .bak, which loadAll
			// can rename back.
			if (!tmp.renameTo(target)) {
				String message = "Failed to save the file: " + fname
						+ ", cannot rename from: " + tmp.getName();
				LogWrapper.writeSystemLogError("GlobalRepository#saveFile()",
						10200001, message);

				throw new GlobalConfigurationException(
						GlobalConfigurationExceptionType.IO_ERROR, message);
			}

			// The result of this delete is ignored; a leftover .bak is removed at the start of the
			// next writeFile.
			backup.delete();

			lastModified = target.lastModified();

		} catch (Exception e) {
			throw new GlobalConfigurationException(
					GlobalConfigurationExceptionType.IO_ERROR);
		} finally {

			// After a successful rename, tmp names a path that no longer exists, so this delete
			// only matters when writing failed.
			if (null != tmp) {
				try {
					tmp.delete();
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * Get backup file name.
	 * 
	 * @return backup file name
	 */
	static synchronized String getBackupFile() {
		return backupFile;
	}

	/**
	 * Returns true only when the lock was taken; on failure it logs and rethrows, so the caller's
	 * doRelease stays false.
	 */
	private static boolean lockEnergy(final XGPEnergyControl energyControl)
			throws Exception {

		try {
			energyControl.lock();
			return true;
		} catch (Exception e) {
			LogWrapper
					.writeSystemLogError(
							"GlobalRepository#doLockMode()",
							10200001,
							"[GlobalConfiguration] XGPEnergyControl lock is failed.");
			throw e;
		}
	}

	private static void unlockEnergy(final XGPEnergyControl energyControl,
			final boolean doRelease) {

		// Unlock failures are logged, not thrown, so they never hide an exception from the
		// operation itself.
		if (doRelease) {
			try {
				energyControl.unlock();
			} catch (Exception e3) {
				LogWrapper
						.writeSystemLogError("GlobalRepository#doUnlockMode()",
								10200001,
								"[GlobalConfiguration] XGPEnergyControl unlock is failed.");
			}
		}
	}
}
