package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * The FontHelvetica class.
 */
public class FontHelvetica extends FontObject {

	/**
	 * Widths passed to FontObject, one per entry in character order; the table's meaning is
	 * defined by FontObject.
	 */
	private static final int[] HELVETICA_WIDTH_TABLE = new int[] {
		28,28,36,56,56,89,67,19,33,33,39,58,28,33,28,28,56,56,56,56,56,56,56,56,56,56,28,28,
		58,58,58,56,102,67,67,72,72,67,61,78,72,28,50,67,56,83,72,78,67,78,72,67,62,72,67,99,
		66,66,61,28,28,28,43,56,33,56,56,50,56,56,29,55,56,22,22,50,22,84,56,56,56,55,33,50,
		28,56,49,71,49,49,49,33,26,33,58
	};	
	
    /**
     * Creates a instance with the PdfStructure and the alias name.
     * @param pdfStructure The PdfStructure.
     * @param aliasName The alias name string.
     */
    public FontHelvetica(PdfStructure pdfStructure, String aliasName){
    	this(pdfStructure,new NameObj(aliasName));
    }    

    /**
     * Creates an instance with the PdfStructure and the NameObj.
     * This constructor is called in FontFactory#createFontObject(int) method.
     * 
     * @param pdfStructure
     * @param aliasName
     */
    public FontHelvetica(PdfStructure pdfStructure, NameObj aliasName) {
        // The width table must be passed here, as it is fixed at construction.
        super(pdfStructure,aliasName, HELVETICA_WIDTH_TABLE);

        // Standard Type1 font with WinAnsiEncoding, so no embedded font or descriptor objects are
        // written.
        DictionaryObj dict = new DictionaryObj();
        dict.addPair(new PairData(NameObj.TYPE,NameObj.FONT));
        dict.addPair(new PairData(nameBaseFont,nameHelvetica));
        dict.addPair(new PairData(NameObj.SUBTYPE,nameType1));
        dict.addPair(new PairData(nameEncoding,nameWinAnsiEncoding));
        super.setDictionaryObj(dict);
    }

}
