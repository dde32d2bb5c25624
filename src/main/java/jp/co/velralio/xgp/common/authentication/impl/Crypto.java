/*
 * Static helpers that Base64-encode and decode bytes as ASCII text, and that encrypt or decrypt
 * bytes with a caller-supplied key. Both cipher operations build a new Cipher through
 * createCipher, which uses the key's algorithm name as the transformation and draws randomness
 * from one SecureRandom shared by the class. Encoding the output of encrypt gives text, and decode
 * followed by decrypt reverses it. encode and decode return null for null input, while encrypt and
 * decrypt reject null.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

import org.apache.commons.codec.binary.Base64;

/**
 * 暗号化用のヘルパークラスです.
 * 
 */
public class Crypto {
  /**
   * Set once in the static initializer. SHA1PRNG is requested first; if the platform lacks it, a
   * warning is logged and a default SecureRandom is used.
   */
  private static final SecureRandom random;
  static {
    SecureRandom r;
    try {
      r = SecureRandom.getInstance("SHA1PRNG");
    } catch (final NoSuchAlgorithmException e) {
      AuthenticationLog.warn("Failed to get SecureRandom.", e);
      r = new SecureRandom();
    }
    random = r;
  }

  private Crypto() {
  }

  /**
   * Base-64文字列をデコードします.
   * 
   * @param s Base-64文字列
   * @return デコードされたバイト配列
   */
  public static byte[] decode(final String s) {
    if (null == s) { return null;
    }

    try {
      // Base64 text is plain ASCII, so US-ASCII bytes go to the decoder. The platform default
      // encoding is used only if that charset is unavailable.
      return Base64.decodeBase64(s.getBytes("US-ASCII"));
    } catch (final UnsupportedEncodingException e) {
      return Base64.decodeBase64(s.getBytes());
    }
  }

  /**
   * データを復号します.
   * 
   * @param key 鍵
   * @param data データ
   * @return 復号したデータ
   * @throws InvalidKeyException 無効な鍵だった場合
   * @throws IllegalBlockSizeException 復号できないデータの場合
   * @throws BadPaddingException 復号できないデータの場合
   */
  public static byte[] decrypt(final Key key, final byte[] data) throws InvalidKeyException,
      IllegalBlockSizeException, BadPaddingException {
    if ((null == key) || (null == data)) { throw new NullPointerException(
        "Some parameters are null.");
    }
    // doFinal processes the whole array in one call, so a wrong key or corrupt input surfaces as
    // one of the declared checked exceptions.
    return createCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
  }

  /**
   * データをBase-64文字列にエンコードします.
   * 
   * @param data データ
   * @return Base-64文字列
   */
  public static String encode(final byte[] data) {
    if (null == data) { return null;
    }

    final byte[] b = Base64.encodeBase64(data);
    try {
      return new String(b, "US-ASCII");
    } catch (final UnsupportedEncodingException e) {
      return new String(b);
    }
  }

  /**
   * データを暗号化します.
   * 
   * @param key 鍵
   * @param data データ
   * @return 暗号化したデータ
   * @throws InvalidKeyException 無効な鍵だった場合
   * @throws IllegalBlockSizeException 暗号化できないデータの場合
   * @throws BadPaddingException 暗号化できないデータの場合
   */
  public static byte[] encrypt(final Key key, final byte[] data) throws InvalidKeyException,
      IllegalBlockSizeException, BadPaddingException {
    if ((null == key) || (null == data)) { throw new NullPointerException(
        "Some parameters are null.");
    }
    return createCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
  }

  private static Cipher createCipher(final int opmode, final Key key) throws InvalidKeyException {
    try {
      // Only the algorithm name is passed, so the provider's default mode and padding for it
      // apply, and encryption and decryption must run under the same defaults.
      final Cipher cipher = Cipher.getInstance(key.getAlgorithm());
      // Each call gets its own initialized Cipher, so no cipher state carries over between calls;
      // only the SecureRandom is shared.
      cipher.init(opmode, key, random);
      return cipher;
    } catch (final NoSuchAlgorithmException e) {
      AuthenticationLog.debug("Failed to get cipher instance for key.", e);
      // Lookup failures are rethrown as InvalidKeyException, so callers see only the declared
      // exceptions. The original exception is handed to ExceptionHelper.initCause with it.
      final InvalidKeyException ike = new InvalidKeyException(e.getMessage());
      ExceptionHelper.initCause(ike, e);
      throw ike;
    } catch (final NoSuchPaddingException e) {
      AuthenticationLog.debug("Failed to get cipher instance for key.", e);
      final InvalidKeyException ike = new InvalidKeyException(e.getMessage());
      ExceptionHelper.initCause(ike, e);
      throw ike;
    }
  }
}
