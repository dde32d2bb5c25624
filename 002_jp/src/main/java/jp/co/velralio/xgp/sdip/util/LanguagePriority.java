/*
 * Builds lists of the supported languages from GlobalConfiguration, ordered by each language's
 * configured priority number. The three public list methods all call _getLanguagesInPriorityOrder
 * and differ only in whether entries are plain codes, code-to-display-name maps or
 * code-to-mixed-display-name maps. getSystemDefaultLanguage reads one setting separately.
 */
package jp.co.velralio.xgp.sdip.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * ＜概要＞ 言語優先順のクラスです。
 *
 */
public class LanguagePriority {

	private static final String GLOBALCONFIGURATION_COMPONENT_NAME = "GlobalConfiguration";
	private static final String GC_SUPPORTED_LANG_INTERNAL_VALUE = "common.supportedLanguage.internalValue";
	private static final String GC_SUPPORTED_LANG_DISPLAY_NAME = "common.supportedLanguage.displayName";
	private static final String GC_SUPPORTED_LANG_MIXED_DISPLAY_NAME = "common.supportedLanguage.mixedDisplayName";
	private static final String GC_SUPPORTED_LANG_PRIORITY = "common.supportedLanguage.priority";
	private static final String GC_SYSTEM_DEFAULT_LANG = "system-settings.general.default-language";
	private static final String GC_SEPARATOR = ".";

	/**
	 * <p>
	 * <b>概要</b><br>
	 * 本メソッドは優先順位に従って言語のリストを返します。
	 * <hr>
	 * </p>
	 * 
	 * @param なし
	 * @return 優先順位に従い実行環境に利用することができる言語のリストが返されます。
	 */
	public static List getLanguagesInPriorityOrder() {
		// Flags false, false give plain language codes.
		return _getLanguagesInPriorityOrder(getGlobalConfigInstance(), false,
				false);
	}

	/**
	 * <p>
	 * <b>概要</b><br>
	 * 本メソッドは 優先順位に従って言語のリストを返します。
	 * <hr>
	 * </p>
	 * 
	 * @param なし
	 * @return 優先順位に従い実行環境に利用することができる言語の、各言語のGlobalConfigurationに定義された表示名のリストが返されます。
	 */
	public static List getLanguagesWithDisplayNameInPriorityOrder() {
		// With getDisplayName true and mixed false, each entry is a one-entry map from code to
		// display name.
		return _getLanguagesInPriorityOrder(getGlobalConfigInstance(), true,
				false);
	}

	/**
	 * <p>
	 * <b>概要</b><br>
	 * 本メソッドは 優先順位に従って言語のリストを返します。<br>
	 * 
	 * <hr>
	 * </p>
	 * 
	 * 
	 * 
	 * @param なし
	 * @return 優先順位に従い実行環境に利用することができる言語の、各言語のGlobalConfigurationに定義された混在表示名のリストが返されます。
	 */
	public static List getLanguagesWithMixedDisplayNameInPriorityOrder() {
		// Both flags true: entries map each code to its mixed display name.
		return _getLanguagesInPriorityOrder(getGlobalConfigInstance(), true,
				true);
	}

	/**
	 * <p>
	 * <b>概要</b><br>
	 * 本メソッドはGlobalConfigurationからシステムデフォルトの言語を取得します。<br>
	 * 
	 * <hr>
	 * </p>
	 * 
	 * 
	 * 
	 * @return システムデフォルトの言語。未設定の場合は null。
	 */
	public static String getSystemDefaultLanguage() {
		String systemDefaultLang = null;
		GlobalConfiguration globalConfiguration = getGlobalConfigInstance();
		// The key is checked first so an unset default returns null instead of whatever getString
		// yields for a missing key.
		if (globalConfiguration.containsKey(GC_SYSTEM_DEFAULT_LANG)) {
			systemDefaultLang = globalConfiguration
					.getString(GC_SYSTEM_DEFAULT_LANG);
		}
		return systemDefaultLang;
	}

	private static List _getLanguagesInPriorityOrder(
			GlobalConfiguration globalConfig, boolean getDisplayName,
			boolean mixed) {

		List langList = new ArrayList();

		String[] supportedLanguages = globalConfig
				.getStringArray(GC_SUPPORTED_LANG_INTERNAL_VALUE);
		// No supported-language setting leaves the list empty.
		if (supportedLanguages != null) {
			TreeMap priorityMap = new TreeMap();
			for (int i = 0; i < supportedLanguages.length; ++i) {
				String code = supportedLanguages[i];
				// The priority key is the base name plus "." plus the code; a language without one
				// gets 999, which puts it after any language given a smaller number.
				long priority = globalConfig.getLong(GC_SUPPORTED_LANG_PRIORITY
						+ GC_SEPARATOR + code, 999);
				// Example: ja=1, en unset, zh=1 gives buckets 1:[ja, zh] and 999:[en], so the
				// result is [ja, zh, en].
				List samePriority = (List) priorityMap.get(Long.valueOf(priority));
				if (samePriority == null) {
					samePriority = new ArrayList();
					priorityMap.put(Long.valueOf(priority), samePriority);
				}

				// in case when getDisplayName is true
				if (getDisplayName) {
					Map langMap = new HashMap();
					String displayMultiLang = null;

					if (!mixed)
						displayMultiLang = globalConfig
								.getString(GC_SUPPORTED_LANG_DISPLAY_NAME
										+ GC_SEPARATOR + code);
					else
						displayMultiLang = globalConfig
								.getString(GC_SUPPORTED_LANG_MIXED_DISPLAY_NAME
										+ GC_SEPARATOR + code);

					langMap.put(code, displayMultiLang);

					// Priorities are keyed as numbers, so TreeMap sorts them numerically. Languages
					// with equal priority are kept together in configuration order.
					samePriority.add(langMap);
				} else {
					samePriority.add(code);
				}
			}

			// The size is taken before the loop because each remove shrinks the map.
			int numLangs = priorityMap.size();
			for (int i = 0; i < numLangs; ++i) {
				// Removing the first key each time drains the buckets from lowest to highest
				// priority.
				langList.addAll((List) priorityMap.remove(priorityMap.firstKey()));
			}
		}

		return langList;
	}

	/**
	 * Shared lookup of the "GlobalConfiguration" component used by every method here.
	 */
	static GlobalConfiguration getGlobalConfigInstance() {
		return (GlobalConfiguration) InstanceProvider
				.getInstance(GLOBALCONFIGURATION_COMPONENT_NAME);
	}
}
