/*
 * Static helpers that turn action parameters into an ExternalApplication, resolve its Xlet product
 * id, and map it to a permission set. switchDisplay runs an optional permission check and then
 * switches through the handler that ExternalAppHandler chooses.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication.ExtAppType;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

public class ExternalAppUtil {

	public static String getXletProductId(ExternalApplication app) {
		String productId = null;
		// The comparison is case-sensitive. For idType systemProperty the id is a property key
		// whose value is the product id, which is null if the property is unset.
		if (app.getIdType().equals("systemProperty")) {
			productId = System.getProperty(app.getId());
		} else {
			productId = app.getId();
		}
		return productId;
	}

	public static ExternalApplication getExternalApplication(ExtAppType type, String paramType, String paramValue) {
		ExternalApplication externalApp = null;
		// The name case returns a registered constant from ExternalApplication.search, or null.
		// The other two cases build an unregistered instance whose id is the resolved value and
		// whose idType stays productId. Any other paramType, including null, yields null.
		if ("name".equalsIgnoreCase(paramType)) {
			externalApp = ExternalApplication.search(type, paramValue);
		} else if ("systemProperty".equalsIgnoreCase(paramType)) {
			String productId = System.getProperty(paramValue);
			String knownId = null;
			if ("frc.xlet.productId".equalsIgnoreCase(paramValue)) {
				knownId = "RIS_ESA_FLEX";
			}
			externalApp = new ExternalApplication(type, productId, knownId);
		} else if ("productId".equalsIgnoreCase(paramType)) {
			String knownId = null;
			if ("336724270".equalsIgnoreCase(paramValue)) {
				knownId = "RIS_ESA_FLEX";
			}
			externalApp = new ExternalApplication(type, paramValue, knownId);
		}
		return externalApp;
	}

	public static ExtAppType getExtAppType(String type) {
		ExtAppType appType = ExtAppType._APP_TYPE_UNKNOWN;
		if ("xlet".equalsIgnoreCase(type)) {
			appType = ExtAppType._APP_TYPE_XLET;
		} else if ("stdapl".equalsIgnoreCase(type)) {
			appType = ExtAppType._APP_TYPE_STD;
		}
		return appType;
	}

	public static String[] getWellknownAppPermission(ExternalApplication app) {
		// An empty array, never null, is returned for a null or unmatched application. Xlet
		// entries match only the two registered spm constants.
		String[] privilege = new String[0];
		if (app != null) {
			ExtAppType type = app.getType();

			if (type.equals(ExtAppType._APP_TYPE_XLET)) {
				if (ExternalApplication._XLETAPP_SPM_SYSPROP.equals(app)
						|| ExternalApplication._XLETAPP_SPM_PRODUCTID.equals(app)) {
					privilege = IcelandAutheUtil._PERMISSION_PRINT;
				}
			} else {
				if (ExternalApplication._STDAPP_COPY.equals(app)) {
					privilege = IcelandAutheUtil._PERMISSION_COPY;
				} else if (ExternalApplication._STDAPP_DOCUMENTSERVER.equals(app)) {
					privilege = IcelandAutheUtil._PERMISSION_DOCSERVER;
				} else if (ExternalApplication._STDAPP_FACSIMILE.equals(app)) {
					privilege = IcelandAutheUtil._PERMISSION_FAX;
				} else if (ExternalApplication._STDAPP_PRINTER.equals(app)) {
					privilege = IcelandAutheUtil._PERMISSION_PRINT;
				} else if (ExternalApplication._STDAPP_SCANNER.equals(app)) {
					privilege = IcelandAutheUtil._PERMISSION_SCANNER;
				}
			}
		}
		return privilege;
	}

	public static boolean switchDisplay(ExternalApplication app, boolean checkPermission) throws AplSwitchException {

		boolean switched = false;

		// With checkPermission false the check is skipped. When the check is denied, the method
		// returns false without calling any handler, and no exception is raised.
		if (!checkPermission //
				|| IcelandAutheUtil.hasPermission(IcelandManager.getPanelSession().getUserInfo(), getWellknownAppPermission(app))//
		) {
			// allowed
			switched = true;
		} else {
			// NOT allowed
			switched = false;
		}

		if (switched) {
			ExternalAppHandler extAppManager = ExternalAppHandler.getHandler(app);
			extAppManager.swtichDisplay();
		}

		return switched;
	}
}
