/*
 * Gives every SAHandler operation an empty default so that a subclass only has to override the
 * operations it actually serves. No method here reads any state or calls any other code: each one
 * returns null, 0 or false, or does nothing. The handlers in this package (DistSettingHandler,
 * EventPluginHandler, FilterPluginHandler, GlobalConfigurationHandler, JobControllerHandler and
 * MaintenanceManagerHandler) each replace a different subset and inherit the rest. A call to an
 * operation that the concrete handler does not override therefore gets these neutral values, not
 * an exception.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;

import org.kxml2.kdom.Document;

/**
 * デフォルトのSAHandler。
 * SAHandlerのデフォルト実装です。供給対象お客様で特にカスタマイズが必要な処理では
 * 当クラスを継承してください。
 * 
 */
public abstract class DefaultSAHandler implements SAHandler {

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /** {@inheritDoc} */
    public Subject login(String userId, Map loginParams,String authid)
            throws LoginException,SSAException {
        // Returns null and ignores every argument; neither login overload is overridden by the
        // handlers in this package.
        return null;
    }

    /** {@inheritDoc} */
    public Subject login(String userId, Subject subject, Map loginParams,
            String authid) throws LoginException {
        return null;
    }

    /** {@inheritDoc} */
    public void logout(String authId, String authProfileId, Subject subject)
            throws LoginException {
    }

    /** {@inheritDoc} */
    public Map getDistSettingItemProp(String itemId, String itemType,
            boolean isGetSystem) throws DistSettingException {
        // Returns null; DistSettingHandler overrides this and builds a property map from the item.
        return null;
    }

    /** {@inheritDoc} */
    public Map createScreen(Map changeScreenParamMap,
            Map loadScreenParamMap, Subject subject, List targetList,
            String common) throws IOException, DistSettingUtilException,
            SSAException {
        // Returns null; DistSettingHandler overrides this and writes one screen file per requested
        // id.
        return null;
    }

    /** {@inheritDoc} */
    public String getConfirmText(String handler, String auth, String plugin,
            String processType, Map data, int type, int mode, String id, Subject subject)
            throws IOException, PluginManagerException,SSAException {
        // Returns null; FilterPluginHandler overrides this and asks the filter plugin manager for
        // the text.
        return null;
    }

    /** {@inheritDoc} */
    public EventResult handleUIEvent(String handler,String auth,String plugin,
            String processType, String uiEventType, String groupId,String conId,
            String realConId, String realDialogId, Map data, Map controls,
            Map settings, Subject subject) throws PluginManagerException,SSAException {
        // Returns null; FilterPluginHandler overrides this and forwards the event to the filter
        // plugin manager.
        return null;
    }

    /** {@inheritDoc} */
    public String loadIconFileFromPlugin(String plugin, String handler,
            String key, String iconId) throws SSAException {
        return null;
    }

    /** {@inheritDoc} */
    public String loadIconFileFromDistSettingItem(String itemId,
            String fileName) throws DistSettingException, IOException {
        // Returns null; DistSettingHandler overrides this and copies the icon out of the setting
        // item into a file.
        return null;
    }

    /** {@inheritDoc} */
    public SimpleResult execute(DocumentHandler docHandler, Document doc,
            Map custom, Subject subject)
            throws PluginException {
        return null;
    }

    /** {@inheritDoc} */
    public void transmit(String processName, File file,
            Map custom) {
    }

    /** {@inheritDoc} */
    public int getMaintenanceType() throws SSAException {
        // Returns 0; MaintenanceManagerHandler overrides this and reads the value from its
        // MaintenanceManager.
        return 0;
    }

    /** {@inheritDoc} */
    public int getDocCount() {
        // Returns 0; JobControllerHandler overrides this and sums the job counts of its queues.
        return 0;
    }

    /** {@inheritDoc} */
    public List getErrorJobList() {
        return null;
    }

    /** {@inheritDoc} */
    public void importErrorJobs(List jobList) {
    }

    /** {@inheritDoc} */
    public boolean isAccessibleWithACL(Subject subject,String uid)
            throws DistSettingUtilException {
        // Returns false; DistSettingHandler overrides this and checks the subject's groups through
        // DistSettingUtil.
        return false;
    }

    /** {@inheritDoc} */
    public String getDefaultLanguage() {
        // Returns null; GlobalConfigurationHandler overrides this and reads the language from its
        // configuration.
        return null;
    }

    /** {@inheritDoc} */
    public ParameterData getInitialParameters(String handleid,
            Map schemaIndex, Map information) throws PluginManagerException  {
        // Returns null; FilterPluginHandler overrides this and the getUI method below it by
        // delegating to its filter manager.
        return null;
    }

    /** {@inheritDoc} */
    public UIData getUI(String handleid, String screenId, String groupId,
            String controlId, Map schemaStatus, Map schemaIndex, Map information, Subject subject,
            String language) throws PluginManagerException {
        return null;
    }

    /** {@inheritDoc} */
    public boolean isTriggerEventRequired(int eventType)
            throws EventPluginManagerException {
        // Returns false, and triggerEvent below returns null; EventPluginHandler overrides both
        // methods.
        return false;
    }

    /** {@inheritDoc} */
    public Map triggerEvent(int eventType, Subject subject, Map data, String id)
            throws EventPluginManagerException {
        return null;
    }

    /** {@inheritDoc} */
    public boolean isAuthStatic(String authId) {
        // Returns false; DistSettingHandler overrides this, getAuthProfileIdFromAuth,
        // getAuthScreenFileStream and getAuthParameterData.
        return false;
    }
    
    /** {@inheritDoc} */
    public String getAuthProfileIdFromAuth(String authId)
            throws DistSettingException, SSAException {
        return null;
    }
    
    /** {@inheritDoc} */
    public UIData loadAuthScreen(String authId, String language)
            throws LoginException {
        return null;
    }
    
    /** {@inheritDoc} */
    public InputStream getAuthScreenFileStream(String authId, String fileID)
            throws DistSettingUtilException {
        return null;
    }
    
    /** {@inheritDoc} */
    public ParameterData getAuthParameterData(String authId, String language)
            throws DistSettingUtilException {
        return null;
    }
    
    /** {@inheritDoc} */
    public Map getAccessiblePrjIds(Subject subject, Map data) throws DistSettingException {
    	// Returns null; DistSettingHandler overrides this and chooses between an allow list and a
    	// deny list.
    	return null;
    }
    
}
