/*
 * Provides a PDF stream object whose data is read from a PdfImage's data stream. The one-argument
 * constructor gives plain output. The three-argument constructor requires a PdfObject and an
 * Encryptor and routes the bytes through EncryptBytesIterator, keyed by that object's id and
 * generation. The declared length always comes from the image.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.image.pdf.PdfImage;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.StreamObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.AbstractBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.EncryptBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.InputStreamBytesItr;

public class PdfImageSourceStreamObj extends StreamObj {
	private PdfImage pdfImg = null;
	private PdfObject pdfObj;
	private Encryptor encryptor;

	public PdfImageSourceStreamObj(PdfImage pdfImg) {
		if (null == pdfImg) {
			throw new NullPointerException();
		}
		this.pdfImg = pdfImg;
		this.pdfObj = null;
		this.encryptor = null;
	}
	public PdfImageSourceStreamObj(PdfImage pdfImg,PdfObject pdfObj,Encryptor encryptor) {
		if (null == pdfImg) {
			throw new NullPointerException();
		}
		if(null == pdfObj){
			throw new NullPointerException();
		}
		if(null == encryptor){
			throw new NullPointerException();
		}
		this.pdfImg = pdfImg;
		this.pdfObj = pdfObj;
		this.encryptor = encryptor;
	}

	@Override
	protected BytesIterator getStreamData() throws IOException {
		AbstractBytesIterator itr = null;
		if(null == encryptor){
			itr = new InputStreamBytesItr(pdfImg.getDataStream());
		}else{
			itr = new EncryptBytesIterator(new InputStreamBytesItr(pdfImg.getDataStream()),pdfObj.getObjectId(), pdfObj.getGenerationId(),encryptor,'\u0014');
		}
		return itr;
	}

	@Override
	public long getStreamDataLength() {
		return pdfImg.getDataLength();
	}

	@Override
	public Object reproducedObject() {
		// doNothing
		return this;
	}

	@Override
	public void outputXmlFormat(PrintStream outPrintStream, Stack objChain) {
		// not implemented
		outPrintStream.print("<streamObj/>");
	}
}
