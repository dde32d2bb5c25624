/*
 * Carries a numeric error code, a cause text and an optional application name for a failed
 * application switch; getCause4Display joins the cause and the name for display.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

public class AplSwitchException extends UIActionException {
	private static final long serialVersionUID = 3859330087199233631L;

	private String _errorCode = "00000000";
	private String _errorCause = null;
	private String _aplName = null;

	public AplSwitchException(String errorCode, String errorCause, String aplName) {
		super("Failed to switch application.");

		// Only a code that Integer.valueOf can parse is kept; a null or non-numeric code leaves
		// the default of eight zeros.
		try {
			Integer.valueOf(errorCode);
			_errorCode = errorCode;
		} catch (Exception e) {
			// from Integer.valueOf(errorCode).
		}
		_errorCause = errorCause;
		_aplName = aplName;
	}

	public String getErrorCode() {
		return _errorCode;
	}
	public String getCause4Display() {
		String cause = _errorCause;
		if (_aplName != null && "".equals(_aplName) == false) {
			cause = cause + "\n" + _aplName;
		}
		return cause;
	}
}
