package jp.co.velralio.xgp.common.plugin.manager.common;

import java.util.Map;

/**
 * Interface handling of the plug-in.<br>
 */
public interface PluginHandler {

    /**
     * Returns the loaded plugin instances.
     *
     * @return the plugin instances
     * @throws PluginHandlerException an error occurred in the handler
     */
    public Map getPluginInstances() throws PluginHandlerException;

}
