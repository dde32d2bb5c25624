/*
 * Checked NTLM exception that keeps its own copy of the message that failed to parse and returns a
 * fresh copy on each getNTLMMessage call.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public class BadMessageException extends NTLMException {

    private static final long serialVersionUID = 1L;

    private byte[] ntlmMessage;

	public BadMessageException(byte[] ntlmMessage) {
		this("", ntlmMessage);
	}

	public BadMessageException(String msg, byte[] ntlmMessage) {
		super(msg);
		try {
			this.ntlmMessage = ntlmMessage == null ? null :
				ntlmMessage.clone();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	public byte[] getNTLMMessage() throws CloneNotSupportedException {
		if (ntlmMessage != null)
			return ntlmMessage.clone();
		else
			return null;
	}

	/**
	 * Rethrows the given Throwable unchanged through an unchecked generic cast, so the constructor
	 * need not declare it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		throw (T) throwable;
	}
}
