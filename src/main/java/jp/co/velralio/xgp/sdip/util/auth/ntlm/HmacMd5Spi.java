/*
 * MacSpi adapter that runs HMAC-MD5 through jcifs HMACT64 for a javax.crypto Mac. Init builds a
 * new HMACT64 from the key bytes, updates feed it, and doFinal returns the digest and discards it.
 * Because of that, init is needed again before any further use.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

import jcifs.util.HMACT64;

final class HmacMd5Spi extends MacSpi {

	private HMACT64 hmac;

	public HmacMd5Spi() {
		hmac = null;
	}

	protected final byte[] engineDoFinal() {
		try {
			return hmac.digest();
		} finally {
			hmac = null;
		}
	}

	protected final int engineGetMacLength() {
		return 0;
	}

	protected final void engineInit(Key key, AlgorithmParameterSpec spec)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Only a SecretKey whose algorithm is exactly "HmacMD5" is accepted; any other key is
		// rejected, with the key in the message.
		if (!(key instanceof SecretKey))
			throw new InvalidKeyException((new StringBuilder())
					.append("key:").append(key).toString());
		if (!"HmacMD5".equals(((SecretKey) key).getAlgorithm()))
			throw new InvalidKeyException((new StringBuilder())
					.append("key:").append(key).toString());
		hmac = new HMACT64(((SecretKey) key).getEncoded());
	}

	protected final void engineReset() {
		hmac = null;
	}

	protected final void engineUpdate(byte input) {
		hmac.update(input);
	}

	protected final void engineUpdate(byte input[], int offset, int length) {
		hmac.update(input, offset, length);
	}
}
