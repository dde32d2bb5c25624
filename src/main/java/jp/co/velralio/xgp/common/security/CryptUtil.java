package jp.co.velralio.xgp.common.security;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Encryption helper shared by the server and the device.<br>
 * <ul>
 * <li>This host's RSA key pair: made once and kept in
 * <code>${xgp.dataPath}security/keypair.dat</code> (or under <code>xgp.installPath</code>
 * where no data path is set). Its public part is handed to the peers, which encrypt with
 * {@link #encryptByPeerPublicKey(byte[], byte[], String)}; this host decrypts with
 * {@link #decrypt(byte[])} / {@link #decryptString(byte[])}.</li>
 * <li>Encryption with a password (<code>char[]</code>): AES-CBC with a key derived by
 * PBKDF2 from the password and a random salt; the salt and IV go before the cipher text.</li>
 * </ul>
 */
public final class CryptUtil {

	private static final String RSA = "RSA";
	private static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
	/**
	 * A 2048-bit key gives 256-byte RSA blocks, each carrying at most 245 bytes of plain text (256
	 * - 11).
	 */
	private static final int RSA_KEY_SIZE = 2048;
	/** PKCS#1 v1.5 padding takes 11 bytes of every block */
	private static final int RSA_PADDING = 11;

	private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String PBE_CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * None of these are stored with the cipher text, so changing any of them makes earlier output
	 * undecryptable.
	 */
	private static final int PBE_ITERATIONS = 1024;
	private static final int PBE_KEY_BITS = 128;
	private static final int SALT_LENGTH = 8;
	/**
	 * The output layout is 8 salt bytes, then 16 IV bytes (one AES block), then the cipher text.
	 */
	private static final int IV_LENGTH = 16;

	private static final String ENCODING = "UTF-8";
	private static final String KEY_FOLDER = "security";
	private static final String KEY_FILE = "keypair.dat";

	/** the key pair of this host */
	private static KeyPair keyPair = null;

	/** the file the key pair was read from or written to */
	private static File keyPairFile = null;

	private CryptUtil() {
	}

	/**
	 * Makes this host's key pair ready: read from the data path, or made and saved there when
	 * it does not exist yet.
	 *
	 * @throws IOException the key pair can be neither read nor made
	 */
	public static synchronized void prepare() throws IOException {
		File file = getKeyPairFile();
		// The pair is cached per file, so if xgp.dataPath changes, the pair is loaded or made at
		// the new place.
		if ((null != keyPair) && file.equals(keyPairFile)) {
			return;
		}
		// An unreadable existing file raises IOException; it is never replaced by a new pair.
		if (file.isFile()) {
			keyPair = load(file);
		} else {
			keyPair = create(file);
		}
		keyPairFile = file;
	}

	/**
	 * @return the modulus of this host's public key (two's complement, as BigInteger#toByteArray)
	 * @throws IOException the key pair cannot be had
	 */
	public static byte[] getPublicModulus() throws IOException {
		// The result may carry a leading zero byte (257 bytes for a 2048-bit modulus).
		// encryptByPeerPublicKey reads both forms because it uses BigInteger(1, ...).
		return getPublicKey().getModulus().toByteArray();
	}

	/**
	 * @return the public exponent of this host's public key (two's complement)
	 * @throws IOException the key pair cannot be had
	 */
	public static byte[] getPublicExponent() throws IOException {
		return getPublicKey().getPublicExponent().toByteArray();
	}

	/**
	 * Encrypts with this host's public key.
	 *
	 * @param data plain text (UTF-8)
	 * @return cipher text
	 * @throws IOException encryption failed
	 */
	public static byte[] encryptByPublicKey(String data) throws IOException {
		return encryptByPublicKey(toBytes(data));
	}

	/**
	 * Encrypts with this host's public key.
	 *
	 * @param data plain data
	 * @return cipher text
	 * @throws IOException encryption failed
	 */
	public static byte[] encryptByPublicKey(byte[] data) throws IOException {
		return rsaEncrypt(getPublicKey(), data);
	}

	/**
	 * Encrypts with the public key of a peer.
	 *
	 * @param modulus modulus of the peer's public key
	 * @param exponent public exponent of the peer's public key
	 * @param data plain text (UTF-8)
	 * @return cipher text, which only the peer can decrypt
	 * @throws IOException encryption failed
	 */
	public static byte[] encryptByPeerPublicKey(byte[] modulus, byte[] exponent,
			String data) throws IOException {
		if ((null == modulus) || (null == exponent) || (null == data)) {
			throw new IOException("no key or data");
		}
		try {
			PublicKey key = KeyFactory.getInstance(RSA).generatePublic(
					new RSAPublicKeySpec(new BigInteger(1, modulus),
							new BigInteger(1, exponent)));
			return rsaEncrypt((RSAPublicKey) key, toBytes(data));
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		}
	}

	/**
	 * Decrypts with this host's private key.
	 *
	 * @param data cipher text
	 * @return plain data
	 * @throws IOException decryption failed
	 */
	public static byte[] decrypt(byte[] data) throws IOException {
		if (null == data) {
			throw new IOException("no data");
		}
		prepare();
		try {
			Cipher cipher = Cipher.getInstance(RSA_CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			int blockSize = (getPublicKey().getModulus().bitLength() + 7) / 8;
			// Each 256-byte block is decrypted alone and the results are joined, mirroring
			// rsaEncrypt. For example, 300 plain bytes come back from 512 cipher bytes.
			if ((0 == data.length) || (0 != data.length % blockSize)) {
				throw new IOException("bad cipher text length");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
			for (int i = 0; i < data.length; i += blockSize) {
				out.write(cipher.doFinal(data, i, blockSize));
			}
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		}
	}

	/**
	 * Decrypts with this host's private key.
	 *
	 * @param data cipher text
	 * @return plain text (UTF-8)
	 * @throws IOException decryption failed
	 */
	public static String decryptString(byte[] data) throws IOException {
		return new String(decrypt(data), ENCODING);
	}

	/**
	 * Encrypts with a password.
	 *
	 * @param data plain text (UTF-8)
	 * @param key password
	 * @return salt, IV and cipher text
	 * @throws IOException encryption failed
	 */
	public static byte[] encrypt(String data, char[] key) throws IOException {
		return encrypt(toBytes(data), key);
	}

	/**
	 * Encrypts with a password.
	 *
	 * @param data plain data
	 * @param key password
	 * @return salt, IV and cipher text
	 * @throws IOException encryption failed
	 */
	public static byte[] encrypt(byte[] data, char[] key) throws IOException {
		if ((null == data) || (null == key)) {
			throw new IOException("no key or data");
		}
		try {
			// A fresh salt and IV are drawn per call, so the same data and password give different
			// output each time.
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(salt);
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(PBE_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key, salt), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data);
			// PKCS5 padding rounds up to a full block. For example, 10 plain bytes give 16 cipher
			// bytes and 40 bytes in all, and 16 plain bytes give 32 and 56.
			byte[] result = new byte[SALT_LENGTH + IV_LENGTH + encrypted.length];
			System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
			System.arraycopy(iv, 0, result, SALT_LENGTH, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, SALT_LENGTH + IV_LENGTH, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		}
	}

	/**
	 * Decrypts what {@link #encrypt(byte[], char[])} made.
	 *
	 * @param data salt, IV and cipher text
	 * @param key password
	 * @return plain data
	 * @throws IOException decryption failed (wrong password or broken data)
	 */
	public static byte[] decrypt(byte[] data, char[] key) throws IOException {
		if ((null == data) || (null == key)) {
			throw new IOException("no key or data");
		}
		// At least one cipher block must follow the 24 header bytes.
		if (data.length <= SALT_LENGTH + IV_LENGTH) {
			throw new IOException("bad cipher text length");
		}
		try {
			byte[] salt = new byte[SALT_LENGTH];
			System.arraycopy(data, 0, salt, 0, SALT_LENGTH);
			Cipher cipher = Cipher.getInstance(PBE_CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, deriveKey(key, salt),
					new IvParameterSpec(data, SALT_LENGTH, IV_LENGTH));
			// A wrong password usually shows here as a padding error, wrapped as IOException.
			return cipher.doFinal(data, SALT_LENGTH + IV_LENGTH,
					data.length - SALT_LENGTH - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		}
	}

	/**
	 * @param data bytes
	 * @return lower-case hexadecimal string, two digits a byte
	 */
	public static String toHexString(byte[] data) {
		return Hex.encodeHexString(data);
	}

	/**
	 * @param hex hexadecimal string, two digits a byte
	 * @return bytes
	 * @throws IllegalArgumentException not a hexadecimal string of even length
	 */
	public static byte[] toByteArray(String hex) {
		try {
			// Null input throws NullPointerException.
			return Hex.decodeHex(hex.toCharArray());
		} catch (DecoderException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static RSAPublicKey getPublicKey() throws IOException {
		// This loads or makes the pair on first use.
		prepare();
		return (RSAPublicKey) keyPair.getPublic();
	}

	/**
	 * RSA encryption in blocks, so that data longer than one block can be encrypted too.
	 */
	private static byte[] rsaEncrypt(RSAPublicKey key, byte[] data) throws IOException {
		if (null == data) {
			throw new IOException("no data");
		}
		try {
			Cipher cipher = Cipher.getInstance(RSA_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int keyBytes = (key.getModulus().bitLength() + 7) / 8;
			int chunk = keyBytes - RSA_PADDING;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offset = 0;
			// The do-while makes empty input still yield one 256-byte block, which decrypt
			// requires. For example, 500 bytes go as 245+245+10 and give 768 bytes.
			do {
				int length = Math.min(chunk, data.length - offset);
				out.write(cipher.doFinal(data, offset, length));
				offset += length;
			} while (offset < data.length);
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		}
	}

	private static Key deriveKey(char[] password, byte[] salt)
			throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, PBE_ITERATIONS, PBE_KEY_BITS);
		try {
			byte[] raw = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(spec)
					.getEncoded();
			return new SecretKeySpec(raw, "AES");
		} finally {
			// Clears the spec's password even when derivation fails.
			spec.clearPassword();
		}
	}

	private static File getKeyPairFile() throws IOException {
		String base = System.getProperty("xgp.dataPath");
		if (null == base) {
			base = System.getProperty("xgp.installPath");
		}
		if (null == base) {
			throw new IOException("xgp.dataPath is not set");
		}
		// The path is absolute, so prepare compares paths stably. For example, base "d" gives
		// d/security/keypair.dat.
		return new File(new File(base.trim(), KEY_FOLDER), KEY_FILE).getAbsoluteFile();
	}

	/**
	 * Makes a new key pair and saves it: the length and bytes of the public key (X.509),
	 * then of the private key (PKCS#8).
	 */
	private static KeyPair create(File file) throws IOException {
		KeyPair pair;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
			generator.initialize(RSA_KEY_SIZE, new SecureRandom());
			pair = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		}
		File folder = file.getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
		// The pair is written to a temp file and renamed, so the key file is never seen half
		// written. When the rename fails, the temp file is removed and the new pair is discarded.
		File tmp = new File(folder, file.getName() + ".tmp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
		try {
			byte[] pub = pair.getPublic().getEncoded();
			byte[] pri = pair.getPrivate().getEncoded();
			out.writeInt(pub.length);
			out.write(pub);
			out.writeInt(pri.length);
			out.write(pri);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot create " + file);
		}
		return pair;
	}

	private static KeyPair load(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			// A truncated file ends in EOFException from readFully.
			byte[] pub = new byte[in.readInt()];
			in.readFully(pub);
			byte[] pri = new byte[in.readInt()];
			in.readFully(pri);
			KeyFactory factory = KeyFactory.getInstance(RSA);
			PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(pub));
			PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(pri));
			return new KeyPair(publicKey, privateKey);
		} catch (GeneralSecurityException e) {
			throw newIOException(e);
		} finally {
			in.close();
		}
	}

	private static byte[] toBytes(String data) throws UnsupportedEncodingException {
		if (null == data) {
			// Null passes through so the callers' own null checks report it.
			return null;
		}
		return data.getBytes(ENCODING);
	}

	private static IOException newIOException(Exception cause) {
		// Keeps the cause's message and chains the cause.
		IOException e = new IOException(cause.getMessage());
		e.initCause(cause);
		return e;
	}
}
