/*
 * An application exception that carries a type string, which is also used as the resource ID for
 * its error dialog text, plus an optional item type.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

public class UIActionException extends XGAplException {

	private static final long serialVersionUID = 9050171686771539804L;

	/**
	 * Kept when a constructor without a type argument is used.
	 */
	private String type = ExceptionType.UNEXPECTED_EXCEPTION;

	/**
	 * Stays -1 unless the four-argument constructor sets it.
	 */
	private int itemType = -1;

	public UIActionException(String msg) {
		super(msg);
	}

	public UIActionException(String type, String msg) {
		super(msg);
		this.type = type;
	}

	public UIActionException(String type, String msg, Throwable cause) {
		super(msg, cause);
		this.type = type;
	}

	public UIActionException(String type, String msg, Throwable cause, int itemType) {
		super(msg, cause);
		this.type = type;
		this.itemType = itemType;
	}

	/**
	 * Gets the ExceptionType
	 * 
	 * @return the ExceptionType
	 */
	public String getExceptionType() {
		return type;
	}

	/**
	 * Get the ExceptionItemType
	 * 
	 * @return the ExceptionItemType
	 */
	public int getItemType() {
		return itemType;
	}

	/**
	 * Gets the error dialog message
	 * 
	 * @return the error dialog message
	 */
	public String getErrorDialogMessage() {
		// Looks up the type string as a resource ID in the current application language.
		return XgAppUtil.getStringFromResourceIDStr(getExceptionType(), AppInfoMgr.getAppLanguage());
	}
}
