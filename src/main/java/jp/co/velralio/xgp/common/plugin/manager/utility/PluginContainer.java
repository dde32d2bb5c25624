package jp.co.velralio.xgp.common.plugin.manager.utility;

import java.util.List;

/**
 * A container that loads and holds plugins.
 */
public interface PluginContainer {

    /**
     * It initiates PluginContainer.
     * @param pluginPath In most case a relative path from {xgp.installPath} leading 
     * to the directory containing a collection of jar files.
     */
    public void initialize(String pluginPath);

    /**
     * It loads plugins.
     * @return A List object holding all loaded plugin.
     * May be null if loading failed.
     */
    public List load();

    /**
     * It returns all loaded plugins.
     * Validity of this list is in scope of one PluginContainer.load() call,
     * that in scope of one instance of PluginContainer this.load() may return
     * a different list at a different time.
     * Generally it is not safe to return this list on demand,
     * it is recommended to issue PluginContainer.load() to generate
     * a new list of loaded plugin.
     * 
     * @return the list of loaded plugins resulted by preceding call load()
     * May be null if preceding load() failed.
     */
    public List getLoadedComponents();

    /**
     * It unloads all of the Plugins loaded.
     */
    public void unload();
    
    /**
     * It destroys PluginContainer object.
     * Once this method issued, it is permanently impossible to call any methods of
     * the same PluginContainer object.
     */
    public void destroy();
}
