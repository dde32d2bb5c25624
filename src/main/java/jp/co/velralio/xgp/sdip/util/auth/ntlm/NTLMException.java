/*
 * Checked base exception for NTLM failures, with an optional message.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public class NTLMException extends Exception {
	private static final long serialVersionUID = 1L;

	public NTLMException() {
	}

	public NTLMException(String message) {
		super(message);
	}
}
