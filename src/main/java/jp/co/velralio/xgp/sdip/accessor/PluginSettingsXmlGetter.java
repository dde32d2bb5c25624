/*
 * Builds an in-memory list of plugin schemas from plugin settings XML and answers lookups against
 * it. Each constructor takes a different source (a string, a stream, a DOM document or element, or
 * a pull-parser wrapper) and fills the same list: DOM input goes through loadPlugins, and streamed
 * input goes through parsePlugins. The query and update methods then find a plugin by comparing
 * its attribute map with a caller-supplied key map in isSamePlugin. They delegate to that plugin's
 * PropertiesXmlGetter, and getPluginsElement serializes the whole list back into a "plugins"
 * element.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginSettingsXmlGetter {
	
	/**
	 * Holds PluginSchema objects in document order. Every lookup scans this list from the start,
	 * so when two plugins have equal keys, the first one wins.
	 */
	private List pluginSchemas = new ArrayList();
	
	/**
	 * 串からXMLを解析処理
	 * @param sxml xmlの串
	 */
	public PluginSettingsXmlGetter(String sxml) {
		// The wrapper is created and destroyed inside this constructor, unlike the wrapper-taking
		// constructor, where the caller keeps ownership.
		KPullParserWrapper wrapper = null;
		try {
			// The string is encoded as UTF-8 bytes before parsing. A parse or I/O failure is only
			// printed, so the object is still built, holding whatever plugins were read before the
			// error.
			wrapper = new KPullParserWrapper(new ByteArrayInputStream(sxml.getBytes("UTF-8")));
			parsePlugins(wrapper);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (wrapper!= null) {
				// The finally block releases the wrapper whether parsing succeeded or failed.
				wrapper.destroy();
			}
		}
		
	}
	
	/** 
	 * DOMツリーを解析処理
	 * @param document Document
	 */
	public PluginSettingsXmlGetter(Document document) {
		loadPlugins(document.getRootElement());
	}
	
	/**
	 * DOMツリーを解析処理
	 * @param rootElement Element
	 */
	public PluginSettingsXmlGetter(Element rootElement) {
		loadPlugins(rootElement);
	}
	
	/**
	 * 入力ストリームを解析処理
	 * @param in 入力ストリーム
	 */
	public PluginSettingsXmlGetter(InputStream in) {
		KPullParserWrapper wrapper = null;
		try {
			wrapper = new KPullParserWrapper(in);
			parsePlugins(wrapper);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (wrapper!= null) {
				wrapper.destroy();
			}
		}
		
	}
	
	/**
	 * パーサを解析処理
	 * @param wrapper パーザーラッパ
	 */
	public PluginSettingsXmlGetter(KPullParserWrapper wrapper) {
		// Reads from the caller's wrapper without destroying it, so it can be used as a sub-parser
		// inside a larger document, as PresetXmlGetter does.
		parsePlugins(wrapper);
	}
	
	
	/**
	 * Makes one PluginSchema for each direct child named by PluginSettingsXmlConsts.PLUGIN, in
	 * child order.
	 */
	private void loadPlugins(Element element) {
		Element[] ea = KDomUtil.getChildElements(element, PluginSettingsXmlConsts.PLUGIN);
		for (int i = 0; i < ea.length; i++) {
			this.pluginSchemas.add(new PluginSchema(ea[i]));
		}	
	}
	
	private void parsePlugins(KPullParserWrapper wrapper) {
		try {
			// The depth is captured at entry so findParser only looks for "plugin" elements
			// relative to the caller's current position. The loop stops at end of document or when
			// findParser reports no further match.
			int depth = wrapper.getDepth();
			while (XmlPullParser.END_DOCUMENT != wrapper.getEventType()
					&& wrapper.findParser("plugin", depth)) {
				// PluginSchema reads its own element from the wrapper, which moves the parser past
				// that plugin before the next findParser call.
				this.pluginSchemas.add(new PluginSchema(wrapper));
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * プラグイン一覧を返します。
	 * @return プラグイン一覧
	 */
	public List getPluginList() {
		// Returns a fresh list of attribute maps, one per plugin in schema order; an empty schema
		// list gives an empty list.
		List plugins = new ArrayList();
		for (int i = 0; i < pluginSchemas.size(); i++) {
			PluginSchema schema = (PluginSchema) pluginSchemas.get(i);
			plugins.add(schema.getAttributes());
		}
		return plugins;
	}

	/**
	 * プラグインのプロパティー一覧を返します。
	 * @param attr プラグイン属性
	 * @return プロパティ一覧
	 */
	public Map getPluginProperties(Map attr) {
		// If no plugin matches attr, the empty map created here is returned instead of null.
		Map props = new HashMap();
		for (int i = 0; i < pluginSchemas.size(); i++) {
			PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
			Map other =  plugin.getAttributes();
			// Stops at the first plugin whose id and index match according to isSamePlugin.
			if (isSamePlugin(other, attr)) {
				PropertiesXmlGetter repository = plugin.getPropertyRepository();
				props = repository.getProperties();
				break;
			}
		}
		return props;
	}
	
	/**
     * プラグインのプロパティー属性を含めたプロパティー一覧を返します。
     * @return プロパティ一覧
     */
    public List getPluginsProperty() {
        List props = new ArrayList();
        for (int i = 0; i < pluginSchemas.size(); i++) {
            PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
            Map attrib = plugin.getAttributes();
            PropertiesXmlGetter repository = plugin.getPropertyRepository();
            Map ap = new HashMap();
            ap.put(attrib, repository.getProperties());
            // Adding at index i appends, because i always equals the current size. Each entry is a
            // one-entry map from the plugin's attribute map to its property map.
            props.add(i, ap);
        }
        return props;
    }
	
	/**
	 * プラグインの必須プロパティー一覧を返します。
	 * @param attr プラグイン属性
	 * @return プロパティ一覧
	 */
	public Map getRequiredPluginProperties(Map attr) {
		// Same first-match scan as getPluginProperties, but it returns only the properties the
		// repository marks as required; with no match the result is an empty map.
		Map rpp = new HashMap();
		for (int i = 0; i < pluginSchemas.size(); i++) {
			PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
			Map other =  plugin.getAttributes();
			if (isSamePlugin(other, attr)) {
				PropertiesXmlGetter repository = plugin.getPropertyRepository();
				rpp = repository.getRequiredProperties();
				break;
			}
		}
		return rpp;
	}
	
	/**
     * プラグインの非必須プロパティー一覧を返します。
     * @param attr プラグイン属性
     * @return プロパティ一覧
     */
    public Map getNotRequiredPluginProperties(Map attr) {
        Map rpp = new HashMap();
        for (int i = 0; i < pluginSchemas.size(); i++) {
            PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
            Map other =  plugin.getAttributes();
            if (isSamePlugin(other, attr)) {
                PropertiesXmlGetter repository = plugin.getPropertyRepository();
                rpp = repository.getNotRequiredProperties();
                break;
            }
        }
        return rpp;
    }
	
	/**
	 * プラグインの必須プロパティーID一覧を返します。
	 * @param attr プラグイン属性
	 * @return プロパティID一覧
	 */
	public List getPluginRequiredPropIds(Map attr) {
		// With no matching plugin, the result is an empty list.
		List rpp = new ArrayList();
		for (int i = 0; i < pluginSchemas.size(); i++) {
			PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
			Map other =  plugin.getAttributes();
			if (isSamePlugin(other, attr)) {
				PropertiesXmlGetter repository = plugin.getPropertyRepository();
				rpp = repository.getRequiredPropIds();
				break;
			}
		}
		return rpp;
	}
	
	/**
     * プラグインの暗号化のプロパティーID一覧を返します。
     * @param attr プラグイン属性
     * @return プロパティID一覧
     */
    public List getPluginEncryptPropIds(Map attr) {
        // Returns the ids of properties flagged for encryption on the first matching plugin, or an
        // empty list.
        List rpp = new ArrayList();
        for (int i = 0; i < pluginSchemas.size(); i++) {
            PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
            Map other =  plugin.getAttributes();
            if (isSamePlugin(other, attr)) {
                PropertiesXmlGetter repository = plugin.getPropertyRepository();
                rpp = repository.getEncryptPropIds();
                break;
            }
        }
        return rpp;
    }
	
	/**
	 * プラグインのプロパティー型一覧を返します。
	 * @param attr プラグイン属性
	 * @return プロパティ型一覧
	 */
	public Map getPluginPropertyTypes(Map attr) {
		Map props = new HashMap();
		for (int i = 0; i < pluginSchemas.size(); i++) {
			PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
			Map other =  plugin.getAttributes();
			if (isSamePlugin(other, attr)) {
				PropertiesXmlGetter repository = plugin.getPropertyRepository();
				props = repository.getProprtyTypes();
				break;
			}
		}
		return props;
	}
	
	
	/**
	 * Matches on "id" plus "index", where a missing index only matches a missing index. For
	 * example, key {id=A} matches a plugin {id=A} but not {id=A,index=1}, while key {id=A,index=1}
	 * matches only a plugin whose index equals 1.
	 */
	private static boolean isSamePlugin(Map src, Map dst) {
		boolean rc = false;
		if (dst.get("index") == null) {
			if (src.get("id").equals(dst.get("id"))
					&& src.get("index") == null) {
				rc = true;
			}
		} else {
			if (src.get("id").equals(dst.get("id"))
					&& src.get("index") != null
					&& src.get("index").equals(dst.get("index"))) {
				rc = true;
			}
		}
		
		return rc;
	}
	
	/**
	 * プラグイン集合DOMツリー構造を返します。
	 * @return プラグイン集合DOMツリー構造
	 */
	public Element getPluginsElement() {
		// Builds a new "plugins" element and appends each schema's toXml() output in list order.
		Element e = KDomUtil.createElement("plugins");
        int size = pluginSchemas.size();
        for (int i = 0; i < size; i++) {
        	PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
            KDomUtil.addElement(e, plugin.toXml());
        }
		return e;
	}
	
	 /**
     * プラグイン属性を更新します。
     * @param key プラグイン属性（更新対象）
     * @param attr 値にする属性
     */
    public void updatePluginAttributes(Map key, Map attr) {
        // Only the first plugin matching key is updated. A key that matches nothing leaves every
        // plugin unchanged.
        for (int i = 0; i < pluginSchemas.size(); i++) {
            PluginSchema plugin = (PluginSchema) pluginSchemas.get(i);
            Map other =  plugin.getAttributes();
            if (isSamePlugin(other, key)) {
                plugin.updateAttributes(attr);
                break;
            }
        }
    }
	
	/**
	 * 使用したリソースを破棄して下さい。
	 *
	 */
	 public void destroy() {
	 }

}
