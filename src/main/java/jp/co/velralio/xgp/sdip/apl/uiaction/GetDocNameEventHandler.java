/*
 * Returns the document name cached in the ViewState singleton as the action result string,
 * ignoring every parameter.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 * GetDocNameEventHandler
 * 
 *
 */
public class GetDocNameEventHandler implements UIActionHandler {
	/**
	 * GetDocNameEventHandler
	 */
	GetDocNameEventHandler() {
	}
	/**
	 * Event
	 */
	public ActionResult doAction(String eventName, String screenId, String parma, Document doc, Map pMap) throws UIActionException {
		String documentName = ViewState.getInstance().getDocumentName(); // Get scan file name
        UIActionResult ur = new UIActionResult();
        // A null document name is passed through as the result unchanged.
        ur.setResult(documentName);
		return ur;
	}
}
