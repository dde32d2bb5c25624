/*
 * Entry point for a client NTLM exchange. A session is built from the NTLM or NTLMV2 constant,
 * which creates a v1 or v2 client process sharing the static SecureRandom-backed nonce sources and
 * clock, and it starts with DEFAULT_CONFIG_FLAGS. Calls go negotiate then authenticate: negotiate
 * records the workstation and version that authenticate later passes on. Authenticate feeds the
 * server challenge to the process, checks the resulting flags against the optional filter, then
 * builds the response.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.SecureRandom;
import java.util.Random;

public class ClientSession {

	static Nonce RANDOMSESSION_KEY = new NonceImpl();
	static Nonce CLIENT_CHALLENGE = new NonceImpl();
	static GetTime GETTIME = new GetTime();

	public static final int DEFAULT_CONFIG_FLAGS = 33566725;

	public static final NTLMProtocol NTLM = new NTLMProtocol(){
		public ClientProcess newClientProcess(){
			return new ClientProcessV1(RANDOMSESSION_KEY,CLIENT_CHALLENGE);
		}
	};

	public static final NTLMProtocol NTLMV2 = new NTLMProtocol(){
		public ClientProcess newClientProcess(){
			return new ClientProcessV2(RANDOMSESSION_KEY,CLIENT_CHALLENGE,GETTIME);
		}
	};

	private ClientProcess process;
	private NegotiationFilter filter;//negflgで使用する領域を制限する。
	private String workstation;
	private byte[] version;
	private boolean debug=false;

	public ClientSession(NTLMProtocol protocol){
		this.process = protocol.newClientProcess();
		process.setClientConfigFlags(DEFAULT_CONFIG_FLAGS);
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public int getClientConfigFlags() {
		return process.getClientConfigFlags();
	}

	public void setClientConfigFlags(int clientconfigflags) {
		process.setClientConfigFlags(clientconfigflags);
	}

	public NegotiationFilter getFilter() {
		return filter;
	}

	public void setFilter(NegotiationFilter negotiationfilter) {
		this.filter = negotiationfilter;
	}

	public byte[] negotiate(String domain, String user, String workstation, byte[] version) throws NTLMException {
		this.workstation = workstation;
		this.version = version;
		return process.negotiate(domain,user,workstation,this.version);
	}

	public byte[] authenticate(String domain, char[] password, byte[] challenge) throws NTLMException {
		process.challenge(challenge);
		// Runs after challenge so the flags checked are those taken from the server's message; a
		// rejected value aborts before any authenticate message is built.
		if(filter!=null){
			int negflg = process.getNegFlg();
			if(!filter.isPermit(negflg)) throw new NegotiationException("negFlg="+negflg);
		}
		return process.authenticate(workstation,password,version);
	}

	/**
	 * Each call fills the whole buffer from SecureRandom.
	 */
	private static class NonceImpl implements Nonce {

		private Random rand;
		public NonceImpl(){
			this.rand = new SecureRandom();
		}

		public void next(byte[] buf) {
			rand.nextBytes(buf);
		}
	}

}
