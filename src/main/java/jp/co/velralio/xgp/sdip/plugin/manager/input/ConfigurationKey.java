package jp.co.velralio.xgp.sdip.plugin.manager.input;

/**
 * Keys for looking up configuration values. Most are dotted property names.
 */
public class ConfigurationKey {
    /** pipeline work file path */
    public static final String WORK_PATH = "InputManager.work_path";
    
    /** dicon file path */
    public static final String DICON_PATH = "InputManager.dicon_path";
    
    /** plugin container */
    public static final String PLUGIN_CONTAINER
        = "InputManager.plugin_container";
    
    /** plugin file path */
    public static final String BASE_PLUGIN_FOLDER
        = "InputManager.base_plugin_folder";
    
    /** plugin name */
    public static final String PLUGIN_NAME = "PluginName";
    
    /** install path */
    public static final String XG_INSTALL_PATH = "xgp.installPath";
    
    /** common dataPath */
    public static final String XG_DATA_PATH = "xgp.dataPath";
    
    /** componentID */
    public static final String COMPONENT_ID = "sdipprsc";
    
    /** administrator mail address */
    public static final String ADMIN_MAILADRESS
        = "system-settings.administrator.mail-address";
    
    /** supported language */
    public static final String SUPPORT_LANGUAGE
    = "common.supportedLanguage.internalValue";
}
