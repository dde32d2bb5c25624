/*
 * Models a PDF name as an immutable string that already carries its leading slash, together with a
 * set of shared constants for the keys and values used in page, resource, image, encryption,
 * output intent and document information entries. Output bytes come straight from the stored text
 * through StringBytesItr. Equality and hashing depend only on that text, so a newly built name
 * matches a constant with the same spelling. reproducedObject returns the instance itself, and the
 * XML form wraps the raw text in a NameObj element.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * Name型 を表すクラスです。
 *
 */
public final class NameObj implements PdfBasicObject {

	/**
	 * Every constant stores its text with the leading slash because getBytesIterator writes the
	 * text unchanged. These are shared static instances, and they stay unaltered because the class
	 * is final and its only field is final.
	 */
	public static final NameObj TYPE = new NameObj("/Type");

	public static final NameObj KIDS = new NameObj("/Kids");

	public static final NameObj COUNT = new NameObj("/Count");

	public static final NameObj ROTATE = new NameObj("/Rotate");

	public static final NameObj MEDIA_BOX = new NameObj("/MediaBox");


	public static final NameObj CROP_BOX = new NameObj("/CropBox");

	public static final NameObj PROCSET = new NameObj("/ProcSet");
	public static final NameObj FONT = new NameObj("/Font");
	public static final NameObj RESOURCES = new NameObj("/Resources");
	public static final NameObj METADATA = new NameObj("/Metadata");
	/** カタログ辞書のルート */
	public static final NameObj CATALOG = new NameObj("/Catalog");

	/** トレーラ辞書のルート */
	public static final NameObj ROOT = new NameObj("/Root");

	/** トレーラ辞書 */
	public static final NameObj SIZE = new NameObj("/Size");
	public static final NameObj INFO = new NameObj("/Info");
	public static final NameObj PREV = new NameObj("/Prev");
	public static final NameObj ID = new NameObj("/ID");

	/** ページ辞書 */
	public static final NameObj PAGES = new NameObj("/Pages");
	public static final NameObj PAGE = new NameObj("/Page");
	public static final NameObj CONTENTS = new NameObj("/Contents");
	public static final NameObj PARENT = new NameObj("/Parent");
	/**
	 * MEDIABOX holds the same text as MEDIA_BOX, so the two compare equal and hash alike, and
	 * either one works wherever names are compared with equals.
	 */
	public static final NameObj MEDIABOX = new NameObj("/MediaBox");
	public static final NameObj PDF = new NameObj("/PDF");
	public static final NameObj TEXT = new NameObj("/Text");

	public static final NameObj IMAGE = new NameObj("/Image");
	public static final NameObj IMAGE_B = new NameObj("/ImageB");
	public static final NameObj IMAGE_C = new NameObj("/ImageC");
	public static final NameObj IMAGE_I = new NameObj("/ImageI");

	public static final NameObj XOBJECT = new NameObj("/XObject");
	public static final NameObj SUBTYPE = new NameObj("/Subtype");
	public static final NameObj WIDTH = new NameObj("/Width");
	public static final NameObj HEIGHT = new NameObj("/Height");

	public static final NameObj BITSPERCOMPONENT = new NameObj("/BitsPerComponent");
	public static final NameObj LENGTH = new NameObj("/Length");
	public static final NameObj FILTER = new NameObj("/Filter");
	public static final NameObj COLORSPACE = new NameObj("/ColorSpace");
	public static final NameObj DECODE = new NameObj("/Decode");

	public static final NameObj DECODEPARMS = new NameObj("/DecodeParms");

	public static final NameObj PATTERN = new NameObj("/Pattern");
	public static final NameObj BBOX = new NameObj("/BBox");

	public static final NameObj FORM = new NameObj("/Form");
	public static final NameObj FORMTYPE = new NameObj("/FormType");
	public static final NameObj MATRIX = new NameObj("/Matrix");
	public static final NameObj PATTERNTYPE = new NameObj("/PatternType");
	public static final NameObj PAINTTYPE = new NameObj("/PaintType");
	public static final NameObj TILINGTYPE = new NameObj("/TilingType");

	public static final NameObj IMAGEMASK = new NameObj("/ImageMask");

	public static final NameObj EXTGSTATE = new NameObj("/ExtGState");
	public static final NameObj SHADING = new NameObj("/Shading");
	public static final NameObj PROPERTIES = new NameObj("/Properties");
	public static final NameObj LASTMODIFIED = new NameObj("/LastModified");
	public static final NameObj BLEED_BOX = new NameObj("/BleedBox");
	public static final NameObj TRIM_BOX = new NameObj("/TrimBox");
	public static final NameObj ART_BOX = new NameObj("/ArtBox");
	public static final NameObj BOX_COLORINFO = new NameObj("/BoxColorInfo");
	public static final NameObj GROUP = new NameObj("/Group");
	public static final NameObj THUMB = new NameObj("/Thumb");
	public static final NameObj B = new NameObj("/B");
	public static final NameObj DUR = new NameObj("/Dur");
	public static final NameObj TRANS = new NameObj("/Trans");
	public static final NameObj ANNOTS = new NameObj("/Annots");
	public static final NameObj AA = new NameObj("/AA");
	public static final NameObj PIECE_INFO = new NameObj("/PieceInfo");
	public static final NameObj STRUCT_PARENTS = new NameObj("/StructParents");
	public static final NameObj PZ = new NameObj("/PZ");
	public static final NameObj SEPARATION_INFO = new NameObj("/SeparationInfo");
	public static final NameObj TABS = new NameObj("/Tabs");
	public static final NameObj TEMPLATE_INSTANTLATED = new NameObj("/TemplateInstantlated");
	public static final NameObj PRES_STEPS = new NameObj("/PresSteps");
	public static final NameObj USER_UNIT = new NameObj("/UserUnit");
	public static final NameObj VP = new NameObj("/VP");

	public static final NameObj ENCRYPT = new NameObj("/Encrypt");
	public static final NameObj STANDARD = new NameObj("/Standard");
	public static final NameObj V2 = new NameObj("/V2");
	public static final NameObj O = new NameObj("/O");
	public static final NameObj U = new NameObj("/U");
	public static final NameObj P = new NameObj("/P");
	public static final NameObj V = new NameObj("/V");
	public static final NameObj R = new NameObj("/R");

	public static final NameObj FLATEDECODE = new NameObj("/FlateDecode");

	public static final NameObj N = new NameObj("/N");
	public static final NameObj XML = new NameObj("/XML");

	public static final NameObj OUTPUTINTENTS = new NameObj("/OutputIntents");
	public static final NameObj OUTPUTINTENT = new NameObj("/OutputIntent");
	public static final NameObj DESTOUTPUTPROFILE = new NameObj("/DestOutputProfile");
	public static final NameObj OUTPUTCONDITIONIDENTIFIER = new NameObj("/OutputConditionIdentifier");
	public static final NameObj S = new NameObj("/S");
	public static final NameObj GTS_PDFA1 = new NameObj("/GTS_PDFA1");

	public static final NameObj TITLE = new NameObj("/Title");
	public static final NameObj AUTHOR = new NameObj("/Author");
	public static final NameObj SUBJECT = new NameObj("/Subject");
	public static final NameObj KEYWORDS = new NameObj("/Keywords");

	public static final NameObj CREATOR = new NameObj("/Creator");
	public static final NameObj PRODUCER = new NameObj("/Producer");
	public static final NameObj CREATIONDATE = new NameObj("/CreationDate");
	public static final NameObj MODDATE = new NameObj("/ModDate");



	/**
	 * 名前を表す文字列
	 */
	private final String value;


	/**
	 * コンストラクタ
	 * <br>
	 * 代入のみ行います。
	 *
	 * @param value 設定する文字列
	 */
	public NameObj(String value) {
		// The text is stored exactly as given: no slash is added and nothing is checked. For
		// example, new NameObj("Type") does not equal TYPE, because "Type".equals("/Type") is
		// false. The value must be non-null, since equals, hashCode and getBytesIterator all use
		// it directly.
		this.value = value;
	}

	/**
	 * 自分自身のバイト列を先頭から順に返すイテレータを返します。
	 * @return バイト配列を先頭から順に返すイテレータ
	 * @see BytesIterator
	 */
	public BytesIterator getBytesIterator() {
		// A new iterator is built on each call, so every serialisation of the same name starts
		// again from its first byte.
		return new StringBytesItr(value);
	}

	/**
	 * {@inheritDoc}<br>
	 * 同じ文字列を持つNameObjを等しいとみなします。<br>
	 */
	public boolean equals(Object obj) {
		// The identity shortcut returns at once for a shared constant compared with itself, for
		// example TYPE.equals(TYPE), without comparing strings.
		if (obj == this)
			return true;
		// instanceof is also false for null, so equals(null) returns false instead of throwing.
		if (!( obj instanceof NameObj))
			return false;
		NameObj target = ( NameObj ) obj;
		// The comparison is exact and case-sensitive, so "/Type" and "/type" are different names.
		return value.equals(target.value);
	}

	@Override
	public int hashCode() {
		// The hash is derived from the same string that equals compares, so equal names always
		// hash alike and work as keys in hash-based collections.
		return value.hashCode();
	}

	@Override
	public String toString() {
		// Returns the raw text including the slash; for example, TYPE.toString() gives "/Type".
		return value;
	}

	/**
	 * {@inheritDoc}<br>
	 * そのまま自分自身を返します。
	 */
	public Object reproducedObject() {
		// A name needs no conversion, so the object serves as its own reproduced value.
		return this;
	}


	/**
	 * {@inheritDoc}<br>
	 * このクラスでは次のようなタグを出力します。
	 * <pre>
	 *     <NameObj>value</NameObj>
	 * </pre>
	 * <ul>
	 *     <li> value はそのまま出力します。<br>
	 * </ul>
	 */

	public void outputXmlFormat(PrintStream pout, Stack path) {
		// print is used rather than println, so no line break follows the closing tag. In
		// PairData.outputXmlFormat, the value's output therefore starts on the same line as the
		// key's tag.
		pout.print("<NameObj>");
		pout.print(value);
		pout.print("</NameObj>");
	}

}
