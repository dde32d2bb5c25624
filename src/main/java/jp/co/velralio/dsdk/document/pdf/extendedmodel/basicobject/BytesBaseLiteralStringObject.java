package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.common.PdfConstant;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesBasedBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.BytesBuffer;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringUtility;

/**
 * <b>English:</b><br>
 * Class to configure, obtain and output Literal String Object.<br/>
 * <br>
 * <b>Japanese:</b><br>
 * リテラル・ストリング・オブジェクトを保持するクラスです。<br/>
 */
public class BytesBaseLiteralStringObject implements PdfBasicObject {

    /**
	 * No elements of array data.
	 */
    private static final int DATA_ARRAY_EMPTY = 0;
    /**
     * Binary data of object.
     */
    private byte[] data;

    /**
     * PDF object indicate current stream.
     */
    private PdfObject pdfObj;

    /**
     * Object of encryption
     */
    private Encryptor encryptor;

    /**
     * <b>English:</b><br>
     * Constructor.<br/>
     * <br>
     * <b>Japanese:</b><br>
     * コンストラクタ。<br/>
     *
     * @param data
     *            Binary data of object.
     */
    public BytesBaseLiteralStringObject(final byte[] data) {

        // Empty data is rejected below, so output always has at least one byte between the
        // parentheses.
        if (data == null) {
            throw new NullPointerException("data can't be null.");
        }

        if (data.length == DATA_ARRAY_EMPTY) {
            throw new IllegalArgumentException("data is empty.");
        }

        this.data = data;
    }

    /**
     * <b>English:</b><br>
     * Constructor.<br/>
     * <br>
     * <b>Japanese:</b><br>
     * コンストラクタ。<br/>
     *
     * @param data
     *            Binary data of object.
     */
    public BytesBaseLiteralStringObject(final byte[] data, final PdfObject pdfObj,
            final Encryptor encryptor) {

        if (data == null) {
            throw new NullPointerException("data can't be null.");
        }

        if (data.length == DATA_ARRAY_EMPTY) {
            throw new IllegalArgumentException("data is empty.");
        }

        // Needed on the encrypting path, which keys the cipher with the object and generation ids.
        if (pdfObj == null) {
            throw new NullPointerException();
        }

        if (encryptor == null) {
            throw new NullPointerException();
        }


        this.data = data;
        this.pdfObj = pdfObj;
        this.encryptor = encryptor;
    }

    /**
     * Reproducing an object.
     *
     * @return an reproduced object.
     */
    public Object reproducedObject() {
        return this;
    }

    /**
     * Gets the binary data of the object in the PDF format.
     *
     * @return BytesIterator returns an object that can return bytes.
     *
     * @throws RpdfException
     *             Throws an RpdfException-derived exception.
     * @throws ImageProcessingException
     * @throws IOException
     */
    public BytesIterator getBytesIterator() throws RpdfException, ImageProcessingException, IOException {

        BytesBuffer object;
        int dataLength;
        byte[] result;

        // This is only an initial capacity; escaping can add bytes, so the buffer must be able to
        // grow. For 10 data bytes the starting size is 12.
        dataLength = data.length + PdfConstant.STR_STR_OPEN.length() + PdfConstant.STR_STR_CLOSE.length();

        object = new BytesBuffer(dataLength);

        object.append(PdfConstant.STR_STR_OPEN.getBytes(PdfConstant.STR_ENCODE_USASCII));

        // When encrypted, the encryptor escapes the cipher output itself for the literal-string
        // data type, so it is not escaped again here.
        if(encryptor == null) {
    		object.append(StringUtility.insertEscapeSequence(data));
        } else {
        	// 暗号化処理適用
        	encryptor.setKeyParameter(pdfObj
					.getObjectId(), pdfObj.getGenerationId());
        	object.append(encryptor.encrypt(data,data.length,PdfConstant.DATA_TYPE_LITERAL_STRING));
        }

        object.append(PdfConstant.STR_STR_CLOSE.getBytes(PdfConstant.STR_ENCODE_USASCII));
        // The closing parenthesis is ASCII, so its encoding does not depend on the data.
        result = object.getBytes();

        return new BytesBasedBytesIterator(result);
    }

    /**
     * Outputs the strings of an object in xml format.
     *
     * @param stream
     *            the output stream
     * @param docuIdStack
     *            Stack of the document ID
     */
    public void outputXmlFormat(final PrintStream stream, final Stack docuIdStack) {
    }
}
