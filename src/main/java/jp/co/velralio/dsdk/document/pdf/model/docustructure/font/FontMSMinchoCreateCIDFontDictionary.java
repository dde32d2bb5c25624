/*
 * Builds, entirely in its constructor, the CIDFontType2 dictionary that the Type0 font in this
 * package lists as its descendant. It links to the already built descriptor through an indirect
 * reference, declares the Adobe Japan1 collection with supplement 2, and sets a default width plus
 * one width array.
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

class FontMSMinchoCreateCIDFontDictionary extends FontObject {

	private static final NameObj NAME_MINCHO = new NameObj("/#82l#82r#96#BE#92#A9");

	public FontMSMinchoCreateCIDFontDictionary(PdfStructure pdfStructure, NameObj aliasName, FontMSMinchoCreateFontDescriptorDictionary fontDescriptor) {
		super(pdfStructure, aliasName);

		DictionaryObj dictionary = new DictionaryObj();
		dictionary.addPair(new PairData(NameObj.TYPE, NameObj.FONT));
		dictionary.addPair(new PairData(NameObj.SUBTYPE, FontObject.nameCIDFontType2));
		dictionary.addPair(new PairData(FontObject.nameBaseFont, NAME_MINCHO));

		dictionary.addPair(new PairData(FontObject.nameWinCharSet, new IntegerObj(128)));
		IndirectObjFactory factory = pdfStructure.getIndirectObjFactory();
		// FontMSMincho passes in the same descriptor instance that it later writes out, so this
		// reference and the written descriptor match.
		dictionary.addPair(new PairData(FontObject.nameFontDescriptor, factory.createIndirectObj(fontDescriptor)));

		DictionaryObj cidSystem = new DictionaryObj();
		// With an encryptor, both strings are built with this dictionary and the encryptor as
		// extra arguments, since PDF encrypts strings with a key tied to the object that holds
		// them; otherwise they are written plain.
		if(pdfStructure.getEncryptor() == null){
			cidSystem.addPair(new PairData(FontObject.nameRegistry, new LiteralStringObj(FontObject.strAdobe)));
			cidSystem.addPair(new PairData(FontObject.nameOrdering, new LiteralStringObj(FontObject.strJapan1)));
		}else{
			cidSystem.addPair(new PairData(FontObject.nameRegistry, new LiteralStringObj(FontObject.strAdobe, this, pdfStructure.getEncryptor())));
			cidSystem.addPair(new PairData(FontObject.nameOrdering, new LiteralStringObj(FontObject.strJapan1, this , pdfStructure.getEncryptor())));
		}
		cidSystem.addPair(new PairData(FontObject.nameSupplement, new IntegerObj(2)));
		dictionary.addPair(new PairData(FontObject.nameCIDSystemInfo, cidSystem));

		// DW 1000 is the width for any CID not covered by W. The W array below, read in the PDF
		// form c_first c_last width, gives two ranges: CIDs 231 through 389 and CID 631 alone,
		// each 500 wide.
		dictionary.addPair(new PairData(FontObject.nameDW, new IntegerObj(1000)));
		ArrayObj arrayObject = new ArrayObj();
		arrayObject.add(new IntegerObj(231));
		arrayObject.add(new IntegerObj(389));
		arrayObject.add(new IntegerObj(500));
		arrayObject.add(new IntegerObj(631));
		arrayObject.add(new IntegerObj(631));
		arrayObject.add(new IntegerObj(500));
		dictionary.addPair(new PairData(FontObject.nameW, arrayObject));

		super.setDictionaryObj(dictionary);
	}

}
