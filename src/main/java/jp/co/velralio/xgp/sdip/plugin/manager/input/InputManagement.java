package jp.co.velralio.xgp.sdip.plugin.manager.input;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

/**
 * Contract of the input plug-in manager. The error codes listed in the comments (103, 412, 420 to
 * 423, 999) are what callers should expect in PluginManagerException. Codes 420 to 423 match
 * ModeType HALT, BACKUP, RESTORE and SHUT_DOWN, which means calls are refused outside OPERATION
 * mode.
 */
public interface InputManagement {
    /**
     * obtain all plugin information.<BR>
     * plugin information is in the following format.<BR>
     * Map:key(String):name of Plugin,  Map:value(Map):attribute of Plugin<BR><BR>
     * attibute of plugin is in the following format.<BR>
     * Map:key(String):ATTRIBUTE_XXXX_KEY(e.g. UI_VERSION_KEY),
     *  Object:value(ATTRIBUTE_XXXX_KEYS' value e.g. Integer)<BR><BR>
     *
     * @return plugin information
     */
    public Map enumeratePlugins() throws PluginManagerException;
    
    /**
    * obtain attribute of the Plugin which indicate vendorPrefix and name as a return value.<BR>
    * attribute of Plugin is following format.<BR>
    * Map:key(String):ATTRIBUTE_XXXX_KEY(e.g. UI_VERSION_KEY),
    *  Object:value(ATTRIBUTE_XXXX_KEYS' value e.g. Integer)<BR><BR>
    *
    * @param name<BR>
    * Plug-in name
    * @param vendorPrefix<BR>
    * Machine vendor prefix
    * @return attribute of Plugin information
     * @throws PluginManagerException (Exception to appear: PluginException There are cases in the plug-in.
     * 412:Device error There are cases in the filter plug-in manager.
     * 103:There is not the input plug-in administrating
     * 420:ModeType=HALT
     * 421:ModeType=BACKUP
     * 422:ModeType=RESTORE
     * 423:ModeType=SHUTDOWN
     * 999:Unknown error)
    */
    public Map getPluginAttribute(String name, String vendorPrefix) throws PluginManagerException;
    
    /**
    * obtain UI definition information that indicate vendorPrefix and name as a return value.<BR>
    * UI definition information is organized in following format.<BR>
    * Document :Document
    *
    * @param name<BR>
    * Plug-in name
    * @param vendorPrefix<BR>
    * Machine vendor prefix
    * @param parameters<BR>
    * Parameter definition information
    * @param language<BR>
    * Language information
    * @return UI definition information document information
    * @throws PluginManagerException
    */
    public Document getUI(String name, String vendorPrefix, Map parameters, String language) throws PluginManagerException;
    
    /**
    * obtain UI definition information that indicate name as a return value.<BR>
    * UI definition information is organized in following format.<BR>
    * Document :Document<BR><BR>
    *
    * @param name<BR>
    * Plug-in name
    * @param vendorPrefix<BR>
    * Machine vendor prefix
    * @param parameters</BR>
    * Parameter definition information<BR>
    * parameter definition information is following format.<BR>
    * Map:key(String):Name of Parameter<BR>
    * Map:value(String):Choise of keyed parameter.
    * @return UI definition information document information
     * @throws PluginManagerException (Exception to appear: PluginException There are cases in the plug-in.
     * 201:Illegal parameter can't operate.
     * There are cases in the filter plug-in manager.
     * 103:There is not the input plug-in administrating
     * 412:Device error
     * 420:ModeType=HALT
     * 421:ModeType=BACKUP
     * 422:ModeType=RESTORE
     * 423:ModeType=SHUTDOWN
     * 999:Unknown error)
    */
    public Document getUI(String name, String vendorPrefix, Map parameters) throws PluginManagerException;
    
    /**
     * obtain UI definition information that indicate language as a return value.<BR>
     * UI definition information is organized in following format.<BR>
     * Document :Document<BR>
     *
     * @param name<BR>
     * Plug-in name
     * @param vendorPrefix<BR>
     * Machine vendor prefix
     * @return UI definition information document informatio
     * @throws PluginManagerException
     */
     public Document getUILanguage(String name, String vendorPrefix) throws PluginManagerException;
    
    /**
     * obtain result of UIEvent information that indicate name, performer information and UIEvent information<BR>
     * as a return value.<BR>
     * UIEventResult information is organized in following format.<BR>
     *
     * @param name<BR>
     * Plug-in name
     * @param vendorPrefix<BR>
     * Machine vendor prefix
     * @param parameters<BR>
     * Parameter definition information<BR>
     * @param uiEvent<BR>
     * UIEvent information<BR>
     * @param additionalInfo<BR>
     * Unique information of application
     * @param subject<BR>
     * Information of the performing user
     * @param language<BR>
     * Language information
     * @return result of UIEvent document information
     * @throws PluginManagerException
     */
    public EventResult uiEvent(String name, String vendorPrefix, String parameters, String uiEvent,
        Map additionalInfo, Subject subject, String language) throws PluginManagerException;
    
    /**
     * This is an internal function which is not opened in the SDK.<BR>
     * In the present version, TARGET_JOB and PLUGIN_JOB are null.
     * return target list that match target condition as a return value.<BR>
     * target list is organized by List,the value of List is MediaHandler object of Java.
     * This code is in implementation only because interface permits.
     *
     * @param name<BR>
     * Plug-in name
     * @param additionalInfo<BR>
     * Unique information of application
     * @param distinction<BR>
     * TARGET_JOB or PLUGIN_JOB target list about what is generated.<BR>
     * distinction of target list you should specify as a follows.
     *
     * TARGET_XXX: target list for plugin. null for this version.
     * TARGET_JOB: target list for printinguish jobs.
     *
     * @return target list
     */
    public List generateTargetList(String name, Map additionalInfo, String distinction) throws PluginManagerException;
    
    /**
     * This is an internal function which is not opened in the SDK.<BR>
     * set document as target to plug-in
     *
     * @param name<BR>
     * Plug-in name
     * @param parameters<BR>
     * Parameter information
     * @param distinction<BR>
     * TARGET_JOB or PLUGIN_JOB target list about what is generated.<BR>
     * distinction of target list you should specify as a follows.<BR>
     * TARGET_XXX: for plug-in<BR>
     * TARGET_JOB: for printinguish jobs.<BR>
     * TARGET_PLUGIN_JOB: for classifying by Plugin Manager.<BR>
     * DocumentHandler which was made by plug-in sets as a value.<BR>
     * @return <BR>
     * <DIV style="margin-left:30pt">
     * true: succeed in add, false: failed to add
     */
     public boolean setTarget(String name,Map parameters,String distinction) throws PluginManagerException;
    
    /**
     * This is an internal function which is not opened in the SDK.<BR>
     * delete document as target to plugin
     *
     * @param name<BR>
     * Plug-in name
     * @param parameters<BR>
     * Parameter information
     *@param distinction<BR>
     * TARGET_JOB or PLUGIN_JOB target list about what is generated.<BR>
     * distinction of target list you should specify as a follows.<BR>
     * TARGET_XXX: for plug-in<BR>
     * TARGET_JOB: for printinguish jobs.<BR>
     * TARGET_PLUGIN_JOB: for classifying by Plugin Manager.<BR>
     * DocumentHandler which was made by plug-in sets as a value.<BR>
     * @return <BR>
     * <DIV style="margin-left:30pt">
     * true: succeed in delete
     * false: failed to delete
     */
     public boolean deleteTarget(String name,Map parameters,String distinction) throws PluginManagerException;

}
