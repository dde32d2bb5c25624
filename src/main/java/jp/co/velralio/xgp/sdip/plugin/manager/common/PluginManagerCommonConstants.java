package jp.co.velralio.xgp.sdip.plugin.manager.common;

/**
 * This class has the constants for Plugin Manager.
 * 
 */
public class PluginManagerCommonConstants {
    
    /** For MFP */
    public static final int VERSION_TYPE_MFD_LAYOUT = 1;
    
    /** For AdminTool */
    public static final int VERSION_TYPE_ADMINTOOL_LAYOUT = 2;
    
}
