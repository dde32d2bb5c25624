/*
 * Reads device and application settings and turns them into values the rest of the application
 * uses, all through static methods on a class that can't be instantiated. A GlobalConfiguration
 * obtained once at class load feeds the supported-language list, while GCAdapter supplies the
 * cache size, the log and dialog flags and the keyboard settings. getSystemDefaultLanguage asks
 * the system for its language, falls back to the JVM locale and then to English, and matches the
 * code against getSupportedLanguage. setUIPartsSystemInfo copies keyboard type, USB IDs, key
 * layout, word path and soft keyboard kinds into the UIPartsSystem singleton.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;

import org.apache.commons.lang.StringUtils;

public final class XgAppUtil {
	
	// System GC Key 定数
	public static final String GC_MFP_KEYBOARD_TYPE 	= "mfp.keyboard.type";
	public static final String GC_MFP_USBKEY_VENDOR_ID 	= "mfp.keyboard.vendorId";
	public static final String GC_MFP_USBKEY_PRODUCT_ID = "mfp.keyboard.productId";
	public static final String GC_MFP_USBKEY_LAYOUT_MAP = "mfp.keyboard.layout";
	
	//SoftKeyboard
	public static final String GC_MFP_SOFTKEY_KIND_MAP  = "mfp.softkeyboard.kind";
	//リソースマッパー
	private static ResourceMapper resourceMapper = new ResourceMapper();
	//グローバルコンフィグレーションの取得.
	private static GlobalConfiguration globalConfiguration;
	//初期化処理.
	static {
		//グローバルコンフィグレーション取得.
		try {
		    // Runs once when the class loads; rethrowing as IllegalStateException makes the first
		    // use of the class fail with ExceptionInInitializerError, so no method here ever runs
		    // without a configuration.
		    globalConfiguration = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * コンストラクタ.
	 * 
	 */
	private XgAppUtil(){
	}
	
	/**
	 * リソースIDからメッセージ文字列を取得します。
	 * @param resourceIDStr リソースID文字列
	 * @return メッセージ文字列
	 */
	public static String getStringFromResourceIDStr(String resourceIDStr, String id){
		String strFromResourceIDStr = null;
		// Argument order: after the fixed component ID, id goes before resourceIDStr, the reverse
		// of this method's parameters.
		strFromResourceIDStr = resourceMapper.getString(XgSDiPConstants.COMPONENT_ID, id, resourceIDStr);
		return strFromResourceIDStr;		
	}
	
	/**
	 * 現在メモリに保持するキャッシュ件数を取得します。<br>
	 * 11未満または取得不可の場合は11を返却します。
	 * @return キャッシュ件数
	 */
	public static long getProjectCacheCount() {
		long result = 0L;
		String gcPath = XgSDiPConstants.GC_PATH_TO_APPLICATION; // "XG-SDiP_Application";
		gcPath += XgSDiPConstants.GC_PATH_DELIMITER; // "."
		gcPath += XgSDiPConstants.GC_APPLI_PROP_PROJECT_CACHE_COUNT_SERVER; // "ProjectCacheSizeForServer";
	    // -1 is the default passed to GCAdapter, so it and anything below 11 become 11: -1 gives
	    // 11, 5 gives 11, 30 stays 30.
	    result = GCAdapter.getLongWithFullId(gcPath, -1);
		if(result < 11)
			result = 11;
				
		return result;
	}
	
	/**
	 * パフォーマンスログを出力するかどうかを返却します。<br>
	   * "XG-SDiP_Application.PerformanceLog"から取得します。
	 * @return true:出力する　false:出力しない
	 */
	public static boolean isPerformanceLogMode() {
		boolean result = false;

		String gcPath = XgSDiPConstants.GC_PATH_TO_APPLICATION; // "XG-SDiP_Application";
		gcPath += XgSDiPConstants.GC_PATH_DELIMITER; // "."
		gcPath += "PerformanceLog";
	    result = GCAdapter.getBooleanWithFullId(gcPath);
		
		return result;
	}
	
	
	/**
	 * システム定義言語を取得します。
	 * @return 言語インスタンス
	 */
	public static Language getSystemDefaultLanguage() {
		final String defaultLanguage = "en_US";
		String systemLangCode = "";
		try {
			// A failure is only printed; systemLangCode stays empty, so the blank check below
			// turns to the JVM locale.
			systemLangCode = SsaAdapter.getInstance().getSystemDefLang();
		} catch (XGAplException e) {			
			// Systemデフォルト語を取得できない場合、JVMのロケールを利用する.
			e.printStackTrace();
		}
		
		if (StringUtils.isBlank(systemLangCode)) {
			Locale locale = Locale.getDefault();
			// The code is built as language_country, e.g. ja and JP give "ja_JP"; a locale with no
			// country gives "ja_", which matches only if the configuration lists that exact text.
			StringBuffer sb = new StringBuffer();
			sb.append(locale.getLanguage());
			sb.append("_");
			sb.append(locale.getCountry());
			systemLangCode = sb.toString();
		}
		
		// The match is exact string equality; no match yields an English entry built here, not
		// read from configuration, with multibyte false.
		Language language = getSupportedLanguage(systemLangCode);
		// サポート言語に該当しない場合「英語」とする.
		if (language == null) {
			language = new Language(defaultLanguage, "English", false);
		}
		
		return language;
	}

    /**
     * 指定ロケールのサポート言語を取得します。
     * @param localeName ロケール
     * @return サポート言語、該当なしの場合はnull
     */
    public static Language getSupportedLanguage(String localeName) {
        Language ret = null;
        // The list is rebuilt from configuration on each call and the first entry whose locale
        // equals localeName wins; localeName must be non-null since equals is called on it.
        List languageList = XgAppUtil.getSupportedLanguage();
        for (int i = 0; i < languageList.size(); i++) {
            Language l = (Language)languageList.get(i);
            if (localeName.equals(l.getLocale())) {
                ret = l;
                break;
            }
        }
        return ret;
    }
	
    /**
     * サポート言語リストを取得します。
     * @return サポート言語リスト
     */
	public static List getSupportedLanguage() {
        List supportedLanguageList = new ArrayList();
		// Both arrays default to empty, so with nothing configured the list is empty and the
		// lookup above returns null; entries keep the order of the internalValue array.
		String[] internalValues = globalConfiguration.getStringArray("common.supportedLanguage.internalValue", new String[0]);
		String[] multibyteLanguages  = globalConfiguration.getStringArray("common.supportedLanguage.multibyteLanguage", new String[0]);
		final List multibyteLanguageList = Arrays.asList(multibyteLanguages);
		for (int i = 0; i < internalValues.length; i++) {
		    final String internalValue = internalValues[i];
		    // The key is the prefix plus the internal value, e.g. "ja_JP" reads
		    // "common.supportedLanguage.mixedDisplayName.ja_JP"; a missing name becomes an empty
		    // string, not null.
		    final String displayName = globalConfiguration.getString("common.supportedLanguage.mixedDisplayName." + internalValue, "");
		    boolean isMulti = false;
		    if (multibyteLanguageList.contains(internalValue)) {
		    	isMulti = true;
		    }
		    supportedLanguageList.add(new Language(internalValue, displayName, isMulti));
		}
		
		return supportedLanguageList;
	}
	
	
	/**
     * 項目選択時にスキャン完了ダイアログ(処理中)を表示するかどうかを判断します。<br>
     * "XG-SDiP_Application.ShowScanCompleteDialog"から取得します。<br>
     * 取得できなかった場合はtrueとします。
	 * @return true:表示する false:表示しない
	 */
	public static boolean isShowScanCompleteDialog() {
		boolean result = false;
		String gcPath = XgSDiPConstants.GC_PATH_TO_APPLICATION; // "XG-SDiP_Application";
		gcPath += XgSDiPConstants.GC_PATH_DELIMITER; // "."
		gcPath += "ShowScanCompleteDialog"; 
	    result = GCAdapter.getBooleanWithFullId(gcPath, true);
		
		return result;
	}

    /**
     * KeyboardType、およびUsbKeyLayoutを設定します。
     * デバイス依存情報を取得し、UIPartsSystemに值を設定する。
     */
	public static void setUIPartsSystemInfo(){
        // GCから読み込む
        long type = GCAdapter.getLongWithFullId(GC_MFP_KEYBOARD_TYPE, -1);
		// The long is passed on unchecked, so an unreadable type arrives as the default -1.
		UIPartsSystem.getInstance().setKeyboardType(type);

        try{
            String productIdStr = GCAdapter.getStringWithFullId(GC_MFP_USBKEY_PRODUCT_ID);
            // Values are hex without a prefix; "0x" is prepended so Integer.decode parses them, e.g.
            // "04f3" becomes 0x04F3. Values above 7FFF are kept as the same 16 bits in a short, and
            // any parse failure skips setUsbDevice entirely.
            short productId = Integer.decode("0x" + productIdStr).shortValue();
            String vendorIdStr  = GCAdapter.getStringWithFullId(GC_MFP_USBKEY_VENDOR_ID);
            short vendorId = Integer.decode("0x" + vendorIdStr).shortValue();
            
            // Vendor ID goes first in this call, though the product ID is read first.
            UIPartsSystem.getInstance().setUsbDevice(vendorId, productId);
        }catch(NumberFormatException nfe){
            
        }

		// Each later setting has its own try block, so one failure doesn't stop the rest. Entries
		// are split at the first '=', e.g. "a=b=c" gives key "a" and value "b=c"; an entry without
		// '=' makes substring throw, and then no layout is set at all.
		try {
	        String[] layoutArray = GCAdapter.getStringArrayWithFullId(GC_MFP_USBKEY_LAYOUT_MAP);
	        Map layout = new HashMap();
	        for(int i = 0; i < layoutArray.length; i++){
	        	int idx = layoutArray[i].indexOf("=");
	        	String key = layoutArray[i].substring(0, idx);
	        	String value = layoutArray[i].substring(idx + 1);
	        	layout.put(key, value);
	        }
			UIPartsSystem.getInstance().setUsbKeyLayout(layout);
		} catch (Exception e) {
		}
		
		try {
			// A failure getting the catalog path is printed and the word path stays unset.
			UIPartsSystem.getInstance().setWordPath(AppInfoMgr.getCatalogFilePath());
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		try {
	        String[] softKeyboardArray = GCAdapter.getStringArrayWithFullId(GC_MFP_SOFTKEY_KIND_MAP);
	        Map softkeyboard = new HashMap();
	        for(int i = 0; i < softKeyboardArray.length; i++){
	        	int idx = softKeyboardArray[i].indexOf("=");
	        	String key = softKeyboardArray[i].substring(0, idx);
	        	String value = softKeyboardArray[i].substring(idx + 1);
	        	softkeyboard.put(key, value);
	        	// The map is handed over after each entry, so if a later entry fails to split, the
	        	// entries before it have already been applied and only the message is printed.
	        	UIPartsSystem.getInstance().setSoftKeyKind(softkeyboard);
	        }
		} catch (Exception e) {
            System.out.println("fail to Soft keyboard setting.");
		}
		
	}
}
