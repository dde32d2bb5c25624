/*
 * Builds a merged preset XML for an item: it loads the item's plugin preset file and, for each
 * property marked inherit, replaces its value elements with values found by walking up the item
 * tree. PresetLocator opens files and resolves the parent data ID, and PresetDocument parses them
 * into PluginInfo and PresetProperty wrappers over kXML elements. The wrappers rewrite value
 * children in place, so the returned Document carries the result. Resolution recurses through
 * ancestors until a property is not marked inherit or an ancestor lacks the file, plugin or
 * property; internal ErrorKind values are mapped to public InheritanceExceptionType values.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.kxml2.kdom.Document;

/**
 * プラグインプリセット設定ファイルを継承します。
 */
public class Inheritance {

	/**
	 * プラグインプリセット設定ファイルの存在するアイテムツリー上の位置を特定します。
	 */
	private PresetLocator source = null;

	/**
	 * 共有インスタンス
	 */
	private static Inheritance instance = null;

	/**
	 * インスタンスを取得します。
	 *
	 * @return インスタンス
	 */
	public static Inheritance getInstance() {
		// The shared instance is created on the first call, and the PresetLocator it builds is
		// reused by every later call.
		if (instance == null) {
			instance = new Inheritance();
		}
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	private Inheritance() {
		source = new PresetLocator();
	}

	/**
	 * プラグインプリセット設定ファイルを継承して生成したプリセット情報 XML を提供します。
	 * @param itemId アイテムID
	 * @param language 言語コード
	 * @return  プラグインプリセット設定ファイル XML
	 * @throw InheritanceException
	 */
	public Document getMergedPreset(String itemId, String language)
	throws InheritanceException {
		InputStream stream = null;
		try {
			// Unlike during parent resolution, a FILE_NOT_SET or PARAMETER_ERROR here is not a
			// fallback; toInheritanceException has no branch for either, so both become
			// UNEXPECTED.
			stream = source.openPresetStream(itemId, language);
			PresetDocument presetDoc = new PresetDocument(
					stream, itemId, language);
			// 全てのプラグインについて処理。
			List plugins = presetDoc.getPlugins();
			for (int plugIndex = 0; plugIndex < plugins.size(); plugIndex++) {
				PluginInfo plugin = (PluginInfo)plugins.get(plugIndex);

				// 各プラグインの全プロパティについて処理。
				List properties = plugin.getProperties();
				for (int propIndex = 0; propIndex < properties.size(); propIndex++) {
					// Each property's values are replaced by the resolved list. For a property not
					// marked inherit, that list is its own value elements, which mergeValues
					// removes and then appends again.
					PresetProperty property =
						(PresetProperty) properties.get(propIndex);

					// 親の Value 要素リストを取得し、継承する
					property.mergeValues(
							resolveInheritedValues(
									presetDoc, plugin.getKey(), property));
					// Removing the inherit attribute after merging leaves no inherit marker on the
					// property in the returned document.
					property.clearInherit();
				}
			}
			// The returned Document is the same tree the wrappers edited, so it reflects every
			// merge made above.
			return presetDoc.getDocument();
		} catch (PresetException e) {
			throw toInheritanceException(e);
		} finally {
			// The stream is closed on both success and failure, and a close error is ignored so it
			// does not replace the result or the exception already thrown.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 継承したプラグインプリセットをすべての言語で提供します。
	 * @param itemId アイテムID
	 * @return 言語コード（internalValue）をキーとするプリセット情報 MAP
	 */
	public Map getMergedPresetAllLang(String itemId) throws InheritanceException {
		Map converted = new HashMap();
		GlobalConfiguration gconf = null;

		gconf = (GlobalConfiguration)InstanceProvider.getInstance(
				"GlobalConfiguration");
		// Each configured internal language code gets its own full merge, and a failure for any
		// language throws and discards the maps already collected.
		String[] langs = gconf.getStringArray(
				"common.supportedLanguage.internalValue");
		for (int i = 0; i < langs.length; i++) {
			String language = langs[i];
			converted.put(language,
					getMergedPreset(itemId, language));
		}
		return converted;
	}

	/**
	 * 与えられたプロパティの継承後のValue要素リストを取得します。
	 * @param currentDoc 現在のタグ構成が格納されたDocument
	 * @param key PluginKey
	 * @param property PresetProperty
	 * @return 継承後のValue要素リスト
	 * @throws InheritanceException
	 */
	private List resolveInheritedValues(
			PresetDocument currentDoc, PluginKey key, PresetProperty property)
		throws InheritanceException {

		// 自身の Value 要素を返す場合
		if (property.isInherit() == false) {
			// inherit属性がfalseの場合は自分自身を継承
			return property.getValueElements();

		} else {
			// 親の Value 要素リストを取得する場合

			// 親データをパース
			InputStream parentStream = null;
			try {
				// プリセット設定継承
				// 現在データの保持items直下を親とする
				String currentItemId = currentDoc.getItemId();
				String language = currentDoc.getLanguage();

				// The parent is the data ID chosen by resolveDataId (the system parent, otherwise
				// the group's profile), and its file is opened in the same language.
				String parentItemId = source.resolveDataId(currentItemId);
				parentStream = source.openPresetStream(parentItemId, language);

				PresetDocument parentDoc = new PresetDocument(
						parentStream, parentItemId, language);

				//	継承先に同id要素が存在するか確認し、
				//  存在すれば属性情報は継承
				//　存在しない場合は自分の情報を返す
				String propertyId = property.getId();
				// findPlugin and findProperty throw instead of returning null when the parent
				// lacks the plugin key or property ID, and both exceptions are caught below as a
				// fallback to this property's own values.
				PluginInfo parentPlugin = parentDoc.findPlugin(key);  //属性情報を継承
				PresetProperty parentProp = parentPlugin.findProperty(propertyId); //継承用のValue要素
				// Recursing with the parent's property continues upward while each ancestor also
				// marks the property inherit. It stops at the first ancestor that does not and
				// returns that ancestor's value elements.
				return resolveInheritedValues(parentDoc, key, parentProp);

			} catch (PresetException e) {
				// 親データ未設定の場合は自身のValue要素を返す
				if ((e.getErrorKind() == ErrorKind.FILE_NOT_SET) || (e.getErrorKind() == ErrorKind.ITEM_NOT_EXIST)) {
					// An ancestor with no preset file (FILE_NOT_SET) or an item that does not
					// exist ends the chain quietly, while any other kind aborts the whole merge.
					return property.getValueElements();
				} else {
					throw toInheritanceException(e);
				}
			} catch (PluginNotFoundException e) {
					// 対象プラグインなし
					return property.getValueElements();
			} catch (PropertyNotFoundException e) {
				// 対象プロパティなし
				return property.getValueElements();
			} finally {
				// The parent stream stays open during the deeper recursive calls and is closed
				// after they return; the returned elements were already parsed into the tree.
				try {
					if (parentStream != null) {
						parentStream.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * PresetException を InheritanceException に変換します。
	 * @param e 変換元の例外
	 * @return 変換後の例外
	 */
	private static InheritanceException toInheritanceException(PresetException e) {
		// Kinds are matched by identity. PARAMETER_ERROR, FILE_NOT_SET and UNEXPECTED all fall
		// through to UNEXPECTED, and the original message is kept.
		if (e.getErrorKind() == ErrorKind.FILE_NOT_FOUND) {
			return new InheritanceException(
					InheritanceExceptionType.FILE_NOT_FOUND, e.getMessage());
		}
		else if (e.getErrorKind() == ErrorKind.ITEM_NOT_EXIST) {
			return new InheritanceException(
					InheritanceExceptionType.ITEM_NOT_EXIST, e.getMessage());
		}
		else if (e.getErrorKind() == ErrorKind.IO_EXCEPTION) {
			return new InheritanceException(
					InheritanceExceptionType.IO_EXCEPTION, e.getMessage());
		}
		else if (e.getErrorKind() == ErrorKind.NON_EXECUTABLE_OPERATION) {
			return new InheritanceException(
					InheritanceExceptionType.NON_EXECUTABLE_OPERATION, e.getMessage());
		}
		return new InheritanceException(
				InheritanceExceptionType.UNEXPECTED, e.getMessage());
	}
}
