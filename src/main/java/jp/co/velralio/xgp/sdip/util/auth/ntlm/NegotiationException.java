/*
 * Checked NTLM failure, thrown when a NegotiationFilter rejects the server's flags.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public class NegotiationException extends NTLMException {
    private static final long serialVersionUID = 1L;

	public NegotiationException() {
	}

	public NegotiationException(String message) {
		super(message);
	}

}
