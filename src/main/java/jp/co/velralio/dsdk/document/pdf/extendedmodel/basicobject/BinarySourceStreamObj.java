package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.common.PdfConstant;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.StreamObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.EncryptBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.InputStreamBytesItr;

/**
 * <p>
 * <b>English:</b><br>
 * Stream object whose data is read from an InputStream.<br>
 * </p>
 */
public class BinarySourceStreamObj extends StreamObj {

    /** InputStream of stream data */
	private InputStream data;

	/** PDF object indicate current stream. */
	private PdfObject pdfObj;

	/** Object of encryption */
	private Encryptor encryptor;

	/**
	 *
	 * <b>English:</b><br>
	 * Constructor of BinarySourceStreamObject class.<br/>
	 * <br>
	 * 
	 * @param data
	 *            InputStream of stream data.
	 * @throws NullPointerException
	 *             throws NullPointerException if data == null
	 */
	public BinarySourceStreamObj(final InputStream data) {

		// Rejected here so the stream can be read later without a null check.
		if (data == null) {
			throw new NullPointerException();
		}

		this.data = data;
		// With both left null, getStreamData writes the bytes without encryption.
		this.pdfObj = null;
		this.encryptor = null;
	}

	/**
	 *
	 * <b>English:</b><br>
	 * Constructor of BinarySourceStreamObject class.<br/>
	 * <p>
	 * </p>
	 * <br>
	 * 
	 * @param data
	 *            InputStream of stream data.
	 * @param pdfObj
	 *            PDF object indicate current stream.
	 * @param encryptor
	 *            Object of encryption.
	 * @throws NullPointerException
	 *             throws NullPointerException if data == null ||
	 *             pdfObj == null || encryptor == null
	 */
	public BinarySourceStreamObj(final InputStream data, final PdfObject pdfObj,
			final Encryptor encryptor) {

		// All three are required, because the encrypting path reads object and generation ids from
		// pdfObj.
		if (data == null) {
			throw new NullPointerException();
		}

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
	 * Get the string data of the stream object.
	 * 
	 * @return BytesIterator Returns a BytesIterator instance.
	 */
	@Override
	protected BytesIterator getStreamData() {

		// There is no encryption object indicating current stream
		if (pdfObj == null && encryptor == null) {
			return (new InputStreamBytesItr(data));
		}

		// Object and generation ids choose the per-object key, so pdfObj must be the indirect
		// object that owns this stream.
		return (new EncryptBytesIterator(new InputStreamBytesItr(data), pdfObj
				.getObjectId(), pdfObj.getGenerationId(), encryptor,
				PdfConstant.DATA_TYPE_STREAM));

	}


	/**
	 * <b>English:</b><br>
	 * Gets length[byte] of stream data.<br>
	 * 
	 * @return Returns length[byte] of stream data.
	 * 
	 * @throws NullPointerException
	 *             throws NullPointerException if this.data == null
	 */
	@Override
	public long getStreamDataLength() {

		if (this.data == null) {
			throw new NullPointerException();
		} 

		try {
			// The whole stream is read into memory so the length matches the data written later.
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			final byte[] chunk = new byte[8192];
			int read;
			while ((read = this.data.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			final byte[] bytes = buffer.toByteArray();
			this.data = new ByteArrayInputStream(bytes);
			return bytes.length;
		} catch (Exception streamDataLength) {
			// A read failure reports length 0 instead of throwing.
			return 0;
		}
	}



	// ----------------------------

	/**
	 * Reproduces this object.
	 * 
	 * @return Object
	 */
	public Object reproducedObject() {
		// Returns the same instance, so the InputStream is shared and only one caller can consume
		// it.
		return this;
	}

	// ------------------------
	// Implemented methods

	// -----------------------

	/**
	 * Outputs the strings of an object in xml format.
	 * 
	 * @param stream
	 *            the output stream
	 * @param docuIdStack
	 *            Stack of the document ID
	 */
	public void outputXmlFormat(final PrintStream stream, final Stack docuIdStack) {
        stream.print("<streamObj/>");
	}

}
