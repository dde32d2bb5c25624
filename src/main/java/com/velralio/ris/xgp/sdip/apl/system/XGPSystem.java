package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.core.manager.SystemEventManager;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.xlet.UnavailableContainerException;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;

/**
 * XGPSystem: It is a system support service to check the state and version of a device.
 */
public class XGPSystem
{
	private static XletContext xletContext = null;

	/**
	 * These defaults (4.21) stay in effect when the dsdk.dsdk.version property is absent.
	 */
	private static int dsdkMajorVersion = 4;

	private static int dsdkMinorVersion = 21;

	private static Language currentLanguage;
	private static Language fallbackLanguage;
	private static GlobalConfiguration globalConfiguration;

	// The boot-up language application setting. This value should be set when this class is loaded at first. Do not override this value.
	private static Language startupAppLanguage;

	static {
		try{
			globalConfiguration = GlobalConfigurationFactory.getInstance();
		}catch(GlobalConfigurationException e){
			throw new IllegalStateException(e.getMessage());
		}
		// Used as the last resort when the configured default language is not in the supported
		// list.
		fallbackLanguage = new Language("en_US", "English", false);

		// Set the current language from the default locale.
		String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		// setCurrentLanguage reads globalConfiguration and fallbackLanguage, so both must be
		// assigned first.
		setCurrentLanguage(locale);

		// Keep the language the application was started with.
		Language defaultLang = loadDefaultLanguage();
		// The startup language is resolved once here and never changes after that, unlike
		// currentLanguage.
		startupAppLanguage = findLanguage(locale, defaultLang);

		// Get the DSDK version.
		parseDsdkVersion();
	}

	/**
	 * Initializes a system
	 *
	 * @param context
	 */
	public static void initialize(XletContext context)
	{
		XGPSystem.xletContext = context;
	}

	/**
	 * Destroys a system
	 */
	public static void destroy()
	{
		xletContext = null;
	}

	/**
	 * Receives an Xlet context.
	 *
	 * @return XletContext
	 */
	public static XletContext getXletContext()
	{
		return xletContext;
	}

	/**
	 * Receives a root window.
	 *
	 * @return the root window
	 */
	public static Window getRootWindow() throws UnavailableContainerException
	{
		Frame frame = null;
		Component comp = xletContext.getContainer();
		// Walks up the parent chain to the first Frame. If none is found, comp ends as null and
		// null is returned. A null xletContext (before initialize or after destroy) throws
		// NullPointerException.
		while(!(comp instanceof Frame)){
			if((comp = comp.getParent()) == null){
				break;
			}
		}
		frame = (Frame)comp;
		return frame;
	}

	/**
	 * This is the process to check the existence of a specified class.
	 *
	 * @param className String
	 * @return
	 *   true : 接続先クラスが存在する。
	 *   false : 接続先クラスが存在しない。
	 */
	public static boolean isClassAvailable(String className){
		boolean ret = false;
		try{
			Class.forName(className);
			ret = true;
		}catch(Throwable t){
			System.out.println("[XG-SD], xg-sdip-application, XGPSystem, " + className + " not found");
		}

		return ret;
	}

	/**
	 * Checks whether the operation panel is limited on the screen display with other Xlets.
	 *
	 * @return
	 *   true : the operation panel is limited on the display with other Xlets.
	 *   false : an operation panel is not limited on the display with other Xlets.
	 * @see #isPanelScreenLimited()
	 */
	public static boolean isOpePanelLimited(){
		int major = getDsdkMajorVer();
		int minor = getDsdkMinorVer();
		// Three API generations are supported: 10 and later use PanelManager by reflection, 7 to 9
		// and 4.15 to 6 use different SystemEventManager getter names, and earlier versions are
		// never limited.
		if(major >= 10){
			return isPanelScreenLimited();
		}else if ( major >= 7 ) {
			SystemEventManager manager = SystemEventManager.getInstance();
			if(invokeBooleanGetter(manager, "getScrnDisplayStatus")){
				return true;
			}
			if(invokeBooleanGetter(manager, "getKeyEventLockEnable")){
				return true;
			}
			return false;
		}else if ( major >= 5 || (major == 4 && minor >= 15) ) {
			SystemEventManager manager = SystemEventManager.getInstance();
			if(invokeBooleanGetter(manager, "getLimitScrnDisplay")){
				return true;
			}
			if(invokeBooleanGetter(manager, "getAuthScrnDisplay")){
				return true;
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Execute the Getter of a boolean type and receives the return value.
	 *
	 * @param invoker the manager whose getter is executed
	 * @param getter This is the method name (java.lang.String) to be executed.
	 * @return boolean Return value of a method, false when it could not be executed
	 */
	private static boolean invokeBooleanGetter(SystemEventManager invoker, String getter){
		boolean ret = false;
		try{
			Class clz = invoker.getClass();
			// Reflection keeps this compiling against SDKs that lack the getter. Any failure,
			// including a null result, counts as false.
			Method method = clz.getMethod(getter, (Class[])null);
			Boolean value = (Boolean)method.invoke(invoker, (Object[])null);
			ret = value.booleanValue();
		}catch(Throwable t){
			ret = false;
		}
		return ret;
	}

	/**
	 * Checks whether the operation panel is limited on a screen display.(for DSDK 10.xx or later)
	 *
	 * @return
	 *   true : There is no screen display for the operation panel. Thus, it is limited.
	 *   false : It is not limited on the display with other Xlets.
	 */
	private static boolean isPanelScreenLimited(){
		boolean result = false;

		try{
			Class panelManagerClass = Class.forName("jp.co.velralio.dsdk.osgi.service.panelManager.PanelManager");
			Method getInstance = panelManagerClass.getMethod("getInstance", null);
			Object panelManagerInstance = getInstance.invoke(null, null);
			Method getSystemScrnState = panelManagerInstance.getClass().getMethod("getSystemScrnState", null);
			// Auto-unboxing a null result throws, and the catch below turns that into false.
			boolean systemScrnState = (Boolean)getSystemScrnState.invoke(panelManagerInstance, null);
			if(systemScrnState){
				result = systemScrnState;
			}else{
				Method getAuthScrnState = panelManagerInstance.getClass().getMethod("getAuthScrnState", null);
				boolean authScrnState = (Boolean)getAuthScrnState.invoke(panelManagerInstance, null);
				result = (authScrnState ? true: false);
			}
		}catch(Throwable t){
			result = false;
		}

		return result;
	}

	/**
	 * Checks whether an Xlet is visible and is an owner.
	 */
	public static boolean isVisibleOwnXlet(){
		if(isDsdkEmulator()){
			Log.log(XGPSystem.class, "isEmulator ? true");
			return true;
		}

		boolean isOwner = false;
		if(isAuthServiceSupported()){
			SystemEventManager manager = SystemEventManager.getInstance();
			isOwner = manager.isOwner();
		}
		Log.log(XGPSystem.class, "Owner ? " + isOwner);

		boolean isVisible = false;
		// Both checks are logged even when ownership is already false, to aid diagnosis.
		String visiblePid = SdkjUtil.getVisibleXletProductId(xletContext);

		if(visiblePid != null){
			if(visiblePid.equalsIgnoreCase(XgSDiPApplication.getAppInforMgr().getProductID())){
				isVisible = true;
			}else{
				StateLogUtil.getInstance().writeLog("SFM-E", "VisiblePID = " + visiblePid, "XGPSystem", "isVisibleOwnXlet");
			}
		}
		Log.log(XGPSystem.class, "Visible ? " + isVisible);

		if(isOwner && isVisible){
			return true;
		}
		return false;
	}

	/**
	 * This is a check to determine whether an authentication service is supported.
	 *
	 * @return
	 *   true : an authentication service is supported
	 *   false : an authentication service is NOT supported
	 */
	public static boolean isAuthServiceSupported(){
		int major = getDsdkMajorVer();
		int minor = getDsdkMinorVer();
		if( major >= 5 || (major == 4 && minor >= 15)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * This is a check to determine whether a server is registered.
	 *
	 * @return
	 *   true : a server is registered
	 *   false : a server is NOT registered
	 */
	public static boolean isRegisteredServer(){
		boolean ret = false;

		// Any non-empty common.remoteSites list counts as registered. Entries are not validated.
		String[] cabinets = globalConfiguration.getStringArray("common.remoteSites", new String[]{});
		if(cabinets.length > 0){
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the current language.
	 */
	public static Language getCurrentLanguage() { return currentLanguage; }

	/**
	 * Sets the current language from the given locale name.
	 *
	 * @param strLang
	 */
	static void setCurrentLanguage(String strLang) {
		Language defaultLang = loadDefaultLanguage();
		currentLanguage = findLanguage(strLang, defaultLang);
	}

	/**
	 * Searched from the local language list and returns an object (if it is not found, it returns the specified default object).
	 *
	 * @param strLang java.lang.String: Local language name
	 * @param defaultLang Language: Default language
	 * @return Language
	 */
	private static Language findLanguage(String strLang, Language defaultLang) {
		Language retLang = null;
		// The language list is rebuilt from configuration on every call, so configuration changes
		// take effect without caching.
		List langList = new ArrayList();
		String[] languageArray = globalConfiguration.getStringArray("common.supportedLanguage.internalValue", new String[]{});
		String[] multibyteLanguageArray = globalConfiguration.getStringArray("common.supportedLanguage.multibyteLanguage", new String[]{});
		List multibyteLanguageList = Arrays.asList(multibyteLanguageArray);
		for(int i = 0; i < languageArray.length; i++){
			String locale = languageArray[i];
			String displayName = globalConfiguration.getString("common.supportedLanguage.mixedDisplayName." + locale, "");
			boolean isMultibyteLanguage = false;
			if(multibyteLanguageList.contains(locale)){
				isMultibyteLanguage = true;
			}

			langList.add(new Language(locale, displayName, isMultibyteLanguage));
		}

		for(int i = 0; i < langList.size(); i++){
			String locale = null;

			Language lang = (Language)langList.get(i);
			locale = lang.getLocale();
			// Matching is exact and case-sensitive, so "en_us" does not match "en_US".
			if (locale != null && locale.equals(strLang)){
				retLang = lang;
				break;
			}
		}
		if (retLang == null)
		{
			retLang = defaultLang;
		}
		return retLang;
	}

	/**
	 * Loads the default language in the local environment list and returns it.
	 *
	 * @return Language
	 */
	private static Language loadDefaultLanguage(){
		Language retLang;
		String defaultLanguage = globalConfiguration.getString("common.defaultLanguage", "en_US");
		// Resolves through the supported list, so a configured default that is not listed falls
		// back to en_US.
		retLang = findLanguage(defaultLanguage, fallbackLanguage);
		return retLang;
	}

	/**
	 * Get the DSDK version information from the property.
	 */
	private static void parseDsdkVersion(){
		String dsdkVersion = System.getProperty("dsdk.dsdk.version");
		if(dsdkVersion==null){
			Log.log(XGPSystem.class, "Failed to getDsdkVersion.");
			return;
		}

		// Only the first two dot-separated parts are used, e.g. "10.3.1" gives major 10 and minor
		// 3, and "12" gives 12.0.
		StringTokenizer st = new StringTokenizer(dsdkVersion, ".");
		int countTokens = st.countTokens();
		String majorVer = dsdkVersion;
		String subVer = "0";

		for(int i=0; i < countTokens; i++ ){
			if (i == 0){
				majorVer = st.nextToken();
			}else if(i == 1){
				subVer = st.nextToken();
			}else{
				break;
			}
		}
		// A non-numeric part throws NumberFormatException, which escapes the static initializer
		// and causes class initialization to fail.
		dsdkMajorVersion = Integer.parseInt(majorVer);
		dsdkMinorVersion = Integer.parseInt(subVer);
	}

	/**
	 * Get the DSDK version (Major Ver.) information retained by the DSDK client.
	 *
	 * @return int
	 */
	public static int getDsdkMajorVer(){
		return dsdkMajorVersion;
	}

	/**
	 * Get the DSDK version (Minor Ver.) information retained by the DSDK client.
	 *
	 * @return int
	 */
	public static int getDsdkMinorVer(){
		return dsdkMinorVersion;
	}

	/**
	 * Checks whether the application runs on the DSDK emulator.
	 *
	 * @return boolean
	 *   true:DSDK Emulator
	 *   false:A DSDK machine
	 */
	public static boolean isDsdkEmulator(){
		return GCAdapter.getBooleanWithFullId("tmp.dsdk.isEmulator", false);
	}

	/**
	 * Returns the boot-up language application setting.
	 *
	 * @return the boot-up language application setting.
	 */
	public static Language getStartupAppLanguage() { return startupAppLanguage; }
}
