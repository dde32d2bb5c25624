/*
 * Turns a received challenge message into an NTLMv1 authentication state and lays out the
 * authenticate message for it. The challenge bytes are parsed by ChallengeMessageBuffer. The MD4,
 * DES and MD5 primitives and the client challenge come from the inherited getters, while the
 * negotiate flags and server challenge come from the parsed message. Index or argument errors
 * during parsing are rethrown as BadMessageException carrying the raw bytes.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

class ClientProcessV1 extends ClientProcessImpl implements ClientProcess {

	static boolean DEBUG=false;

	public ClientProcessV1(Nonce sessionkey_nonce,Nonce clientchallenge_nonce){
		super(sessionkey_nonce, clientchallenge_nonce);
		debug = DEBUG;
	}

	protected NTLMAuthentication newNTLMAuthentication(byte[] challenge_msg) throws NTLMException{
		try {
			ChallengeMessage msg = new ChallengeMessageBuffer(challenge_msg);
			NTLMv1Authentication auth = new NTLMv1Authentication();
			auth.setMD4Digest(getMD4Digest());
			auth.setDESCipher(getDESCipher());
			auth.setMD5Digest(getMD5Digest());
			auth.setClientChallenge(getClientChallenge());
			auth.setNegFlg(msg.getNegotiateFlags());
			auth.setServerChallenge(msg.getChallenge());
			return auth;
		} catch(IndexOutOfBoundsException e) {
			throw new BadMessageException(e.getMessage(),challenge_msg);
		} catch(IllegalArgumentException e) {
			throw new BadMessageException(e.getMessage(),challenge_msg);
		}
	}

	protected NTLMMessageFactory newAuthMsg(
		NTLMAuthentication auth,
		String domain,
		String user,
		String workstation,
		byte[] exportedsession_key,
		int negotiateflags,
		byte[] version,
		byte[] mic) {

		// strings are OEM encoded unless the unicode flag (0x1) is set
		boolean is_ascii= ((negotiateflags & 1) == 0);

		// message type 3: authenticate message
		NTLMMessageFactory am = new NTLMMessageFactory(3);
		// The factory writes descriptors in call order, so this sequence fixes where each field
		// sits: six payload descriptors (LM response, NT response, domain, user, workstation,
		// session key), then the flags, optional version and MIC written inline.
		am.addBytes(auth.getLmChallengeResponse(),true);
		am.addBytes(auth.getNtChallengeResponse(),true);
		am.addString(domain,is_ascii,true);
		am.addString(user,is_ascii,true);
		am.addString(workstation,is_ascii,true);
		am.addBytes(exportedsession_key,true);
		am.addInt(negotiateflags,false);
		// version field only when the version flag is set
		if(((0x2000000 & negotiateflags)!=0))
			am.addBytes(version,false);
		am.addBytes(mic,false);
		return am;
	}

}
