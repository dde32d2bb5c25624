/*
 * Builds the CIDFont dictionary for the gothic font in its constructor and passes it to FontObject
 * through setDictionaryObj. FontMSGothic creates this object with an empty alias and the font
 * descriptor object. It then references this object from its DescendantFonts array and writes it
 * after the Type0 font. This dictionary in turn refers to the descriptor as an indirect object.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.LiteralStringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

class FontMSGothicCreateCIDFontDictionary extends FontObject {

    /**
     * The same escaped name appears in FontMSGothic and in the descriptor class, so BaseFont and
     * FontName stay equal only if all three copies match.
     */
    private static final NameObj NAME_MSGOTHIC=new NameObj("/#82l#82r#83S#83V#83b#83N");

    /**
     * Creates a instance with the PdfStructure and the NameObj.
     * 
     * @param pdfStructure
     * @param aliasName
     * @param DescriptorDict the font descriptor referred to by this CIDFont
     */
    public FontMSGothicCreateCIDFontDictionary(PdfStructure pdfStructure, NameObj aliasName, FontMSGothicCreateFontDescriptorDictionary DescriptorDict) {
       super(pdfStructure, aliasName);
 
       DictionaryObj dict = new DictionaryObj();

       //  <</Type/Font/Subtype/CIDFontType2/BaseFont/#82l#82r#83S#83V#83b#83N/WinCharSet 128/FontDescriptor n 0 R/CIDSystemInfo <<...>>/DW 1000/W[...]>>
       dict.addPair(new PairData(NameObj.TYPE, NameObj.FONT));
       dict.addPair(new PairData(NameObj.SUBTYPE, nameCIDFontType2));
       dict.addPair(new PairData(nameBaseFont, NAME_MSGOTHIC));
       dict.addPair(new PairData(nameWinCharSet, new IntegerObj(128)));
       
       IndirectObjFactory indirectObjFactory = pdfStructure.getIndirectObjFactory();
       // The descriptor is stored as an indirect reference, not inline, so it has to be written
       // out as its own object; FontMSGothic does this after this dictionary.
       dict.addPair(new PairData(nameFontDescriptor, indirectObjFactory.createIndirectObj(DescriptorDict)));
       
       // <</Registry (Adobe)/Ordering (Japan1)/Supplement 2>>
       DictionaryObj CIDSystemInfo = new DictionaryObj();

       // When the document has an encryptor, each string is built with this owning object as well
       // as the encryptor. PDF string encryption uses a key tied to the indirect object that holds
       // the string.
       if(pdfStructure.getEncryptor() == null){
           CIDSystemInfo.addPair(new PairData(nameRegistry, new LiteralStringObj(new String("Adobe"))));
           CIDSystemInfo.addPair(new PairData(nameOrdering, new LiteralStringObj(new String("Japan1"))));
       }
       else{
    	   CIDSystemInfo.addPair(new PairData(nameRegistry, new LiteralStringObj(new String("Adobe"), this, pdfStructure.getEncryptor() )));
    	   CIDSystemInfo.addPair(new PairData(nameOrdering, new LiteralStringObj(new String("Japan1"), this, pdfStructure.getEncryptor() )));
       }
       
       // The Registry, Ordering and Supplement entries together make up the CIDSystemInfo;
       // Supplement is an integer, not a string, so it needs no encryption branch.
       CIDSystemInfo.addPair(new PairData(nameSupplement, new IntegerObj(2)));
       dict.addPair(new PairData(nameCIDSystemInfo, CIDSystemInfo));
       
       // <</DW 1000>>
       dict.addPair(new PairData(nameDW, new IntegerObj(1000)));
       
   		// <</W[231 389 500 631 631 500]>>
       ArrayObj dw = new ArrayObj();
	   // In the PDF W format, a triple c_first c_last w gives one width to a range of CIDs. Here
	   // 231 389 500 gives CIDs 231 to 389 a width of 500, and 631 631 500 gives CID 631 the same
	   // width. Every other CID falls back to the DW of 1000.
	   dw.add(new IntegerObj(231));
	   dw.add(new IntegerObj(389));
	   dw.add(new IntegerObj(500));
	   dw.add(new IntegerObj(631));
	   dw.add(new IntegerObj(631));
	   dw.add(new IntegerObj(500));
	   dict.addPair(new PairData(nameW,dw));

       super.setDictionaryObj(dict);
    }

}
