package jp.co.velralio.xgp.sdip.plugin.manager.filter;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

/**
 * Layer between the manager and the platform that hosts the plug-ins. It mirrors
 * FilterPluginManagement and adds maintenance, sync, messaging and instance lookup.
 */
public interface PlatformDependentLayer {

    /**
     * There is no overload without arguments here, so callers must always pass an extendMode.
     */
    public Map enumeratePlugins(int extendMode) throws PluginManagerException;

    public Map getPluginAttribute(String name, String vendorPrefix)
        throws PluginManagerException;

    public Document getUI(String name, String vendorPrefix)
        throws PluginManagerException;

    /**
     * Same as the FilterPluginManagement overload, except the document map is named
     * persistedDocument.
     */
    public UIData getUI(String name,
                        String id,
                        String application,
                        String vendorPrefix,
                        Map parameters,
                        Map additionalInfo,
                        Map persistedDocument,
                        Subject subject,
                        String language) throws PluginManagerException;

    public ParameterData getInitialParameters(String name,
                                              Map parameters,
                                              Map additionalInfo)
        throws PluginManagerException;

    /**
     * executeType is 0 for filter processing and 1 for getting initial parameters, as stated on
     * FilterPluginManagement.
     */
    public ProcessResult execute(String name,
                                 DocumentHandler document,
                                 Map parameters,
                                 Map additionalInfo,
                                 Subject subject,
                                 int executeType) throws PluginManagerException;

    public EventResult uiEvent(String name,
                               String id,
                               String applicationType,
                               String vendorPrefix,
                               Map parameters,
                               Map additionalInfo,
                               Map persistDocument,
                               Subject subject,
                               String language) throws PluginManagerException;

    /**
     * The four maintenance calls take one map describing the operation. They return nothing, so
     * callers watch progress through maintenanceProgress.
     */
    public void maintenanceBackup(Map maintenanceInfo)
        throws PluginManagerException;

    public void maintenanceRestore(Map maintenanceInfo)
        throws PluginManagerException;

    public void maintenanceInitialize(Map maintenanceInfo)
        throws PluginManagerException;

    public void maintenanceRecovery(Map maintenanceInfo)
        throws PluginManagerException;

    /**
     * Declares no exception, so it can be polled while a maintenance operation is running.
     */
    public Map maintenanceProgress();

    public String getConfirmationText(String name,
                                      Map additionalInfo,
                                      int id,
                                      int mode,
                                      Subject subject,
                                      String language)
        throws PluginManagerException;

    public Document getUILanguage(String name, String vendorPrefix)
        throws PluginManagerException;

    /**
     * Whether a plug-in is connected or not is returned. 
     * @param name Plug-in name
     * @return If the plug-in was connected, it is true. It is false if the plug-in 
     * has not be connected.
     */
    public boolean containsPlugin(String name);

    /**
     * It communicates with plug-in and notifies a message. 
     * @param command 
     */
    void receiveMessage(String command) throws PluginManagerException;

    /**
     * export plug-in sync data to the specified directory of the specified path.
     * 
     */
    public void exportSyncData(String syncDataFolderPath) throws PluginManagerException;

    /**
     * import plug-in data from the directory in the specified path and restore the same.
     * 
     */
    public void importSyncData(String syncDataFolderPath) throws PluginManagerException;

    /**
     * Plug-in to which it is passed, and version information is acquired
     * @param extendMode It is a division for the acquisition of the indicated version of the object.
     * @param language about a language
     * @return version information of the plug-in
     */
    public String queryVersionToPlugin(int extendMode, String language)
        throws PluginManagerException;

    /**
     * get plugin instance
     * 
     * @param name
     * @return instance of plugin
     */
	public Object getPluginInstance(String name) throws PluginManagerException;


}
