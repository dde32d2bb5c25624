package jp.co.velralio.xgp.common.authentication;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A random key whose material travels with the data it protects (it is serialized with it): its
 * encoded form, read as UTF-8 text, is the password for CryptUtil.encrypt/decrypt.
 */
public final class SeedKey implements Key {

    private static final long serialVersionUID = 3146823598211562094L;

    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private static final int LENGTH = 24;

    private final byte[] seed;

    public SeedKey() {
        SecureRandom random = new SecureRandom();
        this.seed = new byte[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            // Every byte is an ASCII letter or digit, so the encoded form is valid UTF-8 text as
            // CryptUtil needs: 24 characters, each one of 62 symbols.
            this.seed[i] = (byte) ALPHABET[random.nextInt(ALPHABET.length)];
        }
    }

    public String getAlgorithm() {
        return "Seed";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        // Returns a copy, so a caller cannot change the key material through the array.
        return (byte[]) this.seed.clone();
    }

    public boolean equals(Object o) {
        // Equality is by key material, so a deserialized copy equals the key it came from.
        return o instanceof SeedKey && Arrays.equals(this.seed, ((SeedKey) o).seed);
    }

    public int hashCode() {
        return Arrays.hashCode(this.seed);
    }
}
