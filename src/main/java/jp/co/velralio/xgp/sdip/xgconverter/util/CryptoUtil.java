package jp.co.velralio.xgp.sdip.xgconverter.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;
import jp.co.velralio.xgp.sdip.security.SDiPSecurityException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;

import org.apache.commons.io.FileUtils;

/**
 * Puts the common key files of the data being converted (cm.key, iv.key) in place of this
 * system's ones (${xgp.installPath}etc/) for the time of a conversion, so that values written
 * by the converters are encrypted with the key of the converted data.
 */
public final class CryptoUtil {

	private static final String BACKUP_SUFFIX = ".xgconverter";

	/** key files put in place by saveKeyFiles; null when none */
	private static File[] placed = null;

	private CryptoUtil() {
	}

	/**
	 * Puts the key files in place; this system's key files are kept aside until deletesKeyFiles.
	 *
	 * @param cmKeyPath common key file of the data being converted
	 * @param ivKeyPath IV file of the data being converted
	 * @throws XGConverterException the files cannot be copied
	 */
	public static synchronized void saveKeyFiles(String cmKeyPath, String ivKeyPath)
			throws XGConverterException {
		// If xgp.installPath is unset, the File constructor treats the parent as absent and this
		// becomes the relative path "etc".
		File etc = new File(System.getProperty("xgp.installPath"), "etc");
		File[] sources = { new File(cmKeyPath), new File(ivKeyPath) };
		File[] targets = { new File(etc, "cm.key"), new File(etc, "iv.key") };
		try {
			if (sources[0].getCanonicalFile().equals(targets[0].getCanonicalFile())
					&& sources[1].getCanonicalFile().equals(targets[1].getCanonicalFile())) {
				// These are already the key files of this system.
				return;
			}
			// Checked only after the early return, so both sources must be regular files whenever
			// anything is to be replaced.
			if (!sources[0].isFile() || !sources[1].isFile()) {
				throw new XGConverterException(XGConverterExceptionType.FILE_NOT_FOUND,
						cmKeyPath + ", " + ivKeyPath);
			}
			for (int i = 0; i < targets.length; i++) {
				// An existing backup is never overwritten, so after repeated saveKeyFiles calls
				// without deletesKeyFiles it still holds this system's first key file, e.g.
				// etc/cm.key.xgconverter.
				File backup = new File(targets[i].getPath() + BACKUP_SUFFIX);
				if (targets[i].exists() && !backup.exists()) {
					FileUtils.moveFile(targets[i], backup);
				}
				// Recorded before the copy so that, if the copy throws, deletesKeyFiles still
				// undoes every target touched so far, this one included.
				placed = Arrays.copyOf(targets, i + 1);
				FileUtils.copyFile(sources[i], targets[i]);
			}
			placed = targets;
			// The common key is reloaded only after both files are in place.
			CryptUtilWrapper.updateCommonKeyForPerpetuatedData();
		} catch (IOException e) {
			throw new XGConverterException(XGConverterExceptionType.IO_EXCEPTION, e);
		} catch (SDiPSecurityException e) {
			throw new XGConverterException(XGConverterExceptionType.CRYPTO_EXCEPTION, e);
		}
	}

	/**
	 * Removes the key files put in place by saveKeyFiles and puts this system's back.
	 */
	public static synchronized void deletesKeyFiles() {
		// Nothing to undo when saveKeyFiles returned early, threw before touching a target, or
		// never ran.
		if (null == placed) {
			return;
		}
		boolean restored = true;
		for (int i = 0; i < placed.length; i++) {
			// The placed file is deleted even when no backup exists; a missing backup only stops
			// the key reload below.
			placed[i].delete();
			File backup = new File(placed[i].getPath() + BACKUP_SUFFIX);
			if (backup.exists()) {
				restored &= backup.renameTo(placed[i]);
			} else {
				restored = false;
			}
		}
		placed = null;
		// The key is reloaded only when every placed file got its backup back.
		if (restored) {
			try {
				CryptUtilWrapper.updateCommonKeyForPerpetuatedData();
			} catch (SDiPSecurityException e) {
				LogWrapper.writeSystemLogError("[CryptoUtil] Failed to reload the key files: " + e.getMessage());
			}
		}
	}

	/**
	 * Encrypts with the common key in place (see saveKeyFiles).
	 *
	 * @param plainText plain text
	 * @return cipher text
	 */
	public static String encryptByCommonKeyForPerpetuatedData(String plainText) {
		return CryptUtilWrapper.encryptByCommonKeyForPerpetuatedData(plainText);
	}
}
