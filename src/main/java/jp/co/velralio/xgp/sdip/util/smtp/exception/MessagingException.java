/*
 * Checked exception with an optional message and an integer error code that is changeable and is
 * assigned after construction through a setter.
 */
package jp.co.velralio.xgp.sdip.util.smtp.exception;

/* ************************************************************************************************
 * クラス名     : MessagingException
 * 機能概要     : MessagingException
 * 特記事項     : なし
 ************************************************************************************************ */
public class MessagingException extends Exception {

	/**
	 * Stays 0 until setErrorCode is called, because neither constructor assigns it.
	 */
	private int errorCode;

	private static final long serialVersionUID = -3809687284170043168L;

	public MessagingException() {
		super();
	}

	public MessagingException(String s) {
		super(s);
	}

	public void setErrorCode( int code){
		this.errorCode = code;
	}

	public int getErrorCode(){
		return this.errorCode;
	}
}
