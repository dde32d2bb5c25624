/*
 * Holds named byte values in encrypted form, encrypting each value as it is stored and decrypting
 * all of them at once, and can be written to and read back through Java serialization. A Crypto
 * passed to a call overrides the default, which is a KeyCrypto built from the constructor's key.
 * Only a SeedKey survives serialization; after reading back, any other key is null, and the
 * default then uses CryptUtil's keyless decrypt and public-key encrypt.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

class EncryptedData
  implements Serializable
{
  private final Map encryptedData = new HashMap();
  private Key encryptKey = null;
  private static final long serialVersionUID = -5579815187522896051L;

  EncryptedData( Key encryptKey )
  {
    this.encryptKey = encryptKey;
  }

  /**
   * Decrypts every entry into a new map with the same keys and leaves the stored ciphertext as it
   * is; an empty store gives an empty map, and a failing decrypt throws before any map is
   * returned.
   */
  public final Map decryptAll( Crypto encryptor )
    throws IOException
  {
    Crypto usedEncryptor = encryptor != null ? encryptor : new KeyCrypto( this.encryptKey );
    Map plainData = new HashMap();
    for (Iterator i = this.encryptedData.keySet().iterator(); i.hasNext(); ) {
      Object key = i.next();
      byte[] encryptedValue = (byte[])this.encryptedData.get(key);
      AuthenticationLog.debug("The value of key " + key + " is decrypted");
      byte[] plainValue = usedEncryptor.decrypt(encryptedValue);
      plainData.put(key, plainValue);
    }
    return plainData;
  }

  public final byte[] encryptValue( String name, byte[] clearValue, Crypto encryptor )
    throws IOException
  {
    // A null value is rejected before any logging or encryption, so nothing is stored under that
    // name.
    if (clearValue == null) {
      throw new NullPointerException("value is null");
    }
    AuthenticationLog.debug("The value of key " + name + " is encrypted");
    Crypto usedEncryptor = encryptor != null ? encryptor : new KeyCrypto( this.encryptKey );
    byte[] encryptedData = usedEncryptor.encrypt(clearValue);
    // Map.put returns the ciphertext previously stored under this name, or null when the name is
    // new, so a repeated name overwrites the old entry.
    return (byte[])this.encryptedData.put(name, encryptedData);
  }

  /**
   * Keys must be Strings and values byte arrays; a null value throws partway through, and the
   * entries handled before it stay stored.
   */
  final void encryptAll(Map clearData, Crypto encryptor) throws IOException
  {
    for (Iterator i = clearData.keySet().iterator(); i.hasNext(); ) {
      String name = (String)i.next();
      encryptValue(name, (byte[])clearData.get(name), encryptor);
    }
  }

  public static EncryptedData deserialize(InputStream input) throws IOException {
    ObjectInputStream ois = new ObjectInputStream(input);
    try {
      return (EncryptedData)ois.readObject();
    } catch (ClassNotFoundException e) {
      IOException ioe = new IOException(e.getMessage());
      ExceptionHelper.initCause(ioe, e);
      throw ioe;
    } finally {
      // Closing the ObjectInputStream also closes the caller's input stream.
      ois.close();
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { in.defaultReadObject(); }


  private void writeObject(ObjectOutputStream out) throws IOException {
    // Only seed keys are kept in the serialized form
    Key liveKey = this.encryptKey;
    if ( !(this.encryptKey instanceof SeedKey) )
    {
      this.encryptKey = null;
    }
    try {
      out.defaultWriteObject();
    } finally {
      // Restoring in finally keeps the live object's key even when writing fails, so only the
      // written form loses a non-seed key.
      this.encryptKey = liveKey;
    }
  }

  private final class KeyCrypto
    implements Crypto
  {
    private final Key key;

    KeyCrypto( Key key )
    {
      this.key = key;
    }

    public final byte[] decrypt(byte[] encryptedData) throws IOException
    {
      byte[] plainData;
      // A missing key uses CryptUtil's keyless decrypt, a SeedKey is turned into a char password,
      // and any other Key goes to the impl Crypto, whose exceptions are rewrapped as IOException
      // with the cause kept.
      if (this.key == null)
        plainData = CryptUtil.decrypt(encryptedData);
      else if ((this.key instanceof SeedKey))
        plainData = CryptUtil.decrypt(encryptedData, keyToChars(this.key));
      else
        try {
          plainData = jp.co.velralio.xgp.common.authentication.impl.Crypto.decrypt(this.key, encryptedData);
        }
        catch (Exception e) {
          IOException ioe = new IOException(e.getMessage());
          ExceptionHelper.initCause(ioe, e);
          throw ioe;
        }
      return plainData;
    }

    public final byte[] encrypt(byte[] plainData) throws IOException
    {
      byte[] encryptedData;
      if (this.key == null)
        encryptedData = CryptUtil.encryptByPublicKey(plainData);
      else if ((this.key instanceof SeedKey))
        encryptedData = CryptUtil.encrypt(plainData, keyToChars(this.key));
      else
        try {
          encryptedData = jp.co.velralio.xgp.common.authentication.impl.Crypto.encrypt(this.key, plainData);
        }
        catch (Exception e) {
          IOException ioe = new IOException(e.getMessage());
          ExceptionHelper.initCause(ioe, e);
          throw ioe;
        }
      return encryptedData;
    }

    /**
     * Reads the key's encoded bytes as UTF-8 text; the platform default charset is used only if
     * UTF-8 is reported unsupported.
     */
    private static char[] keyToChars(Key key)
    {
      try {
        return new String(key.getEncoded(), "UTF-8").toCharArray();
      }
      catch (UnsupportedEncodingException e) {
        return new String(key.getEncoded()).toCharArray();
      }
    }
  }
}
