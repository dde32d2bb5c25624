/*
 * Turns a received challenge message into an NTLMv2 authentication state and lays out the
 * authenticate message for it. The challenge must carry target info, or BadMessageException is
 * thrown; its serialized bytes become the server name and feed the timestamp choice. HMAC-MD5, MD4
 * and the client challenge come from the inherited getters, and user and domain come from the
 * inherited user and userDom fields. The built object is also kept in the auth field.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

class ClientProcessV2 extends ClientProcessImpl implements ClientProcess {

	static boolean DEBUG=false;

	private GetTime getTime;
	private NTLMv2Authentication auth;

	public ClientProcessV2(Nonce sessionkey_nonce,Nonce clientchallenge_nonce,GetTime gettime){
		super(sessionkey_nonce, clientchallenge_nonce);
		this.getTime = gettime;
		debug = DEBUG;
	}

	protected NTLMAuthentication newNTLMAuthentication(byte[] challenge_msg) throws NTLMException{
		try {
			ChallengeMessage msg = new ChallengeMessageBuffer(challenge_msg);
			TargetInfo targetinfo = msg.getTargetInfo();
			if(targetinfo==null) throw new BadMessageException("TargetInfo is not found.",challenge_msg);

			auth = new NTLMv2Authentication();
			auth.setHmacMD5Mac(getHmacMD5Mac());
			auth.setMD4Digest(getMD4Digest());
			auth.setClientChallenge(getClientChallenge());
			auth.setNegFlg(msg.getNegotiateFlags());
			auth.setServerChallenge(msg.getChallenge());
			auth.setServerName(targetinfo.toByteArray());
			auth.setTime(getTime(targetinfo));
			auth.setUser(user);
			auth.setUserDom(userDom);
			return auth;
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
			throw new BadMessageException(e.getMessage(),challenge_msg);
		} catch(IllegalArgumentException e) {
			throw new BadMessageException(e.getMessage(),challenge_msg);
		}
	}

	/**
	 * Returns the target info's MsvAvTimestamp when present; if targetinfo is null or has none,
	 * falls back to the local clock through GetTime.
	 */
	private long getTime(TargetInfo targetinfo){
		Long msvAvTimestamp = null;
		if(targetinfo!=null) msvAvTimestamp = targetinfo.getMsvAvTimestamp();
		return msvAvTimestamp!=null
			? msvAvTimestamp.longValue()
			: getTime.getTime();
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
		am.addBytes(auth.getLmChallengeResponse(),true);
		am.addBytes(auth.getNtChallengeResponse(),true);
		am.addString(domain,is_ascii,true);
		am.addString(user,is_ascii,true);
		am.addString(workstation,is_ascii,true);
		am.addBytes(exportedsession_key,true);
		// Flags, the optional version and the MIC are fixed fields written inline after the six
		// payload descriptors, in the order added.
		am.addInt(negotiateflags,false);
		// version field only when the version flag is set
		if(((0x2000000 & negotiateflags)!=0))
			am.addBytes(version,false);
		am.addBytes(mic,false);
		return am;
	}

}
