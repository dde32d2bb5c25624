package com.velralio.ris.xgp.sdip.apl.aplsw;

import java.util.List;

import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication.ExtAppType;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.uiaction.UIActionHandler2;

import org.kxml2.kdom.Document;

/**
 * Switch XLet or Standard Application.
 * The third parameter gives the switch type (name, systemProperty or productId),
 * the fourth parameter gives the value.
 * See {@link ExternalApplication} class for specified application.
 *
 */
public class AplSwitchHandler implements UIActionHandler2 {

	private ExtAppType appType = ExtAppType._APP_TYPE_UNKNOWN;

	public AplSwitchHandler(ExtAppType appType) {
		super();

		if (appType != null) {
			this.appType = appType;
		}
	}

	public ActionResult doAction(String actionName, String actionData, String aplId, Document ui, List params) throws UIActionException, ACLException {
		String paramType = null;
		// Only the third and fourth parameters are read; when absent they stay null and no
		// application is resolved.
		if (params.size() > 2) {
			paramType = (String)params.get(2); // switch type
		}

		String paramValue = null;
		if (params.size() > 3) {
			paramValue = (String)params.get(3); // value
		}

		// An unknown switch type yields null, so nothing is switched and no error is raised.
		ExternalApplication externalApp = ExternalAppUtil.getExternalApplication(appType, paramType, paramValue);
		if (externalApp != null) {
			ExternalAppHandler extAppManager = ExternalAppHandler.getHandler(externalApp);
			extAppManager.swtichDisplay();
		}

		// Null is returned on every path; a failed switch is reported only through
		// AplSwitchException.
		return null;
	}
}
