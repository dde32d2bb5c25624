/*
 * Client side of an NTLM exchange: negotiate, then challenge with the server's reply, then
 * authenticate.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public interface ClientProcess {
	int getClientConfigFlags();

	void setClientConfigFlags(int configFlags);

	int getNegFlg();

	byte[] negotiate(String domain, String hostname, String serverName,
			byte[] message) throws NTLMException;

	void challenge(byte[] ntlmSsp) throws NTLMException;

	byte[] authenticate(String userId, char[] password, byte[] message)
			throws NTLMException;
}
