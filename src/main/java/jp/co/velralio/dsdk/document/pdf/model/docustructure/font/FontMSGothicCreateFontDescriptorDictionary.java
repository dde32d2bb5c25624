/*
 * Builds the font descriptor dictionary for the gothic font in its constructor and passes it to
 * FontObject through setDictionaryObj. FontMSGothic creates this object first. The CIDFont
 * dictionary then refers to it as an indirect object, and FontMSGothic writes it last.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.HexadecimalStringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

class FontMSGothicCreateFontDescriptorDictionary extends FontObject {

    private static final NameObj NAME_MSGOTHIC=new NameObj("/#82l#82r#83S#83V#83b#83N");

    /**
     * Creates a instance with the PdfStructure and the NameObj.
     * 
     * @param pdfStructure
     * @param aliasName
     */
    public FontMSGothicCreateFontDescriptorDictionary(PdfStructure pdfStructure, NameObj aliasName) {
       super(pdfStructure, aliasName);
 
       DictionaryObj dict = new DictionaryObj();

       //  <</Type/FontDescriptor/FontName/#82l#82r#83S#83V#83b#83N/Flags 7/FontBBox[-100 -141 1100 1000]
       //  /MissingWidth 500/StemV 91/StemH 91/ItalicAngle 0/CapHeight 859
       //  /XHeight 430/Ascent 859/Descent -141/Leading 0/MaxWidth 1000/AvgWidth 500
       //  /Style <</Panose <000000000000000000000000>>>>>>
       dict.addPair(new PairData(NameObj.TYPE, nameFontDescriptor));
       // FontName must match the BaseFont in the CIDFont dictionary, so this constant has to stay
       // identical to the copies in the other two gothic classes.
       dict.addPair(new PairData(nameFontName, NAME_MSGOTHIC));
       dict.addPair(new PairData(nameFlags, new IntegerObj(7)));
       
       // [-100 -141 1100 1000]
       ArrayObj fontbbox = new ArrayObj();
       // The four entries follow the PDF rectangle order: lower-left x, lower-left y, upper-right
       // x, upper-right y. The lower y of -141 equals the Descent below, and the upper y of 1000
       // equals MaxWidth.
       fontbbox.add(new IntegerObj(-100));
       fontbbox.add(new IntegerObj(-141));
       fontbbox.add(new IntegerObj(1100));
       fontbbox.add(new IntegerObj(1000));
       dict.addPair(new PairData(nameFontBBox, fontbbox));
       
       dict.addPair(new PairData(nameMissingWidth, new IntegerObj(500)));
       dict.addPair(new PairData(nameStemV, new IntegerObj(91)));
       dict.addPair(new PairData(nameStemH, new IntegerObj(91)));
       dict.addPair(new PairData(nameItalicAngle, new IntegerObj(0)));
       dict.addPair(new PairData(nameCapHeight, new IntegerObj(859)));
       dict.addPair(new PairData(nameXHeight, new IntegerObj(430)));
       dict.addPair(new PairData(nameAscent, new IntegerObj(859)));
       // Ascent 859 minus Descent -141 spans 1000 units, the same height as the DW given in the
       // CIDFont dictionary.
       dict.addPair(new PairData(nameDescent, new IntegerObj(-141)));
       dict.addPair(new PairData(nameLeading, new IntegerObj(0)));
       dict.addPair(new PairData(nameMaxWidth, new IntegerObj(1000)));
       dict.addPair(new PairData(nameAvgWidth, new IntegerObj(500)));
       
       // /Style <</Panose <000000000000000000000000>>>
	   String Panose = "000000000000000000000000";
	   DictionaryObj Styles = new DictionaryObj();
       // The Panose hex string goes through the encryptor with this object as its owner when the
       // document is encrypted. In both branches it ends up as the only entry of the Style
       // dictionary.
       if(pdfStructure.getEncryptor() == null){
    	   Styles.addPair(new PairData(namePanose, new HexadecimalStringObj(Panose)));
       }
       else{
    	   Styles.addPair(new PairData(namePanose, new HexadecimalStringObj(Panose, this, pdfStructure.getEncryptor())));
       }
       
       dict.addPair(new PairData(nameStyle, Styles));

       super.setDictionaryObj(dict);
       
    }
}
