/*
 * Declares the provider side of the screen operations, mostly as overload pairs in which the
 * second form adds a trailing cacheKey. Other pairs add a language, a group id, a service id, a
 * process id or an SSL flag instead. Screens, actions, login and logout, icons, initialization,
 * transmission, distribution, events, ACL checks, and dynamic or auth screens each get such a
 * pair, while isComplete, getResult and terminate take only a requestId. Every method except
 * initializeSession is declared to throw SSAException.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.kxml2.kdom.Document;

public interface ScreenProvider {

	/**
	 * loadScreen and loadScreenById have identical parameter lists and differ only by name, so
	 * argument types alone never choose between them.
	 */
	void loadScreen(String procId, Subject subject, Map param, String language)
			throws SSAException;
	
	void loadScreen(String procId, Subject subject, Map param,
					String language, String cacheKey) throws SSAException;

	void loadScreenById(String procId, Subject subject, Map param, String language)
			throws SSAException;
	
	void loadScreenById(String procId, Subject subject, Map param,
						String language, String cacheKey) throws SSAException;

	/**
	 * Unlike ScreenAgent.doAction, this form takes a serviceId, a withCache flag, a title and
	 * separate screenAttrs, userAddedSettings and configurations maps, and has no displayControl,
	 * contextTransfer or hist arguments.
	 */
	SimpleResult doAction(String serviceId, boolean withCache, String screenId, String actionId,
						  String componentId, String actionType, String param,
						  String title,
						  Map screenAttrs, Map userAddedSettings, Map configurations,
						  Subject subject, String lang)
			throws SSAException;

	SimpleResult doAction(String serviceId, boolean withCache, String screenId, String actionId,
						  String componentId, String actionType, String param,
						  String title,
						  Map screenAttrs, Map userAddedSettings, Map configurations,
						  Subject subject, String lang, String cacheKey)
			throws SSAException;
	
    Subject login(String userId, Map contextTransfer, String lang)
            throws SSAException;

    Subject login(String userId, Map contextTransfer,
    			String lang, String cacheKey) 
    throws SSAException;

	/**
	 * These login forms begin from an existing Subject and a context map; the two above begin from
	 * contextTransfer instead, and all four return a Subject.
	 */
	Subject login(String fUserId, Subject subject, Map sdhContext,
			String lang) throws SSAException;
	
    Subject login(String fUserId, Subject subject, Map _context,
    			String lang, String cacheKey) 
    throws SSAException;
    
    void logout(String userId, String sessionId, Subject subject)
            throws SSAException;

    void logout(String userId, String sessionId, Subject subject, String cacheKey)
            throws SSAException;

    Map getDistSettingItemProp(String settingId, String itemId,
                               boolean isAuthReq) throws SSAException;

    /**
     * Adds a language rather than a cacheKey.
     */
    Map getDistSettingItemProp(String settingId, String itemId,
                               boolean isAuthReq, String lang) throws SSAException;

    int getMaintenanceType() throws SSAException;

    String getDefaultLanguage() throws SSAException;

    /**
     * Takes a service id and has no cacheKey form.
     */
    String getDefaultLanguage(String _servieId) throws SSAException;

    SimpleResult getConfirmText(String procId, String functionId, String obj, String param,
                                Map initialParam, int width, int height,
                                String contextTransfer, Subject subject) 
    throws SSAException;
    
    SimpleResult getConfirmText(String procId, String functionId, String obj, String param,
                                Map initialParam, int width, int height,
                                String contextTransfer, Subject subject, String cacheKey) 
    throws SSAException;

    
    /**
     * Here the plain form already ends in cacheKey, and the second overload adds a groupId after
     * it rather than another key.
     */
    void loadIconFileFromPlugin(String type, String pluginId, String iconFile, String processId, String cacheKey) throws SSAException;

    void loadIconFileFromPlugin(String type, String pluginId, String iconFile, String processId, String cacheKey, String groupId) throws SSAException;

    
    void loadIconFileFromDistSettingItem(String settingId, String iconName, String processId) throws SSAException;

    void loadIconFileFromDistSettingItem(String settingId, String iconName, String processId, String cacheKey) throws SSAException;

    String initialize() throws SSAException;

    String initialize(String cacheKey) throws SSAException;

    /**
     * transmit takes lists of arguments and attachments keyed by requestId; distribute below
     * passes a Map context and a kxml2 Document payload with a Subject instead.
     */
    void transmit(String requestId, List passArgs, List attachments) throws SSAException;

    void transmit(String requestId, List passArgs, List attachments, String cacheKey) throws SSAException;

    void distribute(String requestId, Map context, Document payload, Subject subject) 
    throws SSAException;

    void distribute(String requestId, Map context, Document payload, Subject subject, String cacheKey) 
    throws SSAException;

    boolean isComplete(String requestId) 
    throws SSAException;
    
    SimpleResult getResult(String requestId) 
    throws SSAException;
        
    void terminate(String requestId) 
    throws SSAException;

    String initializeSession();

    boolean isTriggerEventRequired(int eventId, String type) 
    throws SSAException;

    boolean isTriggerEventRequired(int eventId, String type, String cacheKey) 
    throws SSAException;

    Map triggerEvent(int eventId, Subject subject, Map params, String lang) 
    throws SSAException;

    Map triggerEvent(int eventId, Subject subject, Map params, String lang, String cacheKey) 
    throws SSAException;

    boolean isAccessibleWithACL(Subject subject, String functionId) 
    throws SSAException;
    
    boolean isAccessibleWithACL(Subject subject, String functionId, String cacheKey) 
    throws SSAException;

    /**
     * Same parameters as ScreenAgent.getInitialParameters, with the second form appending
     * cacheKey.
     */
    SimpleResult getInitialParameters(String serviceId, String subScreenKey,
									  Map screenAttrs, Map userAddedSettings,
									  String language)
			throws SSAException;

    SimpleResult getInitialParameters(String serviceId, String subScreenKey, 
									  Map screenAttrs, Map userAddedSettings,
									  String language, String cacheKey) 
			throws SSAException;

	SimpleResult loadDynamicScreen(String serviceId, String subScreenKey, String actionId,
			String actionType, String param, String title, String dynamicScreenKey,
			Map userAddedSettings, Map screenAttrs, Map configurations, Subject subject,
			String lang) throws SSAException;

    SimpleResult loadDynamicScreen(String serviceId, String subScreenKey, String actionId,
			String actionType, String param, String title, String dynamicScreenKey,
			Map userAddedSettings, Map screenAttrs, Map configurations, Subject subject,
			String lang, String cacheKey) throws SSAException;

    /**
     * A call with three Strings resolves to this outputDestKey form; the overloads further down
     * take four Strings and begin with cacheKey.
     */
    SimpleResult loadAuthScreen(String outputDestKey, String param, String lang) 
    throws SSAException;

    SimpleResult loadAuthScreen(String outputDestKey, String param, String lang, boolean isSslRequired) 
    throws SSAException;

	/**
	 * Here cacheKey is the first argument, not the last as elsewhere, and a jobId follows it in
	 * place of outputDestKey, so a four-String call lands on this form rather than on an
	 * outputDestKey one.
	 */
	public SimpleResult loadAuthScreen(String cacheKey, String jobId,
			String param, String lang) throws SSAException;

	public SimpleResult loadAuthScreen(String cacheKey, String jobId,
			String param, String lang, boolean isSslRequired)
			throws SSAException;
	
    Map getAccessiblePrjIds(Subject subject, Map params) throws SSAException;

    /**
     * Adds a processId, not a cacheKey.
     */
    Map getAccessiblePrjIds(Subject fSubject, Map fParams, String processId)
    		throws SSAException;

}
