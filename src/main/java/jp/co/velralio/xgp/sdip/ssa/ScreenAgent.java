/*
 * Declares the screen-level operations a caller uses: screen changes and actions, login and
 * logout, confirmation text, icon loading, execution and file transmission, event triggers, ACL
 * checks, initial parameters, UI and auth screens, and accessible project ids. Every method is
 * declared to throw SSAException. Results come back as raw Map, List, SimpleResult, Subject or
 * primitive values, so callers cast map and list contents themselves.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.kxml2.kdom.Document;

public interface ScreenAgent
{

    public Map changeScreen(String name, Map overrides, Map hist,
            Subject subject, List param, String lang) throws SSAException;

    SimpleResult doAction(String screenId, String actionId,
    					  String componentId, String actionType,
    					  String param, String type,
                          String displayControl, Map contextTransfer,
                          Map option, Map hist, Subject subject, String lang)
            throws SSAException;

    Subject login(String userId, Map displayControl, String lang)
    throws SSAException;

    /**
     * This login form starts from an existing Subject plus an sdh context map, where the one above
     * starts from a display-control map; both return a Subject.
     */
    Subject login(String userId, Subject subject, Map sdhContext, String lang)
    throws SSAException;

    void logout(String userId, String sessionId, Subject subject)
            throws SSAException;

    Map getDistSettingItemProp(String settingId, String itemId,
                               boolean isAuthReq) throws SSAException;

    SimpleResult getConfirmText(String procId, String functionId, String obj, String param, Map initialParam, int width, int height,
                                String contextTransfer, Subject subject) 
    throws SSAException;
    
    /**
     * Returns a String here, whereas the icon loaders on ScreenProvider return void and take extra
     * process and cache keys.
     */
    String loadIconFileFromPlugin(String type, String param, String path, String screenId) throws SSAException;

    String loadIconFileFromDistSettingItem(String screenId, String iconName) throws SSAException;

    SimpleResult execute(String procId, String type,
                         Map param, Document doc,
                         Map attr, Subject subject)
            throws SSAException;

    /**
     * Returns an int and takes a single file path with its properties, unlike
     * ScreenProvider.transmit, which takes argument and attachment lists and returns nothing.
     */
    int transmit(String jobId, String fileNameOrderAssurance, String filePath,
                 Map fileProps) throws SSAException;

    List getTransmitedFileInfo(String jobId) throws SSAException;

    int getMaintenanceType() throws SSAException;

    String getDefaultLanguage() throws SSAException;

    List getErrorJobList() throws SSAException;

    boolean isAccessibleWithACL(Subject subject, String functionId) throws SSAException;
    
    boolean isTriggerEventRequired(int eventId, String type) throws SSAException;
    
    Map triggerEvent(int eventId, Subject subject, Map param, String lang) throws SSAException;
    
    SimpleResult getInitialParameters(String serviceId, String subScreenKey, Map screenAttrs, Map userAddedSettings, String lang)
    throws SSAException;
    
    /**
     * Takes partialScreenKey in the slot where ScreenProvider.loadDynamicScreen takes
     * dynamicScreenKey; the other parameters line up in the same order.
     */
    SimpleResult getUI(String serviceId, String subScreenKey, String actionId, String actionType, String param,
                       String title, String partialScreenKey, Map userAddedSettings, Map screenAttrs, Map configurations,
                       Subject subject, String lang) throws SSAException;

    SimpleResult loadAuthScreen(String outputDestKey, String param, String auth, boolean ssl) throws SSAException;
    
	Map getAccessiblePrjIds(Subject subject, Map params) throws SSAException;
};
