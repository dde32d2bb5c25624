package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

/**
 * This class get the path of the install location.
 * 
 */
class RegistryParser {

	// directory separator
	private static final String DIRECTORY_SEPARATOR = "/";

	/**
	 * Get the path of the install location.
	 * 
	 * @return Return the path of the install location.
	 */
	private native String GetInstallPath();

	/**
	 * Initialize this class.
	 * 
	 * @throws SecurityException .
	 * @throws UnsatisfiedLinkError .
	 */
	RegistryParser() throws SecurityException, UnsatisfiedLinkError {

		try {
			// Both library names are resolved against the system property currentDirectory. If
			// that property is unset, the path begins with "null/" and both loads fail.
			System.load(System.getProperty("currentDirectory") + DIRECTORY_SEPARATOR + "RegistryParser.dll");
		} catch (UnsatisfiedLinkError ule_32) {
			// The 64-bit library is tried only after the 32-bit load fails. If it also fails, its
			// UnsatisfiedLinkError propagates to the caller.
			System.load(System.getProperty("currentDirectory") + DIRECTORY_SEPARATOR + "RegistryParser_x64.dll");
		}
	}

	/**
	 * Return the path of the install location.
	 * 
	 * @return Return the path of the install location.
	 * @throws SecurityException .
	 * @throws UnsatisfiedLinkError .
	 */
	String parseInstallPath() throws SecurityException, UnsatisfiedLinkError {

		return GetInstallPath();
	}
}
