/*
 * Unchecked NTLM failure, thrown here when a required digest or cipher algorithm is unavailable.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public class NTLMRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 2564201698722848731L;

	public NTLMRuntimeException() {
	}

	public NTLMRuntimeException(String message) {
		super(message);
	}

}
