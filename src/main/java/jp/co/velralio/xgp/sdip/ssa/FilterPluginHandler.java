/*
 * Connects the UI, confirmation-text, initial-parameter and UI-definition operations of SAHandler
 * to an injected FilterPluginManagement. handleUIEvent and getConfirmText throw a BOOT_ERROR
 * SSAException when no manager has been set. They log a PluginManagerException with its type name
 * when debugging is on, then rethrow it unchanged. getInitialParameters and getUI delegate without
 * these checks, and every other operation keeps its empty default.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.filter.FilterPluginManagement;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

/**
 * フィルター型プラグインマネージャへの操作実装クラス。
 * 
 *
 */
public class FilterPluginHandler extends DefaultSAHandler {

    /*-----------------------------------------------------------------------*
     * フィールド
     *-----------------------------------------------------------------------*/

    /** FilterPlguinManagement。 */
    private FilterPluginManagement filterManager;

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /**
     * FilterPlguinManagementを設定する。
     * @param filterParam 設定するFilterPlguinManagement
     */
    public void setFilterManager(FilterPluginManagement filterParam) {
        // Required before any of the four overridden methods; getInitialParameters and getUI
        // dereference the field directly.
        this.filterManager = filterParam;
    }

    /** {@inheritDoc} */
    public EventResult handleUIEvent(String groupId, String controlId,
            String realConId, String menuId, String uiEventType, String areaId,
            String pluginName, String language, String dialogId,
            Map pluginData, Map data, Map filterData, Subject subject)
            throws PluginManagerException,SSAException {

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("FilterPluginHandler",
                "handleUIEvent - started...");
        }

        // Reports an unset manager as a boot error instead of a NullPointerException.
        if (filterManager == null) {
            throw new SSAException(SSAExceptionType.BOOT_ERROR);
        }
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("FilterPluginHandler",
                "handleUIEvent - invoke plugins's uievent and return result");
        }
        try {
            // Forwards only the 2nd, 5th, 6th, 7th, 8th and 10th to 13th arguments, in a new
            // order; the 1st, 3rd, 4th and 9th arguments are not used.
            return filterManager.uiEvent(controlId, uiEventType, areaId, pluginName,
                    pluginData, data, filterData, subject, language);
        } catch (PluginManagerException ex) {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("FilterPluginHandler", 
                        "handleUIEvent - there is error in FilterManager.handleUIEvent: "
                         + ex.getType().getName());
            }
            ex.printStackTrace();
            // The original PluginManagerException reaches the caller after the trace is printed.
            throw ex;
        }
    }

    /** {@inheritDoc} */
    public String getConfirmText(String handler, String auth, String plugin,
            String processType, Map data, int type, int mode, String id, Subject subject)
            throws IOException, PluginManagerException,SSAException {

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("FilterPluginHandler",
                    "getConfirmText - started...");
        }
        if (filterManager == null) {
            throw new SSAException(SSAExceptionType.BOOT_ERROR);
        }

        String responseText = null;
        try {
            // Only auth, data, type, mode, subject and id are passed on, with subject placed
            // before id; handler, plugin and processType are ignored.
            responseText = filterManager.getConfirmationText(
                    auth, data, type, mode, subject, id);
        } catch (PluginManagerException ex) {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("FilterPluginHandler",
                        "getConfirmText - there is error in FilterManager.getConfirmationText: "
                         + ex.getType().getName());
            }
            ex.printStackTrace();
            throw ex;
        }


        return responseText;
    }

    /** {@inheritDoc} */
    public ParameterData getInitialParameters(String handleid,
            Map schemaStatus, Map control) throws PluginManagerException {
        // Requires setFilterManager to have run; the result comes straight from the manager, and
        // getUI below behaves the same way.
        return filterManager.getInitialParameters(handleid, schemaStatus, control);
    }

    /** {@inheritDoc} */
    public UIData getUI(String handleid, String screenId, String groupId,
            String controlId, Map schemaStatus, Map schemaIndex, Map information, Subject subject,
            String language) throws PluginManagerException {
        return filterManager.getUI(handleid, screenId, groupId, controlId, schemaStatus, schemaIndex, information, subject, language);
    }
}
