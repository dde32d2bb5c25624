package jp.co.velralio.xgp.common.plugin.manager.event;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * This class provides plugin configuration data for the EventPluginManager.
 * It gives default method to handle the configuration data
 */
public class PluginConfiguration {

    private GlobalConfiguration configuration = null;
    
    /**
     * Constructor.
     * It sets the configuration.
     * @param config A plugin configuration data
     */
    public PluginConfiguration(GlobalConfiguration config){
        this.configuration = config;
    }
    
    /**
     * It returns whether the plugin active.
     * @param pluginName - plugin name
     * @return true if plugin is not disabled
     */
    public boolean isActive(String pluginName) {
        StringBuffer buf = new StringBuffer();
        buf.append("EventManager.PluginSettings");
        buf.append(".");
        buf.append(pluginName);
        // The key has the form "EventManager.PluginSettings.<pluginName>". When no value is stored
        // the default true is used, so plugins are active unless explicitly disabled.
        return this.configuration.getBoolean(buf.toString(), true);
    }
    
    
    /**
     * It sets whether the plugin is enabled.
     * @param pluginName - plugin name
     * @param enabled  true if plugin is not disabled
     */
    public void setActive(String pluginName, boolean enabled) {
        StringBuffer buf = new StringBuffer();
        buf.append("EventManager.PluginSettings");
        buf.append(".");
        buf.append(pluginName);
        // This uses the same key format as isActive, so a value written here is what isActive
        // reads back.
        this.configuration.setBoolean(buf.toString(), enabled);
    }
    
}
