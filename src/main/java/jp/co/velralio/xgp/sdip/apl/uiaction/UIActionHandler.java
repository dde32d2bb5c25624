package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 * This interface defines methods for Event handler to execute the UI event.
 * 
 *
 */
public interface UIActionHandler {

	/**
	 * This method performs processing to the event specified by event ID.
	 * 
	 * @param screenId Screen ID
	 * @param parts Parts ID
	 * @param eventType Event type of action
	 * @param statusByScreen Result to be reflected in the original screen that
	 *                       specified UI parts belonging to is on.
	 * @param args Arguments
	 * @return Returns the results involved in the execution of the event.
	 * @throws UIActionException
	 *             Exception for the screen.
	 * @throws ACLException
	 * <li>ACL condition for otherscreen returns false.</li>
	 */
	ActionResult doAction(String screenId, String parts, String eventType,
			Document statusByScreen, Map args) throws UIActionException,
			ACLException;

}
