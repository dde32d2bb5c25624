package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.StreamObj;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.ImageLengthCalculation;

/**
 * ContentsObject class. Basic class for handling Contents Object that can care
 * the data length automatically by setting the stream data.
 * 
 */
public class ContentsObject extends PdfObject {

	/**
	 * set stream object.
	 */
	private StreamObj streamData;

	/**
	 * length object.
	 */
	private LengthObject lengthObject;

	/**
	 * Constructor.
	 * 
	 * @param pdf
	 *            Top-level object of the model data structure that processes
	 *            the document PDF.
	 */
	public ContentsObject(PdfStructure pdf) {
		super(pdf);

		// No stream has been set yet, so getLengthObject throws until setStreamObj is called.
		lengthObject = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param pdf
	 *            Top-level object of the model data structure that processes
	 *            the document PDF.
	 * @param stream
	 *            stream object.
	 */
	public ContentsObject(PdfStructure pdf, StreamObj stream) {
		super(pdf);

		setStreamObj(stream);

	}

	/**
	 * set stream object.
	 * 
	 * @param stream
	 *            stream object.
	 */
	public void setStreamObj(final StreamObj stream) {
		if (stream == null) {
			throw new NullPointerException();
		}
		// The field has to be assigned before the calculation below is made, because it reads
		// streamData at output time rather than now.
		this.streamData = stream;

		// make stream dictionary.
		DictionaryObj dictObj = new DictionaryObj();

		// set LengthObject.
		ImageLengthCalculation lengthCalculation = new ImageLengthCalculation() {
			/**
			 * return image length.
			 * 
			 * @return image length.
			 */
			public long getImageLength() {
				return streamData.getStreamDataLength();
			}
		};
		lengthObject = new LengthObject(getPdfStr(), lengthCalculation);
		IndirectObjFactory indirectObjFact = getPdfStr()
				.getIndirectObjFactory();
		// Length is written as an indirect reference, so the value can be emitted after the stream
		// instead of being known in advance.
		PairData pair = new PairData(NameObj.LENGTH, indirectObjFact
				.createIndirectObj(lengthObject));
		dictObj.addPair(pair);

		// Each call swaps in a new dictionary and a new LengthObject, and a previous LengthObject
		// is no longer referenced here.
		super.setDictionaryObj(dictObj);

		// set stream.
		super.setStreamObj(stream);
	}

	/**
	 * return length object.
	 * 
	 * @return length object.
	 * @exception NullPointerException
	 *                Thrown when lengthObject is null.
	 *                (Set stream before this method invoke.)
	 */
	public PdfObject getLengthObject() {
		if (lengthObject == null) {
			throw new NullPointerException("strem is not set.");
		}
		return lengthObject;
	}

}
