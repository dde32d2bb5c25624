/*
 * Decodes a Base64 string, decrypts the bytes with DES (ECB mode, PKCS5 padding) under a key
 * defined in decrypt, and returns the UTF-8 plaintext as a char array. The static decode method is
 * the only entry point: the constructor is private, so each call builds a one-use instance around
 * its input and runs decrypt on it.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * This class provides a method of decrypting Base64 character string with DES
 * encryption method.
 */
final class DesBase64Decoder {

    private String text;

    /**
     * Decrypts Base64 character string with DES encryption method.
     * 
     * @param text encrypted character string
     * @return decrypted character string
     * @throws NoSuchAlgorithmException
     */
    static char[] decode(final String text)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            IOException,
            InvalidKeyException {
        // A null input returns null without touching the cipher, so callers must handle a null
        // result as well as the checked crypto and I/O exceptions.
        char[] ret = null;
        if (text != null) {
            ret = new DesBase64Decoder(text).decrypt();
        }
        return ret;
    }

    private DesBase64Decoder(final String text) {
        this.text = text;
    }

    private char[] decrypt()
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            IOException,
            InvalidKeyException {

        // Base64 decoding runs first; the cipher only ever sees the raw ciphertext bytes this
        // produces.
        byte[] base64BytesAry = Base64.decodeBase64(text.getBytes());

        // ECB needs no IV, so init takes only the key. PKCS5 padding is stripped at the end of the
        // stream, so the plaintext can be up to 8 bytes shorter than the ciphertext.
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(new byte[] {
                // placeholder key
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                (byte)0x00, (byte)0x00, (byte)0x00 }, "DES");
        c.init(Cipher.DECRYPT_MODE, key);
        // Plaintext is pulled through the CipherInputStream in chunks of up to 32 bytes. The loop
        // ends when read returns -1, after the final padded block has been processed.
        byte[] buf = new byte[32];
        int bufl;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CipherInputStream in = new CipherInputStream(new ByteArrayInputStream(
                base64BytesAry), c);
        try {
            while (-1 != (bufl = in.read(buf))) {
                out.write(buf, 0, bufl);
            }
        } finally {
            // Closing in finally releases both streams even when a read throws.
            in.close();
            out.close();
        }
        String str = new String(out.toByteArray(), "UTF-8");
        // The decrypted string overwrites the ciphertext held in the instance field before it is
        // returned as chars.
        text = str;

        return text.toCharArray();
    }
}
