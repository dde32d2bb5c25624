/*
 * Exception raised when the disk space or inodes are exhausted. It reports the fixed error code
 * 40200001 and looks up its dialog text by that code in the application's current language.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;

/**
 * Exception for disk full notification on the hard drive.
 * 
 */
public class DiskFullException extends XGAplException {
	private static final long serialVersionUID = -6875587712406376852L;

	/**
	 * constructor
	 */
	public DiskFullException() {
		super("Unable to process as disk is full.");
	}

	/**
	 * constructor
	 * @param stringMsg
	 */
	public DiskFullException(String stringMsg) {
		super(stringMsg);
	}

	public String getErrorCode() {
		return "40200001";
	}

	/**
	 * The error code is also used as the resource ID, so the dialog text comes from the resource
	 * named 40200001.
	 */
	public String getErrorDialogMessage() {		
		return XgAppUtil.getStringFromResourceIDStr(getErrorCode(),
				AppInfoMgr.getAppLanguage());
	}
}
