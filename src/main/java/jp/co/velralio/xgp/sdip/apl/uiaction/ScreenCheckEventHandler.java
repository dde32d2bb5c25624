package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * Event handler for checking whether specified screen is present in screen flow or not.
 *
 */
public class ScreenCheckEventHandler implements UIActionHandler {
	
	/**
	 * The ID of the screen which is checked whether present or not in all screens in the flow
	 */
	private String screenId = null;
	
	/**
	 * Constructor
	 * 
	 * @param screenId The ID of the screen to be checked
	 */
	ScreenCheckEventHandler(String screenId) {
		// This is the target screen ID. The screenId argument of doAction is ignored.
		this.screenId = screenId;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.sdip.apl.uiaction.UIActionHandler#doAction(java.lang.String, java.lang.String, java.lang.String, org.kxml2.kdom.Document, java.util.Map)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ActionResult doAction(String screenId, String parts,
			String eventType, Document doc, Map args) throws UIActionException {
		boolean exist = false;
		// A blank target always yields "false".
		if (!StringUtils.isBlank(this.screenId)) {
			// get screen flow cached data first
			Map<String,Document> map = (Map<String, Document>) ViewState.getInstance().getCachedData("screen-props");	
			if (map != null && map.size() != 0) {
				if (map.containsKey(this.screenId)) {
					// target screen is present in screen flow, set the flag
					exist = true;
				}
			}
		}
		ActionResult result = new UIActionResult();
		// The result is returned as the string "true" or "false".
		result.setResult(String.valueOf(exist));
		return result;
	}
}
