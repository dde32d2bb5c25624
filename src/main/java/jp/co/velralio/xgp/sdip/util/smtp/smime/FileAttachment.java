package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.DataHandler;

/**
 * <p>
 * A body whose content is read from a file and written Base64 encoded.
 */
final class FileAttachment extends ContentTypedBody implements DataHandler {

    //////////////////////////////////////////////////
    // member variables
    //////////////////////////////////////////////////
    /**
     * the file which associate with this instance
     */
    private File file;

    //////////////////////////////////////////////////
    // constructors / destructor
    //////////////////////////////////////////////////
    /**
     * the main constructor.
     * 
     * @param att the attachment File
     * @param ct the Content-Type String
     */
    FileAttachment(final File att, final String ct) {
        super(ct);
        this.file = att;
    }

    //////////////////////////////////////////////////
    // public member functions
    //////////////////////////////////////////////////
    /**
     * Writes body to the given writer.
     * 
     * @param out indicates the output
     * @exception EmailException indicates the exception Email
     * {@inheritDoc}
     */
    public final void writeTo(final Writer out) throws EmailException {
        try {
            InputStream fileIn = new FileInputStream(this.file);
            try {
                InputStream fileChunkedIn = new Base64ChunkedInputStream(fileIn);
                try {
                    final byte[] b = new byte[512];
                    int r = fileChunkedIn.read(b);
                    while (r != -1) {
                        // ISO-8859-1 maps each byte to exactly one char, so the Base64 output
                        // reaches the writer unchanged.
                        out.write(new String(b, 0, r, "ISO-8859-1"));
                        r = fileChunkedIn.read(b);
                    }

                } finally {
                    // Closing the Base64 stream also closes fileIn through FilterInputStream, so
                    // the second close below is repeated on a stream that is already closed.
                    fileChunkedIn.close();
                }

            } finally {
                fileIn.close();
            }

        } catch (IOException ex) {
            // Any read or write failure becomes an EmailException with the same code that
            // SMimeEncrypter uses.
            throw new EmailException("Write attachment file error: " + ex.toString(),
                        54020002);
        }
    }

}
