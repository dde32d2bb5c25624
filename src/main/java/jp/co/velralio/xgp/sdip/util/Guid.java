/*
 * Builds random id strings by drawing len bytes from a SHA1PRNG SecureRandom and appending each
 * byte's signed decimal text, with an optional prefix and suffix; main prints four sample ids.
 */
package jp.co.velralio.xgp.sdip.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Guid {

    public static void main(String args[]) {
        System.out.println(generateRandomID(10));
        System.out.println(generateRandomID(5, "a-", null));
        System.out.println(generateRandomID(7,  null,"-b"));
        System.out.println(generateRandomID(8, "xx:", ":yy"));
    }

    public static String generateRandomID() {
    	return generateRandomID(10);
    }

    public static String generateRandomID(int len) {
    	return generateRandomID(len, null, null);
    }

    /**
     * The output length varies because each byte renders as 1 to 4 characters: bytes {5, -128}
     * give "5-128". A len of 0 yields only the prefix and suffix, and a negative len fails at
     * array creation.
     */
    public static String generateRandomID(int len
    		, String before, String after) {

        try {
            StringBuffer sb = new StringBuffer();
            if (before != null) {
                sb.append(before);
            }
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

            byte[] bytes = new byte[len];
            sr.nextBytes(bytes);

            for (int i = 0; i < len; i++) {
                sb.append(Byte.toString(bytes[i]));
            }
            if (after != null) {
                sb.append(after);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
