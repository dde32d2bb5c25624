package jp.co.velralio.xgp.sdip.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

public class LanguagePriority{

	/**
	 * Get languages in priority order.
	 * @return A List containing languages.
	 */
	public static List getLanguagesInPriorityOrder() {
		GlobalConfiguration config = getGlobalConfiguration();
		return sortLanguages(config, false, false);
	}

	/**
	 * Get languages as map with display name in priority order.
	 * @return A List containing languages.
	 */
	public static List getLanguagesWithDisplayNameInPriorityOrder() {
		GlobalConfiguration config = getGlobalConfiguration();
		return sortLanguages(config, true, false);
	}

	/**
	 * Get languages as map with mixed display name in priority order.
	 * @return A List containing languages.
	 */
	public static List getLanguagesWithMixedDisplayNameInPriorityOrder() {
		GlobalConfiguration config = getGlobalConfiguration();
		return sortLanguages(config, true, true);
	}

	/**
	 * Get system default language.
	 * @return Default language as a String.
	 */
	public static String getSystemDefaultLanguage() {
		GlobalConfiguration config = getGlobalConfiguration();
		String defaultLang = null;

		if (config
				.containsKey("system-settings.general.default-language"))
			defaultLang = config
					.getString("system-settings.general.default-language");

		return defaultLang;
	}

	/**
	 * 言語優先順位でソートした言語リストを返す
	 * @return 言語リスト
	 */
	private static List sortLanguages(
			GlobalConfiguration config,
			boolean bDisplayName,
			boolean bMixed)
	{
		return sortLanguagesByPriority(
			config, "common.supportedLanguage", bDisplayName, bMixed);
	}

	/**
	 * Reads "<prefix>.internalValue" and orders the languages by "<prefix>.priority.<language>"
	 * ascending, with a default of 999. Languages sharing a priority are kept together in the
	 * order listed. With bDisplayName, each element is a one-entry map from language to
	 * display name, or to mixed display name when bMixed is set. Returns an empty list when no
	 * languages are configured.
	 */
	static List sortLanguagesByPriority(
			GlobalConfiguration config,
			String propertyPrefix,
			boolean bDisplayName,
			boolean bMixed)
	{
		List orderedLangs = new ArrayList();

		String key = propertyPrefix + "." + "internalValue";
		String[] allLanguages = config.getStringArray(key);
		if (allLanguages != null)
		{
			// 優先順位の値の昇順で言語リストを作成する
			TreeMap tm = new TreeMap();
			for (int i = 0; i < allLanguages.length; i++)
			{
				String language = allLanguages[i];
				key = propertyPrefix + "." +
						"priority" + "." + language;
				long priority =
					config.getLong(key, 999L);
				List samePriority = (List)tm.get(new Long(priority));
				if (samePriority == null)
				{
					samePriority = new ArrayList();
					tm.put(new Long(priority), samePriority);
				}

				if (bDisplayName)
				{
					Map languageMap = new HashMap();
					String displayName = null;
					if (!bMixed)
					{
						key = propertyPrefix + "." +
							"displayName" + "." + language;
						displayName = config.getString(key);
					}
					else
					{
						key = propertyPrefix + "." +
							"mixedDisplayName" + "." + language;
						displayName = config.getString(key);
					}
					languageMap.put(language, displayName);
					samePriority.add(languageMap);
				}
				else
				{
					samePriority.add(language);
				}
			}

			int size = tm.size();
			for (int i = 0; i < size; i++)
			{
				// Draining with firstKey yields the values in ascending priority order.
				orderedLangs.addAll((List)tm.remove(tm.firstKey()));
			}
		}
		return orderedLangs;
	}

	static GlobalConfiguration getGlobalConfiguration() {
		return (GlobalConfiguration)InstanceProvider.getInstance(
					"GlobalConfiguration");
	}
}
