package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenLoader;
import jp.co.velralio.xgp.sdip.apl.util.Language;

/**
 * This class manages all application-specific information.
 */
public final class AppInfoMgr {

	/**
	 * All state is static and shared by the whole application; there are no instances.
	 */
	private static ProfileConfig profileConfig = new ProfileConfig();
	private static boolean enforcedLogout = false;
	private static boolean lockedEntry = false;

	// application language
	private static Language appLanguage = new Language("en_US", "English",
			false);

	//
	// variables for dalp related
	private final static String productInstallPath = System.getProperty("xgp.installPath");
	private final static String productDataPath = System.getProperty("xgp.dataPath");
    private static Map dalpArguments = new HashMap();
	/**
	 * Built when the class loads; if xgp.installPath is unset, the path starts with "null".
	 */
	private final static String catalogFilePath = new StringBuffer().append(System.getProperty("xgp.installPath")).append("/etc/catalog/").toString();
	
	// prevent the instance of this class
	private AppInfoMgr() {
	}

	public static void setEnforcedLogout(boolean logoutFlag) {
		enforcedLogout = logoutFlag;
	}

	public static boolean isEnforcedLogout() {
		return enforcedLogout;
	}

	public static void setLockedEntry(boolean entry) {
		lockedEntry = entry;
	}

	public static boolean isLockedEntry() {
		return lockedEntry;
	}

	/**
	 * Return Acquisition of Application Information
	 * @return version
	 */
	public static String getAppVersion() {
		// A display version passed in the dalp arguments takes priority; otherwise major and minor
		// system properties form it, e.g. "1" and "2" give "1.2".
		String version = (String) dalpArguments.get("gsnx.version.display");
		if (version == null) {
			version = new StringBuffer().
				append(System.getProperty("gsnx.version.major")).append(".").
				append(System.getProperty("gsnx.version.minor")).toString();
		}
		return version;
	}

	/**
	 * Return Acquisition of Application Information
	 * @return mode
	 */
	public static String getAppMode() {
		return ApplicationProperty.getPropertyValue("mode");
	}

	/**
	 * Return Acquisition of Application Information
	 * @return serial code
	 */
	public static String getSerialCode() {
		return DeviceInfo.getInstance().getSerialCode();
	}

	/**
	 * Return Acquisition of Application Information
	 * @return dsdk Version
	 */
	public static String getDSDKVersion() {
		return System.getProperty("dsdk.dsdk.version");
	}
	/**
	 * Return Acquisition of Application Information
	 * @return machine model
	 */
	public static String getMachineModel() {
		return System.getProperty("dsdk.machine.model.name");
	}
	/**
	 * Return Acquisition of Application Information
	 * @return system Version
	 */
	public static String getSystemVersion() {
		return System.getProperty("dsdk.machine.system.version");
	}
	/**
	 * Return Acquisition of Application Information
	 * @return Vas Version
	 */
	public static String getVasVersion() {
		return System.getProperty("dsdk.vas.version");
	}
	/**
	 * Return Acquisition of Application Information
	 * @return Imghlib Version
	 */
	public static String getImghlibVersion() {
		return System.getProperty("dsdk.imghlib.version");
	}

	//
	// dalp arguments
    //
    public static void setDalpArguments(Map theArguments) {
        // Replaces all earlier arguments rather than merging with them.
        dalpArguments.clear();
        dalpArguments.putAll(theArguments);
    }
    
	/**
	 * Get application ui language
	 * 
	 * @return ui language
	 */
	public static String getAppLanguage() {
		return appLanguage.getLocale();
	}

	/**
	 * Switch language
	 */
	public static void switchLanguage(Language language) {

		// The stored language changes first so later lookups use it, then the UI system switches
		// and the work directory is cleaned so resources reload in the new language.
		appLanguage = language;

		UIPartsSystem.getInstance().setLanguage(language.getLocale(),
				language.isMultibyte());
		
		// reset work directory...
		ScreenLoader.cleanWorkDirectory();
	}	

	/**
	 * Get ProfileConfig
	 *
	 * @return ProfileConfig
	 */
	public static ProfileConfig getProfileConfig() {
		return profileConfig;
	}

	//
	// setter and getter for dalp related
	// 
	public static String getProductInstallPath() {
	    return productInstallPath;
	}
	
	public static String getProductDataPath() {
	    return productDataPath;
	}
	
	public static String getCatalogFilePath() {
	    return catalogFilePath;
	}
}
