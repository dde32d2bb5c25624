package jp.co.velralio.xgp.sdip.apl.screen;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/**
 * Parses screen data and merges plugin settings of sub screens into it.
 */
public class ScreenDataParser implements ScreenDataMarger {

    /**
     * Parses the screen data of the given screen and, for the configuration screen,
     * adds the children of each sub screen's plugin element to the matching plugin setting.
     * @param screen screen to parse
     * @return root element of the screen data
     */
    public Element doMarge(Screen screen) {
        // Not used below.
        String screenId = screen.getScreenID();
        String screenPath = screen.getScreenPath();
        // May be null when parsing fails; findChildElement below then receives null.
        Element root = parseScreenData(screenPath);
        
        // for setting plugin parameters
        Map atts = screen.getScreenAttibutes();

        boolean isConfigPlugin = false;
        // Either a name of "service" or an id of "configuration", in any case, marks the
        // configuration screen.
        if (atts.containsKey("name")) {
            if ("service".equalsIgnoreCase((String)atts.get("name"))) {
                isConfigPlugin = true;
            }
        }
        if (atts.containsKey("id")) {
            if ("configuration".equalsIgnoreCase((String)atts.get("id"))) {
                isConfigPlugin = true;
            }
        }
        
        if (isConfigPlugin) {
            Map subScrMap = screen.getSubScreenContext();
            Iterator itr = subScrMap.keySet().iterator();
            // Without a plugin_settings element the sub screens are not read at all and root is
            // returned unchanged.
            Element plugset = KDomUtil.findChildElement(root, "plugin_settings");
            if (plugset != null) {
                while (itr.hasNext()) {
                    String subId = (String) itr.next();
                    ScreenContext context = (ScreenContext) subScrMap.get(subId);
                    String subScreenPath = context.getScreenPath();
                    // Not used below.
                    String subScreenId = context.getScreenId();
                    PluginInfo plugin = parsePluginInfo(subScreenPath);
                    if (plugin != null) {
                        // The sub screen's plugin element is matched to a setting by its full
                        // attribute set.
                        Element be_added = KDomUtil.findChildElement(plugset, "plugin", plugin.getAttributes());
                        if (be_added != null) {
                            // Children are appended to the matched plugin, so repeating doMarge on
                            // the same tree would add them again.
                            Element[] applying = plugin.getChildElements();
                            for (int i = 0; i < applying.length; i++) {
                                KDomUtil.addElement(be_added, applying[i]);
                            }
                        }
                    }
                }
            }
        }
        
        return root;
    }

    /**
     * @param path path of the screen data file
     * @return the screen_data element, or null if it could not be parsed
     */
    private static Element parseScreenData(String path) {
        KPullParserWrapper parser = null;

        Element element = null;
        try {
             parser = new KPullParserWrapper(path);
             // The element is built only when a screen_data tag is found; otherwise null is
             // returned without an error.
             if (parser.findParser("screen_data")) {
                  element = parser.parseElement();
             }
        } catch (final IOException e) {
             e.printStackTrace();
        } catch (final XmlPullParserException e) {
             e.printStackTrace();
        } finally {
             if (parser != null) {
                 // Released on every path, including parse errors.
                 parser.destroy();
             }
        }
        return element;
    }
    
    /**
     * @param path path of the screen data file
     * @return the plugin element of the screen data, or null if it is missing
     * @see PluginInfo
     */
    private PluginInfo parsePluginInfo(String path) {
        KPullParserWrapper parser = null;
        PluginInfo plinfo = null;
        try {
            parser = new KPullParserWrapper(path);
            // plugin is only searched for after screen_data is found; both must be present for a
            // result.
            if (parser.findParser("screen_data") && parser.findParser("plugin")) {
                 plinfo = new PluginInfo();
                 plinfo.load(parser.parseElement());
          }
        } catch (final IOException e) {
             e.printStackTrace();
        } catch (final XmlPullParserException e) {
             e.printStackTrace();
        } finally {
             if (parser != null) {
                 parser.destroy();
             }
        }
        return plinfo;
    }
    
    /**
     * @return plugin attributes mapped to the plugin properties
     */
    public static Map getPluginsParameter(final Document root) {
        Map pmap = new HashMap();
        if (root != null) {
            final Element pe = KDomUtil.findChildElement(root.getRootElement(), "plugin_settings");
            if (pe != null) {
                final PluginSettingsXmlGetter getter = new PluginSettingsXmlGetter(pe);
                final List pids = getter.getPluginList();
                if (pids != null) {
                    for (int i = 0; i < pids.size(); i++) {
                        final Map hm = (Map) pids.get(i);
                        // Each plugin's attribute map is itself the key, so lookups must use an
                        // equal map.
                        pmap.put(hm, getter.getPluginProperties(hm));
                    }
                }
            }
        }
        return pmap;
    }
    
    public static Map getProperties(final Document root) {
        Map pmap = new HashMap();
        if (root != null) {
            final PropertiesXmlGetter getter = new PropertiesXmlGetter(root);
            // Replaces the empty map with the getter's result.
            pmap = getter.getProperties();
        }
        return pmap;
    }
    
    /**
     * @return properties of the metadata element
     */
    public static Map getMetadataProperties(final Document root) {
        Map pmap = new HashMap();
        if (root != null) {
            final Element pe = KDomUtil.findChildElement(root.getRootElement(), "metadata");
            if (pe != null) {
                final PropertiesXmlGetter getter = new PropertiesXmlGetter(pe);
                pmap = getter.getProperties();
            }
        }
        return pmap;
    }

    
    private final class PluginInfo {
        
        private Map attributes;
        private Element element;
        
        private PluginInfo() {
            
        }
        /**
         * @param e plugin element
         */
        public final void load(final Element e) {
            this.attributes = KDomUtil.getAllAttrubtes(e);
            this.element = e;
        }
        
        /**
         * @return attributes of the plugin element
         */
        public final Map getAttributes() {
            return attributes;
        }
        /**
         * @return child elements of the plugin element
         */
        public final Element[] getChildElements() {
        	return KDomUtil.getChildElements(this.element);
        }
        
    }

}
