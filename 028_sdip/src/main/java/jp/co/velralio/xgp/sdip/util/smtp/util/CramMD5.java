package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * SASL CRAM-MD5 client (RFC 2195): the answer to a server challenge is the user name, a space and
 * the hex HMAC-MD5 of the challenge keyed with the password.
 */
public class CramMD5 {

    /**
     * @param username user name
     * @param password password
     * @param serverReply the server's 334 reply holding the base64 challenge
     *            ("334 PDEyMzQ+..." or the bare base64 text)
     * @return the answer, not yet base64 encoded
     * @throws NoSuchAlgorithmException HmacMD5 is not available
     * @throws InvalidKeyException the password can not be a key
     * @throws UnsupportedEncodingException never (US-ASCII and UTF-8 are always present)
     */
    public String authClient(String username, String password, String serverReply)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        String encoded = serverReply.trim();
        if (encoded.startsWith("334")) {
            encoded = encoded.substring(3).trim();
        }
        byte[] challenge = Base64.decodeBase64(encoded.getBytes("US-ASCII"));

        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(password.getBytes("UTF-8"), "HmacMD5"));
        byte[] digest = mac.doFinal(challenge);

        StringBuffer answer = new StringBuffer(username).append(' ');
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(digest[i] & 0xff);
            if (hex.length() == 1) {
                answer.append('0');
            }
            answer.append(hex);
        }
        return answer.toString();
    }
}
