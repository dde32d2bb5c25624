package jp.co.velralio.xgp.common.authentication;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.velralio.xgp.common.authentication.impl.Crypto;

/**
 * Holds a string as bytes encrypted with the registry key. When no key is available, or encryption
 * fails with a logged warning, the plain bytes in the default charset are kept instead.
 */
final class EncryptedString
{
  private final byte[] encrypted;

  EncryptedString(String paramString)
  {
    byte[] arrayOfByte = null;

    if (null != paramString) {
      arrayOfByte = paramString.getBytes();

      Key localKey = AuthInfoRegistry.getInstance().getKey();

      if (null != localKey)
        try {
          arrayOfByte = Crypto.encrypt(localKey, paramString.getBytes());
        } catch (BadPaddingException localBadPaddingException) {
          AuthenticationLog.warn("", localBadPaddingException);
        }
        catch (InvalidKeyException localInvalidKeyException) {
          AuthenticationLog.warn("", localInvalidKeyException);
        }
        catch (IllegalBlockSizeException localIllegalBlockSizeException) {
          AuthenticationLog.warn("", localIllegalBlockSizeException);
        }
    }
    this.encrypted = arrayOfByte;
  }

  /**
   * Uses the registry key current at call time; if that key differs from the one used when
   * encrypting, decryption fails or gives wrong text. With no key the stored bytes are decoded as
   * they are.
   */
  final String decrypt()
    throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
  {
    byte[] arrayOfByte = this.encrypted;

    if (null == arrayOfByte) {
      return null;
    }

    Key localKey = AuthInfoRegistry.getInstance().getKey();
    if (null != localKey) {
      arrayOfByte = Crypto.decrypt(localKey, arrayOfByte);
    }
    return new String(arrayOfByte);
  }
}
