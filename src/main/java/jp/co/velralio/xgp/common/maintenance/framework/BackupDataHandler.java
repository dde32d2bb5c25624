package jp.co.velralio.xgp.common.maintenance.framework;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.velralio.xgp.common.datastore.util.ZipFileHandler;
import jp.co.velralio.xgp.common.maintenance.framework.util.Debug;

/**
 * Handles the backup data file (xgsdip.zip): reads its info.properties, expands it into a work
 * folder for the conversion and packs the work folder again.
 */
public final class BackupDataHandler {

	/** name of the backup data file */
	private static final String BACKUP_FILE_NAME = "xgsdip.zip";

	/** name of the information file in the backup data */
	private static final String INFO_FILE_NAME = "info.properties";

	/** key of the region in info.properties */
	private static final String REGION_KEY = "region";

	/** folder that holds the backup data file last expanded */
	private static String workZipFolder = null;

	private BackupDataHandler() {
	}

	/**
	 * Reads info.properties of a backup data file.
	 *
	 * @param backupFile stream of xgsdip.zip; it is closed here
	 * @return the properties of info.properties (empty when it has none)
	 * @throws IOException the stream cannot be read
	 */
	public static Map getBackupDataInfo(InputStream backupFile) throws IOException {
		Map info = new HashMap();
		ZipInputStream zis = new ZipInputStream(backupFile);
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Backslashes are turned into slashes so that entries stored with either separator
				// match. info.properties is found at any depth, and the first match is used.
				String name = entry.getName().replace('\\', '/');
				if (name.equals(INFO_FILE_NAME) || name.endsWith("/" + INFO_FILE_NAME)) {
					Properties prop = new Properties();
					// The load stops at the end of this entry, because ZipInputStream reports end
					// of stream there. Properties.load reads the bytes as ISO-8859-1.
					prop.load(zis);
					info.putAll(prop);
					break;
				}
			}
		} finally {
			// Closing the zip stream also closes the stream passed in. It is closed even on
			// failure.
			zis.close();
		}
		return info;
	}

	/**
	 * Expands xgsdip.zip of the given folder into the folder "xgsdip/" beside it.
	 *
	 * @param workZipPath folder that holds xgsdip.zip
	 * @return true when expanded
	 */
	public static synchronized boolean backupDataUncompress(String workZipPath) {
		try {
			File zip = new File(workZipPath, BACKUP_FILE_NAME);
			if (!zip.isFile()) {
				return false;
			}
			ZipFileHandler.unzip(zip.getAbsolutePath(), getWorkFolder(workZipPath), false);
			// Only the last successful expansion is remembered. A second call before
			// backupDataCompress replaces the folder that will be packed.
			workZipFolder = workZipPath;
			return true;
		} catch (RuntimeException e) {
			Debug.println("backupDataUncompress failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Packs the work folder of the last {@link #backupDataUncompress(String)} into its
	 * xgsdip.zip again and removes the work folder.
	 *
	 * @return true when packed
	 */
	public static synchronized boolean backupDataCompress() {
		if (null == workZipFolder) {
			return false;
		}
		try {
			ZipFileHandler.zip(getWorkFolder(workZipFolder),
					new File(workZipFolder, BACKUP_FILE_NAME).getAbsolutePath(), true);
			// The folder is cleared only on success, so a failed packing can be retried.
			workZipFolder = null;
			return true;
		} catch (RuntimeException e) {
			Debug.println("backupDataCompress failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Adds the region of this system to the information of a backup data.
	 *
	 * @param prop information to be written into info.properties
	 */
	public static void addRegionSuffix(Properties prop) {
		String region = System.getProperty("gsnx.region");
		if (null != region) {
			prop.setProperty(REGION_KEY, region);
		}
	}

	/**
	 * Removes the region from the information read from info.properties.
	 *
	 * @param prop information read from info.properties
	 */
	public static void deleteRegionSuffix(Properties prop) {
		prop.remove(REGION_KEY);
	}

	private static String getWorkFolder(String workZipPath) {
		// The folder is named after the zip without its extension. For example, "xgsdip.zip" gives
		// "xgsdip" beside the zip.
		return new File(workZipPath, BACKUP_FILE_NAME.substring(0,
				BACKUP_FILE_NAME.indexOf('.'))).getAbsolutePath();
	}
}
