/*
 * Builds a composite Type0 font entry for one fixed base font name and writes it out together with
 * the CID font and font descriptor it depends on. The constructors only record the structure and
 * alias, and every dictionary is built inside getBytesIterator. There the descriptor is created
 * first because the CID font takes an indirect reference to it, and the CID font is then
 * referenced from the Type0 dictionary's DescendantFonts array. The returned iterator yields the
 * Type0 font's own bytes, then the CID font, then the descriptor.
 */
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

public class FontMSMincho extends FontObject {

	private PdfStructure pdfStructure = null;
	private static final NameObj NAME_MSMINCHO = new NameObj("/#82l#82r#96#BE#92#A9");
	/**
	 * Both helper dictionaries stay null until getBytesIterator runs, and each call replaces them
	 * with new instances.
	 */
	private FontMSMinchoCreateFontDescriptorDictionary DescriptorDict = null;
	private FontMSMinchoCreateCIDFontDictionary CIDFontDict = null;

	public FontMSMincho(PdfStructure pdfStructure, String aliasName) {
		this(pdfStructure, new NameObj(aliasName));

	}

	public FontMSMincho(PdfStructure pdfStructure, NameObj aliasName) {
		super(pdfStructure, aliasName);

		this.pdfStructure = pdfStructure;
	}

	@Override
	public BytesIterator getBytesIterator() {

		IndirectObjFactory factory = pdfStructure.getIndirectObjFactory();
		// The helpers get a name built from an empty string rather than this font's alias.
		NameObj nameObj  = new NameObj("");
		this.DescriptorDict = new FontMSMinchoCreateFontDescriptorDictionary(pdfStructure, nameObj);
		this.CIDFontDict = new FontMSMinchoCreateCIDFontDictionary(pdfStructure, nameObj,this.DescriptorDict);

		DictionaryObj dictionary = new DictionaryObj();
		dictionary.addPair(new PairData(NameObj.TYPE, NameObj.FONT));
		dictionary.addPair(new PairData(FontObject.nameBaseFont, NAME_MSMINCHO));
		dictionary.addPair(new PairData(NameObj.SUBTYPE, FontObject.nameType0));
		ArrayObj array = new ArrayObj();
		array.add(factory.createIndirectObj(this.CIDFontDict));
		dictionary.addPair(new PairData(FontObject.nameDescendantFonts, array));
		dictionary.addPair(new PairData(FontObject.nameEncoding, FontObject.name90ms_RKSJ_H));
		super.setDictionaryObj(dictionary);

		ConcatBytesItr itr = new ConcatBytesItr();
		itr.add(super.getBytesIterator());
		itr.add(new BytesAggregateBytesItr(this.CIDFontDict));
		itr.add(new BytesAggregateBytesItr(this.DescriptorDict));

		return itr;
	}
}
