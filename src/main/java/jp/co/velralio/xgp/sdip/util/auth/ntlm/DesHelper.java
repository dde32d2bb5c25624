/*
 * Turns seven-byte key material into eight-byte DES keys and runs DES encryptions on a Cipher
 * supplied by the caller. expandKey and expandKeyAt spread 56 bits over eight bytes, seven bits
 * each, and set the low bit of each byte for odd parity. encryptWithThreeKeys splits 16 key bytes
 * into three such keys and encrypts one 8-byte block with each, giving 24 bytes of output.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

final class DesHelper
{

    /**
     * Encrypts the first 8 bytes of source with three DES keys built from the
     * 16 key bytes and writes the 24-byte result to the target array.
     */
    public static void encryptWithThreeKeys(Cipher cipher, byte[] keys, byte[] source,
                                            byte[] targetArray, int targetOffset)
        throws IllegalStateException, ShortBufferException, IllegalBlockSizeException,
        BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException
    {
        // The array starts zero-filled, so the third key holds two key bytes followed by five zero
        // bytes before expansion; keys must hold at least 16 bytes.
        byte[] keyArray = new byte[24];
        System.arraycopy(keys, 0, keyArray, 0, 7);
        System.arraycopy(keys, 7, keyArray, 8, 7);
        System.arraycopy(keys, 14, keyArray, 16, 2);
        expandKeyAt(keyArray, 0);
        expandKeyAt(keyArray, 8);
        expandKeyAt(keyArray, 16);
        java.security.Key key1 = new SecretKeySpec(keyArray, 0, 8, "DES");
        java.security.Key key2 = new SecretKeySpec(keyArray, 8, 8, "DES");
        java.security.Key key3 = new SecretKeySpec(keyArray, 16, 8, "DES");
        // Mode 1 is Cipher.ENCRYPT_MODE; each key encrypts the same first 8 source bytes, and each
        // output lands 8 bytes after the previous one.
        cipher.init(1, key1);
        cipher.doFinal(source, 0, 8, targetArray, targetOffset);
        cipher.init(1, key2);
        cipher.doFinal(source, 0, 8, targetArray, targetOffset + 8);
        cipher.init(1, key3);
        cipher.doFinal(source, 0, 8, targetArray, targetOffset + 16);
    }

    /**
     * Spreads 7 key bytes over 8 bytes and sets odd parity.
     */
    public static void expandKey(byte[] key)
    {
        // Works from the last byte down so each byte is read before it is rewritten; the original
        // key[7] is discarded, and key[0] keeps its top seven bits while its low bit is replaced
        // by parity.
        key[7] = (byte)(key[6] << 1);
        key[6] = (byte)(key[5] << 2 | (key[6] & 0xff) >>> 6);
        key[5] = (byte)(key[4] << 3 | (key[5] & 0xff) >>> 5);
        key[4] = (byte)(key[3] << 4 | (key[4] & 0xff) >>> 4);
        key[3] = (byte)(key[2] << 5 | (key[3] & 0xff) >>> 3);
        key[2] = (byte)(key[1] << 6 | (key[2] & 0xff) >>> 2);
        key[1] = (byte)(key[0] << 7 | (key[1] & 0xff) >>> 1);
        applyOddParity(key, 0, 8);
    }

    /**
     * Same as expandKey, for the 8 bytes starting at keyOffset.
     */
    public static void expandKeyAt(byte[] key, int keyOffset)
    {
        // Uses the same descending order as expandKey, shifted by keyOffset; the array needs at
        // least keyOffset + 8 bytes.
        int target = keyOffset + 7;
        int source = keyOffset + 6;
        key[target] = (byte)(key[source] << 1);
        target--;
        source--;
        key[target] = (byte)(key[source] << 2 | (key[target] & 0xff) >>> 6);
        target--;
        source--;
        key[target] = (byte)(key[source] << 3 | (key[target] & 0xff) >>> 5);
        target--;
        source--;
        key[target] = (byte)(key[source] << 4 | (key[target] & 0xff) >>> 4);
        target--;
        source--;
        key[target] = (byte)(key[source] << 5 | (key[target] & 0xff) >>> 3);
        target--;
        source--;
        key[target] = (byte)(key[source] << 6 | (key[target] & 0xff) >>> 2);
        target--;
        source--;
        key[target] = (byte)(key[source] << 7 | (key[target] & 0xff) >>> 1);
        applyOddParity(key, keyOffset, 8);
    }

    private static void applyOddParity(byte[] key, int offset, int n)
    {
        for(int i = offset; i < offset + 8; i++)
        {
            byte k = key[i];
            // XORs bits 7 to 1; when they hold an even number of ones the low bit is set,
            // otherwise it is cleared, so every byte ends with an odd count. Example: 0x00 becomes
            // 0x01, and 0xFE stays 0xFE.
            boolean parity = ((k >>> 7 ^ k >>> 6 ^ k >>> 5 ^ k >>> 4 ^ k >>> 3 ^ k >>> 2 ^ k >>> 1) & 1) == 0;
            if(parity)
                key[i] |= 1;
            else
                key[i] &= -2;
        }

    }
}
