/*
 * Exposes the supported language list in priority order, with or without display names, by
 * returning LanguagePriority's lists directly with nothing added.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.List;

import jp.co.velralio.xgp.sdip.util.LanguagePriority;

public class SystemLanguage
{
	
	/**
	 * サポートされている言語の一覧を優先順位の順で返却します。
	 */
	public static List getSupportedLanguages()
	{
		return LanguagePriority.getLanguagesInPriorityOrder();
	}
	
	/**
	 * サポートされている言語の一覧を、表示名を対応づけて優先順位の順で返却します。
	 */
	public static List getSupportedLanguagesWithDisplayName()
	{
		return LanguagePriority.getLanguagesWithDisplayNameInPriorityOrder();
	}
}
