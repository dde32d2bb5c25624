package jp.co.velralio.xgp.sdip.util.smtp.util;

/**
 * ASCII conversions for the SMTP client; hands on to JavaMail's com.sun.mail.util.ASCIIUtility.
 */
public final class ASCIIUtility {

    private ASCIIUtility() {
    }

    /**
     * @param s string of ASCII characters
     * @return one byte a character
     */
    public static byte[] getBytes(String s) {
        // One byte per character; what becomes of non-ASCII characters is left to JavaMail.
        return com.sun.mail.util.ASCIIUtility.getBytes(s);
    }
}
