/*
 * Copies staged plug-in settings and plug-in archives from a plug-in sync directory into the
 * install directory (system property xgp.installPath), and rolls back on failure. syncPlugin
 * drives runSynchronization in a fixed order: back up the files in syncFiles, copy the staged Conf
 * files over the installed ones, possibly rewrite the dalp descriptor, rebuild the log4j settings,
 * then unzip and deploy each staged plug-in archive. Any failing step restores the backup, and the
 * backup directory is deleted on every path once it exists. The result is -1 (failed), 0 (nothing
 * changed) or 1 (changed, reboot needed); reboot asks the device to restart with a configurable
 * retry loop, and getPluginStatus opens the installed plugin-status.xml.
 */
package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipException;

import jp.co.velralio.dsdk.core.manager.Session;
import jp.co.velralio.dsdk.system.RebootException;
import jp.co.velralio.dsdk.system.SysRebootControl;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.ZipUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.log4j.helpers.Loader;

/**
 * PluginSynchronizer. <br />
 * SdipPrsc synchronize with unified-client.
 */
public class PluginSynchronizer {
	/**
	 * Install-relative paths that are backed up before synchronizing and restored on failure. Each
	 * entry starts with "/" and is appended to the install path, while the backup copy is keyed by
	 * base name only, so base names must be unique.
	 */
	private String[] syncFiles;
	/**
	 * Settings copied from the staged Conf directory: the source is picked by base name and the
	 * destination by the full relative path, e.g. "/etc/gc-option.xml" is read from
	 * Conf/gc-option.xml and written to installPath + "/etc/gc-option.xml".
	 */
	private static final String[] settingsFiles = new String[] {
			"/PluginSync/plugin-status.xml", "/PluginSync/activation-status.xml",
			"/FilterPlugins.dicon", "/OutputPlugins.dicon",
			"/EventPlugins.dicon", "/etc/gc-option.xml" };

	/**
	 * Builds syncFiles from the same six paths as settingsFiles, plus the dalp descriptor when the
	 * embedded SDK type is not "ssdk", so the backup also covers the descriptor that
	 * runSynchronization may rewrite.
	 */
	PluginSynchronizer() {
		List list = new ArrayList();
		list.add("/PluginSync/plugin-status.xml");
		list.add("/PluginSync/activation-status.xml");
		list.add("/FilterPlugins.dicon");
		list.add("/OutputPlugins.dicon");
		list.add("/EventPlugins.dicon");
		list.add("/etc/gc-option.xml");
		if (!isSsdkEmbedded()) {
			list.add("/unified-client-1.0.0.dalp");
		}
		syncFiles = (String[]) list.toArray(new String[0]);
	}

	/**
	 * Runs one synchronization and logs its outcome; any Throwable from runSynchronization leaves
	 * the result at -1, and only -1, 0 or 1 are ever returned.
	 */
	public static int syncPlugin() {
		java.lang.String objectID = "";

		SystemLog
				.writeDebug(objectID, "sdipprsc", "PluginSynchronizer.java",
						"syncPlugin()", 0, 0, "in syncPlugin()");

		PluginSynchronizer synchronizer = new PluginSynchronizer();
		// Starts at -1 so an exception thrown before runSynchronization returns is reported as a
		// failure.
		int result = -1;
		try {
			result = synchronizer.runSynchronization();

		} catch (Throwable e) {
			e.printStackTrace();
		}

		switch (result) {
		case -1:
			SystemLog
					.writeError(objectID, "sdipprsc",
							"PluginSynchronizer.java", "syncPlugin()",
							54000025,
							54000030,
							"The plug-in synchronization process failed.");
			break;
		case 0:
			SystemLog.writeInfo(objectID, "sdipprsc",
					"PluginSynchronizer.java", "syncPlugin()",
					54000024, 0,
					"The plug-in synchronization process is completed.");
			break;
		case 1:
			SystemLog
					.writeWarning(objectID, "sdipprsc",
							"PluginSynchronizer.java", "syncPlugin()",
							54000028, 0,
							"The plug-in synchronization process is completed but requires reboot.");
			break;
		default:
			SystemLog.writeError(objectID, "sdipprsc",
					"PluginSynchronizer.java", "syncPlugin()",
					54000025,
					54000030, "Unknown status.");
			// A status outside -1..1 is logged as an error and reported to the caller as a
			// failure.
			result = -1;
			break;
		}

		SystemLog
				.writeDebug(objectID, "sdipprsc", "PluginSynchronizer.java",
						"syncPlugin()", 0, 0, "out syncPlugin()");

		return result;
	}

	/**
	 * Requests a device reboot, retrying up to PluginSync.Reboot.Count times (default 3) and
	 * waiting PluginSync.Reboot.Interval seconds (default 5) after each refused request. With the
	 * defaults that is at most three requests and 15 seconds of sleeping. Failures are logged,
	 * never thrown.
	 */
	public static void reboot() {
		java.lang.String objectID = "";

		SystemLog.writeDebug(objectID, "sdipprsc", "PluginSynchronizer.java",
				"reboot()", 0, 0, "in reboot()");

		try {
			PluginSynchronizer synchronizer = new PluginSynchronizer();

			GlobalConfiguration gc = getGlobalConfiguration();
			long count = gc.getLong("PluginSync.Reboot.Count", 3L);

			long interval = gc.getLong("PluginSync.Reboot.Interval", 5L);

			// The key is present in Session.rebootApli only while the reboot control is obtained;
			// removing it in finally keeps it from lingering when getSysRebootControl throws.
			Object objKey = new Object();
			Session.rebootApli.add(objKey);
			SysRebootControl sysRebootControl = null;
			int rebootReq = -1;

			try {
				sysRebootControl = SysRebootControl
						.getSysRebootControl(objKey);
			} catch (RebootException e) {
				e.printStackTrace();
			} finally {
				Session.rebootApli.remove(objKey);
			}

			boolean isSuccessReboot = false;

			// When no control could be obtained the loop is skipped and the failure message below
			// is logged.
			if (sysRebootControl != null) {
				for (int i = 0; (i < count) && !isSuccessReboot; i++) {
					System.out.println("before calling rebootReq");
					rebootReq = sysRebootControl.rebootReq();
					System.out.println("after calling rebootReq");

					// Return values 0 and 3 count as a started reboot and end the loop; any other
					// value leads to another attempt after the wait.
					if ((rebootReq == 0) || (rebootReq == 3)) {
						SystemLog.writeInfo(objectID, "sdipprsc",
								"PluginSynchronizer.java", "_reboot()",
								54000031, 0,
								"The device reboot process is started.");

						isSuccessReboot = true;
					} else {
						try {
							// The interval is configured in seconds; an interrupted sleep is
							// printed and the next attempt still runs.
							Thread.sleep(interval * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (!isSuccessReboot) {
				SystemLog
						.writeError(objectID, "sdipprsc",
								"PluginSynchronizer.java", "_reboot()",
								54000029,
								54000027,
								"The device reboot has failed. Must be rebooted manually for new settings to take effect.");
			}

		} catch (Throwable e) {
			// Covers unexpected errors such as a failed configuration lookup; they are logged
			// instead of propagating to the caller.
			e.printStackTrace();

			SystemLog
					.writeError(objectID, "sdipprsc",
							"PluginSynchronizer.java", "reboot()",
							54000029,
							54000027,
							"Failed to process reboot request.", e);
		}

		SystemLog.writeDebug(objectID, "sdipprsc", "PluginSynchronizer.java",
				"reboot()", 0, 0, "in reboot()");
	}

	/**
	 * Returns an open stream on the installed plugin-status.xml, or null when the file is absent
	 * or cannot be opened; the caller owns the stream and must close it.
	 */
	public static InputStream getPluginStatus() {
		java.lang.String objectID = "";

		SystemLog.writeDebug(objectID, "sdipprsc", "PluginSynchronizer.java",
				"getPluginStatus()", 0, 0, "in getPluginStatus()");
		InputStream ret = null;

		try {
			PluginSynchronizer synchronizer = new PluginSynchronizer();

			synchronizer = null;

			ret = openPluginStatus();
		} catch (Throwable e) {
			e.printStackTrace();

			SystemLog.writeError(objectID, "sdipprsc",
					"PluginSynchronizer.java", "getPluginStatus()",
					54000025, 0,
					"Failed to process reboot request.", e);
		}

		SystemLog.writeDebug(objectID, "sdipprsc", "PluginSynchronizer.java",
				"getPluginStatus()", 0, 0, "out getPluginStatus()");

		return ret;
	}

	/**
	 * Backing up comes first so every later failure can restore the installed files. A step that
	 * fails restores the backup and returns -1; otherwise the result is 1 when any archive was
	 * deployed or the dalp or log4j settings changed, else 0.
	 */
	private int runSynchronization() {
		java.lang.String objectID = "";

		int result = -1;

		String backupDirPath = null;
		try {
			backupDirPath = backupFiles();
			// Null means the backup failed and backupFiles has already removed its partial
			// directory; nothing has been touched yet, so there is nothing to restore.
			if (backupDirPath == null) {
				return result;
			}

			int syncFileCount = 0;
			boolean changed;

			String confDirPath = FilenameUtils.concat(getPluginSyncDirectory(),
					"Conf/");
			// applySettingsFiles keeps copying after an error, so a false result can leave some
			// files replaced; the restore puts all of them back.
			if (!applySettingsFiles(confDirPath)) {
				restoreBackupFiles(backupDirPath);
				return -1;
			}

			try {
				boolean isDalpModified = false;
				// The newly applied status file and its pre-sync copy from the backup are both
				// passed to the dalp update.
				String pluginStatusConf = FilenameUtils.concat(confDirPath,
						"plugin-status.xml");
				String pluginStatusBackup = FilenameUtils.concat(backupDirPath,
						"plugin-status.xml");

				if (!isSsdkEmbedded()) {
					isDalpModified = false;
					String Ssdk = System.getProperty("gsnx.type");

					// The descriptor is only updated when the gsnx.type property is "p2p".
					if ("p2p".equals(Ssdk)) {
						int status = DalpFileUtility.updateDalpFile(
								pluginStatusConf, pluginStatusBackup,
								FilenameUtils.concat(System
										.getProperty("xgp.installPath"),
										"unified-client-1.0.0.dalp"));

						// A positive status means the descriptor was rewritten, zero means no
						// change, and a negative one is turned into an exception so the catch
						// below restores the backup.
						if (status > 0) {
							isDalpModified = true;
						} else if (status != 0) {
							throw new Exception();
						}
					}
				}

				if (isDalpModified) {
					System.out.println("DALP modified");
					// Counts as one change, which alone is enough to make the result 1.
					syncFileCount++;
				}
			} catch (Exception e1) {
				restoreBackupFiles(backupDirPath);
				return -1;
			}
			try {
				changed = false;
				// The embedded-SDK build merges log4j_current.properties; other builds rebuild the
				// option jar referenced by the dalp descriptor.
				if (isSsdkEmbedded()) {
					changed = updateLog4jProperties(confDirPath);
				} else {
					changed = updateOptionJar(confDirPath);
				}
				if (changed) {
					System.out.println("Log4J.properties Modified");
					syncFileCount++;
				}
			} catch (IOException e) {
				SystemLog
						.writeDebug(objectID, "sdipprsc",
								"PluginSynchronizer.java", "_syncPlugin()",
								54000025,
								54000030,
								"Failed to replace Log4j.properties.", e);
				e.printStackTrace();

				restoreBackupFiles(backupDirPath);

				return -1;
			}

			// Returns the number of staged archives, or -1 when deploying failed.
			int deployResult = deployPluginFiles();
			System.out.println("Deploy file count:" + deployResult);

			if (deployResult < 0) {
				restoreBackupFiles(backupDirPath);
				return -1;
			}

			// Example: two archives deployed plus a modified descriptor give 3, so the result is
			// 1; no archives and no other changes give 0.
			deployResult += syncFileCount;

			if (deployResult > 0)
				result = 1;
			else if (deployResult == 0) {
				result = 0;
			} else {
				restoreBackupFiles(backupDirPath);
				return -1;
			}
		}

		finally
		{
			// Skipped when the backup failed, since backupFiles already deleted that directory.
			if (backupDirPath != null) {
				deleteBackupDirectory(backupDirPath);
			}
		}

		return result;
	}

	/**
	 * Builds installPath/PluginSync/plugin-status.xml and returns null when it is not a regular
	 * file or cannot be opened.
	 */
	private static InputStream openPluginStatus() {
		java.lang.String objectID = "";

		String baseDir = System
				.getProperty("xgp.installPath");

		StringBuffer filePathBuffer = new StringBuffer(baseDir);
		filePathBuffer.append("/");
		filePathBuffer.append("PluginSync");
		filePathBuffer.append("/");
		filePathBuffer.append("plugin-status.xml");

		File statusFile = new File(filePathBuffer.toString());
		FileInputStream fin = null;
		if (statusFile.isFile()) {
			try {
				fin = new FileInputStream(statusFile);
			} catch (FileNotFoundException e) {
				fin = null;

				SystemLog
						.writeError(
								objectID,
								"sdipprsc",
								"PluginSynchronizer.java",
								"_getPluginStatus()",
								54000013,
								0,
								new StringBuffer()
										.append("File not found [")
										.append(filePathBuffer.toString())
										.append("]").toString(), e);
			}
		}
		statusFile = null;

		return fin;
	}

	/**
	 * Unzips each regular file in <pluginSyncDir>/Plugins/ into a unique work folder, then copies
	 * the content of every top-level directory it contains straight into the install root,
	 * dropping that directory level: "foo/a.jar" becomes installPath/a.jar and "foo/lib/" becomes
	 * installPath/lib. The work folder is emptied between archives and deleted at the end.
	 */
	private int deployPluginFiles() {
		boolean result = true;

		int count = 0;
		String tempPluginsPath = FilenameUtils.concat(getPluginSyncDirectory(),
				"Plugins/");
		File parentFolder = new File(tempPluginsPath);
		String[] children = null;
		File workFolder;
		// Without a Plugins directory the count stays 0 and nothing is deployed.
		if ((parentFolder.isDirectory())
				&& ((children = parentFolder.list(FileFileFilter.FILE)) != null)) {
			// The count is taken before unzipping, so it equals the number of staged archives, and
			// any non-zero count makes the caller ask for a reboot.
			count = children.length;
			workFolder = createUniqueDirectory(getPluginSyncDirectory(), "tmp/");
			try {
				if (workFolder != null) {
					String installFolder = System
							.getProperty("xgp.installPath");
					// Both loops stop at the first failure, leaving later archives undeployed.
					for (int i = 0; (i < children.length) && (result); i++) {
						try {
							ZipUtility.unzip(workFolder.getAbsolutePath(),
									FilenameUtils.concat(tempPluginsPath,
											children[i]));
						} catch (NullPointerException e) {
							SystemLog
									.writeError(
											"",
											"sdipprsc",
											"PluginSynchronizer.java",
											"deployPluginFiles()",
											54000013,
											0,
											new StringBuffer()
													.append("Failed to unzip plug-in files [")
													.append(FilenameUtils
															.concat(
																	tempPluginsPath,
																	children[i]))
													.append("]").toString(), e);

							result = false;

							e.printStackTrace();
						} catch (ZipException e) {
							SystemLog
									.writeError(
											"",
											"sdipprsc",
											"PluginSynchronizer.java",
											"deployPluginFiles()",
											54000013,
											0,
											new StringBuffer()
													.append("Failed to unzip plug-in files [")
													.append(FilenameUtils
															.concat(
																	tempPluginsPath,
																	children[i]))
													.append("]").toString(), e);

							result = false;

							e.printStackTrace();
						}

						if (result) {
							// Only directories are listed, so files lying at the root of an
							// archive are not deployed.
							String[] directories = workFolder
									.list(DirectoryFileFilter.DIRECTORY);
							if ((directories == null) || (directories.length <= 0)) {
								SystemLog
										.writeDebug("", "sdipprsc",
												"PluginSynchronizer.java",
												"deployPluginFiles()", 0, 0,
												"Nothing exists in plug-in components folder.");
							} else {
								for (int k = 0; (k < directories.length)
										&& (result); k++) {
									File folder = new File(FilenameUtils.concat(
											workFolder.getAbsolutePath(),
											directories[k]));
									String[] files = folder.list();
									for (int j = 0; (j < files.length) && (result); j++) {
										File file = new File(FilenameUtils.concat(
												folder.getAbsolutePath(), files[j]));
										File destFile = new File(installFolder);
										if (file.isFile()) {
											try {
												// Keeps the file dates. A failed single-file copy is
												// only logged and deployment continues, whereas a
												// failed directory copy below stops it.
												FileUtils.copyFileToDirectory(file,
														destFile, true);
											} catch (IOException e) {
												SystemLog
														.writeError(
																"",
																"sdipprsc",
																"PluginSynchronizer.java",
																"deployPluginFiles()",
																54000013,
																0,
																new StringBuffer()
																		.append("Failed to copy plug-in jar file to the folder [")
																		.append(file.getName())
																		.append("]")
																		.toString(),
																e);

												e.printStackTrace();
											}
										} else if (file.isDirectory()) {
											try {
												FileUtils
														.copyDirectoryToDirectory(
																file, destFile);
											} catch (IOException e) {
												SystemLog
														.writeError(
																"",
																"sdipprsc",
																"PluginSynchronizer.java",
																"deployPluginFiles()",
																54000013,
																0,
																new StringBuffer()
																		.append("Failed to copy plug-in's folder to the folder [")
																		.append(file.getName())
																		.append("]")
																		.toString(),
																e);
												result = false;
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
						try {
							// Emptying the work folder after each archive keeps one archive's
							// files from being deployed again with the next.
							FileUtils.cleanDirectory(workFolder);
						} catch (IOException e) {
							SystemLog
									.writeError(
											"",
											"sdipprsc",
											"PluginSynchronizer.java",
											"deployPluginFiles()",
											54000013,
											0,
											new StringBuffer()
													.append("Failed to clean work folder [")
													.append(workFolder.getName())
													.append("]").toString(), e);

							result = false;
							e.printStackTrace();
						}
					}
				} else {
					SystemLog.writeError("", "sdipprsc",
							"PluginSynchronizer.java", "deployPluginFiles()",
							54000013, 0,
							"Failed to create work folder");
					result = false;
				}
			} finally {
				// Skipped when workFolder is null, because no work folder was created.
				if (workFolder != null) try {
					FileUtils.forceDelete(workFolder);
				} catch (IOException e) {
					SystemLog
							.writeError(
									"",
									"sdipprsc",
									"PluginSynchronizer.java",
									"deployPluginFiles()",
									54000013,
									0,
									new StringBuffer()
											.append("Failed to delete work folder [")
											.append(workFolder.getName())
											.append("]").toString(), e);
					e.printStackTrace();
				}
			}
		}

		// Any failure replaces the archive count with -1.
		if (!result) {
			count = -1;
		}

		return count;
	}

	/**
	 * Copies every syncFiles entry into a new timestamped directory under backup/, named by base
	 * name. On the first copy error the directory is deleted and null is returned, so callers get
	 * either a complete backup or none.
	 */
	private String backupFiles() {
		String modulePath = System
				.getProperty("xgp.installPath");

		boolean failed = false;

		String backupDirPath = createBackupDirectory();

		for (int i = 0; (i < syncFiles.length) && (!failed); i++)
			try {
				FileUtils.copyFile(
						new File(new StringBuffer().append(modulePath)
								.append(syncFiles[i]).toString()),
						new File(FilenameUtils.concat(backupDirPath,
								FilenameUtils.getName(syncFiles[i]))), true);
			} catch (IOException e) {
				SystemLog.writeError(
						"",
						"sdipprsc",
						"PluginSynchronizer.java",
						"backupFiles()",
						54000013,
						0,
						new StringBuffer()
								.append("Failed to backup file [")
								.append(FilenameUtils.getName(syncFiles[i]))
								.append("]").toString(), e);

				failed = true;

				File backupDir = new File(backupDirPath);
				if (backupDir.isDirectory()) {
					try {
						FileUtils.deleteDirectory(backupDir);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				backupDirPath = null;
			}

		return backupDirPath;
	}

	/**
	 * Deletes the backup directory recursively; errors are only printed, so a failed cleanup never
	 * changes the synchronization result.
	 */
	private static void deleteBackupDirectory(String backupDirPath) {
		File backupDir = new File(backupDirPath);
		if (backupDir.isDirectory())
			try {
				FileUtils.deleteDirectory(backupDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Copies each staged settings file over its installed counterpart. confDirPath ends with a
	 * separator, so the base name can be appended directly. All files are attempted even after an
	 * error; false means at least one failed.
	 */
	private static boolean applySettingsFiles(String confDirPath) {
		java.lang.String objectID = "";

		String moduleDir = System
				.getProperty("xgp.installPath");
		boolean result = true;

		for (int i = 0; i < settingsFiles.length; i++) {
			try {
				String srcFilePath = new StringBuffer().append(confDirPath)
						.append(FilenameUtils.getName(settingsFiles[i]))
						.toString();

				FileUtils.copyFile(new File(srcFilePath), new File(
						new StringBuffer().append(moduleDir)
								.append(settingsFiles[i]).toString()), true);
			} catch (IOException e) {
				SystemLog
						.writeError(
								objectID,
								"sdipprsc",
								"PluginSynchronizer.java",
								"deploySettingsFiles()",
								54000013,
								0,
								new StringBuffer()
										.append("Failed to apply file [")
										.append(FilenameUtils
												.getName(settingsFiles[i]))
										.append("]").toString(), e);

				result = false;
			}
		}

		return result;
	}

	/**
	 * Copies every backed-up file back to its installed path; a failing file is logged and the
	 * remaining files are still restored.
	 */
	private void restoreBackupFiles(String backupDirPath) {
		String moduleDir = System
				.getProperty("xgp.installPath");
		for (int i = 0; i < syncFiles.length; i++)
			try {
				// syncFiles entries start with "/", so they are appended to the install path
				FileUtils.copyFile(
						new File(FilenameUtils.concat(backupDirPath,
								FilenameUtils.getName(syncFiles[i]))),
						new File(new StringBuffer().append(moduleDir)
								.append(syncFiles[i]).toString()),
						true);
			} catch (IOException e) {
				SystemLog.writeError(
						"",
						"sdipprsc",
						"PluginSynchronizer.java",
						"restoreBackupFiles()",
						54000013,
						0,
						new StringBuffer()
								.append("Failed to restore [")
								.append(FilenameUtils.getName(syncFiles[i]))
								.append("]").toString(), e);
			}
	}

	/**
	 * Creates backup/<currentTimeMillis> under the plug-in sync directory, taking a new timestamp
	 * while the name already exists. Returns null when the directory cannot be created.
	 */
	private String createBackupDirectory() {
		String pluginSyncDir = FilenameUtils.concat(
				getPluginSyncDirectory(), "backup/");

		String backupDirPath = null;

		StringBuffer strBuf = null;

		File backupDir = null;
		do {
			strBuf = new StringBuffer(pluginSyncDir);
			strBuf.append(String.valueOf(System.currentTimeMillis()));
			backupDir = null;
			backupDir = new File(strBuf.toString());
		} while (backupDir.exists());

		if (backupDir.mkdirs())
			backupDirPath = strBuf.toString();
		return backupDirPath;
	}

	/**
	 * Uses the configured directory when the global configuration has one, otherwise xgp.dataPath
	 * + "tmp/PluginSync".
	 */
	private String getPluginSyncDirectory() {
		GlobalConfiguration gc = getGlobalConfiguration();
		String pluginSyncDir = gc
				.getString(
						PluginSyncConstants.ZIPPER_KEY_CONF,
						null);

		if (pluginSyncDir == null) {

			String dataPath = System
					.getProperty("xgp.dataPath");

			pluginSyncDir = FilenameUtils.concat(dataPath,
					"tmp" + "/" + "PluginSync");
		}

		return pluginSyncDir;
	}

	/**
	 * Creates parentdir/dirName<currentTimeMillis>, e.g. "tmp/" gives
	 * <pluginSyncDir>/tmp/<millis>, retrying while the name exists; returns null if it cannot be
	 * created.
	 */
	private static File createUniqueDirectory(String parentdir, String dirName) {
		StringBuffer strBuf = null;
		String rootDirectory = dirName;

		File folder = null;
		do {
			strBuf = new StringBuffer(rootDirectory);
			strBuf.append(String.valueOf(System.currentTimeMillis()));
			File f = null;
			f = new File(FilenameUtils.concat(parentdir, strBuf
					.toString()));
			folder = null;
			folder = f;
		} while (folder.exists());

		if (!folder.mkdirs())
			folder = null;
		return folder;
	}

	/**
	 * Unzips the option jar the descriptor currently lists, merges the installed log4j.properties
	 * with the staged one, and packs the merged file with the jar's META-INF into a jar under the
	 * other of the two names. That jar is copied to the install path and swapped into the
	 * descriptor's resources. The jar is rebuilt whenever the temp directory is created; the
	 * result only reports whether the merged properties differ from the jar's own.
	 */
	private boolean updateOptionJar(String confDirPath) throws IOException {
		String pluginSyncDirPath = createBackupDirectory();

		File tempDir = null;
		StringBuffer strBuf = null;
		String tempDirPath;
		do {
			strBuf = null;
			strBuf = new StringBuffer("temp");
			strBuf.append(System.currentTimeMillis());
			tempDirPath = FilenameUtils.concat(pluginSyncDirPath,
					strBuf.toString());
			tempDir = null;
			tempDir = new File(tempDirPath);
		} while (tempDir.exists());
		tempDir = null;

		boolean changed = false;
		try {
			tempDir = new File(tempDirPath);
			if (tempDir.mkdirs()) {
				String unifiedClient = FilenameUtils.concat(System
						.getProperty("xgp.installPath"),
						"unified-client-1.0.0.dalp");
				// Prefers xg-option.jar, then xg-option2.jar, and yields null when the descriptor
				// lists neither.
				String currentXgo = DalpFileUtility.isJarExistsInResourcesTag(
						"xg-option.jar", unifiedClient) ? "xg-option.jar"
						: DalpFileUtility.isJarExistsInResourcesTag(
								"xg-option2.jar", unifiedClient) ? "xg-option2.jar"
								: null;
				String xgoPath = FilenameUtils.concat(System
						.getProperty("xgp.installPath"),
						currentXgo);
				try {
					ZipUtility.unzip(tempDirPath, xgoPath);
				} catch (NullPointerException e) {
					e.printStackTrace();
					throw new IOException();
				} catch (ZipException e) {
					e.printStackTrace();
					throw new IOException();
				}

				String logDefaultFilePath = FilenameUtils.concat(
						tempDirPath, "log4j.properties");
				String logUpdateFilePath = FilenameUtils.concat(confDirPath,
						"log4j.properties");
				String logCurrentFilePath = FilenameUtils.concat(
						System.getProperty("xgp.installPath"),
						"log4j.properties");

				// The filter keys come from the installed log4j.properties with its logger and
				// category entries removed.
				String[] filterList = filterLog4jProperties(logCurrentFilePath);
				File tempLogDir = null;
				String tempLogDirPath;
				do {
					strBuf = null;
					strBuf = new StringBuffer("temp");
					strBuf.append(System.currentTimeMillis());
					tempLogDirPath = FilenameUtils.concat(tempDirPath,
							strBuf.toString());
					tempLogDir = null;
					tempLogDir = new File(tempLogDirPath);
				} while (tempLogDir.exists());

				if (tempLogDir.mkdirs()) {
					try {
						String logMergeFilePath = FilenameUtils.concat(
								tempLogDirPath, "log4j.properties");
						PropertyUtility.mergePropertyFile(logCurrentFilePath,
								logUpdateFilePath, logMergeFilePath, filterList);

						// Compares the log4j.properties packaged in the current jar with the
						// merged result.
						changed = !PropertyUtility.compareProperties(
								PropertyUtility.loadProp(logDefaultFilePath),
								PropertyUtility.loadProp(logMergeFilePath));

						File srcDir = new File(FilenameUtils.concat(
								tempDirPath, "META-INF"));
						FileUtils.copyDirectoryToDirectory(srcDir, tempLogDir);
						// Alternates names: xg-option.jar is replaced by xg-option2.jar and any
						// other value by xg-option.jar, so the jar in use is not overwritten in
						// place.
						String xgoMergeFileName = ("xg-option.jar"
								.equals(currentXgo)) ? "xg-option2.jar"
								: "xg-option.jar";

						String xgoMergeFilePath = FilenameUtils.concat(
								tempDirPath,
								xgoMergeFileName);

						ZipUtility.makeZip(tempLogDirPath,
								xgoMergeFilePath, true);

						File fileTmp = new File(FilenameUtils.concat(System
								.getProperty("xgp.installPath"),
								xgoMergeFileName));

						// A leftover jar with the target name is deleted first; if it cannot be
						// deleted the update aborts and the caller restores the backup.
						if (fileTmp.exists())
							if (fileTmp.delete()) {
								fileTmp = null;
							} else {
								throw new IOException();
							}
						FileUtils.copyFileToDirectory(
								new File(xgoMergeFilePath), new File(System
										.getProperty("xgp.installPath")), true);

						unifiedClient = FilenameUtils.concat(System
								.getProperty("xgp.installPath"),
								"unified-client-1.0.0.dalp");

						// The new jar is added to the "current" resources before the old one is
						// removed.
						DalpFileUtility.addJarToResourceTag(
								new StringBuffer().append("./")
										.append(xgoMergeFileName).toString(),
								"current", unifiedClient);

						DalpFileUtility
								.deleteJarFromResourceTag(
										new StringBuffer().append("./")
												.append(currentXgo)
												.toString(), "current",
										unifiedClient);
					} catch (NullPointerException e) {
						e.printStackTrace();
						throw new IOException();
					} catch (ZipException e) {
						e.printStackTrace();
						throw new IOException();
					} catch (IOException e1) {
						e1.printStackTrace();
						throw new IOException();
					}
				}
			}
		} finally {
			// The temp directory is deleted whether the rebuild succeeded or not; a failed delete
			// is only printed.
			try {
				FileUtils.forceDelete(tempDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return changed;
	}

	/**
	 * Rebuilds installPath/log4j_current.properties from the classpath log4j.properties merged
	 * with the staged Conf copy. The previous file is moved aside first, and the result is true
	 * when the old and new properties differ.
	 */
	private boolean updateLog4jProperties(String confDirPath) throws IOException {
		String pluginSyncDirPath = createBackupDirectory();

		File tempDir = null;
		StringBuffer strBuf = null;
		String tempDirPath;
		do {
			strBuf = null;
			strBuf = new StringBuffer("temp");
			strBuf.append(System.currentTimeMillis());
			tempDirPath = FilenameUtils.concat(pluginSyncDirPath,
					strBuf.toString());
			tempDir = null;
			tempDir = new File(tempDirPath);
		} while (tempDir.exists());
		tempDir = null;

		boolean changed = false;
		try {
			tempDir = new File(tempDirPath);
			if (tempDir.mkdirs()) {
				String logUpdateFilePath = FilenameUtils.concat(confDirPath,
						"log4j.properties");

				String defaultLogFilePath = FilenameUtils.concat(tempDirPath,
						"log4j_default.properties");
				File defaultLog = new File(defaultLogFilePath);
				defaultLog.createNewFile();

				String currentLogFilePath = FilenameUtils.concat(System
						.getProperty("xgp.installPath"),
						"log4j_current.properties");
				File currentLog = new File(currentLogFilePath);

				String oldLogFilePath = FilenameUtils.concat(tempDirPath,
						"log4j_old.properties");
				File oldLog = new File(oldLogFilePath);
				// The old copy exists even when there was no current file, in which case it stays
				// empty for the comparison below.
				oldLog.createNewFile();

				// The current file is copied aside and then deleted so the merge writes a fresh
				// one; a failed delete is only printed.
				if (currentLog.exists()) {
					FileUtils.copyFile(currentLog, new File(oldLogFilePath));
					try {
						FileUtils.forceDelete(currentLog);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				URL location = null;
				InputStream inStream = null;
				FileOutputStream outStream = null;
				Properties props = new Properties();
				try {
					location = Loader.getResource("log4j.properties");
					// When no log4j.properties is on the classpath the default file stays empty
					// and the merge starts from nothing.
					if (location != null) {
						inStream = location.openStream();
						props.load(inStream);
						outStream = new FileOutputStream(defaultLog);
						props.store(outStream, null);
					}

					PropertyUtility
							.mergePropertyFile(
									defaultLogFilePath,
									logUpdateFilePath,
									currentLogFilePath,
									filterLog4jProperties(defaultLogFilePath));
				} catch (IOException e) {
					e.printStackTrace();
					throw new IOException();
				} finally {
					// Streams are closed in finally; a failed close also surfaces as an
					// IOException.
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							throw new IOException();
						}
					}

					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							throw new IOException();
						}
					}
				}

				changed = !PropertyUtility.compareProperties(
						PropertyUtility.loadProp(oldLogFilePath),
						PropertyUtility.loadProp(currentLogFilePath));
			}
		} finally {
			try {
				FileUtils.forceDelete(tempDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return changed;
	}

	/**
	 * True only when xgp.embedded.sdk.type is exactly "ssdk"; an unset property gives false.
	 */
	private static boolean isSsdkEmbedded() {
		boolean ret = false;
		if ("ssdk".equals(System
				.getProperty("xgp.embedded.sdk.type")))
			ret = true;
		else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the keys of the given properties file after forcing log4j.appender.dbg.File to be
	 * present and dropping keys that start with log4j.category., log4j.logger. or
	 * log4j.rootCategory. Example: {log4j.rootCategory, log4j.appender.A1} yields
	 * log4j.appender.A1 and log4j.appender.dbg.File. Returns null when loadProp does.
	 */
	private String[] filterLog4jProperties(String filePath) throws IOException {
		Properties prop = PropertyUtility.loadProp(filePath);
		if (prop == null) {
			return null;
		}

		prop.put("log4j.appender.dbg.File", "");

		Iterator it = prop.keySet().iterator();
		List tmpList = new ArrayList();

		while (it.hasNext()) {
			String key = (String) it.next();
			if ((key.startsWith("log4j.category."))
					|| (key.startsWith("log4j.logger."))
					|| (key.startsWith("log4j.rootCategory"))) {
				tmpList.add(key);
			}
		}

		// Keys are removed after iterating, because removing from the key set while its iterator
		// is in use is not allowed.
		for (int i = 0; i < tmpList.size(); i++) {
			prop.remove(tmpList.get(i));
		}

		return toKeyArray(prop);
	}

	/**
	 * Copies the property keys into an array in the table's iteration order, which is unspecified;
	 * null input gives null.
	 */
	private static String[] toKeyArray(Properties prop) {
		if (prop == null) {
			return null;
		}

		String keyList[] = null;
		Object tmp[] = null;

		keyList = new String[prop.size()];

		tmp = prop.keySet().toArray();
		if (tmp == null)
			return null;
		for (int i = 0; i < tmp.length; i++) {
			keyList[i] = (String) tmp[i];
		}

		return keyList;
	}

	/**
	 * Looks up the shared GlobalConfiguration by name through InstanceProvider on every call.
	 */
	private static GlobalConfiguration getGlobalConfiguration() {
		return (GlobalConfiguration) InstanceProvider
				.getInstance("GlobalConfiguration");
	}
}
