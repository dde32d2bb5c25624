/*
 * Builds the stream object for a bundled color profile. The compressed profile bytes are read from
 * the class path into a binary stream. The stream dictionary declares their Length, a FlateDecode
 * filter and N = 3 color components.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import java.io.InputStream;

import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.BinarySourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

public class ICCProfileStreamObject extends PdfObject {

	static final String STR_ZIPPED_SRGB_ICC_PROFILE
	 = "jp/co/velralio/dsdk/document/pdf/Resource/icc/sRGB_IEC61966-2-1_black_scaled.icc.z";

	private static final int NUMBER_OF_COLOR_COMPORNENTS = 3;

	public ICCProfileStreamObject(PdfStructure pdf) {
		super(pdf);

		// make stream dictionary.
		DictionaryObj dictObj = new DictionaryObj();

		// The resource name has no leading slash because ClassLoader lookups resolve names from
		// the class-path root.
		InputStream is = this.getClass().getClassLoader()
				.getResourceAsStream(STR_ZIPPED_SRGB_ICC_PROFILE);
		BinarySourceStreamObj stream = new BinarySourceStreamObj(is);
	    long length = stream.getStreamDataLength();
		super.setStreamObj(stream);
		
		// Length is written as a direct integer measured from the stream, not as an indirect
		// length object, so its value is fixed when this constructor runs.
		IntegerObj value = new IntegerObj(length);
		dictObj.addPair(new PairData(NameObj.LENGTH, value));
		dictObj.addPair(new PairData(NameObj.FILTER, NameObj.FLATEDECODE));	

		IntegerObj n = new IntegerObj(NUMBER_OF_COLOR_COMPORNENTS);
		dictObj.addPair(new PairData(NameObj.N, n));
		// set dictionary.
		super.setDictionaryObj(dictObj);
	}

}
