/*
 * JCE MAC engine that delegates HMAC-MD5 to jcifs HMACT64. engineInit accepts only a SecretKey
 * whose algorithm is HmacMD5 and creates a fresh HMACT64 from its encoded bytes, which the update
 * calls then feed.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

import jcifs.util.HMACT64;

class HmacMD5 extends MacSpi {

	private static final String ALGORITHM = "HmacMD5";

	private HMACT64 hmact64 = null;

	/**
	 * Clears the engine even if digest throws, so init must run again before the next update or
	 * doFinal, just as after engineReset.
	 */
	protected byte[] engineDoFinal(){
		try {
			return hmact64.digest();
		} finally {
			hmact64 = null;
		}
	}

	protected int engineGetMacLength() {
		return 0;
	}

	protected void engineInit(Key key, AlgorithmParameterSpec algorithmparameterspec) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (!(key instanceof SecretKey)) throw new InvalidKeyException("key:"+key);
		String algorithm = ((SecretKey)key).getAlgorithm();
		if(!ALGORITHM.equals(algorithm)) throw new InvalidKeyException("key:"+key);
		this.hmact64 = new HMACT64(((SecretKey)key).getEncoded());
	}

	protected void engineReset() {
		this.hmact64 = null;
	}

	protected void engineUpdate(byte b) {
		hmact64.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		hmact64.update(b,off,len);
	}

}
