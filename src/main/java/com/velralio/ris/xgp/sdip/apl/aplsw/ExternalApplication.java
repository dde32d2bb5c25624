/*
 * Describes an external application by type, id, idType, name and icon resource id, with a static
 * registry of well-known standard and Xlet applications. Named constants register themselves on
 * construction, so search can find them by type and name. The public constructor builds
 * unregistered, nameless instances for ids resolved at run time. Equality ignores name and icon,
 * comparing type plus case-insensitive id and idType.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class ExternalApplication {

	/**
	 * Must stay declared before the constants, because static initializers run in text order and
	 * each registering constructor adds to this list.
	 */
	private static List registry = new ArrayList();

	public static final ExternalApplication _STDAPP_COPY =
	                             new ExternalApplication(ExtAppType._APP_TYPE_STD, "3",
	                                                     "copy", "RIS_STDA_COPY");

	public static final ExternalApplication _STDAPP_DOCUMENTSERVER =
	                             new ExternalApplication(ExtAppType._APP_TYPE_STD, "4",
	                                                     "documentServer", "RIS_STDA_DOCUMENTSERVER");

	public static final ExternalApplication _STDAPP_FACSIMILE =
	                             new ExternalApplication(ExtAppType._APP_TYPE_STD, "5",
	                                                     "facsimile", "RIS_STDA_FACSIMILE");

	public static final ExternalApplication _STDAPP_PRINTER =
	                             new ExternalApplication(ExtAppType._APP_TYPE_STD, "6",
	                                                     "printer", "RIS_STDA_PRINTER");

	public static final ExternalApplication _STDAPP_SCANNER =
	                             new ExternalApplication(ExtAppType._APP_TYPE_STD, "7",
	                                                     "scanner", "RIS_STDA_SCANNER");

	/**
	 * Built with the five-argument constructor, so its id is a system property key; the other
	 * constants keep the default idType productId.
	 */
	public static final ExternalApplication _XLETAPP_SPM_SYSPROP =
									new ExternalApplication(ExtAppType._APP_TYPE_XLET, "frc.xlet.productId",
											"systemProperty", "spm", "RIS_ESA_FLEX");
	public static final ExternalApplication _XLETAPP_SPM_PRODUCTID =
									new ExternalApplication(ExtAppType._APP_TYPE_XLET, "336724270",
											"spm-id", "RIS_ESA_FLEX");

	/**
	 * Typed constants for application kinds; instances compare by their int value, so equality
	 * does not depend on object identity.
	 */
	public static class ExtAppType {
		public static final ExtAppType _APP_TYPE_UNKNOWN = new ExtAppType(-1);
		public static final ExtAppType _APP_TYPE_XLET    = new ExtAppType(0);
		public static final ExtAppType _APP_TYPE_STD     = new ExtAppType(1);

		private int value = -1;
		private ExtAppType(int value) {
			this.value = value;
		}
		public int getType() { return value; }

		public boolean equals(Object obj) {
			boolean result = false;
			if (obj != null && obj instanceof ExtAppType) {
				result = ((ExtAppType)obj).getType() == value;
			}
			return result;
		}
		public int hashCode() {
			return getClass().hashCode() ^ value;
		}
	}

	private ExtAppType type = ExtAppType._APP_TYPE_UNKNOWN;
	private String id = "-1";
	private String idType = "productId";
	private String name = "";
	private String displayResourceId = "";

	/**
	 * Passes reg false and no name, so the instance is not registered and search can never return
	 * it.
	 */
	public ExternalApplication(ExtAppType type, String id, String iconId) {
		this(type, id, null, null, iconId, false);
	}

	private ExternalApplication(ExtAppType type, String id, String name, String iconId) {
		this(type, id, null, name, iconId);
	}

	private ExternalApplication(ExtAppType type, String id, String idType, String name, String iconId) {
		this(type, id, idType, name, iconId, true);
	}
	private ExternalApplication(ExtAppType type, String id, String idType, String name, String iconId, boolean reg) {
		this.type = type;
		if (id != null) this.id = id;
		if (idType != null) this.idType = idType;
		// Names are stored lower-cased, e.g. documentServer becomes documentserver; search
		// compares case-insensitively anyway.
		if (name != null) this.name = name.toLowerCase();
		if (iconId != null) this.displayResourceId = iconId;

		if (reg) {
			registry.add(this);
		}
	}

	public ExtAppType getType() { return type; }
	public String getId() { return id; }
	final String getIdType() { return idType; }
	public String getName() { return name; }
	public String getDiplayName() {
		String displayName = "";
		// The field is never null after construction, so the resource lookup always runs, with the
		// resource id also passed as its third argument.
		if (displayResourceId != null) {
			displayName = XgAppUtil.getStringFromResourceIDStr(displayResourceId,
					XgSDiPApplication.getAppInforMgr().getAppLanguage(),
					displayResourceId);
		}
		return displayName;
	}

	public static ExternalApplication search(ExtAppType type, String name) {
		ExternalApplication result = null;
		if (name != null) {
			// A linear scan in registration order that returns the first match; a null name
			// returns null without scanning.
			for (int i = 0; i < registry.size(); i++) {
				ExternalApplication temp = (ExternalApplication)registry.get(i);
				if (name.equalsIgnoreCase(temp.getName()) && temp.getType().equals(type)) {
					result = temp;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Two instances with the same type and id but different idType, such as a productId entry and
	 * a systemProperty entry, are not equal.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof ExternalApplication) {
			ExternalApplication ext = (ExternalApplication)obj;
			if (ext.getType().equals(this.type) &&
					ext.getId().equalsIgnoreCase(this.id) &&
					ext.idType.equalsIgnoreCase(this.idType)) {
				result = true;
			}
		}
		return result;
	}
	public int hashCode() {
		return type.hashCode() ^ id.hashCode() ^ idType.hashCode();
	}
}
