/*
 * Provides the shared client logic for an NTLM exchange; subclasses supply the state and the final
 * message layout. negotiate writes a type 1 message from the config flags and remembers the domain
 * and workstation. challenge parses the server's message, records its flags and asks createState
 * for an NtlmState. authenticate trims those flags, derives the key exchange key and the exported
 * and encrypted session keys, and passes them to createResponse. challenge must come before
 * authenticate, which reads the state and flags that challenge sets. Digest, cipher and MAC
 * instances are created on first use and then reused.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jcifs.util.HMACT64;
import jcifs.util.MD4;

abstract class AbstractClientProcess implements ClientProcess {
	private MessageDigest md4Digester;
	private MessageDigest md5Digester;
	private Cipher desCipher;
	private Cipher rc4Cipher;
	private Mac hmacMd5Mac;
	private NtlmState ntlmState;
	private Nonce clientNonce;
	private Nonce serverNonce;
	private byte[] sessionKey = null;
	
	private byte[] clientChallenge = null;
	private int configFlags;
	private byte exportedSessionKey[] = new byte[16];
	/**
	 * ANDed into the server's flags in authenticate; only bits set here can survive.
	 */
	static private int authFlagMask = -497512717;
	protected String workstation;
	protected String domain;
	private int negotiatedFlags;

	public AbstractClientProcess(Nonce aNonce, Nonce bNonce) {

		clientNonce = aNonce;
		serverNonce = bNonce;
	}

	public int getClientConfigFlags() {
		return configFlags;
	}

	public void setClientConfigFlags(int configFlags) {
		this.configFlags = configFlags;
	}

	public int getNegFlg() {
		return negotiatedFlags;
	}

	/**
	 * Falls back to jcifs MD4 when no provider offers MD4. The instance is cached, so each caller
	 * must finish with digest() before another starts.
	 */
	protected final MessageDigest md4Digest() {
		if (md4Digester == null) {
			try {
				md4Digester = java.security.MessageDigest.getInstance("MD4");
			} catch (NoSuchAlgorithmException nsae) {
				md4Digester = new MD4();
			}
		}
		return md4Digester;
	}

	/**
	 * There is no fallback here: a missing MD5 provider becomes an unchecked NTLMRuntimeException.
	 */
	protected final MessageDigest md5Digest() {
		try {
			if (md5Digester == null) {
				md5Digester = MessageDigest.getInstance("MD5");
			}
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			throw new NTLMRuntimeException(nsae.getMessage());
		}
		return md5Digester;
	}

	/**
	 * Without a provider for HmacMD5, builds a Mac over HmacMd5Spi instead.
	 */
	protected final Mac hmacMd5Mac() {
		if (hmacMd5Mac == null) {
			try {
				hmacMd5Mac = Mac.getInstance("HmacMD5");
			} catch (NoSuchAlgorithmException nsae) {
				hmacMd5Mac = new MacImpl(new HmacMd5Spi(),
					null, "HmacMD5");
			}
		}
		return hmacMd5Mac;
	}

	protected final Cipher desCipherInstance() {
		try {
			if (desCipher == null) {
				desCipher = Cipher.getInstance("DES/ECB/NoPadding");
			}
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			throw new NTLMRuntimeException(nsae.getMessage());
		} catch (NoSuchPaddingException nspe) {
			nspe.printStackTrace();
			throw new NTLMRuntimeException(nspe.getMessage());
		}
		return desCipher;
	}

	private Cipher rc4CipherInstance() {
		try {
			if (rc4Cipher == null) {
				rc4Cipher = Cipher.getInstance("RC4");
			}
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			throw new NTLMRuntimeException(nsae.getMessage());
		} catch (NoSuchPaddingException nspe) {
			nspe.printStackTrace();
			throw new NTLMRuntimeException(nspe.getMessage());
		}
		return rc4Cipher;
	}

	/**
	 * Filled from serverNonce on the first call; later calls return the same eight bytes.
	 */
	protected final byte[] getClientChallenge() {
		if (clientChallenge == null) {
			clientChallenge = new byte[8];
			serverNonce.next(clientChallenge);
		}
		return clientChallenge;
	}

	public byte[] negotiate(String domain, String hostname, String serverName,
			byte[] ntlmBlob) throws NTLMException {
		// Works on a local copy so the stored config flags stay intact; each optional field whose
		// input is empty has its bit cleared.
		int localNegFlg = configFlags;
		this.domain = domain;
		this.workstation = hostname;
		if (this.domain == null || this.domain.length() == 0)
			localNegFlg &= -4097;
		if (serverName == null || serverName.length() == 0)
			localNegFlg &= -8193;
		if (ntlmBlob == null || ntlmBlob.length == 0)
			localNegFlg &= -33554433;
		
		MessageBuilder mb = new MessageBuilder(1);
		
		mb.appendInt(localNegFlg, false);
		mb.appendString((localNegFlg & 4096) != 0 ? this.domain
				: "", true, true);
		mb.appendString((localNegFlg & 8192) != 0 ? serverName
				: "", true, true);
		
		if((localNegFlg & 33554432) != 0)
			mb.appendBytes(ntlmBlob, false);
		return mb.build();
	}

	public void challenge(byte message[]) throws NTLMException {
		try {
			// Parsing errors are rethrown as BadMessageException carrying the raw message.
			ChallengeMessage challenge = new ChallengeMessage(message);
			negotiatedFlags = challenge.getFlags();
			ntlmState = createState(message);
		} catch (IndexOutOfBoundsException ioobe) {
			throw new BadMessageException(ioobe.getMessage(), message);
		} catch (IllegalArgumentException iae) {
			throw new BadMessageException(iae.getMessage(), message);
		}
	}

	protected abstract NtlmState createState(byte message[])
			throws NTLMException;
	

	public byte[] authenticate(String userId, char password[], byte message[])
			throws NTLMException {
		// Keep only the supported flags and drop conflicting ones
		int challengeNegFlg = negotiatedFlags;
		challengeNegFlg &= authFlagMask;
		// Example: when 524288 and 128 are both set, 128 is dropped. Likewise, 536870912 clears
		// the sign bit, and 1 clears 2.
		if ((challengeNegFlg & 524288) != 0)
			challengeNegFlg &= -129;
		if ((challengeNegFlg & 536870912) != 0)
			challengeNegFlg &= 2147483647;
		if ((challengeNegFlg & 1) != 0)
			challengeNegFlg &= -3;
		negotiatedFlags = challengeNegFlg;
		// Bit 33554432 follows whether the caller passed a message, not what the server offered.
		if (message == null || message.length == 0)
			negotiatedFlags &= -33554433;
		else
			negotiatedFlags |= 33554432;
		
		// The state keeps the caller's password array by reference, and the session key is
		// computed before any key material is read.
		ntlmState.setPassword(password);
		ntlmState.computeSessionKey();
		byte encryptedRandomSessionKey[];
		if ((negotiatedFlags & 524288) != 0) {
			// HMAC over both challenges, keyed with the MD4 of the state's value
			byte responseKeyNt[] = new byte[16];
			System.arraycopy(ntlmState.getServerChallenge(), 0, responseKeyNt,
					0, 8);
			// clientChallenge is filled only by getClientChallenge, which must have run before
			// this point.
			System.arraycopy(clientChallenge, 0, responseKeyNt, 8, 8);
			MessageDigest messageDigest = md4Digest();
			messageDigest.update(ntlmState.computeLmResponse());
			HMACT64 hmac = new HMACT64(messageDigest.digest());
			encryptedRandomSessionKey = hmac.digest(responseKeyNt);
		} else {
			encryptedRandomSessionKey = computeKeyExchangeKey();
		}
		byte keyExchangeKey[] = encryptedRandomSessionKey;
		encryptedRandomSessionKey = null;
		// When bit 1073741824 is set, a random 16-byte session key, made once per process, is
		// RC4-encrypted under the key exchange key. Otherwise the exchange key itself is exported
		// and an empty array is sent.
		if ((negotiatedFlags & 1073741824) != 0) {
			if (sessionKey == null) {
				sessionKey = new byte[16];
				clientNonce.next(sessionKey);
			}
			exportedSessionKey = sessionKey;
			try {
				rc4CipherInstance().init(1, new SecretKeySpec(keyExchangeKey,
						"RC4"));
				encryptedRandomSessionKey = rc4CipherInstance().update(
						exportedSessionKey);
			} catch (InvalidKeyException ike) {
				throw new NTLMException(ike.getMessage());
			}
		} else {
			exportedSessionKey = keyExchangeKey;
			encryptedRandomSessionKey = new byte[0];
		}
		
		MessageBuilder mb = createResponse(ntlmState, domain, workstation,
				userId, encryptedRandomSessionKey, negotiatedFlags,
				message, new byte[16]);
		
		return mb.build();
	}

	protected abstract MessageBuilder createResponse(NtlmState ntlmstate,
			String domain, String workstation, String userName,
			byte encryptedRandomSessionKey[], int negotiatedFlags,
			byte message[], byte messageDigest[]);

	/**
	 * Picks the key exchange key by flag. With 128 it is DES output keyed from the session base
	 * key over the LM hash. With 4194304 it is the first eight LM hash bytes padded with zeros.
	 * Otherwise it is a copy of the session base key, which must fit in 16 bytes.
	 */
	private byte[] computeKeyExchangeKey() throws NTLMException {
		byte response[] = new byte[16];
		byte sessionBaseKey[] = ntlmState.getSessionBaseKey();
		if ((negotiatedFlags & 128) != 0) {
			// LM key: two DES encryptions of the LM hash
			byte lmHash[] = ntlmState.getLmHash();
			// First DES key: seven base-key bytes expanded to eight by DesHelper.
			System.arraycopy(sessionBaseKey, 0, response, 0, 7);
			DesHelper.expandKey(response);
			try {
				desCipher.init(1,
						new SecretKeySpec(response, 0, 8, "DES"));
				desCipher.doFinal(lmHash, 0, 8, response);
				// Second key: base-key byte 7 plus fixed filler, expanded the same way; its output
				// fills response bytes 8 to 15.
				byte newHash[] = {
						sessionBaseKey[7], -67, -67, -67, -67, -67, -67, 0
				};
				DesHelper.expandKey(newHash);
				desCipher.init(1,
						new SecretKeySpec(newHash, 0, 8, "DES"));
				desCipher.doFinal(lmHash, 0, 8, response, 8);
			} catch (GeneralSecurityException ikse) {
				throw new NTLMException(ikse.getMessage());
			}
		} else if ((negotiatedFlags & 4194304) != 0) {
			byte lmHash[] = ntlmState.getLmHash();
			// Only the first 8 bytes of the LM hash are used, and bytes 8 to 15 stay zero.
			System.arraycopy(lmHash, 0, response, 0, 8);
		} else {
			System.arraycopy(sessionBaseKey, 0, response, 0,
					sessionBaseKey.length);
		}
		return response;
	}
}
