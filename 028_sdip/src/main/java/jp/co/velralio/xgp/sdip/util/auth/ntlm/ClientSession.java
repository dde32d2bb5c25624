/*
 * Runs one NTLM client exchange. Each session gets a ClientProcess from the NTLM or NTLMV2
 * protocol and seeds it with the default config flags. negotiate then builds the first message,
 * and authenticate feeds in the server's challenge and returns the reply. negotiate must run
 * before authenticate, because authenticate depends on values that negotiate stores. The nonce
 * sources and blob factory are static, so every process either protocol creates gets the same
 * instances. An optional filter can reject the flags that the challenge announced.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.SecureRandom;
import java.util.Random;

public class ClientSession {
	private ClientProcess clientProcess;
	private String hostname;
	private byte[] negotiateBlob;
	private NegotiationFilter filter;
	private boolean debug;
	/**
	 * Each RandomNonce draws from its own SecureRandom; because these fields are static, they are
	 * shared by every session in the JVM.
	 */
	static Nonce clientNonce = new RandomNonce();
	static Nonce secondNonce = new RandomNonce();
	static NtlmSession blobFactory = new NtlmSession();
	public static final int DEFAULT_CONFIG_FLAGS;
	public static final NTLMProtocol NTLM = new NTLMProtocol() {

		public final ClientProcess newClientProcess() {
			return new NtlmV1ClientProcess(clientNonce, secondNonce);
		}

	};
	public static final NTLMProtocol NTLMV2 = new NTLMProtocol() {

		public final ClientProcess newClientProcess() {
			return new NtlmV2ClientProcess(clientNonce, secondNonce,
					blobFactory);
		}

	};

	static {
		// The default is the OR of five NegotiateFlags bits; the constructor copies it into each
		// new process, and setClientConfigFlags can replace it before negotiate runs.
		DEFAULT_CONFIG_FLAGS = NegotiateFlags.NEGOTIATE_UNICODE
				| (NegotiateFlags.REQUEST_TARGET
					| NegotiateFlags.NEGOTIATE_OEM_DOMAIN_SUPPLIED
					| NegotiateFlags.NEGOTIATE_OEM_WORKSTATION_SUPPLIED
					| NegotiateFlags.NEGOTIATE_VERSION);
	}

	public ClientSession(NTLMProtocol protocol) {
		debug = false;
		clientProcess = protocol.newClientProcess();
		int configFlags = ClientSession.DEFAULT_CONFIG_FLAGS;
		clientProcess.setClientConfigFlags(configFlags);
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public int getClientConfigFlags() {
		return clientProcess.getClientConfigFlags();
	}

	public void setClientConfigFlags(int configFlags) {
		clientProcess.setClientConfigFlags(configFlags);
	}

	public NegotiationFilter getFilter() {
		return filter;
	}

	public void setFilter(NegotiationFilter filter) {
		this.filter = filter;
	}

	public byte[] negotiate(String domain, String hostname, String serverName,
			byte[] message) throws NTLMException {
		this.hostname = serverName;
		negotiateBlob = message;
		byte ntlmMessage[];
		ntlmMessage = clientProcess.negotiate(domain, hostname, serverName,
				negotiateBlob);
		return ntlmMessage;
	}

	public byte[] authenticate(String userId, char password[], byte message[])
			throws NTLMException {
		clientProcess.challenge(message);
		if (filter != null) {
			int negFlg = clientProcess.getNegFlg();
			// A rejecting filter stops the exchange before any response is computed, reporting the
			// numeric flags in the exception message.
			if (!filter.isPermit(negFlg))
				throw new NegotiationException((new StringBuilder())
						.append("negFlg=").append(negFlg).toString());
		}
		byte[] ntlmMessage;
		// The server name and blob stored by negotiate are passed on
		ntlmMessage = clientProcess.authenticate(hostname, password,
				negotiateBlob);
		return ntlmMessage;
	}

	private static final class RandomNonce implements Nonce {
		private Random random;

		public final void next(byte nonce[]) {
			random.nextBytes(nonce);
		}
		
		public RandomNonce() {
			
			
			random = new SecureRandom();
		}
	}
}
