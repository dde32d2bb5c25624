package jp.co.velralio.xgp.common.plugin.event;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

/**
 * The UI interface for the Event QCS Plugin.
 */
public interface UI {

    /**
     * Gets the UI(HTML).
     *
     * @param pluginId A plugin ID
     * @param functionId A function ID
     * @param sessionId A session ID
     * @param settings A set of settings of a destination
     * @param parameters A set of parameters of a destination
     * @param subject Subject information
     * @param locale the locale string
     * @throws EventPluginException an error occurred in the plugin
     * @return The UI content
     */
    public UIData getUI(String pluginId, String functionId, String sessionId, Map settings, Map parameters, Subject subject, String locale) throws EventPluginException;

    /**
     * Action event of the UI.
     *
     * @param pluginId The plugin id
     * @param functionId The function id
     * @param sessionId The session id
     * @param parameterMap The map of parameters
     * @param eventTrigger The event trigger
     * @param subject The subject information
     * @param locale the locale string
     * @throws EventPluginException an error occurred in the plugin
     * @return The result of the event
     */
    public EventResult uiEvent(String pluginId, String functionId, String sessionId, Map parameterMap, Map eventTrigger
            , Subject subject, String locale) throws EventPluginException;

    /**
     * Get the initial parameter map.
     *
     * @param actionEvent The action event
     * @param parameterMap The parameter map
     * @throws EventPluginException an error occurred in the plugin
     * @return Parameters information
     */
    public ParameterData getInitialParameters(Map actionEvent, Map parameterMap) throws EventPluginException;
}
