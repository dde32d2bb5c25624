/*
 * Shared state for an NTLM response calculation. Setters supply the MD4 digest, challenges,
 * negotiate flags and password, and a subclass's computeResponse fills the LM and NT challenge
 * responses and the session base key that the getters return. The static helpers encode passwords,
 * and md4Pw hashes one.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

abstract class NTLMAuthentication {

	public static final byte[] LM_STR="KGS!@#$%".getBytes();
	protected static final byte[] BYTES0 = new byte[]{};

	protected boolean debug;
	protected MessageDigest md4=null;
	protected byte[] clientChallenge;
	protected int negFlg;
	protected char[] password;
	protected byte[] serverChallenge;

	protected byte[] lmChallengeResponse;
	protected byte[] ntChallengeResponse;
	protected byte[] sessionBaseKey;

	public void setMD4Digest(MessageDigest md4){
		this.md4=md4;
	}

	public void setClientChallenge(byte[] clientChallenge){
		this.clientChallenge=clientChallenge;
	}

	public void setNegFlg(int negFlg){
		this.negFlg = negFlg;
	}

	public void setPassword(char[] password){
		this.password = password;
	}

	public void setServerChallenge(byte[] serverChallenge){
		this.serverChallenge=serverChallenge;
	}

	public byte[] getServerChallenge(){
		return serverChallenge;
	}

	public byte[] getLmChallengeResponse(){
		return lmChallengeResponse;
	}

	public byte[] getNtChallengeResponse(){
		return ntChallengeResponse;
	}

	public byte[] getSessionBaseKey(){
		return sessionBaseKey;
	}

	public abstract byte[] getNTOWF() throws NTLMException;

	public abstract byte[] getLMOWF() throws NTLMException;

	public abstract void computeResponse() throws NTLMException;

	/**
	 * Null gives an empty array; each upper-cased character contributes its low 8 bits.
	 */
	protected static byte[] toUpperCase(char[] chars){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if(chars!=null){
			for(int i=0;i<chars.length;i++){
				char upper = Character.toUpperCase(chars[i]);
				out.write(0xFF&upper);
				if(upper<0) out.write(0xFF&(upper>>8));//prevent overflow to byte type.
			}
		}
		return out.toByteArray();
	}

	/**
	 * Encodes as UTF-16LE, two bytes per character with the low byte first; null returns the
	 * shared empty array, which callers must not modify.
	 */
	protected static byte[] toBytes(char[] chars){
		byte[] bytes = BYTES0;
		if(chars!=null){
			bytes = new byte[chars.length*2];
			for(int i=0,j=0;i<chars.length;i++){
				bytes[j++]=(byte)(chars[i]&0xFF);
				bytes[j++]=(byte)((chars[i]>>8)&0xFF);
			}
		}
		return bytes;
	}

	/**
	 * MD4 of the UTF-16LE password, so md4 must be set first. The encoded copy is zeroed
	 * afterwards even when hashing throws, and digest leaves md4 reset for reuse.
	 */
	protected byte[] md4Pw(){
		byte[] bytes = toBytes(password);
		try {
			md4.update(bytes);
			return md4.digest();
		} finally {
			if(bytes!=null) Arrays.fill(bytes,(byte)0);
		}
	}
}
