package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.io.OutputStream;

/**
 * Base64 encoding output stream of the SMTP client; JavaMail's
 * {@link com.sun.mail.util.BASE64EncoderStream} under the client's package.
 */
public class BASE64EncoderStream extends com.sun.mail.util.BASE64EncoderStream {

    /**
     * @param out stream the encoded bytes go to
     * @param bytesPerLine line length of the output (Integer.MAX_VALUE for one line)
     */
    public BASE64EncoderStream(OutputStream out, int bytesPerLine) {
        super(out, bytesPerLine);
    }

    public BASE64EncoderStream(OutputStream out) {
        super(out);
    }
}
