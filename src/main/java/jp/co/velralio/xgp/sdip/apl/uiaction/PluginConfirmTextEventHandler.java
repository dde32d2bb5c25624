/*
 * Produces plugin confirmation text for a UI component in one of three forms, chosen by textType.
 * The configuration form combines the text of every plugin that has confirmation parameters. The
 * summary form gives at most three rows for one plugin, and the detail form gives a paged list of
 * rows for one plugin. The package-level setters must fill textType before doAction runs, and must
 * also fill pluginId and pluginIndex for the summary and detail forms. Text comes from
 * SsaAdapter.getConfirmText, or from a resource string when required parameters are unfinished;
 * detail rows are cached in ViewState, and every exception in doAction is logged rather than
 * thrown.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.util.ScreenCustomizeUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

public class PluginConfirmTextEventHandler implements UIActionHandler {

    /**
     * Selects the output form in doAction and is compared, ignoring case, against "configuration",
     * "summary" and "detail".
     */
    private String textType;
    /**
     * Together with pluginIndex, forms the unique identifier used to look up this plugin's setting
     * in the project setting for the summary and detail forms.
     */
    private String pluginId;
    private String pluginIndex;
    private String serviceScreenId;

    PluginConfirmTextEventHandler() {

    }

    final void setTextType(final String textType) {
        this.textType = textType;
    }

    final void setPluginId(final String pluginId) {
        this.pluginId = pluginId;
    }

    final void setPluginIndex(final String pluginIndex) {
        this.pluginIndex = pluginIndex;
    }

    final void setServiceScreenId(final String serviceScreenId) {
        this.serviceScreenId = serviceScreenId;
    }

    /**
     * Stores one page of orignalResult as the action result. The page size comes from the
     * component's viewableItemNum (default 4) and the page from nextPage (default 0, used as a
     * zero-based page index). If the component info cannot be read, the defaults are kept.
     */
    private static void paginateResult(final ActionResult result, final List orignalResult,
            final String componentName, final String eventName) {

        int numberOfItemPerPage = 4;
        int currentPage = 0;
        try {
            String xPaths[] = { "viewableItemNum", "nextPage" };
            Map ret = ScreenManager.getUIFramework()
                    .getComponentInfo(componentName, xPaths);
            String str = (String) ret.get("viewableItemNum");
            if (null != str) {
                numberOfItemPerPage = Integer.parseInt(str);
            }
            str = (String) ret.get("nextPage");
            if (null != str) {
                currentPage = Integer.parseInt(str);
            }

        } catch (UIFrameworkException ex) {
        }

        // The total page count is published only on init and repaint. It is ceil(size / perPage)
        // with a minimum of 1, so 10 items at 4 per page give 3 pages and an empty list still
        // gives 1.
        if (UIFrameworkConstants.ACTION_ONINIT.equals(eventName) || UIFrameworkConstants.ACTION_ONREPAINT.equals(eventName)) {

            Map attributes = new HashMap();
            int pages = (int) Math.ceil((float) orignalResult.size() / numberOfItemPerPage);
            if (pages <= 1) {
                pages = 1;
            }
            attributes.put(componentName + ".totalPage", String.valueOf(pages));
            result.setModifyingAttributes(attributes);
        }

        // Copies indices from perPage*page up to (page+1)*perPage and stops at the list end. With
        // 10 items, 4 per page and page 2, only indices 8 and 9 are returned; a page past the end
        // yields an empty list.
        List resultList = new ArrayList();
        int index = numberOfItemPerPage * currentPage;
        while (index < (currentPage + 1) * numberOfItemPerPage) {
            if (index >= orignalResult.size()) {
                break;
            }
            resultList.add(orignalResult.get(index));
            index++;
        }
        result.setResult(resultList);
        return;
    }

    /**
     * Builds the configuration text for every plugin in the project's confirmation parameters. If
     * any of them has unfinished required parameters, the result is only the resource text
     * followed by their display names, e.g. "<A,B>". Otherwise the texts of all plugins are joined
     * in key order with no separator.
     */
    private String buildConfirmationText(final String screenId, final String componentName,
            final String FontSize, final int confirmationWidth)
            throws UIActionException {

        ViewState vs = ViewState.getInstance();
        ProjectSetting ps = vs.getProjectSetting();
        Map pluginsConfirmationParam = ps.getPluginsConfirmationParam();
        List invalidPlugins = new ArrayList();

        Map pluginSettings = ViewState.getInstance().getProjectSetting().getPluginSettings();
        // First pass: each confirmation key is looked up in the plugin settings and its completion
        // is checked. Because all names are collected before deciding, no SSA call is made when
        // any plugin is incomplete.
        for (Iterator iter = pluginsConfirmationParam.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();

            PluginData pluginData = (PluginData) pluginSettings.get(key);
            boolean valid = pluginData.getParameterData().isFinishedRequiredParams();
            if (!valid) {
                invalidPlugins.add(pluginData.getAttributes().get("displayName"));
                continue;
            }
        }

        if (null != invalidPlugins && invalidPlugins.size() >= 1) {
            StringBuffer confirmText = new StringBuffer();
            confirmText.append(XgAppUtil.getStringFromResourceIDStr(
                    "SDiP_LCD_B181", XgSDiPApplication.getAppInforMgr().getAppLanguage()
                    ));
            confirmText.append("<");
            // Every name but the last gets a trailing comma, so one name gives "<A>" and three
            // give "<A,B,C>".
            for (int i = 0; i < invalidPlugins.size() - 1; i++) {
                confirmText.append(invalidPlugins.get(i)).append(",");
            }
            confirmText.append(invalidPlugins.get(invalidPlugins.size() - 1))
                .append(">");
            return confirmText.toString();
        } else {
            StringBuffer confirmText = new StringBuffer();
            if (pluginsConfirmationParam != null) {
                for (Iterator iter = pluginsConfirmationParam.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    
                    // The confirmation entry supplies which parameters to display, and the plugin
                    // setting supplies their values; a key missing from either is skipped.
                    PluginData pluginData = (PluginData) pluginsConfirmationParam.get(key);
                    Map properties = pluginData.getParameterData().getProperties();
                    List parameters = (List) properties.get("parameters");
                    if (parameters == null) {
                        continue;
                    }
                    
                    PluginData data = (PluginData) pluginSettings.get(key);
                    
                    if(data == null) {
                        continue;
                    }
                    
                    Map globProperties = data.getParameterData().getProperties();
                    
                    // These keys are written into the setting's own properties map, so they stay
                    // on the project setting after this call.
                    globProperties.put("_displayItemLst", parameters);
                    globProperties.put("@FontSize", FontSize);

                    if (XgAppUtil.isRIS()) {
                        ScreenCustomizeUtil.addCustomizeParameter(screenId, componentName, data,
                                globProperties);
                    }

                    // The width passed here is always 230.
                    String pluginConfirmText = fetchConfirmText(
                            data.getId(), data.getType(), data.getIndex(),
                            globProperties, 230);
                    if (StringUtils.isNotBlank(pluginConfirmText)) {
                        confirmText.append(pluginConfirmText);
                    }
                }
            }
            return confirmText.toString();
        }
    }

    /**
     * Requests confirmation text for one plugin with mode argument 1 and flag false, and turns an
     * SSAException into a UIActionException of type SSA_EXCEPTION.
     */
    private static String fetchConfirmText(final String pluginId, final String pluginType,
            final String pluginIndex, final Map parameters, final int width)
            throws UIActionException {

        String confirmText = null;

        try {
            confirmText = SsaAdapter.getInstance().getConfirmText(pluginId, pluginType,
                    pluginIndex, parameters, width, 1,
                    XgSDiPApplication.getAppInforMgr().getAppLanguage(),
                    false);
        } catch (SSAException ex) {
            throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage(), ex);
        }
        return confirmText;
    }

    /**
     * Summary text for the plugin named by the pluginId and pluginIndex fields. When its required
     * parameters are unfinished, a resource message is returned instead of calling SSA: an
     * output-type plugin gets SDiP_LCD_B33 when required and SDiP_LCD_B37 otherwise, and any other
     * type gets SDiP_LCD_B181.
     */
    private String getPluginConfirmText(final Map parameters, final int width)
            throws UIActionException {
        String confirmationText = null;

        ProjectSetting ps = ViewState.getInstance().getProjectSetting();
        PluginData pluginSetting = ps.getPluginSetting(PluginData.getUniqueIdentifier(pluginId, pluginIndex));

        boolean valid = pluginSetting.getParameterData().isFinishedRequiredParams();

        if (!valid) {
            String resourceId = null;
            if (PluginData.TYPE_OUTPUT.equalsIgnoreCase(pluginSetting.getType())) {
                if (pluginSetting.isRequired()) {
                    resourceId = "SDiP_LCD_B33";
                } else {
                    resourceId = "SDiP_LCD_B37";
                }
            } else {
                resourceId = "SDiP_LCD_B181";
            }
            confirmationText = XgAppUtil.getStringFromResourceIDStr(
                    resourceId, XgSDiPApplication.getAppInforMgr().getAppLanguage()
                    );
        } else {
            try {
                confirmationText = SsaAdapter.getInstance().getConfirmText(pluginSetting.getId(),
                        pluginSetting.getType(), pluginSetting.getIndex(), parameters, width,
                        3, XgSDiPApplication.getAppInforMgr().getAppLanguage(),
                        true);
            } catch (SSAException ex) {
                throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage(), ex);
            }
        }
        return confirmationText;
    }

    /**
     * Detail text for the same plugin, requested with mode -1. No check of required parameters is
     * made, so the text is requested even when the plugin is incomplete.
     */
    private String getDetailConfirmText(final Map parameters, final int width)
            throws UIActionException {
        String confirmationText = null;

        ProjectSetting ps = ViewState.getInstance().getProjectSetting();
        PluginData pluginSetting = ps.getPluginSetting(PluginData.getUniqueIdentifier(pluginId, pluginIndex));

        try {
            confirmationText = SsaAdapter.getInstance().getConfirmText(pluginSetting.getId(),
                    pluginSetting.getType(), pluginSetting.getIndex(), parameters, width,
                    -1, XgSDiPApplication.getAppInforMgr().getAppLanguage(),
                    true);
        } catch (SSAException ex) {
            throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage(), ex);
        }
        return confirmationText;
    }

    /**
     * Reads the attribute named componentName from the component named screenId and returns it
     * minus 8, e.g. "420" gives 412. Returns -1 when the attribute is absent or the framework
     * throws. A non-numeric value throws NumberFormatException to the caller.
     */
    private static int getComponentWidth(final String screenId, final String componentName) {


        int componentWidth = -1;
        try {
            String xPaths[] = { componentName };

            final Map componentInfos = ScreenManager.getUIFramework().getComponentInfo(
                    screenId, xPaths);
            if (componentInfos.containsKey(componentName)) {
                final String componentNameWidth = (String) componentInfos.get(componentName);
                componentWidth = Integer.valueOf(componentNameWidth).intValue() - 8;
            }
        } catch (UIFrameworkException e) {
        }
        return componentWidth;
    }

       
    /**
     * Any exception, including the one for an unknown textType, is logged and the empty
     * UIActionResult is returned, so callers never see a failure from here.
     */
    public ActionResult doAction(final String screenId, final String componentName,
            final String eventName, final Document body, final Map parameters)
            throws UIActionException {

        ActionResult result = null;
        result = new UIActionResult();

        // F16 is used when the component has no fontSize; a value that is found is also passed to
        // the plugin as "@FontSize".
        String FontSize = "F16";
        try {
            String xPaths[] = { "fontSize" };

            final Map componentInfos = ScreenManager.getUIFramework().getComponentInfo(
                    componentName, xPaths);
            if (componentInfos.containsKey("fontSize")) {
                FontSize = (String) componentInfos.get("fontSize");
                if (parameters != null) {
                    parameters.put("@FontSize", FontSize);
                }
            }

            if (serviceScreenId != null) {
                parameters.put("@ServiceScreenID", serviceScreenId);
            }

            // For real user events under RIS, the project setting is first refreshed from the
            // submitted screen body, so the text reflects the values just entered. Init and
            // repaint keep the stored setting.
            if (XgAppUtil.isRIS()
                    && !UIFrameworkConstants.ACTION_ONINIT.equals(eventName)
                    && !UIFrameworkConstants.ACTION_ONREPAINT.equals(eventName)) {
                ViewState vs = ViewState.getInstance();
                vs.updateProjectSetting(screenId, body);
            }

            if ("configuration".compareToIgnoreCase(this.textType) == 0) {

                final int confirmationWidth = 230;
                // eventName is passed on as the action name that ScreenCustomizeUtil checks for
                // onInit and onRepaint.
                result.setResult(buildConfirmationText(screenId, eventName, FontSize,
                        confirmationWidth));

            } else if ("summary".compareToIgnoreCase(this.textType) == 0) {
                // Passes the component as the screen and "width" as the attribute, giving the
                // component's width minus 8, or 412 when that is unavailable.
                int confirmationWidth = getComponentWidth(componentName,
                        "width");
                if (confirmationWidth == -1) {
                    confirmationWidth = 412;
                }

                String summaryText = getPluginConfirmText(parameters, confirmationWidth);

                // The summary shows at most three lines
                String[] summaryTextRows = StringUtils.split(summaryText, "\r\n");
                // StringUtils.split treats \r and \n each as a separator and drops empty tokens,
                // so blank lines are not counted. With five rows the first three are kept, each
                // ending in \r\n; three or fewer rows return the text unchanged.
                if (summaryTextRows.length > 3) {
                    StringBuffer truncatedSummaryText = new StringBuffer();
                    for (int i = 0; i < 3; i++) {
                        truncatedSummaryText.append(summaryTextRows[i]);
                        truncatedSummaryText.append("\r\n");
                    }
                    result.setResult(truncatedSummaryText.toString());
                } else {
                    result.setResult(summaryText);
                }

            } else if ("detail".compareToIgnoreCase(this.textType) == 0) {

                final int confirmationWidth;
                // Here the attribute read is itemAreaWidth, and the fallback is 656.
                final int width = getComponentWidth(componentName, "itemAreaWidth");
                
                if (width == -1) {
                    confirmationWidth = 656;
                } else {
                    confirmationWidth = width;
                }

                // Under RIS, init and repaint discard the cached rows so that they are rebuilt
                // from the current settings. Other events, such as paging, reuse the cache.
                if (XgAppUtil.isRIS()
                        && (UIFrameworkConstants.ACTION_ONINIT.equals(eventName) ||
                            UIFrameworkConstants.ACTION_ONREPAINT.equals(eventName))) {
                    ViewState.getInstance().clearConfirmText();
                }

                // Rows are built only when no cache exists, and each line of the detail text
                // becomes a map with the key "label". An empty list is cached when the text is
                // blank, so the text is not requested again until the cache is cleared.
                List detailSettingData = ViewState.getInstance().getConfimText();
                if (null == detailSettingData) {
                    detailSettingData = new ArrayList();
                    String detailConfirmText = getDetailConfirmText(parameters, confirmationWidth);

                    if (StringUtils.isNotBlank(detailConfirmText)) {
                        String[] confirmTextArray = StringUtils.split(detailConfirmText, "\r\n");
                        
                        for (int i = 0; i < confirmTextArray.length; i++) {
                            Map labelContent = new HashMap();
                            labelContent.put("label", confirmTextArray[i]);
                            detailSettingData.add(labelContent);
                        }
                    }
                    ViewState.getInstance().setConfimText(detailSettingData);
                }

                paginateResult(result, detailSettingData, componentName, eventName);

            } else {
                throw new UIActionException("TextType is not acceptable to this handler.");
            }
        } catch (Exception e) {
            SystemLogUtils.writeExceptionLog("Plugin confirmation text not returned.", e);
        }
        return result;
    }
}
