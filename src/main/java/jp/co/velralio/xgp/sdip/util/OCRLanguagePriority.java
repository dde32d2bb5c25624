package jp.co.velralio.xgp.sdip.util;

import java.util.List;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

public class OCRLanguagePriority{

	/**
	 * Get languages in priority order.
	 * @return A List containing languages.
	 */
	public static List getLanguagesInPriorityOrder() {
		// Same ordering rules as LanguagePriority, applied to the "dpl-ocr.supportedLanguage"
		// keys. Mixed display names are not offered here.
		GlobalConfiguration config =
				LanguagePriority.getGlobalConfiguration();
		return LanguagePriority.sortLanguagesByPriority(
					config, "dpl-ocr.supportedLanguage", false, false);
	}

	/**
	 * Get languages as map with display name in priority order.
	 * @return A List containing languages.
	 */
	public static List getLanguagesWithDisplayNameInPriorityOrder() {
		GlobalConfiguration config =
				LanguagePriority.getGlobalConfiguration();
		return LanguagePriority.sortLanguagesByPriority(
					config, "dpl-ocr.supportedLanguage", true, false);
	}
}
