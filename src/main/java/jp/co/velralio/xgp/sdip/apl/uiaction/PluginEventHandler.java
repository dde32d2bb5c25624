/*
 * Forwards a UI event on a component bound to a plugin to the plugin service through SsaAdapter,
 * and turns the reply into an ActionResult. doAction reads the component's plugin identity and
 * refreshes the project setting and IDMapping from the submitted screen body. It then adds global,
 * customization and system parameters. For getUI it loads a dynamic screen into a window; for any
 * other actionType it sends a UI event. After each reply, the parameters returned by a
 * dynamic-mode plugin are merged back into its stored setting, and getInitialParameters uses the
 * same merge for a plugin's initial values.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.util.IDMapping;
import jp.co.velralio.xgp.sdip.apl.util.ScreenCustomizeUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.kxml2.kdom.Document;

public class PluginEventHandler implements UIActionHandler {

    /**
     * Holds the id of the scan-setting plugin, read once when the class loads; doAction tells SSA
     * whether an event comes from that plugin.
     */
    private static final String[] scanSettingPluginIds;
    static {
        Map pluginInfo = XgAppUtil.getScanSettingPluginInfo();
        String pluginId = (String) pluginInfo.get("id");
        scanSettingPluginIds = new String[] { pluginId };
    }

    /**
     * Returns null when the component has no plugin info or SSA returns no result. Framework
     * failures become SWITCH_SCREEN_FAIL and SSA failures become SSA_EXCEPTION.
     */
    public ActionResult doAction(final String screenId, final String componentName,
            final String eventName, final Document body, final Map parameters)
            throws UIActionException {
        ActionResult result = null;
        String xPaths[] = { "pluginId", "pluginType", "pluginIndex" };
        Map componentInfos = ScreenManager.getUIFramework().getPluginInfos(componentName, xPaths);
        if (null == componentInfos) {
            return result;
        }
        String pluginId = (String) componentInfos.get(xPaths[0]);
        String pluginType = (String) componentInfos.get(xPaths[1]);
        String pluginIndex = (String) componentInfos.get(xPaths[2]);
        String pluginPartId = (String) componentInfos.get("pluginPartId");

        try {
            boolean isScanSettingPlugin = false;
            if (scanSettingPluginIds != null) {
                for (int idx = 0; idx < scanSettingPluginIds.length; idx++) {
                    if (scanSettingPluginIds[idx].equals(pluginId)) {
                        isScanSettingPlugin = true;
                    }
                }
            }
            String actionType = "";
            // Without an actionType, the event falls through to the plain uiEventAction branch
            // with the unchanged event name.
            if (parameters.containsKey("actionType")) {
                actionType = (String) parameters.get("actionType");
            }

            // The mapping is cleared before this screen's root element is registered. It therefore
            // holds only the current request's elements when the part id is resolved and when the
            // result attributes are mapped.
            IDMapping.getInstance().clearAll();

            String pluginUUID = PluginData.getUniqueIdentifier(pluginId, pluginIndex);
            IDMapping.getInstance().setScreenDataElement(pluginUUID,
                    body.getRootElement());
            String uuidPartId = IDMapping.getInstance()
                    .getPluginPartIdByUUID(componentName);

            ViewState vs = ViewState.getInstance();

            // The setting is updated from the body before the plugin setting is read, so the
            // properties sent to SSA carry the values just submitted.
            vs.updateProjectSetting(screenId, body);
            ProjectSetting projectSetting = vs.getProjectSetting();
            PluginData pluginSetting = projectSetting.getPluginSetting(pluginUUID);
            Map properties = null;

            // If the plugin has no stored setting, properties stays null and no global or
            // customization parameters are added.
            if (pluginSetting != null) {
                properties = pluginSetting.getParameterData().getProperties();
                putGlobalParameter(properties);

                if (XgAppUtil.isRIS()) {
                    ScreenCustomizeUtil.addCustomizeParameter(screenId, eventName, pluginSetting,
                            properties);
                }
            }
            Map sysParams = buildSystemParameters(pluginIndex);
            Map outParams = new HashMap();

            final String projectId = (String) vs.getCurrentProjInfos().get(
                    "ProjectId");

            SimpleResult simpleResult =
                    null;
            if ("getUI".equalsIgnoreCase(actionType)) {
                // The change-screen counter is incremented around the load and decremented in
                // finally, so it stays balanced even when loading throws.
                try {
                    UIFrameworkAdapter.incrementChangeScreenCounter();
                    simpleResult = updateScreenWindow(projectId, screenId,
                            componentInfos, pluginId, pluginType,
                            pluginIndex, pluginPartId, componentName, uuidPartId, eventName, parameters,
                            properties, sysParams, outParams);
                } finally {
                    UIFrameworkAdapter.decrementChangeScreenCounter();
                }

            } else if ("uiAction".equalsIgnoreCase(actionType)) {
                String actionEvent = eventName;
                // A non-empty option is appended to the event name, e.g. event "onSelect" with
                // option "item2" is sent as "onSelect.item2".
                if (parameters.containsKey(UIFrameworkConstants.OPTION_TAG)) {
                    String optionItem = (String) parameters.get(UIFrameworkConstants.OPTION_TAG);
                    if (optionItem != null && !"".equals(optionItem)) {
                        StringBuffer buff = new StringBuffer();
                        buff.append(actionEvent);
                        buff.append(".");
                        buff.append(optionItem);
                        actionEvent = buff.toString();
                    }
                }

                simpleResult = SsaAdapter.getInstance().uiEventAction(projectId,
                        pluginPartId,
                        isScanSettingPlugin,
                        uuidPartId,
                        actionEvent,
                        pluginId, pluginType, pluginIndex,
                        properties,
                        sysParams,
                        outParams);

            } else {

                simpleResult = SsaAdapter.getInstance().uiEventAction(projectId,
                        pluginPartId,
                        isScanSettingPlugin,
                        uuidPartId,
                        eventName,
                        pluginId, pluginType, pluginIndex,
                        properties,
                        sysParams,
                        outParams);
            }

            // The merge runs before the result is built. It does nothing when either side is null
            // or the plugin is not in dynamic UI mode.
            applyResultParameters(pluginSetting, simpleResult);

            if (simpleResult != null) {
                result = new UIActionResult();

                Object obj = simpleResult.getResult();
                // 1: string, 2: list, 3: map
                switch (simpleResult.getResultType()) {
                case 1:
                    result.setResult((String) obj);
                    break;
                case 2:
                    result.setResult((List) obj);
                    break;
                case 3:
                    result.setResult((Map) obj);
                    break;
                default:
                }


                // The attributes to change are passed together with the ID mapping registered
                // earlier in this call.
                result.setModifyingAttributes(simpleResult.getModifyingAttributes(),
                        IDMapping.getInstance().getIDMapping());

            }

        } catch (UIFrameworkException e) {
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage(), e);
        } catch (SSAException e) {
            throw new UIActionException(ExceptionType.SSA_EXCEPTION, e.getMessage(), e);
        }

        return (UIActionResult) result;
    }

    /**
     * Has SSA write the plugin's dynamic screen to a temporary file, renames that file to .xml and
     * loads it into the plugin window. belongScreenId receives the component name from doAction.
     */
    private SimpleResult updateScreenWindow(
            final String projectId,
            final String screenProjectId,
            final Map componentInfos,
            final String pluginId,
            final String pluginType,
            final String pluginIndex,
            final String pluginPartId,
            final String belongScreenId,
            String uuidPartId,
            final String eventName,
            final Map parameters,
            final Map properties,
            final Map sysParams,
            final Map outParams) throws SSAException, UIFrameworkException {
        
        SimpleResult sr = null;
        
        String pluginWindowId = "";
        
        boolean isPluginTopWindow = false;
        
        // The window is chosen by the option tab. "Top" draws into the owning screen's window with
        // an empty part id, and marks it as the top window only on init or repaint. Any other tab
        // uses the component's pluginWindowId, and with no tab the id stays empty.
        if( parameters.containsKey(UIFrameworkConstants.OPTION_TAG) )
        {
            String pluginTabId = (String)parameters.get(UIFrameworkConstants.OPTION_TAG);
            
            // The top tab is drawn in the owning screen's own window
            if( "Top".equalsIgnoreCase(pluginTabId) )
            {
                uuidPartId = "";
                pluginWindowId = belongScreenId;
                if(UIFrameworkConstants.ACTION_ONINIT.equals(eventName)||
                   UIFrameworkConstants.ACTION_ONREPAINT.equals(eventName)){
                    isPluginTopWindow = true;
                }
            }else{
                pluginWindowId = (String)componentInfos.get("pluginWindowId");
            }
        }
        // Written back into the caller's componentInfos map, which is then handed to updateWindow.
        componentInfos.put("pluginWindowId", pluginWindowId);
        

        ProjectSetting project = ViewState.getInstance().getProjectSetting();
        final String tmpDir = project.getScreenTmpPath();

        File screenTmpFolder = new File(tmpDir);
        if (!screenTmpFolder.exists()) {
            screenTmpFolder.mkdirs();
        }
        
        // The path is tmpDir plus the window id plus ".tmp", with no separator added: "/scr/" and
        // "W1" give "/scr/W1.tmp", which is renamed below to "/scr/W1.xml". An empty window id
        // gives ".tmp" and ".xml".
        StringBuffer wID = new StringBuffer();
        wID.append(tmpDir);
        wID.append(pluginWindowId);
        wID.append(".tmp");
        
        sr = SsaAdapter.getInstance().loadDynamicScreen(pluginId, pluginType, pluginIndex,
                pluginPartId, uuidPartId, eventName,
                wID.toString(), properties, sysParams, outParams);


        File targetFile = new File(wID.toString());
        String fileName = targetFile.getName();
        int dotIdx = fileName.lastIndexOf('.');
        String namePart = null;
        if (dotIdx != -1) {
            namePart = fileName.substring(0, dotIdx);
        }
        StringBuffer buf = new StringBuffer();
        buf.append(namePart);
        buf.append(".xml");
        
        File xmlFile = new File(targetFile.getParent(), buf.toString());
        String updateXmlPath = xmlFile.getAbsolutePath();

        // Starts as the component's current part id and is replaced by the screen id that SSA
        // returns, if there is one.
        String afterPageId = (String) componentInfos.get("pluginPartId");
        try {
            File from = new File(wID.toString());
            File to = new File(updateXmlPath);
            // A missing .tmp file means SSA wrote nothing. The existing .xml is deleted only after
            // this check, so it survives for the fallback below.
            if (!from.exists()) {
                throw new FileNotFoundException();
            }
            to.delete();
            from.renameTo(to);

            if (null != sr) {
                afterPageId = sr.getScreenId();
                if (afterPageId != null) {
                    componentInfos.put("pluginPartId", afterPageId);
                }
            }

            
            
            ScreenManager.getUIFramework().updateWindow(pluginWindowId,
                    updateXmlPath,
                    afterPageId,
                    componentInfos,
                    isPluginTopWindow);
            
        } catch (FileNotFoundException e) {


             // Fallback: if ViewState holds a screen for screenProjectId, the window is
             // re-initialized. Otherwise a previously written .xml, if present, is loaded with the
             // original part id.
             if (ViewState.getInstance().getScreen(screenProjectId) != null) {
                 ScreenManager.getUIFramework().initializeScreen(pluginWindowId);
                 
             } else {
                 if (new File(updateXmlPath).exists()) {
                     ScreenManager.getUIFramework().updateWindow(pluginWindowId,
                             updateXmlPath,
                             afterPageId,
                             componentInfos,
                             isPluginTopWindow);
                 }
             }
        }
    return sr;
    }

    /**
     * Copies the parameters returned by a dynamic-mode plugin into its stored setting through
     * replaceUpdateProperties, together with the encryption list and the required-parameter list.
     * Keys with defaults are removed from the returned map itself before the copy. A reply without
     * parameter data passes null for both the values and the required list.
     */
    private void applyResultParameters(PluginData parameterData, SimpleResult ret) {

        if (ret == null || parameterData == null) {
            return;
        }

        if (parameterData.getUiMode() != PluginData.UIMODE_DYNAMIC) {
            return;
        }

        Map parameters = ret.getParameterData();
        Map properties = null;
        List plgEncryptList = null;
        List getUIDynParams = null;
        if (parameters != null) {
            properties = (Map) parameters.get(SSAConstants.GET_UI_PARAMS);
            getUIDynParams = (List) parameters.get(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST);
        }
        plgEncryptList = ret.getParameterEncryptionList();

        Map getUIParams = properties;
        Set defaultSet = parameterData.getParameterData().getDefaultProperties().keySet();

        // Keys that have default properties are not overwritten by the returned parameters
        Set iteratorSet = defaultSet;
        Map parameterMap = getUIParams;
        if (iteratorSet != null) {
            Iterator iteratorSet2 = iteratorSet.iterator();
            if (parameterMap != null) {
                while (iteratorSet2.hasNext()) {
                    Object keyObj = iteratorSet2.next();
                    if (parameterMap.containsKey(keyObj)) {
                        parameterMap.remove(keyObj);
                    }
                }
            }
        }

        parameterData.getParameterData().replaceUpdateProperties(
                getUIParams,
                plgEncryptList,
                getUIDynParams);
    }

    /**
     * Builds the system parameters sent with every plugin call. They are requester "MFD", the
     * profile, group and project ids, the plugin index as instance id, the session id and a nested
     * requester-info map.
     */
    private static Map buildSystemParameters(String pluginIndex) {
        Map sysParams = new HashMap();

        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_REQUESTED_BY,
                "MFD");
        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_PROFILE_ID,
                XgSDiPApplication.getAppInforMgr().getAppProfileId());
        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_GROUP_ID,
                ViewState.getInstance().getCurrentProjInfos().get("GroupId"));
        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_PROJECT_ID,
                ViewState.getInstance().getCurrentProjInfos().get("ProjectId"));
        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_INSTANCE_ID, pluginIndex);
        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_SESSION_ID,
                ProjectManager.getInstance().getSessionID());

        Map requesterInfo = new HashMap();
        requesterInfo.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_IP,
                DeviceInfo.getInstance().getHostAddress());
        requesterInfo.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_SERIAL_NUMBER,
                DeviceInfo.getInstance().getSerialCode());
        // The distribution mode is included only when it equals the server or embedded mode,
        // ignoring case; any other value is left out.
        String projectDistMode = XgAppUtil.getProjectDistMode();
        if (SSAConstants.SYSTEM_MODE_SERVER.equalsIgnoreCase(projectDistMode)
                || SSAConstants.SYSTEM_MODE_EMBEDDED.equalsIgnoreCase(projectDistMode)) {
            requesterInfo.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_PROJECT_DIST_MODE,
                    projectDistMode);
        }
        sysParams.put(SSAConstants.PLUGIN_MANAGER_SYSPARAM_KEY_REQUESTER_INFO, requesterInfo);

        return sysParams;
    }

    public void log(final String str) {
    }

    /**
     * Adds the global parameter map under "_global" only when one exists, so a missing map leaves
     * properties unchanged.
     */
    private static void putGlobalParameter(final Map properties) {
        Map globalParams = XgAppUtil.getGlobalParameter();
        if (globalParams != null) {
            properties.put("_global", globalParams);
        }
    }

    /**
     * Asks SSA for a plugin's initial parameters, sending its current properties plus the global
     * and system parameters. The reply is merged into the same PluginData, which is then returned;
     * the merge takes place only in dynamic UI mode.
     */
    public PluginData getInitialParameters(PluginData parameterData) throws SSAException {
        Map properties = parameterData.getParameterData().getProperties();
        putGlobalParameter(properties);

        Map sysParams = buildSystemParameters(parameterData.getIndex());
        SimpleResult ret = SsaAdapter.getInstance().getInitialParameters(parameterData.getId(),
                parameterData.getType(), properties, sysParams);
        applyResultParameters(parameterData, ret);
        return parameterData;
    }
}
