package jp.co.velralio.xgp.sdip.util.smtp.util;

import com.sun.mail.util.MailLogger;

/**
 * SASL DIGEST-MD5 client for SMTP AUTH (RFC 2831); JavaMail's com.sun.mail.smtp.DigestMD5
 * with a logger that stays silent.
 */
public class DigestMD5 extends com.sun.mail.smtp.DigestMD5 {

    public DigestMD5() {
        // The false flag keeps debug logging off, so nothing is written to System.out.
        super(new MailLogger(DigestMD5.class, "DEBUG DIGEST-MD5", false, System.out));
    }
}
