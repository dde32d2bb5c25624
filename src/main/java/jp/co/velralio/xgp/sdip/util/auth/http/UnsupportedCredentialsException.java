/*
 * Authentication failure raised for credentials of a type the scheme does not support.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.auth.AuthenticationException;

/**
 * サポートしないクレデンシャル
 */
public class UnsupportedCredentialsException extends AuthenticationException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1320313763853384124L;

	/**
	 * コンストラクタ
	 */
	public UnsupportedCredentialsException(Credentials credentials) {
		// The message is "Credentials=" followed by the credentials' toString, or "null".
		super("Credentials=" + credentials);
	}
}
