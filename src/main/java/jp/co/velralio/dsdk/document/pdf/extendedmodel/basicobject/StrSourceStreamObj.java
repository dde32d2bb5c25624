package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.StreamObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.EncryptBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * <p>
 * Extended class of StreamObj whose stream data is given as a character string.<br>
 * If an encryptor is given, the stream data is encrypted when written.
 * </p>
 * 
 */
public class StrSourceStreamObj extends StreamObj {

    /**
     * The stream content; converted to bytes on every getStreamData() and getStreamDataLength()
     * call.
     */
    private String data;
    /**
     * Encoding name; null means US-ASCII in getStreamDataLength() and is passed to StringBytesItr
     * as null.
     */
    private String enc;

    /**
     * Owner whose object and generation numbers feed encryption; null exactly when encryptor is
     * null.
     */
    private PdfObject pdfObj;
    private Encryptor encryptor;

    private static final String DEFAULT_ENCODE = "US-ASCII";

    /**
     * Create a stream object from the given string, using the default encoding (US-ASCII).
     * 
     * @param data Data of this stream object
     * 
     * @throws NullPointerException<br>
     * if data==null
     */
    public StrSourceStreamObj(String data) {
        // These assignments repeat what the delegated constructor already did.
        this(data, null);
        this.pdfObj = null;
        this.encryptor = null;
    }

    /**
     * Create a stream object from the given string, using the given encoding.
     * If the encoding is null, US-ASCII is used.
     * 
     * @param data StrSourceStreamObj data
     * @param enc Encoding
     * 
     * @throws NullPointerException<br>
     * if data==null
     */
    public StrSourceStreamObj(String data, String enc) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
        this.enc = enc;
        this.pdfObj = null;
        this.encryptor = null;
    }

    /**
     * Create an encrypted stream object from the given string, using the default encoding (US-ASCII).
     * 
     * @param data StrSourceStreamObj data
     * @param ownerObj This Object
     * @param encryptor Encryptor
     * 
     * @throws NullPointerException<br>
     * if data==null, ownerObj==null or encryptor==null
     */
    public StrSourceStreamObj(String data, PdfObject ownerObj, Encryptor encryptor) {
        this(data, null, ownerObj, encryptor);
    }

    /**
     * Create an encrypted stream object from the given string, using the given encoding.
     * If the encoding is null, US-ASCII is used.
     * 
     * @param data StrSourceStreamObj data
     * @param enc Encoding
     * @param ownerObj This Object
     * @param encryptor Encryptor
     * 
     * @throws NullPointerException<br>
     * if data==null, ownerObj==null or encryptor==null
     */
    public StrSourceStreamObj(String data, String enc, PdfObject ownerObj, Encryptor encryptor) {

        // Verify null value
        if (data == null) {
            throw new NullPointerException();
        }

        // Verify null value
        if (ownerObj == null) {
            throw new NullPointerException();
        }

        // Verify null value
        if (encryptor == null) {
            throw new NullPointerException();
        }

        this.data = data;
        this.enc = enc;

        this.pdfObj = ownerObj;
        this.encryptor = encryptor;

    }

    /**
     * Get stream data for this stream, encrypted if an encryptor is set.
     */
    protected BytesIterator getStreamData() {
        // Without an encryptor the string bytes are written as they are.
        if (encryptor == null) {
            return new StringBytesItr(this.data, this.enc);
        } else {
            // Encryption is keyed by the owner's object and generation numbers, so the owner must
            // already have its IDs when the stream is written.
            return new EncryptBytesIterator(new StringBytesItr(this.data, this.enc), pdfObj.getObjectId(),
                    pdfObj.getGenerationId(), encryptor, '\u0015');
        }

    }

    /**
     * Get the length in bytes of the encoded stream data.
     */
    public long getStreamDataLength() {

        // The length counts encoded plaintext bytes, not encrypted output; it is valid only if the
        // encryption keeps the byte count unchanged.
        long ret;

        if (this.enc == null) {
            try {
                // A null enc falls back to US-ASCII, so non-ASCII characters turn into replacement
                // bytes and are not rejected.
                ret = data.getBytes(DEFAULT_ENCODE).length;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e.getMessage());
            }
        } else {
            try {
                // An unknown encoding name is only detected here, at write time, and surfaces as
                // IllegalStateException.
                ret = data.getBytes(this.enc).length;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e.getMessage());
            }
        }

        return ret;

    }

    /**
     * This instance is returned directly because it can be shared with other objects.
     * 
     * @return this instance
     */
    public Object reproducedObject() {
        // The fields are never reassigned after construction, so one instance can be shared by
        // several owners.
        return this;
    }

    /**
     * You write information of this Stream Object into XML.
     * <pre>
     *   &lt;streamObj/&gt;
     * </pre>
     */
    public void outputXmlFormat(PrintStream out, Stack stack) {
        out.println("<streamObj/>");
    }

}
