package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;

/**
 * Facts about the installed system that plug-ins read.
 */
public class SystemInfo {

	private static final String XGP_INSTALL_PATH = "xgp.installPath";

	/**
	 * Holds static members only, so it is never instantiated.
	 */
	private SystemInfo() {
	}

	/**
	 * Returns the install location (system property "xgp.installPath") ending with a separator, so
	 * callers can append relative paths to it; null when the property is not set.
	 */
	public static String getInstallLocation() {
		String installPath = System.getProperty(XGP_INSTALL_PATH);
		if (installPath == null) {
			return null;
		}
		// A trailing "/" is accepted on any platform, so "C:/xgp/" is returned unchanged, while
		// "/opt/xgp" becomes "/opt/xgp/" where the separator is "/".
		if (installPath.endsWith("/") || installPath.endsWith(File.separator)) {
			return installPath;
		}
		return installPath + File.separator;
	}
}
