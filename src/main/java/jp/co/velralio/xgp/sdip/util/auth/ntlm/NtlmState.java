/*
 * Base for per-challenge NTLM state. Setters take the digest, nonce, flags, password and server
 * challenge. Subclasses compute the LM and NT responses and fill the hashes and session base key
 * that the getters return. digestPassword and toUpperBytes are helpers for those computations.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

abstract class NtlmState {

    public static final byte lmMagic[] = "KGS!@#$%".getBytes();
    protected static final byte emptyBytes[] = new byte[0];
    protected MessageDigest digest;
    protected byte nonce[];
    protected int flags;
    protected char password[];
    protected byte serverChallenge[];
    protected byte lmHash[];
    protected byte ntHash[];
    protected byte sessionBaseKey[];

    public final void setDigest(MessageDigest digest) {
	this.digest = digest;
    }

    public final void setNonce(byte counter[]) {
	nonce = counter;
    }

    public final void setFlags(int negFlg) {
	flags = negFlg;
    }

    public final void setPassword(char password[]) {
	this.password = password;
    }

    public final void setServerChallenge(byte ntlmSsp[]) {
	serverChallenge = ntlmSsp;
    }

    public final byte[] getServerChallenge() {
	return serverChallenge;
    }

    public final byte[] getLmHash() {
	return lmHash;
    }

    public final byte[] getNtHash() {
	return ntHash;
    }

    public final byte[] getSessionBaseKey() {
	return sessionBaseKey;
    }

    public abstract byte[] computeLmResponse() throws NTLMException;

    public abstract byte[] computeNtResponse() throws NTLMException;

    public abstract void computeSessionKey() throws NTLMException;

    /**
     * Writes the low byte of each upper-cased char; a null array gives an empty result.
     */
    protected static byte[] toUpperBytes(char domain[]) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        if (domain != null)
            for (int i = 0; i < domain.length; i++) {
        	char c = Character.toUpperCase(domain[i]);
        	byteOutputStream.write(255 & c);
        	if (c < 0)
        	    byteOutputStream.write(255 & c >> 8);
            }

        return byteOutputStream.toByteArray();
    }

    // Digests the password as little-endian UTF-16 and wipes the buffer
    protected final byte[] digestPassword() {
      // A null password digests empty input. Otherwise each char becomes two bytes, low byte
      // first, so "ab" becomes 61 00 62 00.
      byte pwBuf[] = password == null ? emptyBytes : new byte[password.length << 1];
      if (password != null) {
        int offset = 0;
        for(int i = 0; i < password.length; i++) {
	  pwBuf[offset++] = (byte)password[i];
	  pwBuf[offset++] = (byte)(password[i] >> 8);
        }
      }

      byte pwHash2[];
      try {
        // setDigest must have been called first; digest() also resets the digest for its next use.
        digest.update(pwBuf);
        pwHash2 = digest.digest();
      } finally {
        if (pwBuf != null)
	Arrays.fill(pwBuf, (byte)0);
      }
      return pwHash2;
    }

}
