/*
 * Parses one preset XML stream into a kXML Document and keeps a PluginInfo for each plugin element
 * found under the root's plugins element. The item ID and language are stored so that Inheritance
 * can locate the parent file in the same language and so that lookup failures can name the file.
 * The Document is the live tree the PluginInfo and PresetProperty wrappers point into, so edits
 * made through them show up in what getDocument returns. Parse failures surface as
 * InheritanceException with INVALID_XML or IO_EXCEPTION.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 1つのプラグインプリセット設定を扱います。
 * 
 */
final class PresetDocument {

	/**
	 * アイテムID
	 */
	private String itemId = "";
	/**
	 * 言語コード
	 */
	private String language = "";

	/**
	 * プラグインタグ一覧
	 */
	private List plugins = null;

	/**
	 * Document
	 */
	private Document document = null;

	/**
	 * コンストラクタ
	 * @param inputStream 入力ストリーム
	 * @param itemId アイテムID
	 * @param language 言語コード
	 */
	PresetDocument(InputStream inputStream, String itemId, String language)
	throws InheritanceException {
		this.itemId = itemId;
		this.language = language;
		// The whole document is parsed here, while the caller keeps ownership of the stream and
		// closes it afterwards.
		document = parseDocument(createXmlParser(inputStream));
		// Plugins are read once at construction, so later edits to the tree do not change this
		// list.
		plugins = readPlugins(document);
	}

	/**
	 * Documentを返します。
	 */
	final Document getDocument() {
		return document;
	}

	/**
	 * 指定のPluginKeyのPluginInfoを返します。
	 * @param key 取得したいPluginKey
	 * @return 指定のPluginKeyのPluginInfo
	 * @throws PluginNotFoundException
	 */
	final PluginInfo findPlugin(PluginKey key)
	throws PluginNotFoundException {
		for (int i = 0; i < plugins.size(); i++) {
			PluginInfo info = (PluginInfo)plugins.get(i);
			// Matching uses PluginKey equality on both id and type, so a parent plugin with the
			// same id but a different type is not found.
			if (key.equals(info.getKey())) return info;
		}

		// このPresetDocument内にKeyが一致する項目がない場合は例外を投げる。
		StringBuffer message = new StringBuffer();
		// For language ja and item X, the message names PresetXML_ja of the item "X" along with
		// the key's id and type.
		message.append("Informations of the plugin ");
		message.append("\"");
		message.append(key.toString());
		message.append("\"");
		message.append(" is not exists in PresetXML_");
		message.append(language);
		message.append(" of the item ");
		message.append("\"");
		message.append(itemId);
		message.append("\".");

		throw new PluginNotFoundException(message.toString());
	}

	/**
	 * Plugins を取得します。
	 * @return　PluginInfo のリスト
	 */
	final List getPlugins() {
		return plugins;
	}

	/**
	 * アイテムIDを取得します。
	 * @return アイテムID
	 */
	final String getItemId() {
		return itemId;
	}

	/**
	 * 言語コードを取得します。
	 * @return 言語コード
	 */
	final String getLanguage() {
		return language;
	}

	/**
	 * PresetDocument のDomツリーを構築します。
	 * @param parser 準備された KXmlParser
	 * @return Document
	 * @throws InheritanceException
	 */
	private static Document parseDocument(KXmlParser parser)
	throws InheritanceException {
		Document document = null;
		try {
			document = new Document();
			// Malformed XML becomes INVALID_XML and a read failure becomes IO_EXCEPTION, with the
			// parser's message kept.
			document.parse(parser);
		} catch (XmlPullParserException e) {
			throw new InheritanceException(
					InheritanceExceptionType.INVALID_XML, e.getMessage());
		} catch (IOException e) {
			throw new InheritanceException(
					InheritanceExceptionType.IO_EXCEPTION, e.getMessage());
		}
		return document;
	}

	/**
	 * InputStream から KXmlParser を構築します。
	 * @param inputStream
	 * @return KXmlParser
	 * @throws InheritanceException
	 */
	private static KXmlParser createXmlParser(InputStream inputStream)
	throws InheritanceException {
		KXmlParser parser = new KXmlParser();
		try {
			// UTF-8 is passed as the stream's encoding, and a failure to set up the input is
			// reported as INVALID_XML.
			parser.setInput(inputStream, "UTF-8");
			return parser;
		} catch (XmlPullParserException e) {
			throw new InheritanceException(
					InheritanceExceptionType.INVALID_XML, e.getMessage());
		}
	}

	/**
	 * Document のPluginsをすべて PluginInfoに変換して返します。
	 * 
	 * @param document
	 * @return PluginInfo のリスト
	 */
	private List readPlugins(Document document) {
		// ルートタグを取得
		Node root = document.getRootElement();

		// ルートタグの下のPluginsタグの子要素のplugin要素をリストに格納
		Node pluginsTag = root.getElement("", "plugins");
		// Only direct children of the plugins element named exactly plugin are collected; other
		// elements and text nodes are ignored.
		String pluginTagName = "plugin";
		Node parentNode = pluginsTag;
		List resultList = new ArrayList();
		int childCount = parentNode.getChildCount();

		for (int i = 0; i < childCount; i++) {
			Element child = parentNode.getElement(i);
			if (child != null) {
				String chName = child.getName();
				if (pluginTagName.equals(chName)) {
					resultList.add(child);
				}
			}
		}

		List elements = resultList;

		// PluginInfoを生成する
		List infos = new ArrayList();
		// A second pass wraps each collected element in a PluginInfo, keeping document order.
		for (int i = 0, n = elements.size(); i < n; i++) {
			Element plugin = (Element) elements.get(i);
			PluginInfo info = new PluginInfo(plugin);
			infos.add(info);
		}
		return infos;
	}
}
