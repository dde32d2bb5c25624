package jp.co.velralio.xgp.sdip.util.smtp.util;

import com.sun.mail.util.MailLogger;

/**
 * SASL DIGEST-MD5 client of the SMTP client; JavaMail's {@link com.sun.mail.smtp.DigestMD5}
 * (authClient / authServer) with its debug output off.
 */
public class DigestMD5 extends com.sun.mail.smtp.DigestMD5 {

    public DigestMD5() {
        super(new MailLogger(DigestMD5.class, "DEBUG DIGEST-MD5", false, System.out));
    }
}
