/*
 * Base for ciphers that picks an engine mode once, at construction, and hashes with MD5 through
 * that engine. Subclasses supply key setup, encryption and output sizing. The mode comes from
 * PdEncryptEngineMode only at limitation level 1; otherwise JCE is forced. The direct Bouncy
 * Castle mode hashes with an MD5Digest and every other mode with a MessageDigest, so only one of
 * the two fields is ever created.
 */
package jp.co.velralio.dsdk.document.pdf.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.mode.PdEncryptEngineMode;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;

import org.bouncycastle.crypto.digests.MD5Digest;

public abstract class EncryptStrategy {

    private static final int LENGTH_0 = 0;

    private static final int ARRAY_INDEX_0 = 0;

    private EncryptAlgorithm algo;

    /**
     * Protected so that subclasses take the same engine branch that the digest uses.
     */
    protected int encryptEngine;

    private MessageDigest md5;

    private MD5Digest md5bc;

    protected EncryptStrategy(EncryptAlgorithm algo) {

	if (algo == null) {
	    throw new NullPointerException("algo can't be null.");
	}

	this.algo = algo;

	if (PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
	    this.encryptEngine = PdEncryptEngineMode.getEngineMode();
	} else {
	    this.encryptEngine = PdEncryptEngineMode.JCE;
	}

	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
	    md5bc = new MD5Digest();
	} else {
	    try {
		md5 = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
		throw new IllegalStateException(e.getMessage());
	    }
	}
    }

    public abstract void setKey(byte[] key);

    public abstract byte[] encrypt(byte[] data, int len);

    public abstract int encrypt(byte[] inBuf, int len, byte[] outBuf) throws RpdfInnerException;

    public abstract int getOutputSize(int inputLen);

    public byte[] digest(byte[] data) {

	if (data == null) {
	    throw new NullPointerException("data can't be null.");
	}

	if (data.length == LENGTH_0) {
	    throw new IllegalArgumentException("data is empty.");
	}

	// doFinal resets the Bouncy Castle digest, just as MessageDigest.digest resets itself, so each
	// call hashes only its own data.
	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
	    byte[] hash = new byte[md5bc.getDigestSize()];
	    md5bc.update(data, ARRAY_INDEX_0, data.length);
	    md5bc.doFinal(hash, ARRAY_INDEX_0);
	    return hash;
	} else {
	    return md5.digest(data);
	}

    }

    public EncryptAlgorithm getEncryptAlgorithm() {
	return this.algo;
    }

    public boolean isVaryingDataLength() {
	return algo.isVaryingDataLength();
    }

}
