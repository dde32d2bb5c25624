package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 * VersionEventHandler.java 
 * This class acts as the custom plugin action handler 
 * for version action to fetch the product version details of the application.
 * <p>This class contains the implementation of the doAction method 
 * which fetches the application version.
 * <p>This class is initialised by other classes which requires version action.
 * 
 */
public class VersionEventHandler implements UIActionHandler 
{
	/**
	 * Package-private, so only classes in this package can create this handler.
	 */
	VersionEventHandler(){}
	
	/**
	 * Implementation of the doAction method of the UIActionHandler interface.
	 * The method involves retrieval of the application version and sets it
	 * in the ActionResult object for transporting to the other class.
	 *
	 * @param categoryId Name of the event ID
	 * @param actionId Name of the action ID
	 * @param pluginId Id of the plug-in to which the action is to be executed.
	 * @param screen Current screen data
	 * @param argMap Hashmap object containing arguments specific to the current event.
	 * @return ActionResult - Object which contains the status of the action handled.
	 * @throws UIActionException - Exception thrown during action handling
	 */
	public ActionResult doAction( String categoryId, String actionId,
		String pluginId, Document screen, Map argMap )
		throws UIActionException
	{
		List argList = null;
		ActionResult ar = new UIActionResult();
		// Every argument is ignored. The result is always the application version, whatever the
		// category, action or screen.
		String appVersion = XgSDiPApplication.getAppInforMgr().getAppVersion();
		ar.setResult(appVersion);
		return ar;
	}

}
