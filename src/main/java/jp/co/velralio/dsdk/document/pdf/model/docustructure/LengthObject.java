package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.ImageLengthCalculation;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * LengthObject class. PDF objects for Length of a contents stream object.
 * 
 */
public class LengthObject extends PdfObject {

	/**
	 * image length.
	 */
	private ImageLengthCalculation imageLength;

	/**
	 * Constructor.
	 * 
	 * @param pdf
	 *            Top-level class of PDF model.
	 * @param imageLength
	 *            image length.
	 */
	public LengthObject(PdfStructure pdf, ImageLengthCalculation imageLength) {
		super(pdf);

		if (imageLength == null) {
			throw new NullPointerException();
		}

		this.imageLength = imageLength;
	}

	/**
	 * returns my bytes iterator.
	 * 
	 * @return bytes iterator.
	 */
	public BytesIterator getBytesIterator() {
		// Writes the object as the declaration, the decimal length, then "\r" endobj "\r".
		RPDF_LOG.println("LengthObject getBytesIterator()");
		final String NEW_LINE = "\r";
		final String END_OBJ = "endobj";

		ConcatBytesItr concatItr = new ConcatBytesItr();

		//
		// update the offset value after making the object data.
		//
		LazyAction updateXRefTable = new LazyAction() {
			/**
			 * updates the value of XRefTable.
			 * 
			 * @return null.
			 */
			public BytesIterator doAction() {

				long offset = getPdfStr().getCurrentOffset();

				getPdfStr().updateXRefTable(LengthObject.this, offset);

				return null;
			}
		};

		// The offset action has to come before the declaration bytes, so that the offset recorded
		// is where the object begins.
		concatItr.add(new LazyActionNullBytesItr(updateXRefTable));

		concatItr.add(new StringBytesItr(getDirectDecl()));

		LengthCalcAction calcAction = new LengthCalcAction();
		// The length is computed only when this iterator is reached, by which point the stream it
		// measures has been fully sized.
		concatItr.add(new LazyActionBytesItr(calcAction));

		StringBuffer buffer = new StringBuffer();
		buffer.append(NEW_LINE).append(END_OBJ).append(NEW_LINE);

		concatItr.add(new StringBytesItr(buffer.toString()));

		return concatItr;
	}

	/**
	 * calculation action class.
	 * 
	 * 
	 */
	private class LengthCalcAction implements LazyAction {

		/**
		 * called when image length access.
		 * 
		 * @return StringBytesItr.
		 */
		public BytesIterator doAction() {
			Long lengthInt = Long.valueOf(imageLength.getImageLength());
			return new StringBytesItr(lengthInt.toString());
		}
	}

}
