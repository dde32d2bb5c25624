/*
 * Declares paired byte-array encrypt and decrypt operations that may fail with IOException.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;

public interface Crypto {
    public byte[] encrypt(byte[] plainData) throws IOException;
    public byte[] decrypt(byte[] encryptedData) throws IOException;
}
