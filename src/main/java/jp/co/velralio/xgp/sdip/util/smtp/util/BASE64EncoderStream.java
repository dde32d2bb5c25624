package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.io.OutputStream;

/**
 * BASE64 encoding output stream; JavaMail's com.sun.mail.util.BASE64EncoderStream.
 */
public class BASE64EncoderStream extends com.sun.mail.util.BASE64EncoderStream {

    /**
     * @param out the stream the encoded bytes are written to
     * @param bytesPerLine characters a line (Integer.MAX_VALUE: no line breaks)
     */
    public BASE64EncoderStream(OutputStream out, int bytesPerLine) {
        // Encoding and line breaking are left entirely to the JavaMail superclass.
        super(out, bytesPerLine);
    }
}
