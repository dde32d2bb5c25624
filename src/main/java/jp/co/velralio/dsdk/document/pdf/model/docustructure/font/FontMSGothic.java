package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;

/**
 * The FontMSGothic class.
 */
public class FontMSGothic extends FontObject {

	/**
	 * Kept here because getBytesIterator needs the structure's indirect object factory.
	 */
	private PdfStructure pdfStructure = null;
    private static final NameObj NAME_MSGOTHIC=new NameObj("/#82l#82r#83S#83V#83b#83N");
    private FontMSGothicCreateFontDescriptorDictionary DescriptorDict = null;
    private FontMSGothicCreateCIDFontDictionary CIDFontDict = null;
    
  /**
   * 
   * Creates a instance with the PdfStructure and the alias name.
   * @param pdfStructure The PdfStructure.
   * @param aliasName The alias name string.
   */
  public FontMSGothic(PdfStructure pdfStructure, String aliasName){
  	this(pdfStructure,new NameObj(aliasName));
  }

    /**
     * 
     * Creates an instance with the PdfStructure and the NameObj.
     * This constructor is called in FontFactory#createFontObject(int) method.
     * 
     * @param pdfStructure
     * @param aliasName
     */
    public FontMSGothic(PdfStructure pdfStructure, NameObj aliasName){
       super(pdfStructure,aliasName);
       this.pdfStructure = pdfStructure;
    }

	/**
	 * The dictionaries are rebuilt on every call, so each call makes new CIDFont and descriptor
	 * objects and new indirect references.
	 */
	public BytesIterator getBytesIterator() {
        IndirectObjFactory indirectObjFactory = pdfStructure.getIndirectObjFactory();
        // The helper dictionaries get an empty alias, as they are reached only by indirect
        // reference, never by name.
        NameObj EMPTY_NB = new NameObj("");
        DescriptorDict = new FontMSGothicCreateFontDescriptorDictionary(pdfStructure, EMPTY_NB);
        CIDFontDict = new FontMSGothicCreateCIDFontDictionary(pdfStructure, EMPTY_NB, DescriptorDict);
        
		// Dictionary
		DictionaryObj dict = new DictionaryObj();
        dict.addPair(new PairData(NameObj.TYPE,NameObj.FONT));
        dict.addPair(new PairData(nameBaseFont,NAME_MSGOTHIC));
        dict.addPair(new PairData(NameObj.SUBTYPE,nameType0));

    ArrayObj descendatFonts = new ArrayObj();
    descendatFonts.add(indirectObjFactory.createIndirectObj(CIDFontDict));
    dict.addPair(new PairData(nameDescendantFonts, descendatFonts));
    
    // Encoding 90ms-RKSJ-H
    dict.addPair(new PairData(nameEncoding,name90ms_RKSJ_H));

    // Must be set before super.getBytesIterator below, which writes this dictionary.
    super.setDictionaryObj(dict);
    // the Type0 font, then the CIDFont and its font descriptor
    ConcatBytesItr concatBytesItr = new ConcatBytesItr();
    // The CIDFont and descriptor are written after the Type0 font so that the indirect references
    // made above resolve to objects in the same output.
    concatBytesItr.add(super.getBytesIterator());
    concatBytesItr.add(new BytesAggregateBytesItr(CIDFontDict));
    concatBytesItr.add(new BytesAggregateBytesItr(DescriptorDict));
    return concatBytesItr;
    }
}
