/*
 * Stores a string as bytes, encrypted with the key held by AuthInfoRegistry when one is set, and
 * turns those bytes back into a String on decrypt. Both directions use the platform default
 * charset and look up the key at the moment of the call.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.velralio.xgp.common.authentication.impl.Crypto;

final class EncryptedString
{
  private final byte[] encrypted;

  EncryptedString(String plainText)
  {
    byte[] bytes = null;

    if (null != plainText) {
      // The plain bytes are kept first, so they are what gets stored when no key is registered or
      // when encryption throws and the failure is only logged.
      bytes = plainText.getBytes();

      Key key = AuthInfoRegistry.getInstance().getKey();

      if (null != key)
        try {
          bytes = Crypto.encrypt(key, plainText.getBytes());
        } catch (BadPaddingException e) {
          AuthenticationLog.warn("", e);
        }
        catch (InvalidKeyException e) {
          AuthenticationLog.warn("", e);
        }
        catch (IllegalBlockSizeException e) {
          AuthenticationLog.warn("", e);
        }
    }
    this.encrypted = bytes;
  }

  final String decrypt()
    throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
  {
    byte[] bytes = this.encrypted;

    if (null == bytes) {
      return null;
    }

    Key key = AuthInfoRegistry.getInstance().getKey();
    // Without a key, the stored bytes are turned straight back into text.
    if (null != key) {
      bytes = Crypto.decrypt(key, bytes);
    }
    return new String(bytes);
  }
}
