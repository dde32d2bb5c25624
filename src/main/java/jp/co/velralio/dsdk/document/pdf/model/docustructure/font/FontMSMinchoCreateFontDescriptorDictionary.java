/*
 * Builds, in its constructor, the font descriptor that the CID font dictionary in this package
 * refers to, filled with fixed metrics rather than values read from any font file. Each numeric
 * entry is an integer in glyph-space units, and the Style sub-dictionary carries a Panose hex
 * string.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure.font;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.HexadecimalStringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

class FontMSMinchoCreateFontDescriptorDictionary extends FontObject {

	/**
	 * Same escaped name bytes as the BaseFont of the Type0 and CID font dictionaries, so FontName
	 * and BaseFont agree.
	 */
	private static final NameObj NAME_MSGOTHIC = new NameObj("/#82l#82r#96#BE#92#A9");

	public FontMSMinchoCreateFontDescriptorDictionary(PdfStructure pdfStructure, NameObj aliasName) {
		super(pdfStructure, aliasName);

		DictionaryObj dictionary = new DictionaryObj();
		dictionary.addPair(new PairData(NameObj.TYPE, FontObject.nameFontDescriptor));
		dictionary.addPair(new PairData(FontObject.nameFontName, NAME_MSGOTHIC));
		dictionary.addPair(new PairData(FontObject.nameFlags, new IntegerObj(7)));

		// FontBBox is lower-left x and y, then upper-right x and y: here -100, -141 to 1100, 1000.
		// So the box bottom equals the Descent of -141 below, and its top sits above the Ascent of
		// 859.
		ArrayObj array = new ArrayObj();
		array.add(new IntegerObj(-100));
		array.add(new IntegerObj(-141));
		array.add(new IntegerObj(1100));
		array.add(new IntegerObj(1000));
		dictionary.addPair(new PairData(FontObject.nameFontBBox, array));

		dictionary.addPair(new PairData(FontObject.nameMissingWidth, new IntegerObj(500)));
		dictionary.addPair(new PairData(FontObject.nameStemV, new IntegerObj(91)));
		dictionary.addPair(new PairData(FontObject.nameStemH, new IntegerObj(91)));
		dictionary.addPair(new PairData(FontObject.nameItalicAngle, new IntegerObj(0)));
		dictionary.addPair(new PairData(FontObject.nameCapHeight, new IntegerObj(859)));
		dictionary.addPair(new PairData(FontObject.nameXHeight, new IntegerObj(430)));
		dictionary.addPair(new PairData(FontObject.nameAscent, new IntegerObj(859)));
		dictionary.addPair(new PairData(FontObject.nameDescent, new IntegerObj(-141)));
		dictionary.addPair(new PairData(FontObject.nameLeading, new IntegerObj(0)));
		dictionary.addPair(new PairData(FontObject.nameMaxWidth, new IntegerObj(1000)));
		dictionary.addPair(new PairData(FontObject.nameAvgWidth, new IntegerObj(500)));

		// Panose is nested in a Style sub-dictionary. When the structure has an encryptor, the hex
		// string is built with this dictionary and that encryptor, as the CIDSystemInfo strings
		// are.
		DictionaryObj other = new DictionaryObj();
		String hexStr = "0000803F0000000000000000";
		if(pdfStructure.getEncryptor() == null){
			other.addPair(new PairData(FontObject.namePanose, new HexadecimalStringObj(hexStr)));
		}else{
			other.addPair(new PairData(FontObject.namePanose, new HexadecimalStringObj(hexStr,this,pdfStructure.getEncryptor())));
		}

		dictionary.addPair(new PairData(FontObject.nameStyle, other));
		super.setDictionaryObj(dictionary);
	}

}
