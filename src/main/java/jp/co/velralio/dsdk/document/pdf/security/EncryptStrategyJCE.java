/*
 * Encrypts with either Bouncy Castle's RC4Engine or a JCE Cipher, chosen by the engine mode
 * inherited from EncryptStrategy. The algorithm name, which must be non-empty, serves both as the
 * Cipher transformation and as the key algorithm. setKey must run before either encrypt method.
 * Without it, the direct path throws IllegalStateException from its own flag check, and the Cipher
 * path gets the same exception from Cipher. Encryption always calls update and never doFinal, so
 * the keyed state carries on across calls until setKey is called again.
 */
package jp.co.velralio.dsdk.document.pdf.security;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.mode.PdEncryptEngineMode;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public class EncryptStrategyJCE extends EncryptStrategy {
    private static final int LENGTH_0 = 0;

    private static final int ARRAY_INDEX_0 = 0;

    private Cipher cipher;
    
    /**
     * Only setKey on the Bouncy Castle path sets this; on the JCE path it stays false.
     */
    private boolean rc4bcInitialized = false;

    private String algorithmName;

    private RC4Engine rc4bc;

    public EncryptStrategyJCE(EncryptAlgorithm algo) {
	super(algo);

	String localAlgorithmName = getEncryptAlgorithm().getAlgorithmName();
	if (localAlgorithmName == null) {
	    throw new NullPointerException("algorithmName can't be null.");
	}

	if (localAlgorithmName.length() == LENGTH_0) {
	    throw new IllegalArgumentException("providerName is empty.");
	}

	this.algorithmName = localAlgorithmName;

	cipher = null;

	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
	    rc4bc = new RC4Engine();
	} else {
	    try {
		cipher = Cipher.getInstance(this.algorithmName);
	    } catch (NoSuchAlgorithmException e) {
		throw new IllegalStateException(e.getMessage());
	    } catch (NoSuchPaddingException e) {
		throw new IllegalStateException(e.getMessage());
	    }
	}

    }

    public void setKey(byte[] key) {

	if (key == null) {
	    throw new NullPointerException("key can't be null.");
	}

	if (key.length == LENGTH_0) {
	    throw new IllegalArgumentException("key is empty.");
	}

	// The key spec is built on both paths but only the Cipher uses it. algoParam stays null, so
	// Cipher.init receives no algorithm parameters.
	SecretKeySpec skeySpec = new SecretKeySpec(key, algorithmName);
	AlgorithmParameters algoParam = null;

	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
	    KeyParameter keyParameter = new KeyParameter(key);

	    // Passing true selects encryption. Each later setKey call restarts the engine from the new
	    // key.
	    rc4bc.init(true, keyParameter);
	    rc4bcInitialized = true;

	} else {
	    try {
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, algoParam);
	    } catch (InvalidKeyException e) {
		throw new IllegalStateException(e.getMessage());
	    } catch (InvalidAlgorithmParameterException e) {
		throw new IllegalStateException(e.getMessage());

	    }
	}

    }

    public byte[] encrypt(byte[] data, int len) {

	if (data == null) {
	    throw new NullPointerException("data can't be null.");
	}

	if (data.length == LENGTH_0) {
	    throw new IllegalArgumentException("data is empty.");
	}

	if (len < 0) {
	    throw new IllegalArgumentException("validLength is negative.");
	}

	// len may be shorter than data to encrypt just a prefix. For example, 16 bytes of data with
	// len 5 encrypts the first 5 bytes. len 0 is allowed, but data must still be non-empty.
	if (data.length < len) {
	    throw new IllegalArgumentException("validLangth is larger than data.length");
	}

	byte[] ret = null;
	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
	    if (!rc4bcInitialized){
		throw new IllegalStateException("Encryption engine is not intialized.");
	    }
	    ret = new byte[len];
	    rc4bc.processBytes(data, ARRAY_INDEX_0, len, ret, ARRAY_INDEX_0);

	} else {
	    try {
		// Cipher.update may return null or fewer than len bytes when the cipher holds back input
		// it cannot yet process.
		ret = cipher.update(data, ARRAY_INDEX_0, len);
	    } catch (IllegalStateException ise) {
		throw ise;
	    }
	}

	return ret;
    }

    public int encrypt(byte[] inBuf, int len, byte[] outBuf) throws RpdfInnerException {
	if (inBuf == null) {
	    throw new NullPointerException("inputData can't be null.");
	}
	if (inBuf.length == LENGTH_0) {
	    throw new IllegalArgumentException("inputData is empty.");
	}
	if (len < 0) {
	    throw new IllegalArgumentException("validLength is negative.");
	}
	if (inBuf.length < len) {
	    throw new IllegalArgumentException("validLangth is larger than data.length");
	}
	if (outBuf == null) {
	    throw new NullPointerException("outputData can't be null.");
	}

	if (outBuf.length == LENGTH_0) {
	    throw new IllegalArgumentException("outputData is empty.");
	}

	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {

	    // case that length of outputData(encryptedData) is same length of inputLength

	    if (outBuf.length < len) {
		// A short buffer fails before anything is encrypted, for example len 10 with an 8-byte
		// outBuf.
		throw new RpdfInnerException("outputData is shorter than validLength.");
	    }
	    if (!rc4bcInitialized){
		throw new IllegalStateException("Encryption engine is not intialized.");
	    }
	    rc4bc.processBytes(inBuf, ARRAY_INDEX_0, len, outBuf, ARRAY_INDEX_0);
	    return len;
	} else {
	    try {
		// Returns the count that Cipher wrote, which can differ from len. A too-small outBuf
		// raises ShortBufferException, which is rewrapped as RpdfInnerException.
		return cipher.update(inBuf, ARRAY_INDEX_0, len, outBuf);
	    } catch (IllegalStateException e) {
		throw e;
	    } catch (ShortBufferException e) {
		throw new RpdfInnerException(e.getMessage());
	    }
	}
    }

    public int getOutputSize(int inputLen) {
	if (inputLen < 0) {
	    throw new IllegalArgumentException("inputLength is negative.");
	}
	// The direct engine maps bytes one to one, so 20 bytes in gives 20 out. The Cipher path defers
	// to Cipher.getOutputSize, which requires an initialized cipher.
	if (encryptEngine == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
	    return inputLen;
	} else {
	    return cipher.getOutputSize(inputLen);
	}
    }

}
