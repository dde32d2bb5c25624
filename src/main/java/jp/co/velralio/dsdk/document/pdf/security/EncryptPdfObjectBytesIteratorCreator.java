package jp.co.velralio.dsdk.document.pdf.security;

import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.common.PdfConstant;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure.PdfSourcePdfStructure;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.parser.PdfObjectParserForEncryption;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesBasedBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.EncryptBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.RandomAccessBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringUtility;

public class EncryptPdfObjectBytesIteratorCreator {
    private static final long OFFSET_0 = 0;

    public static BytesIterator createPdfObjectBytesIterator(PdfObjectArea objArea, ProcessArea[] processAreaArray,
	    final PdfStructure pdfStr, final RandomAccessFile raf) throws IOException, RpdfInnerException {

	if (objArea == null) {
	    throw new NullPointerException("objArea can't be null.");
	}
	if (pdfStr == null) {
	    throw new NullPointerException("pdfStr can't be null.");
	}
	if (raf == null) {
	    throw new NullPointerException("raf can't be null.");
	}

	ConcatBytesItr bytesItr = new ConcatBytesItr();
	if (processAreaArray == null) {
	    char type = objArea.getType();
	    // only a plain PDF object area may be copied without processing
	    if (type != '\u0001') {
		throw new IllegalStateException("type is illegal.");
	    }
	    bytesItr.add(createPlainPdfObjectBytesItr(objArea, raf));
	} else {
	    bytesItr.add(createProcessdPdfObjectBytesItr(objArea.getStartOffset(), objArea.getEndOffset(),
		    objArea.getObjectNum(), objArea.getGenerationNum(), processAreaArray, raf, pdfStr.getEncryptor()));
	}
	return bytesItr;
    }

    public static BytesIterator createBytesIterator(final long startOffset, final long endOffset, final PdfObject pdfObj,
	    final RandomAccessFile raf) {

	if (startOffset < OFFSET_0) {
	    throw new IllegalArgumentException("startOffset is illegal.");
	}
	if (endOffset < OFFSET_0) {
	    throw new IllegalArgumentException("endOffset is illegal.");
	}

	if (endOffset < startOffset) {
	    throw new IllegalArgumentException("endOffset is illegal.");
	}

	if (pdfObj == null) {
	    throw new NullPointerException("pdfObj can't be null.");
	}

	if (raf == null) {
	    throw new NullPointerException("raf can't be null.");
	}

	final long localStartOffset = startOffset;
	final long localEndOffset = endOffset;
	final PdfObject localPdfObj = pdfObj;
	final RandomAccessFile localRaf = raf;

	PdfSourcePdfStructure pdfStr = (PdfSourcePdfStructure) pdfObj.getPdfStr();

	PdfObjectParserForEncryption parser = null;
	try {
	    parser = new PdfObjectParserForEncryption(pdfStr.getFilePath(), pdfStr.getParsedCrossRefferenceArray(),
		    localPdfObj.getObjectId());
	} catch (RpdfSyntaxException e) {
	    e.printStackTrace();
	    throw new IllegalStateException(e.toString());
	} catch (IOException e) {
	    throw new IllegalStateException(e.toString());
	}

	final PdfObjectArea objArea = parser.getPdfObjectArea();
	final ProcessArea[] processAreaList = parser.getProcessAreaArray();

	return new BytesAggregateBytesItr(new BytesAggregate() {

	    @Override
	    public BytesIterator getBytesIterator() throws RpdfException, ImageProcessingException, IOException {
		if (objArea.getObjectNum() == localPdfObj.getObjectId()
			&& objArea.getGenerationNum() == localPdfObj.getGenerationId()) {

		    ConcatBytesItr bytesItr = new ConcatBytesItr();
		    if (processAreaList == null) {
			bytesItr.add(new RandomAccessBytesItr(localRaf, localStartOffset, localEndOffset - localStartOffset));
		    } else {

			bytesItr.add(createProcessdPdfObjectBytesItr(localStartOffset, localEndOffset, localPdfObj.getObjectId(),
				localPdfObj.getGenerationId(), processAreaList, localRaf, localPdfObj.getPdfStr().getEncryptor()));
		    }

		    return bytesItr;

		} else {
		    throw new IllegalStateException();
		}
	    }
	});
    }

    public static BytesIterator createPlainPdfObjectBytesItr(PdfObjectArea objArea, RandomAccessFile raf) throws IOException {
	return new RandomAccessBytesItr(raf, objArea.getStartOffset(), objArea.getEndOffset() - objArea.getStartOffset());
    }

    private static BytesIterator createProcessdPdfObjectBytesItr(long startOffset, long endOffset, int objectNum, int generationNum,
	    ProcessArea[] processAreaArray, RandomAccessFile raf, Encryptor encryptor) throws IOException {

	long fromOffset = startOffset;

	ConcatBytesItr bytesItr = new ConcatBytesItr();

	for (int idx = 0; idx < processAreaArray.length; idx++) {
	    ProcessArea proArea = processAreaArray[idx];
	    if (proArea.getStartOffset() > startOffset && proArea.getEndOffset() < endOffset) {
		bytesItr.add(new RandomAccessBytesItr(raf, fromOffset, proArea.getStartOffset() - fromOffset));
		switch (proArea.getType()) {
		case '\n': // literal string
		    bytesItr.add(createEncryptLiteralStringBytesItr(proArea.getStartOffset(), proArea.getEndOffset() - proArea
			    .getStartOffset(), objectNum, generationNum, raf, encryptor));
		    break;

		case '\u000b': // hex string
		    bytesItr.add(createEncryptHexStringBytesItr(proArea.getStartOffset(), proArea.getEndOffset() - proArea
			    .getStartOffset(), objectNum, generationNum, raf, encryptor));
		    break;

		case '\u0014': // stream data
		    bytesItr.add(new EncryptBytesIterator(new RandomAccessBytesItr(raf, proArea.getStartOffset(), proArea.getEndOffset()
			    - proArea.getStartOffset()), objectNum, generationNum, encryptor, '\u0014'));
		    break;

		case '\u001f': // copied without processing
		    bytesItr.add(new RandomAccessBytesItr(raf, proArea.getStartOffset(), proArea.getEndOffset() - proArea.getStartOffset()));
		    break;

		case ' ': // stream separator
		    bytesItr.add(new StringBytesItr("\n"));
		    break;

		default:
		    throw new IllegalStateException();
		}

		fromOffset = proArea.getEndOffset();
	    }
	}

	bytesItr.add(new RandomAccessBytesItr(raf, fromOffset, endOffset - fromOffset));

	return bytesItr;
    }

    /**
     * Creates BytesIterator for literal string.
     * 
     * @param startOffset
     *            startOffset of input
     * @param length
     *            length of input
     * @param objectNum
     *            objectnum
     * @param generationNum
     *            generationId of objectId
     * @param raf
     *            RandomAccessFile
     * @param encryptor
     *            Encryptor
     * @return BytesIterator
     */
    private static BytesIterator createEncryptLiteralStringBytesItr(long startOffset, long length, int objectNum, int generationNum,
	    RandomAccessFile raf, Encryptor encryptor) throws IOException {
	raf.seek(startOffset);

	byte[] buf = new byte[(int) length];
	raf.read(buf);

	byte[] tmp = StringUtility.eraseEscapeSequence(buf);

	encryptor.setKeyParameter(objectNum, generationNum);
	byte[] rc4EncriptedBytes = encryptor.encrypt(tmp, tmp.length, 10);

	return new BytesBasedBytesIterator(rc4EncriptedBytes);
    }

    /**
     * Creates BytesIterator for hex string.
     * 
     * @param startOffset
     *            startOffset of input
     * @param length
     *            length of input
     * @param objectNum
     *            objectnum
     * @param generationNum
     *            generationId of objectId
     * @param raf
     *            RandomAccessFile
     * @param encryptor
     *            Encryptor
     * @return BytesIterator
     */
    private static BytesIterator createEncryptHexStringBytesItr(long startOffset, long length, int objectNum, int generationNum,
	    RandomAccessFile raf, Encryptor encryptor) throws IOException {
	raf.seek(startOffset);

	byte[] buf = new byte[(int) length];
	raf.read(buf);

	byte[] byteHexVal = StringUtility.toValueArray(buf);

	encryptor.setKeyParameter(objectNum, generationNum);
	byte[] rc4EncriptedBytes = encryptor.encrypt(byteHexVal, byteHexVal.length, 11);

	StringBuffer encryptedString = new StringBuffer(); // new Buffer for
	// the encrypted
	// buffer
	for (int idx = 0; idx < rc4EncriptedBytes.length; idx++) {
	    encryptedString.append(PdfConstant.HEXA_STR_ARRAY[(rc4EncriptedBytes[idx] >> 4) & 0x0f]);
	    encryptedString.append(PdfConstant.HEXA_STR_ARRAY[rc4EncriptedBytes[idx] & 0x0f]);
	}

	return new StringBytesItr(encryptedString.toString());
    }
}
