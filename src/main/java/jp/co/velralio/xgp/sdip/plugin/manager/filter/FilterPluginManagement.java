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
 * Operations callers use to list, describe, drive and run filter plug-ins. Plug-ins are looked up
 * by name, and usually by vendor prefix as well. Every failure surfaces as PluginManagerException.
 */
public interface FilterPluginManagement {

    /** Basic mode in getUI, getInitialParameters, execute. */
    public static final int MODE_NORMAL = 0;

    /**
     * Return all plug-in information <br>
     * @return plug-in information<BR>
     * @throws PluginManagerException
     */
    public Map enumeratePlugins() throws PluginManagerException;

    /**
     * @param extendMode
     * @return
     * @throws PluginManagerException
     */
    public Map enumeratePlugins(int extendMode) throws PluginManagerException;

    /**
     * The attribute information on the plug-in is returned.
     * 
     * @param name Plug-in name
     * @param vendorPrefix machine vendor prefix
     * @return attribute information on the plug-in
     * @throws PluginManagerException
     */
    public Map getPluginAttribute(String name, String vendorPrefix)
        throws PluginManagerException;

    /**
     * The UI definition which a plug-in holds is acquired as a Document
     * and returned.
     * 
     * @param name Plug-in name
     * @param vendorPrefix machine vendor prefix
     * @return UI definition information on the plug-in
     * @throws PluginManagerException
     */
    public Document getUI(String name, String vendorPrefix)
        throws PluginManagerException;

    /**
     * The UI definition which a plug-in holds by getUI is acquired.
     * 
     * @param name Plug-in name
     * @param id The unique information on the application
     * @param application It is "SCAN" in the application now.and
     *        "FAX","PRINT" are reserved
     * @param vendorPrefix machine vendor prefix
     * @param parameters Parameter definition information
     * @param additionalInfo Unique information of application
     * @param persistDocument Important document information in the pipeline
     * @param subject The subject of a user who is doing a function input(For
     *        DMS Auth. )
     * @param language a user's selecting language information
     * @return UI definition information on the plug-in
     * @throws PluginManagerException
     */
    public UIData getUI(String name,
                        String id,
                        String application,
                        String vendorPrefix,
                        Map parameters,
                        Map additionalInfo,
                        Map persistDocument,
                        Subject subject,
                        String language) throws PluginManagerException;

    /**
     * Return initial parameter to plug-in
     * 
     * @param name Plug-in name
     * @param parameters Parameter definition information which maximum size
     *        defines
     * @param additionalInfo Unique application information
     * @return Object that expressed a parameter by the plug-in of key=name,
     *         value=initial setting value of the parameter
     * @throws PluginManagerException
     */
    public ParameterData getInitialParameters(String name,
                                              Map parameters,
                                              Map additionalInfo)
        throws PluginManagerException;

    /**
     * Execute the plug-in corresponding to the name which was
     * passed as an argument, in synchronous processing.
     * 
     * @param name Plug-in name
     * @param document The document(s) which are treated as an object
     * @param parameters Parameter definition information which maximum size
     *        defines
     * @param additionalInfo Unique information which relates to the application
     *        performed with the last filter
     * @param subject The subject of a user who is doing a function input(For
     *        DMS Auth. )
     * @param executeType  FilterProcess => 0, GetInitialParameter => 1.
     * @return The object to which returns of process exceed the return values
     *         of execute were stored
     * @throws PluginManagerException
     */
    public ProcessResult execute(String name,
                                 DocumentHandler document,
                                 Map parameters,
                                 Map additionalInfo,
                                 Subject subject,
                                 int executeType) throws PluginManagerException;

    /**
     * UIEvent sent to the plug-in
     * 
     * @param name Plug-in name
     * @param id pipeline-ID
     * @param application It is "SCAN" in the application now.and
     *        "FAX","PRINT" are reserved
     * @param vendorPrefix machine vendor prefix
     * @param parameters Parameter definition information which maximum size
     *        defines
     * @param additionalInfo Unique information of application
     * @param persistDocument Important document information in the pipeline
     * @param subject The subject of a user who is doing a function input(For
     *        DMS Auth. )
     * @param language a user's selecting language information
     * @return UI definition information on the plug-in
     * @throws PluginManagerException
     */
    public EventResult uiEvent(String name,
                               String id,
                               String application,
                               String vendorPrefix,
                               Map parameters,
                               Map additionalInfo,
                               Map persistDocument,
                               Subject subject,
                               String language) throws PluginManagerException;

    /**
     * When you stop filter job, It get a confirmation screen from filter.
     * 
     * @param name Filter plugin name
     * @param additionalInfo UUID and etc.
     * @param id PipelineId
     * @param mode Job status
     * @param subject The subject of a user who is doing a function input (For
     *        DMS Auth. )
     * @param language user selecting language
     * @return Detail comment String
     * @throws PluginManagerException
     */
    public String getConfirmationText(String name,
                                      Map additionalInfo,
                                      int id,
                                      int mode,
                                      Subject subject,
                                      String language)
        throws PluginManagerException;

    /**
     * The UI definition which a plug-in holds by getUILanguage is acquired.
     * 
     * @param name Plug-in name
     * @param vendorPrefix machine vendor prefix
     * @return UI definition information on the plug-in
     * @throws PluginManagerException
     */
    public Document getUILanguage(String name, String vendorPrefix)
        throws PluginManagerException;

    /**
     * Plug-in to which it is passed, and version information is acquired
     * @param extendMode It is a division for the acquisition of the indicated version of the object.
     * @param language a user's selecting language information.
     * @return version information of the plug-in
     * @throws PluginManagerException
     */
    public String queryVersionToPlugin(int extendMode, String language)
        throws PluginManagerException;
}
