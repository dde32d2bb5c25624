/*
 * Signals a failure while a mail manipulator processes messages, carrying message text and a
 * numeric code through its EmailException parent.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 * 加工時例外クラスです。EmailExceptionの具象クラスです。
 * 
 */
public class EmailManipulationException extends EmailException {
	private static final long serialVersionUID = 4323248647253495894L;
	public EmailManipulationException() {
		super();
	}
	public EmailManipulationException(String message, int code) {
		super(message, code);
	}
}
