/*
 * Provides hex-string Blowfish CBC encryption (PKCS5 padding) for the program, plus hex wrappers
 * around the key-pair routines in CryptUtil. Keys and IVs cross the public methods as lowercase
 * hex strings and are decoded to bytes before the private encryptByCommonKey and
 * decryptByCommonKey, which build a fresh Cipher through createCommonKeyCipher on each call. The
 * persistent-data key and IV are cached in static fields. They are either loaded from
 * password-encrypted files under the install path's etc directory or generated and written there
 * on first use. The server-to-MFP and MFP-to-server keys are generated lazily and held only in
 * memory for the life of the JVM.
 */
package jp.co.velralio.xgp.sdip.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * All members are static, so the cached keys and the lazily looked-up GlobalConfiguration are
 * shared by every caller in the JVM.
 */
public class CryptUtilWrapper {

    /**
     * Raw key and IV bytes for persisted data; they are filled by
     * prepareCommonKeyForPerpetuatedData or updateCommonKeyForPerpetuatedData, and prepare treats
     * both being non-null as already loaded.
     */
    private static byte[] commonKeyForPerpetuatedData = null;
    private static byte[] ivForPerpetuatedData = null;

    /**
     * In-memory-only key and IV for the server-to-MFP direction, created on the first getter call
     * and never written to disk.
     */
    private static byte[] commonKeyForServerToMFP = null;
    private static byte[] ivForServerToMFP = null;

    /**
     * In-memory-only key and IV for the MFP-to-server direction, created lazily exactly like the
     * server-to-MFP pair.
     */
    private static byte[] commonKeyForMFPToServer = null;
    private static byte[] ivForMFPToServer = null;

    /**
     * Setting that holds the number of characters per chunk in encryptByCommonKeyToStringArray.
     */
    private static final String GCKEY_ENCRYPTED_BLOCK_SIZE =
        "local.admin-tool.system-constants.encrypt-block-size";

    /**
     * Shared by the block-size lookup and the key-file password lookup; it can be injected with
     * setGlobalConfigurationInstance, otherwise it is fetched from InstanceProvider on first need.
     */
    private static GlobalConfiguration globalConfiguration = null;

    /**
     * Chunk length in characters used when the block-size setting is absent.
     */
    private static final int DEFAULT_ENCRYPTED_BLOCK_SIZE = 10000;

    /**
     * Map keys used by generateOneTimeCommonKeyAndIV for the hex key and the hex IV.
     */
    public static final String COMMON_KEY = "commonKey";
    public static final String INITIALIZE_VECTOR = "initializeVector";

    /**
     * Blowfish has an 8-byte block, so CBC mode here needs an 8-byte IV, which ivSize supplies.
     */
    private static final String algorithm = "Blowfish";
    private static final String method = "Blowfish/CBC/PKCS5Padding";

    /**
     * Charset used for every String-to-byte conversion, both before encrypting and after
     * decrypting.
     */
    private static final String encode = "UTF-8";

    private static final String rngAlgorithm = "SHA1PRNG";

    // Passwords protecting the key files stored on disk: the settings
    // GCKEY_COMMON_KEY_PASSWORD and GCKEY_IV_PASSWORD, or these built-in ones when unset
    private static final String GCKEY_COMMON_KEY_PASSWORD =
        "local.security.key-file.common-key-password";
    private static final String GCKEY_IV_PASSWORD =
        "local.security.key-file.iv-password";
    private static final char[] commonKeyPassword = {
            'c', 'h', 'a', 'n', 'g', 'e', '-', 'm', 'e', '1' };
    private static final char[] ivPassword = {
            'c', 'h', 'a', 'n', 'g', 'e', '-', 'm', 'e', '2' };

    /**
     * Key length in bits for KeyGenerator, giving 16 key bytes, which encode to 32 hex characters.
     */
    private static final int commonKeySize = 128;
    /**
     * IV length in bytes, matching the Blowfish block; 8 bytes encode to 16 hex characters.
     */
    private static final int ivSize = 8;

    /**
     * Loads or creates the persistent key and IV only when the cache is empty, so repeated calls
     * touch the disk once per JVM.
     */
    public static void prepareCommonKeyForPerpetuatedData()
            throws SDiPSecurityException {
        if ((CryptUtilWrapper.commonKeyForPerpetuatedData != null)
                && (CryptUtilWrapper.ivForPerpetuatedData != null)) {
            return;
        }

        File[] files = getCommonKeyFiles();

        // Only the key file's existence decides the path; if cm.key exists but iv.key is missing,
        // loading fails with an IOException instead of regenerating.
        if (!files[0].exists()) {
            createNewCommonKeyForPerpetuatedData(files);

        } else {
            loadCommonKeyForPerpetuatedData(files);
        }
    }

    /**
     * Unlike prepare, this always rereads the files (or creates them), replacing whatever is
     * cached, so keys changed on disk are picked up.
     */
    public static void updateCommonKeyForPerpetuatedData()
            throws SDiPSecurityException {
        File[] files = getCommonKeyFiles();

        if (!files[0].exists()) {
            createNewCommonKeyForPerpetuatedData(files);
        } else {
            loadCommonKeyForPerpetuatedData(files);
        }
    }

    /**
     * Returns the persistent key as hex, loading or creating it first, for example 16 key bytes
     * giving 32 hex characters.
     */
    public static String getCommonKeyForPerpetuatedData() {

        prepareCommonKeyForPerpetuatedData();

        return String.valueOf(Hex.encodeHex(
                CryptUtilWrapper.commonKeyForPerpetuatedData));
    }

    /**
     * Returns the persistent IV as hex after the same load-or-create step, 8 bytes giving 16 hex
     * characters.
     */
    public static String getCommonKeyIVForPerpetuatedData() {

        prepareCommonKeyForPerpetuatedData();

        return String.valueOf(Hex.encodeHex(
                CryptUtilWrapper.ivForPerpetuatedData));
    }

    /**
     * Encodes the text as UTF-8 and encrypts it with the cached persistent key and IV; a null
     * argument is rejected before any key file is touched.
     */
    public static String encryptByCommonKeyForPerpetuatedData(String plainText)
            throws SDiPSecurityException {

        if (plainText == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        prepareCommonKeyForPerpetuatedData();

        String cryptData = null;

        try {
            cryptData = encryptByCommonKey(
                    CryptUtilWrapper.commonKeyForPerpetuatedData,
                    CryptUtilWrapper.ivForPerpetuatedData,
                    plainText.getBytes(encode));

        } catch (UnsupportedEncodingException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        return cryptData;
    }

    /**
     * A null cipherText is rejected inside the byte-level decryptByCommonKey after the keys are
     * prepared, and the recovered bytes are read back as UTF-8.
     */
    public static String decryptByCommonKeyForPerpetuatedData(
            String cipherText) throws SDiPSecurityException {

        prepareCommonKeyForPerpetuatedData();

        byte[] plainBytes = decryptByCommonKey(
                CryptUtilWrapper.commonKeyForPerpetuatedData,
                CryptUtilWrapper.ivForPerpetuatedData, cipherText);

        String tempStr = null;

        try {
            tempStr = new String(plainBytes, encode);
        } catch (UnsupportedEncodingException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        return tempStr;
    }

    /**
     * Generates the key on first call and then always returns the same hex value until the JVM
     * restarts.
     */
    public static String getCommonKeyForServerToMFP() {
        if (CryptUtilWrapper.commonKeyForServerToMFP == null) {
            CryptUtilWrapper.commonKeyForServerToMFP = createNewCommonKey();
        }

        return String.valueOf(Hex.encodeHex(
                CryptUtilWrapper.commonKeyForServerToMFP));
    }

    public static String getCommonKeyIVForServerToMFP() {
        if (CryptUtilWrapper.ivForServerToMFP == null) {
            CryptUtilWrapper.ivForServerToMFP = createNewIV();
        }

        return String.valueOf(Hex.encodeHex(CryptUtilWrapper.ivForServerToMFP));
    }

    public static String getCommonKeyForMFPToServer() {
        if (CryptUtilWrapper.commonKeyForMFPToServer == null) {
            CryptUtilWrapper.commonKeyForMFPToServer = createNewCommonKey();
        }

        return String.valueOf(Hex.encodeHex(
                CryptUtilWrapper.commonKeyForMFPToServer));
    }

    public static String getCommonKeyIVForMFPToServer() {
        if (CryptUtilWrapper.ivForMFPToServer == null) {
            CryptUtilWrapper.ivForMFPToServer = createNewIV();
        }

        return String.valueOf(Hex.encodeHex(CryptUtilWrapper.ivForMFPToServer));
    }

    /**
     * Key and IV come in as hex; an odd-length hex string or a non-hex character raises
     * DecoderException, which is rethrown as SDiPSecurityException.
     */
    public static String encryptByCommonKey(String commonKey, String iv,
            String plainText) throws SDiPSecurityException {

        if (commonKey == null || iv == null || plainText == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        String cryptData = null;

        try {
            char[] commonKeyAry = commonKey.toCharArray();
            char[] ivAry = iv.toCharArray();
            // After decoding, the IV must be 8 bytes for CBC init to succeed; a 12-character hex
            // IV gives 6 bytes and fails in createCommonKeyCipher.
            byte[] commonKeyBytes = Hex.decodeHex(commonKeyAry);
            byte[] ivBytes = Hex.decodeHex(ivAry);

            cryptData = encryptByCommonKey(commonKeyBytes, ivBytes,
                    plainText.getBytes(encode));
        } catch (DecoderException e) {
            throw new SDiPSecurityException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        return cryptData;
    }

    /**
     * Same as the String variant but encrypts caller-supplied bytes directly, so no charset
     * conversion happens.
     */
    public static String encryptByCommonKeyFromBytes(String commonKey,
            String iv, byte[] plainBytes) throws SDiPSecurityException {

        if (commonKey == null || iv == null || plainBytes == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        String cryptData = null;

        try {
            char[] commonKeyAry = commonKey.toCharArray();
            char[] ivAry = iv.toCharArray();
            byte[] commonKeyBytes = Hex.decodeHex(commonKeyAry);
            byte[] ivBytes = Hex.decodeHex(ivAry);

            cryptData = encryptByCommonKey(commonKeyBytes, ivBytes, plainBytes);

        } catch (DecoderException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        return cryptData;
    }

    /**
     * Splits long text into chunks of blockSize characters and encrypts each chunk on its own with
     * the same key and IV, so each array element decrypts independently.
     */
    public static String[] encryptByCommonKeyToStringArray(String commonKey,
            String iv, String plainText) throws SDiPSecurityException {

        if (commonKey == null || iv == null || plainText == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        // Unlike getKeyFilePassword, this path requires a configuration and fails when the
        // provider returns none.
        if (CryptUtilWrapper.globalConfiguration == null) {
            CryptUtilWrapper.globalConfiguration =
                (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");
            if (CryptUtilWrapper.globalConfiguration == null) {
                throw new SDiPSecurityException(new NullPointerException());
            }
        }

        // The setting is read as a long and narrowed to int.
        int blockSize = (int) CryptUtilWrapper.globalConfiguration.getLong(
                GCKEY_ENCRYPTED_BLOCK_SIZE, DEFAULT_ENCRYPTED_BLOCK_SIZE);

        // Encrypt the text in blocks of blockSize characters each
        int textPos = 0;
        // Array length is the chunk count rounded up, for example 25000 characters with blockSize
        // 10000 gives 3 entries; an empty string gives an empty array and the loop never runs.
        String[] encryptedStrings = new String[
           (int) Math.ceil(plainText.length() / (double) blockSize)];
        int stringPos = 0;
        while (textPos < plainText.length()) {

            // End index of the chunk, clamped to the text length so the last chunk is shorter:
            // with 25000 characters the third chunk covers 20000 to 25000.
            int encryptBlockSize = textPos + blockSize;
            if (encryptBlockSize > plainText.length()) {
                encryptBlockSize = plainText.length();
            }

            String cryptStr = encryptByCommonKey(commonKey, iv,
                plainText.substring(textPos, encryptBlockSize));

            encryptedStrings[stringPos] = cryptStr;
            stringPos++;
            // Advancing by the unclamped blockSize pushes textPos to or past the length after the
            // last chunk, which ends the loop.
            textPos = textPos + blockSize;
        }

        return encryptedStrings;
    }

    /**
     * Hex-decodes the key and IV, decrypts the hex cipherText, and reads the result as UTF-8; a
     * null cipherText is rejected in the byte-level helper.
     */
    public static String decryptByCommonKey(String commonKey, String iv,
            String cipherText) throws SDiPSecurityException {

        if (commonKey == null || iv == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        String tempStr = null;

        try {
            char[] commonKeyAry = commonKey.toCharArray();
            char[] ivAry = iv.toCharArray();
            byte[] commonKeyBytes = Hex.decodeHex(commonKeyAry);
            byte[] ivBytes = Hex.decodeHex(ivAry);

            byte[] plainBytes = decryptByCommonKey(commonKeyBytes,
                    ivBytes, cipherText);
            tempStr = new String(plainBytes, encode);
        } catch (DecoderException e) {
            throw new SDiPSecurityException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        return tempStr;
    }

    /**
     * Same as decryptByCommonKey but returns the raw plaintext bytes without charset decoding,
     * pairing with encryptByCommonKeyFromBytes.
     */
    public static byte[] decryptByCommonKeyToBytes(String commonKey,
            String iv, String cipherText) throws SDiPSecurityException {

        if (commonKey == null || iv == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        byte[] plainBytes;

        try {
            char[] commonKeyAry = commonKey.toCharArray();
            char[] ivAry = iv.toCharArray();
            byte[] commonKeyBytes = Hex.decodeHex(commonKeyAry);
            byte[] ivBytes = Hex.decodeHex(ivAry);

            plainBytes = decryptByCommonKey(commonKeyBytes, ivBytes,
                    cipherText);

        } catch (DecoderException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        return plainBytes;
    }

    /**
     * Reverses encryptByCommonKeyToStringArray by decrypting each element in order and
     * concatenating; an empty array yields an empty string, and a null element raises
     * SDiPSecurityException.
     */
    public static String decryptByCommonKeyFromStringArray(String commonKey,
            String iv, String[] encryptedStrings) throws SDiPSecurityException {

        if ((commonKey == null) || (iv == null) || encryptedStrings == null)  {
            throw new SDiPSecurityException(new NullPointerException());
        }

        String result = new String();
        for (int i = 0; i < encryptedStrings.length; i++) {
            String decryptedStr = decryptByCommonKey(commonKey, iv,
                encryptedStrings[i]);
            result = result + decryptedStr;
        }

        return result;
    }

    /**
     * Creates a fresh key and IV on every call without caching them; the hex values fit straight
     * into the String-based encrypt and decrypt methods.
     */
    public static Map generateOneTimeCommonKeyAndIV() {

        byte[] commonKeyBytes = createNewCommonKey();
        byte[] ivBytes = createNewIV();

        String commonKeyStr = String.valueOf(Hex.encodeHex(commonKeyBytes));
        String ivStr = String.valueOf(Hex.encodeHex(ivBytes));

        Map map = new HashMap();
        map.put(COMMON_KEY, commonKeyStr);
        map.put(INITIALIZE_VECTOR, ivStr);

        return map;
    }

    /**
     * Replaces the shared configuration used for both the chunk size and the key-file passwords;
     * setting it before first use avoids the InstanceProvider lookup.
     */
    public static void setGlobalConfigurationInstance(GlobalConfiguration gc) {
        CryptUtilWrapper.globalConfiguration = gc;
    }

    /**
     * Returns cm.key at index 0 and iv.key at index 1; callers rely on that order.
     */
    private static File[] getCommonKeyFiles() throws SDiPSecurityException {

        File[] files = new File[2];
        // If the system property is unset, the File constructor's null parent makes this resolve
        // "etc" relative to the working directory.
        File etcDir = new File(System.getProperty("xgp.installPath"), "etc");
        if (etcDir.exists() == false) {
            throw new SDiPSecurityException(new FileNotFoundException());
        }

        files[0] = new File(etcDir, "cm.key");
        files[1] = new File(etcDir, "iv.key");

        return files;
    }

    /**
     * Generates a new key and IV, encrypts each with its key-file password through
     * CryptUtil.encrypt, and writes them to cm.key and iv.key, filling the cache as it goes.
     */
    private static void createNewCommonKeyForPerpetuatedData(
            File [] files) throws SDiPSecurityException {
        try {
            commonKeyForPerpetuatedData = createNewCommonKey();

            byte[] encCommonKeyBytes = CryptUtil.encrypt(
                    CryptUtilWrapper.commonKeyForPerpetuatedData,
                    getKeyFilePassword(GCKEY_COMMON_KEY_PASSWORD,
                        CryptUtilWrapper.commonKeyPassword));
            save(files[0], encCommonKeyBytes);

            ivForPerpetuatedData = createNewIV();

            byte[] encIVArray = CryptUtil.encrypt(
                    CryptUtilWrapper.ivForPerpetuatedData,
                    getKeyFilePassword(GCKEY_IV_PASSWORD,
                        CryptUtilWrapper.ivPassword));
            save(files[1], encIVArray);

        } catch (IOException e) {
            // On any write failure both cached values are cleared and both files removed, so the
            // next prepare call finds no cm.key and starts over instead of loading a half-written
            // pair.
            CryptUtilWrapper.commonKeyForPerpetuatedData = null;
            CryptUtilWrapper.ivForPerpetuatedData = null;

            files[0].delete();
            files[1].delete();

            throw new SDiPSecurityException(e.getMessage());
        }
    }

    /**
     * Returns the encoded bytes of a fresh Blowfish key; a missing algorithm surfaces as
     * SDiPSecurityException.
     */
    private static byte[] createNewCommonKey() throws SDiPSecurityException {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(
                    CryptUtilWrapper.algorithm);
            SecureRandom rng = SecureRandom.getInstance(
                    CryptUtilWrapper.rngAlgorithm);
            // Seeds the generator with a SHA1PRNG instance and asks for 128 bits, so getEncoded
            // returns 16 bytes.
            kgen.init(CryptUtilWrapper.commonKeySize, rng);
            SecretKey commonKey = kgen.generateKey();
            byte[] newCommonKeyBytes = commonKey.getEncoded();

            return newCommonKeyBytes;

        } catch (NoSuchAlgorithmException e) {
            throw new SDiPSecurityException(e.getMessage());
        }
    }

    /**
     * Fills 8 bytes from a new SHA1PRNG instance; each call returns an independent IV.
     */
    private static byte[] createNewIV() throws SDiPSecurityException {
        try {
            SecureRandom rng = SecureRandom.getInstance(
                CryptUtilWrapper.rngAlgorithm);
            byte[] newIVArray = new byte[CryptUtilWrapper.ivSize];
            rng.nextBytes(newIVArray);

            return newIVArray;

        } catch (NoSuchAlgorithmException e) {
            throw new SDiPSecurityException(e.getMessage());
        }
    }

    private static void save(File file, byte[] buf) throws IOException {
        // Any failure, including an open or write error, is replaced by an IOException without a
        // message, which the caller turns into its cleanup path.
        try {
            if (file.exists()) {
                file.delete();
            }

            // The stream is closed in finally so the handle is released even when the write fails.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(buf);
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Reads both files and decrypts each with its own password; a missing or short file surfaces
     * as SDiPSecurityException, and on failure the cache may keep an earlier value or only the
     * key.
     */
    private static void loadCommonKeyForPerpetuatedData(
            File[] files) throws SDiPSecurityException {
        try {
            byte[] encCommonKeyBytes = load(files[0]);

            CryptUtilWrapper.commonKeyForPerpetuatedData =
                CryptUtil.decrypt(encCommonKeyBytes,
                    getKeyFilePassword(GCKEY_COMMON_KEY_PASSWORD,
                        CryptUtilWrapper.commonKeyPassword));

            byte[] encIVArray = load(files[1]);

            CryptUtilWrapper.ivForPerpetuatedData = CryptUtil.decrypt(
                    encIVArray, getKeyFilePassword(GCKEY_IV_PASSWORD,
                        CryptUtilWrapper.ivPassword));

        } catch (IOException e) {
            throw new SDiPSecurityException(e.getMessage());
        }
    }

    /**
     * Looks up the password under gcKey, falling back to the built-in array when there is no
     * configuration or the value is null or empty.
     */
    private static char[] getKeyFilePassword(String gcKey,
            char[] builtinPassword) {
        if (CryptUtilWrapper.globalConfiguration == null) {
            CryptUtilWrapper.globalConfiguration =
                (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");
        }

        String password = null;
        if (CryptUtilWrapper.globalConfiguration != null) {
            password = CryptUtilWrapper.globalConfiguration.getString(gcKey, null);
        }

        if (password == null || password.length() == 0) {
            // Returns a copy so the caller cannot alter the shared built-in array.
            return builtinPassword.clone();
        }
        return password.toCharArray();
    }

    /**
     * Reads the whole file into a buffer sized from file.length(), cast to int.
     */
    private static byte[] load(File file) throws IOException {
        int remaining = (int) file.length();
        byte[] buf = new byte[remaining];

        FileInputStream fis = new FileInputStream(file);
        try {
            int offset = 0;
            // read may return fewer bytes than asked, so the loop advances offset until the buffer
            // is full or end of stream is hit.
            while (remaining > 0) {
                int n = fis.read(buf, offset, remaining);
                if (-1 == n) {
                    break;
                }

                remaining -= n;
                offset += n;
            }
        } finally {
            fis.close();
        }

        // A file that shrank after its length was taken leaves bytes unread and is treated as an
        // error instead of returning a partly filled buffer.
        if (0 != remaining) {
            throw new IOException();
        }

        return buf;
    }

    /**
     * Encrypts with a new cipher and returns lowercase hex; PKCS5 padding rounds up to the 8-byte
     * block, so 5 plaintext bytes give 8 cipher bytes (16 hex characters) and 8 bytes give 16 (32
     * hex characters).
     */
    private static String encryptByCommonKey(byte[] commonKey, byte[] iv,
            byte[] plainBytes) throws SDiPSecurityException {

        if (commonKey == null || iv == null || plainBytes == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        String cryptData = null;

        Cipher cipher = createCommonKeyCipher(Cipher.ENCRYPT_MODE,
                commonKey, iv);
        if (cipher != null) {
            byte[] cryptBytes = null;
            try {
                cryptBytes = cipher.doFinal(plainBytes);
            } catch (BadPaddingException e) {
                throw new SDiPSecurityException(e.getMessage());
            } catch (IllegalBlockSizeException e) {
                throw new SDiPSecurityException(e.getMessage());
            }

            if (cryptBytes != null) {
                // The result stays null only when the cipher or output is null, which callers then
                // pass through.
                cryptData = String.valueOf(Hex.encodeHex(cryptBytes));
            }
        }

        return cryptData;
    }

    /**
     * Hex-decodes the ciphertext and decrypts it; a length that is not a multiple of 8 bytes
     * raises IllegalBlockSizeException, and a wrong key or IV usually fails the padding check with
     * BadPaddingException.
     */
    private static byte[] decryptByCommonKey(byte[] commonKey, byte[] iv,
            String cipherText) throws SDiPSecurityException {

        if (commonKey == null || iv == null || cipherText == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        byte[] plainBytes = null;

        Cipher cipher = createCommonKeyCipher(Cipher.DECRYPT_MODE,
                commonKey, iv);
        if (cipher != null) {
            byte[] cryptBytes = null;
            try {
                char[] cryptStr = cipherText.toCharArray();

                // An odd number of hex characters, such as "abc", fails here before any
                // decryption.
                cryptBytes = Hex.decodeHex(cryptStr);

            } catch (DecoderException e) {
               throw new SDiPSecurityException(e.getMessage());
            }

            if (cryptBytes != null) {
                try {
                    plainBytes = cipher.doFinal(cryptBytes);
                } catch (BadPaddingException e){
                    throw new SDiPSecurityException(e.getMessage());
                } catch (IllegalBlockSizeException e) {
                    throw new SDiPSecurityException(e.getMessage());
                }
            }
         }

        return plainBytes;
    }

    /**
     * Builds and initialises a new Cipher per call in the given mode; a null or empty key makes
     * SecretKeySpec throw IllegalArgumentException, rethrown as SDiPSecurityException.
     */
    private static Cipher createCommonKeyCipher(
            int encrypt, byte[] commonKey,
            byte[] iv) throws SDiPSecurityException {

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(CryptUtilWrapper.method);

        } catch (NoSuchAlgorithmException e) {
            throw new SDiPSecurityException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        if (cipher != null) {
            SecretKeySpec key = null;
            try {
                key = new SecretKeySpec(commonKey,
                        CryptUtilWrapper.algorithm);
            } catch (IllegalArgumentException e) {
                throw new SDiPSecurityException(e.getMessage());
            }

            IvParameterSpec param = null;
            // The IV is passed as a parameter only when present; every caller shown here rejects a
            // null IV first, so the three-argument init is the one taken.
            if (iv != null) {
                param = new IvParameterSpec(iv);
            }

            try {
                if (param != null) {
                    cipher.init(encrypt, key, param);
                } else {
                    cipher.init(encrypt, key);
                }
            } catch (InvalidKeyException e){
                throw new SDiPSecurityException(e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                throw new SDiPSecurityException(e.getMessage());
            }
        }

        return cipher;
    }

    /**
     * Lets CryptUtil set up the local key pair before the modulus, exponent or private-key
     * decryption are requested; its IOException becomes SDiPSecurityException.
     */
    public static void prepareLocalKeyPair() throws SDiPSecurityException {
        try {
            CryptUtil.prepare();
        } catch (IOException e) {
            throw new SDiPSecurityException(e.getMessage());
        }
    }

    /**
     * Returns the local public modulus from CryptUtil as hex, or null when CryptUtil returns null.
     */
    public static String getLocalKeyPairModulus()
                                                throws SDiPSecurityException {

        byte[] modulus = null;

        try {
            modulus = CryptUtil.getPublicModulus();
        } catch (IOException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        if (modulus != null) {

            return String.valueOf(Hex.encodeHex(modulus));
        }
        return null;
    }

    /**
     * Returns the local public exponent as hex, or null when CryptUtil returns null, mirroring
     * getLocalKeyPairModulus.
     */
    public static String getLocalKeyPairPublicExponent()
                                                       throws SDiPSecurityException {

        byte[] exponent = null;

        try {
            exponent = CryptUtil.getPublicExponent();

        } catch (IOException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        if (exponent != null) {

            return String.valueOf(Hex.encodeHex(exponent));

        }
        return null;

    }

    /**
     * The peer's public key arrives as hex modulus and exponent, which are decoded and handed to
     * CryptUtil together with the text; the result comes back as hex, or null if CryptUtil gives
     * none.
     */
    public static String encryptByRemotePublicKey(String modulus,
            String exponent, String text)
                                          throws SDiPSecurityException {

        if (modulus == null || exponent == null || text == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        byte[] crypt = null;

        try {
            char[] modulusAry = modulus.toCharArray();
            char[] exponentAry = exponent.toCharArray();
            byte[] modulusBytes = Hex.decodeHex(modulusAry);
            byte[] exponentBytes = Hex.decodeHex(exponentAry);

            crypt = CryptUtil.encryptByPeerPublicKey(modulusBytes,
                exponentBytes, text);

        } catch (DecoderException e) {
            throw new SDiPSecurityException(e.getMessage());
        } catch (IOException e) {
            throw new SDiPSecurityException(e.getMessage());
        }

        if (crypt != null) {
            return String.valueOf(Hex.encodeHex(crypt));
        }
        return null;
    }

    /**
     * Hex-decodes the ciphertext and lets CryptUtil decrypt it with the local private key,
     * returning the recovered string; bad hex raises SDiPSecurityException before CryptUtil is
     * called.
     */
    public static String decryptByLocalPrivateKey(String cipherText)
                                                                    throws SDiPSecurityException {
        if (cipherText == null) {
            throw new SDiPSecurityException(new NullPointerException());
        }

        byte[] cryptBytes = null;
        String tempStr = null;

        try {
            char [] cypherCharAry = cipherText.toCharArray();
            cryptBytes = Hex.decodeHex(cypherCharAry);

        } catch (DecoderException e) {
           throw new SDiPSecurityException(e.getMessage());
        }

        if (cryptBytes != null) {
            try {
                tempStr = CryptUtil.decryptString(cryptBytes);
            } catch (IOException e) {
                throw new SDiPSecurityException(e.getMessage());
            }
        }

        return tempStr;
    }
}
