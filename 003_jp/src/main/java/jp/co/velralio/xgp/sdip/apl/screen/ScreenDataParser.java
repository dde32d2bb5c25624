/*
 * Reads a screen XML file's screen_data element and, for application setting screens, copies each
 * plugin sub-screen's elements into the matching plugin entry under plugin_settings. doMarge is
 * the entry point; it uses parseScreenData for the main file and parsePluginSection, which wraps
 * the result in a PluginSection, for each sub-screen file. Two static helpers turn an already
 * parsed document's plugin_settings and metadata sections into maps. Parse failures are printed
 * and give null, and each parser is destroyed after use.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenDataMarger;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.KPullParserWrapper;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlGetter;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class ScreenDataParser implements ScreenDataMarger {
	/**
	 * Returns the parsed screen_data element, enriched in place with plugin sub-screen children
	 * when the screen is a settings screen. Otherwise it returns the element exactly as parsed,
	 * and null if parsing failed.
	 */
	public Element doMarge(Screen screen) {
		String screenID = screen.getScreenID();
        String path = screen.getScreenPath();
        Element dataElement = parseScreenData(path);

        // アプリ設定画面の場合
        Map attributes = screen.getScreenAttibutes();
        boolean isApplicationSettingScreen = false;
        // The match ignores case. For example {name=Service} or {id=CONFIGURATION} selects the
        // settings path, while {name=config} does not.
        if ( ( ( attributes.containsKey("name") ) &&
              ( "service". equalsIgnoreCase( (String)attributes.get( "name"))) ) ||
             ( ( attributes.containsKey("id"  ) ) &&
             ( "configuration". equalsIgnoreCase( (String)attributes.get( "id" ))) ) ){
            isApplicationSettingScreen = true;
        }

        //アプリ設定プラグイン画面のマージ
        if (isApplicationSettingScreen){
            Map subscreenMap = screen.getSubScreenContext();
            Set keys = subscreenMap.keySet();
            Iterator it = keys.iterator();
            // Without a plugin_settings child no sub-screen is parsed at all, and the element is
            // returned unmerged.
            Element ss = KDomUtil.findChildElement(dataElement, "plugin_settings");
            if (ss != null){
                while(it.hasNext()){
                    // Children are appended in the key iteration order of the sub-screen map,
                    // which decides their order inside each plugin entry.
                    ScreenContext context = (ScreenContext) subscreenMap.get((String) it.next());
                    String subScreenPath = context.getScreenPath();
                    String subScreenID = context.getScreenId();
                    //解析
                    PluginSection data = parsePluginSection( subScreenPath  );
                    if ( data != null ){
                        //書き込み
                        Element sr =
                            KDomUtil.findChildElement( ss, "plugin", data.getAttributes());
                        if ( sr != null ){
                            Element[] elements = data.getChildren();
                            for ( int i = 0; i < elements.length; i++ ){
                                KDomUtil.addElement( sr, elements[ i ] );
                            }
                        }
                    }
                }
            }
        }
        return dataElement;
	}

    //画面テキスト取得(screen data)
    private static Element parseScreenData( String screenFile ) {
        KPullParserWrapper parser = null;
        Element xmlBody = null;
        try{
            parser = new KPullParserWrapper( screenFile );
            if ( parser.findParser("screen_data") ){
                xmlBody = parser.parseElement();
            }
        } catch ( IOException e ){
            e.printStackTrace();
        } catch ( XmlPullParserException xe){
            xe.printStackTrace();
        } finally {
            if ( parser != null ){
                parser.destroy();
            }
        }
        return xmlBody;
    }

    //画面テキスト取得(plugins)
    private class PluginSection{
        private Map attributes;
        private Element element;
        public final void load( Element element ){
            this.attributes = KDomUtil.getAllAttrubtes( element );
            this.element = element;
        }
        public final Map getAttributes(){
            return this.attributes;
        }
        public final Element[] getChildren(){
            return KDomUtil.getChildElements(element);
        }
    }

    /**
     * Requires a plugin element after screen_data in the file. The result is null if either
     * element is missing or parsing fails, so callers must check for null.
     */
    private PluginSection parsePluginSection( String screenFile ) {
        KPullParserWrapper parser = null;
        PluginSection section = null;
        try{
            parser = new KPullParserWrapper( screenFile );
            if ( parser.findParser( "screen_data") ){
                if ( parser.findParser("plugin")){
                    section = new PluginSection();
                    section.load( parser.parseElement());
                }
            }
        } catch ( IOException e ){
            e.printStackTrace();
        } catch ( XmlPullParserException xe){
            xe.printStackTrace();
        } finally {
            if ( parser != null ){
                parser.destroy();
            }
        }
        return section;
    }

    //パラメータ取得
    public static Map getPluginsParameter( Document document){
        Map map = new HashMap();
        if ( document != null ){
            Element rootElement = document.getRootElement();
            Element pluginSection =  KDomUtil.findChildElement( rootElement, "plugin_settings" );
            if ( pluginSection != null ){
                PluginSettingsXmlGetter  xmlGetter = new PluginSettingsXmlGetter ( pluginSection );
                List plugins = xmlGetter.getPluginList();
                if ( plugins != null ){
                    for ( int i = 0; i < plugins.size(); i++ ){
                        Map parameterMap = (Map) plugins.get( i );
                        Map pluginProperties = xmlGetter.getPluginProperties( parameterMap );
                        map.put( parameterMap, pluginProperties );
                    }
                }
            }
        }
        return map;
    }

    public static Map getMetadataProperties( Document document){
        Map map = new HashMap();
        if (document != null) {
            Element rootElement = document.getRootElement();
            Element pluginSection = KDomUtil.findChildElement(rootElement, "metadata");
            if (pluginSection != null) {
                PropertiesXmlGetter xmlGetter = new PropertiesXmlGetter(pluginSection);
                // When metadata exists, the getter's own map is returned in place of the empty
                // HashMap created above.
                map = xmlGetter.getProperties();
            }
        }
    return map;
    }

}
