package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * SASL CRAM-MD5 client for SMTP AUTH (RFC 2195).
 */
public class CramMD5 {

    /**
     * Makes the response to a CRAM-MD5 challenge.
     *
     * @param userName user name
     * @param password password
     * @param serverChallenge the server's reply, "334 " followed by the BASE64 challenge
     * @return "user name" + " " + the hexadecimal HMAC-MD5 of the challenge keyed with the
     *         password (to be BASE64-encoded by the caller)
     * @throws IOException the challenge cannot be read
     */
    public String authClient(String userName, String password, String serverChallenge)
            throws IOException {
        String challenge = serverChallenge.trim();
        // The 334 reply code is stripped when present, so a bare BASE64 challenge works too.
        if (challenge.startsWith("334")) {
            challenge = challenge.substring(3).trim();
        }
        byte[] decoded = Base64.decodeBase64(ASCIIUtility.getBytes(challenge));
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            // The HMAC key is the password encoded as UTF-8.
            mac.init(new SecretKeySpec(password.getBytes("UTF-8"), "HmacMD5"));
            byte[] digest = mac.doFinal(decoded);
            // Hex gives lowercase digits: 32 characters for the 16-byte MD5 digest.
            return new StringBuffer(userName).append(' ').append(Hex.encodeHexString(digest))
                    .toString();
        } catch (NoSuchAlgorithmException e) {
            // Crypto exceptions become IOException carrying only the message.
            throw new IOException(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new IOException(e.getMessage());
        }
    }
}
