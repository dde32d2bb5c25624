/*
 * Checked exception that pairs a message with an integer error code, which is fixed at
 * construction because there is no setter.
 */
package jp.co.velralio.xgp.sdip.util.smtp.exception;

/* ************************************************************************************************
 * クラス名     : EmailException
 * 機能概要     : EmailException
 * 特記事項     : なし
 ************************************************************************************************ */
public class EmailException extends Exception {

	private int errorCode;

	private static final long serialVersionUID = 3543844279549988758L;

	/**
	 * This form leaves the message null and the error code at its default of 0.
	 */
	public EmailException() {
		super();
	}

	public int getErrorCode(){
		return errorCode;
	}

	public EmailException(String s,int ec) {
		super(s);
		this.errorCode = ec;
	}
}
