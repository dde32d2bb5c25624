/*
 * Inserts one text item into a set of PDF pages by building a shared form XObject that draws the
 * text, then adding to each page a small content stream that rotates and translates the coordinate
 * system before invoking that form. createOutputItr first gathers page-size data from all pages.
 * On the first page it lazily creates the font, the DeviceRGB color space and the form, in that
 * order, because the form's constructor reads the other two and the page-size data. For each page
 * it reuses or builds a content stream keyed by rotation and MediaBox, links it into /Contents,
 * and registers the form under /XObject in the page resources. Newly created objects are collected
 * in createObjectList, and the returned iterator streams only those, while pages are flagged
 * through modified().
 */
package jp.co.velralio.dsdk.document.pdf.generator.inserttext;

import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.PdInsertText;
import jp.co.velralio.dsdk.document.pdf.PdLayerPosition;
import jp.co.velralio.dsdk.document.pdf.PdRenderingMode;
import jp.co.velralio.dsdk.document.pdf.PdTextRenderingInfo;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StrSourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.common.GeneratorCommonInfo;
import jp.co.velralio.dsdk.document.pdf.generator.common.PdfDocumentInfo;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.RealObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.XObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ContentsObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.LengthObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace.ColorSpaceFactory;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace.ColorSpaceObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.font.FontFactory;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.font.FontObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.FixedPointFloat;
import jp.co.velralio.dsdk.document.pdf.util.NullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * InsertTextGeneratorの処理はこのクラスで行います。
 * @see ObjectGenerator
 */
abstract class InsertTextGeneratorCore extends ObjectGenerator {
	/**
	 * 間接オブジェクトを生成するファクトリです。
	 */
	private IndirectObjFactory indirectObj = null;

	/**
	 * Page-size data gathered from every page at the start of createOutputItr; the form
	 * constructor reads its largest X and Y extents to size the BBox, so it must be set before
	 * createTreesIfNessesary runs.
	 */
	private PdfDocumentInfo docInfo = null;

	/** PdInsertTextオブジェクト */
	private PdInsertText insertText;

	/**
	 * 現在のPDF状態を保持しているオブジェクトです。
	 */
	private PdfStructure pdfStructure;

	/**
	 * 生成するオブジェクトを保持するオブジェクトです。
	 */
	private List createObjectList;

	/**
	 * テキスト挿入用フォームXオブジェクトを保持しているオブジェクトです。
	 */
	private XObject formObject;

	/** フォントオブジェクト */
	private FontObject fontObject;
	/** 色空間オブジェクト */
	private ColorSpaceObject colorSpaceObject;

	/**
	 * ジェネレートで必要となる情報が作成済みかどうかを表すフラグ。
	 * true：未作成。
	 */
	private boolean isFirst = true;

	/**
	 * Cache of content streams already built, one TextContentsInfo per distinct pair of negated
	 * page rotation and MediaBox; pages matching both reuse the same ContentsObject instead of
	 * getting a new stream.
	 */
	private List textContentsInfoList = null;

	/**
	 * テキストコンテンツのインナークラス
	 */
	private class TextContentsInfo {
		/**
		 * Holds the negated page rotation, the same key computed in
		 * createInsertTextContentsIfNessesary, so cache lookups compare like with like.
		 */
		private long rotate;
		/**
		 * Keeps the array reference returned by getMediaBox; later pages are compared against it
		 * element by element.
		 */
		private float[] mediaBox;
		private ContentsObject contents;

		public TextContentsInfo(long rotate, float[] mediaBox,
				ContentsObject contents) {
			this.rotate = rotate;
			this.mediaBox = mediaBox;
			this.contents = contents;
		}

		public long getRotate() {
			return this.rotate;
		}

		public float[] getMediaBox() {
			return this.mediaBox;
		}

		public ContentsObject getContentsObject() {
			return this.contents;
		}
	}

	/**
	 * コンテンツ情報の定数。
	 */

	// コンテンツ文字列を定数化
	private static final String STR_GSAVE = "q";
	private static final String STR_GRESTORE = "Q";
	private static final String STR_CON_MATRIX = "cm";
	private static final String STR_INVOKE_XOBJ = "Do";

	private static final String STR_LINE_FEED = "\n";
	private static final String STR_SPACE = " ";

	// 値を定数化
	private static final RealObj REAL_OBJ_0 = new RealObj(0f);
	private static final RealObj REAL_OBJ_1 = new RealObj(1f);
	// 値を事前に文字列化
	private final String REAL_VALUE_0 = FixedPointFloat.toString(0f);
	private final String REAL_VALUE_1 = FixedPointFloat.toString(1f);

	private static final int INT_VALUE_0 = 0;
	private static final int INT_VALUE_100 = 100;
	private static final int INDEX_0 = 0;

	/**
	 * InsertTextGeneratorCoreクラスのインスタンスを作成します。
	 */
	InsertTextGeneratorCore(PdInsertText insertText,
			PdfStructure pdfStructure) {
		super(pdfStructure);
		if (insertText == null) {
			throw new NullPointerException();
		}
		if (pdfStructure == null) {
			throw new NullPointerException();
		}
		this.pdfStructure = pdfStructure;
		this.insertText = insertText;
		this.createObjectList = new Vector();
		this.textContentsInfoList = new Vector();
		// The indirect object factory taken from the structure creates every reference this class
		// writes into page, resource and form dictionaries.
		this.indirectObj = pdfStructure.getIndirectObjFactory();
	}

	/**
	 * 各ページにテキストを挿入し、生成したオブジェクトをiteratorとして取得します。
	 * 
	 * @return BytesIterator イテレータを取得します。
	 * @throws RpdfException
	 *             PDFライブラリの例外です。
	 * @throws NullPointerException
	 *             引数がnullの場合に通知されます。
	 */
	protected BytesIterator createOutputItr(PageObject[] objects)
			throws RpdfException {
		if (objects == null) {
			throw new NullPointerException();
		}
		// Counts pages processed; it ends equal to objects.length, so zero means an empty array.
		int pageCount = 0;

		ConcatBytesItr itr = null;
		BytesAggregate[] createObjects;
		// Must run before the loop: the form XObject built on the first iteration sizes its BBox
		// from this data, which covers all pages, not just the first.
		this.docInfo = GeneratorCommonInfo.gatherDocumentInfo(objects);
		for (int i = 0; i < objects.length; i++) {

			pageCount = pageCount + 1;

			PageObject pageObj = objects[i];
			// Only the first call builds the font, color space and form; every later page shares
			// them.
			createTreesIfNessesary();
			// ContentsObject
			ContentsObject insertTextContentsObj = null;
			insertTextContentsObj = createInsertTextContentsIfNessesary(pageObj);
			// ページを変更する
			modifyPageObject(pageObj, insertTextContentsObj);
		}// for

		// With no pages the lazily built objects were never created, so an empty iterator is
		// returned instead of a concatenation.
		if (pageCount == 0) {
			return new NullBytesItr();
		}

		// ページ以外のオブジェクトを出力する
		itr = new ConcatBytesItr();
		// Only objects registered through setCreateObjects are emitted, in registration order; the
		// modified pages are not in this list.
		createObjects = getCreateObjects();
		for (int i = 0; i < createObjects.length; i++) {
			itr.add(new BytesAggregateBytesItr(createObjects[i]));
		}// for
		// Drops the generator's reference to the list once every object has been wrapped in the
		// iterator.
		createObjectList = null;
		return itr;
	}

	/**
	 * 情報を作成する。
	 */
	private void createTreesIfNessesary() throws RpdfException {
		if (!isFirst) {
			return;
		}

		// The three creations below must stay in this order: the form constructor reads
		// fontObject, colorSpaceObject and their alias names.
		isFirst = false;

		// フォントオブジェクトを作成
		fontObject = createFontObject();
		// 色空間オブジェクトを作成
		colorSpaceObject = createColorSpaceObject();
		// フォームXオブジェクトを作成
		formObject = createInsertTextFormObject();
	}

	/**
	 * 生成されたオブジェクトを取得します。
	 * 
	 * @return BytesAggregate[]
	 */
	private final BytesAggregate[] getCreateObjects() {
		// Copies the registered objects into an array in the order they were added.
		return (BytesAggregate[]) createObjectList.toArray(new BytesAggregate[0]);
	}

	/**
	 * 生成されたオブジェクトを追加します（重複は除く）。
	 * 
	 * @param createObj
	 */
	private final void setCreateObjects(PdfObject createObj) {
		if (createObj == null) {
			throw new NullPointerException();
		}
		// Vector.contains uses equals, so registering the same object twice emits it once; the
		// scan is linear in the list size.
		if (!createObjectList.contains(createObj)) {
			createObjectList.add(createObj);
		}
	}

	/**
	 * PageObjectを変更する。
	 * 
	 * @param pageObj
	 * @throws RpdfException
	 */
	private final void modifyPageObject(PageObject pageObj,
			ContentsObject insertTextContentsObject) throws RpdfException {
		if (pageObj == null) {
			throw new NullPointerException();
		}

		DictionaryObj pageDict = pageObj.getDictionaryObj();
		// InsertText テキストコンテンツを追加する
		addContents(pageObj, insertTextContentsObject);
		// InsertText リソースディクショナリを追加する
		ResourceDictionaryObj resourceDict = (ResourceDictionaryObj) pageDict
				.get(NameObj.RESOURCES);
		// When the page dictionary has no /Resources entry, the dictionary from copyResourceDict
		// is used and then set directly on the page, so the form entry below is added to it.
		if (resourceDict == null) {
			// リソースがない場合はページのリソースをコピーして追加する
			resourceDict = pageObj.copyResourceDict();
		}
		// The pair is set even when the dictionary came from the page itself, keeping /Resources
		// pointing at the same object the XObject entry is added to.
		pageDict.addPair(new PairData(NameObj.RESOURCES, resourceDict));
		// InsertText フォームXオブジェクトを追加する
		addInsertTextFormXObject(resourceDict);

		// PageObject をwriteさせる
		pageObj.modified();
	}

	/**
	 * フォームXオブジェクトを追加する
	 * 
	 * @param resourceDict
	 */
	private void addInsertTextFormXObject(ResourceDictionaryObj resourceDict) {
		DictionaryObj xobjectDict = (DictionaryObj) resourceDict
				.get(NameObj.XOBJECT);
		// If /XObject is absent a new dictionary is made; it is set back on the resources in both
		// cases, which attaches a fresh one.
		if (xobjectDict == null) {
			xobjectDict = new DictionaryObj();
		}
		// Every page lists the one form under the alias chosen in createInsertTextFormObject, the
		// same name its content stream invokes with Do.
		xobjectDict.addPair(new PairData(formObject.getAliasName(), indirectObj
				.createIndirectObj(formObject)));
		resourceDict.addPair(new PairData(NameObj.XOBJECT, xobjectDict));
	}

	/**
	 * ページオブジェクトにコンテンツを追加
	 * 
	 * @param textContentsObj
	 * @param pageObj
	 */
	private void addContents(PageObject pageObj,
			ContentsObject textContentsObj) {
		// createInsertTextContentsIfNessesary always returns a stream, so null here means the
		// caller skipped it.
		if (textContentsObj == null) {
			throw new NullPointerException("ContentsObject is not Found.");
		}
		DictionaryObj pageDict = pageObj.getDictionaryObj();
		ArrayObj contentsArrayObj = null;
		// A direct /Contents reference is wrapped in an array so the extra stream can be added
		// next to it. If /Contents is neither an IndirectObj nor an ArrayObj, a new array is set
		// on the page.
		PdfBasicObject contentsObj = pageDict.get(NameObj.CONTENTS);
		if (contentsObj instanceof IndirectObj) {
			// IndirectObj
			contentsArrayObj = new ArrayObj();
			contentsArrayObj.add(contentsObj);
			pageDict.addPair(new PairData(NameObj.CONTENTS, contentsArrayObj));
		} else if (contentsObj instanceof ArrayObj) {
			// ArrayObj
			contentsArrayObj = (ArrayObj) contentsObj;
		} else {
			contentsArrayObj = new ArrayObj();
			pageDict.addPair(new PairData(NameObj.CONTENTS, contentsArrayObj));
		}
		// PDF draws the streams of a /Contents array in order, so inserting at index 0 puts the
		// text beneath existing page content, and appending puts it on top.
		if (insertText.getLayerPosition() == PdLayerPosition.BACKGROUND) {
			contentsArrayObj.add(0, indirectObj.createIndirectObj(textContentsObj));
		} else {
			contentsArrayObj.add(indirectObj.createIndirectObj(textContentsObj));
		}
	}

	/**
	 * フォントオブジェクトを作成
	 * 
	 * @return FontObject フォントオブジェクトを返却します。
	 * @throws RpdfException
	 */
	private FontObject createFontObject() throws RpdfException {
		FontFactory fontArrayObj = getPdfStructure().getFontFactory();

		String fontName = insertText.getText().getFont().getFontName();
		// Checked before createFontObjectIfNessesary so it is known whether the factory made a new
		// font; only a new one is registered for output, since an existing one is already part of
		// the document.
		boolean isExist = fontArrayObj.hasObject(fontName);
		fontObject = fontArrayObj
				.createFontObjectIfNessesary(fontName);

		if (!isExist) {
			// 生成されたオブジェクトの場合は、オブジェクトエントリに追加
			setCreateObjects(fontObject);
		}
		return fontObject;
	}

	/**
	 * ColorSpaceオブジェクトを作成
	 * 
	 * @throws RpdfException
	 */
	private ColorSpaceObject createColorSpaceObject() throws RpdfException {

		ColorSpaceFactory csArrayObj = getPdfStructure().getColorSpaceFactory();

		// The color space is always DeviceRGB, matching the rg and RG operators the form writes
		// with RGB components; like the font, it is registered only when the factory did not
		// already hold it.
		boolean isExist = csArrayObj
				.hasObject("DeviceRGB");
		colorSpaceObject = csArrayObj
				.createColorSpaceObjectIfNessesary("DeviceRGB");

		if (!isExist) {
			setCreateObjects(colorSpaceObject);
		}
		return colorSpaceObject;
	}

	/**
	 * 変換用ContentsObject を作成
	 */
	private ContentsObject createInsertTextContents(PageObject pageObj)
			throws RpdfException {
		RPDF_LOG.println("InsertTextGenerator createInsertTextContents()");

		// The angle is the page's /Rotate in degrees; for example 90 gives cos 0 and sin 1 up to
		// float rounding, so the first cm becomes roughly 0 1 -1 0 0 0.
		long rotate = pageObj.getRotate();
		float rotate_cos = (float) Math.cos(Math.toRadians(rotate));
		float rotate_sin = (float) Math.sin(Math.toRadians(rotate));

		float[] mediaBox = pageObj.getMediaBox();

		// 回転
		StringBuffer coordinatesSpinBuf = new StringBuffer();
		// 座標変換
		StringBuffer coordinatesAlign = new StringBuffer();

		// cos
		coordinatesSpinBuf
				.append(FixedPointFloat
						.toString(rotate_cos));
		coordinatesSpinBuf.append(STR_SPACE);
		// sin
		coordinatesSpinBuf
				.append(FixedPointFloat
						.toString(rotate_sin));
		coordinatesSpinBuf.append(STR_SPACE);
		// -sin
		coordinatesSpinBuf.append(FixedPointFloat
				.toString(rotate_sin * -1f));
		coordinatesSpinBuf.append(STR_SPACE);
		// cos;
		coordinatesSpinBuf
				.append(FixedPointFloat
						.toString(rotate_cos));
		coordinatesSpinBuf.append(STR_SPACE);
		// 0
		coordinatesSpinBuf.append(REAL_VALUE_0);
		coordinatesSpinBuf.append(STR_SPACE);
		// 0
		coordinatesSpinBuf.append(REAL_VALUE_0);
		coordinatesSpinBuf.append(STR_SPACE);

		coordinatesSpinBuf.append(STR_CON_MATRIX);
		coordinatesSpinBuf.append(STR_LINE_FEED);

		// Second cm: a pure translation chosen per rotation so that, combined with the rotation
		// above, the form's origin lands on a corner of the MediaBox.
		coordinatesAlign.append(REAL_VALUE_1);
		coordinatesAlign.append(STR_SPACE);
		coordinatesAlign.append(REAL_VALUE_0);
		coordinatesAlign.append(STR_SPACE);
		coordinatesAlign.append(REAL_VALUE_0);
		coordinatesAlign.append(STR_SPACE);
		coordinatesAlign.append(REAL_VALUE_1);
		coordinatesAlign.append(STR_SPACE);

		if (rotate == 0) {
			coordinatesAlign
					.append(FixedPointFloat
							.toString(mediaBox[0]));
			coordinatesAlign.append(STR_SPACE);
			coordinatesAlign
					.append(FixedPointFloat
							.toString(mediaBox[1]));
			coordinatesAlign.append(STR_SPACE);
		} else if (rotate == 90) {
			coordinatesAlign
					.append(FixedPointFloat
							.toString(mediaBox[1]));
			coordinatesAlign.append(STR_SPACE);
			coordinatesAlign.append(FixedPointFloat
					.toString(mediaBox[2] * -1f));
			coordinatesAlign.append(STR_SPACE);
		} else if (rotate == 180) {
			coordinatesAlign.append(FixedPointFloat
					.toString(mediaBox[2] * -1f));
			coordinatesAlign.append(STR_SPACE);
			coordinatesAlign.append(FixedPointFloat
					.toString(mediaBox[3] * -1f));
			coordinatesAlign.append(STR_SPACE);
		} else if (rotate == 270) {
			coordinatesAlign.append(FixedPointFloat
					.toString(mediaBox[3] * -1f));
			coordinatesAlign.append(STR_SPACE);
			coordinatesAlign
					.append(FixedPointFloat
							.toString(mediaBox[0]));
			coordinatesAlign.append(STR_SPACE);
		} else {
			throw new RpdfSyntaxException("The value of the Entry[/Rotation] of " + rotate + " is not correct. ");
		}
		coordinatesAlign.append(STR_CON_MATRIX);
		coordinatesAlign.append(STR_LINE_FEED);

		// Both matrices and the Do are wrapped in q and Q so the transformations do not affect
		// page content drawn after this stream.
		StringBuffer sb = new StringBuffer();
		sb.append(STR_GSAVE);
		sb.append(STR_LINE_FEED);
		sb.append(coordinatesSpinBuf);
		sb.append(coordinatesAlign);
		sb.append(formObject.getAliasName());
		sb.append(STR_SPACE);
		sb.append(STR_INVOKE_XOBJ);
		sb.append(STR_LINE_FEED);
		sb.append(STR_GRESTORE);

		ContentsObject textContentsObj = null;
		StrSourceStreamObj sourceObj = null;

		// ContetsObjectを作成
		if (pdfStructure.getEncryptor() == null) {
			sourceObj = new StrSourceStreamObj(sb.toString());
			textContentsObj = new ContentsObject(pdfStructure, sourceObj);

		} else {
			textContentsObj = new ContentsObject(pdfStructure);
			sourceObj = new StrSourceStreamObj(sb.toString(), textContentsObj,
					pdfStructure.getEncryptor());

			textContentsObj.setStreamObj(sourceObj);
		}
		// Both the stream and its separate length object are new, so both are registered for
		// output.
		this.setCreateObjects(textContentsObj);
		this.setCreateObjects(textContentsObj.getLengthObject());

		return textContentsObj;
	}

	/**
	 * ContentsObject を作成（回転とMediaBoxが同じものがあれば再利用）
	 */
	private ContentsObject createInsertTextContentsIfNessesary(
			PageObject pageObj) throws RpdfException {
		// A cache hit needs the same rotation and identical MediaBox values; two unrotated pages
		// with MediaBox [0 0 612 792] share one stream, while a third rotated 90 gets its own.
		long pageRotaion = pageObj.getRotate() * -1;
		float[] pageMediaBox = pageObj.getMediaBox();
		for (int i = 0; i < textContentsInfoList.size(); i++) {
			TextContentsInfo contentsInfo = (TextContentsInfo) textContentsInfoList
					.get(i);
			// rotate
			if (pageRotaion == contentsInfo.getRotate()) {
				boolean sameFlag = true;
				float[] contentsMediaBox = contentsInfo.getMediaBox();
				// mediaBox
				for (int j = 0; j < pageMediaBox.length; j++) {
					if (pageMediaBox[j] != contentsMediaBox[j]) {
						sameFlag = false;
						break;
					}
				}
				if (sameFlag) {
					return contentsInfo.getContentsObject();
				}
			}
		}
		ContentsObject contentsObj = createInsertTextContents(pageObj);
		this.textContentsInfoList.add(new TextContentsInfo(pageRotaion,
				pageMediaBox, contentsObj));
		return contentsObj;
	}

	/**
	 * InsertTextFormXObjectを作成します
	 * 
	 * @return XObject
	 */
	private XObject createInsertTextFormObject() {
		// The alias comes from getNextUniqueName with the prefix /text_fm and is the name under
		// which pages list and invoke the form.
		String aliasName = getPdfStructure().getNextUniqueName("/text_fm");
		InsertTextTextFormObject insrtTextFormObj = new InsertTextTextFormObject(this,
				pdfStructure, aliasName);
		// The form and its length object are registered after the font and color space, so they
		// follow them in the output order.
		setCreateObjects(insrtTextFormObj);
		setCreateObjects(insrtTextFormObj.getLengthObject());
		return insrtTextFormObj;
	}

	/**
	 * フォームXオブジェクト
	 * 
	 * @see XObject
	 */
	static class InsertTextTextFormObject extends XObject {

		/**
		 * Holds the stream's /Length value; the form dictionary refers to it indirectly, so it
		 * must exist before the dictionary is built.
		 */
		private LengthObject lengthObject = null;
		StrSourceStreamObj streamObj = null;

		/**
		 * Side of the square BBox: the larger of the maximum page width and height over all pages;
		 * for pages up to 612 by 792 the BBox is [0 0 792 792], large enough for the largest page
		 * in either orientation.
		 */
		private float maxPageSizeLength = 0;

		private float[] fillColor = null;
		private float[] strokeColor = null;
		private int fontSize = 0;
		private float[] textRotation = null;
		private float[] textItemPosition = null;

		/**
		 * Tr code from 0 to 3 produced by selectRenderingMode.
		 */
		private int renderingMode = 0;
		private float stroke = 0;

		private String text = null;

		private final String strSelectFont = "Tf";
		private final String strShow = "Tj";
		private final String strMoveText = "Td";
		private final String strSetTextMatrix = "Tm";
		private final String strBeginText = "BT";
		private final String strEndText = "ET";
		private final String strStrOpen = "(";
		private final String strStrClose = ")";
		private final String strSetCharSpace = "Tc";
		private final String strSetWordSpace = "Tw";
		private final String strSetHorizontalTextScale = "Tz";
		private final String strSetTextLead = "TL";
		private final String strSetTextRenderMode = "Tr";
		private final String strSetTextRise = "Ts";
		private final String StrSetFillColor = "rg";
		private final String StrSetStrokeColor = "RG";
		private final String StrSetStroke = "w";

		private String fontAliasName = null;

		// 色空間（RGB）
		private static final int RED = 0;
		private static final int GREEN = 1;
		private static final int BULE = 2;

		// 座標配列
		private static final int COORDINATES_X = 0;
		private static final int COORDINATES_Y = 1;

		// 描画モードの種別
		private static final int MODE_FILL = 0;
		private static final int MODE_STROKE = 1;
		private static final int MODE_FILL_STROKE = 2;
		private static final int MODE_INVISIBLE = 3;

		private PdTextRenderingInfo renderingInfo = null;
		private final InsertTextGeneratorCore outer;

		public InsertTextTextFormObject(InsertTextGeneratorCore outer,
				PdfStructure pdfStr, String aliasName) {
			super(pdfStr, aliasName);
			this.outer = outer;
			// The LengthObject is built before the dictionary, which references it; the dictionary
			// and stream come last because they read fontAliasName, maxPageSizeLength and
			// renderingInfo set above.
			lengthObject = new LengthObject(pdfStr,
					new InsertTextGeneratorCoreInsertTextTextFormObjectClosure(this, outer));
			fontAliasName = outer.fontObject.getAliasName().toString();
			float xLength = outer.docInfo.getPageSizeMaxXLength();
			float yLength = outer.docInfo.getPageSizeMaxYLength();
			if (xLength > yLength) {
				maxPageSizeLength = xLength;
			} else {
				maxPageSizeLength = yLength;
			}
			renderingInfo = outer.insertText.getTextRenderingInfo();
			super.setDictionaryObj(createInsertTextTextFormObjectDictionary());
			streamObj = createInsertTextTextFormObjectStream();
			super.setStreamObj(this.streamObj);
		}

		public PdfObject getLengthObject() {
			return lengthObject;
		}

		private DictionaryObj createInsertTextTextFormObjectDictionary() {
			DictionaryObj dictionary = new DictionaryObj();

			dictionary.addPair(new PairData(NameObj.LENGTH, outer
					.indirectObj.createIndirectObj(lengthObject)));
			dictionary.addPair(new PairData(NameObj.TYPE, NameObj.XOBJECT));
			dictionary.addPair(new PairData(NameObj.SUBTYPE, NameObj.FORM));

			// ArrayObj
			ArrayObj matrix_ArrayObj = new ArrayObj();
			// Identity form matrix: all placement comes from the cm operators in each page's
			// content stream.
			matrix_ArrayObj.add(REAL_OBJ_1);
			matrix_ArrayObj.add(REAL_OBJ_0);
			matrix_ArrayObj.add(REAL_OBJ_0);
			matrix_ArrayObj.add(REAL_OBJ_1);
			matrix_ArrayObj.add(REAL_OBJ_0);
			matrix_ArrayObj.add(REAL_OBJ_0);
			dictionary.addPair(new PairData(NameObj.MATRIX, matrix_ArrayObj));

			ArrayObj bbox_ArrayObj = new ArrayObj();
			bbox_ArrayObj.add(REAL_OBJ_0);
			bbox_ArrayObj.add(REAL_OBJ_0);
			bbox_ArrayObj.add(new RealObj(maxPageSizeLength));
			bbox_ArrayObj.add(new RealObj(maxPageSizeLength));
			dictionary.addPair(new PairData(NameObj.BBOX, bbox_ArrayObj));

			dictionary.addPair(new PairData(NameObj.FORMTYPE, new IntegerObj(1)));

			// The form carries its own resources, naming the shared color space and font under
			// their alias names so the Tf operator in the stream resolves inside the form.
			ResourceDictionaryObj resDo = new ResourceDictionaryObj();
			ArrayObj arrayObj = new ArrayObj();
			arrayObj.add(NameObj.PDF);
			arrayObj.add(NameObj.TEXT);

			resDo.addProcSet(arrayObj);
			dictionary.addPair(new PairData(NameObj.RESOURCES, resDo));

			DictionaryObj colorDoc = new DictionaryObj();
			colorDoc.addPair(new PairData(outer.colorSpaceObject.getAliasName(),
							outer.indirectObj
									.createIndirectObj(outer.colorSpaceObject)));
			resDo.addPair(new PairData(NameObj.COLORSPACE, colorDoc));
			DictionaryObj fontDoct = new DictionaryObj();
			fontDoct.addPair(new PairData(outer.fontObject.getAliasName(),
							outer.indirectObj
									.createIndirectObj(outer.fontObject)));
			resDo.addPair(new PairData(NameObj.FONT, fontDoct));
			return dictionary;
		}

		private StrSourceStreamObj createInsertTextTextFormObjectStream() {
			StrSourceStreamObj stream = null;
			// Fills every drawing field first; everything appended below reads them.
			setInsertTextInfo();
			StringBuffer sb = new StringBuffer();
			sb.append(FixedPointFloat.toString(this.fillColor[RED]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.fillColor[GREEN]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.fillColor[BULE]));
			sb.append(STR_SPACE);
			sb.append(StrSetFillColor);
			sb.append(STR_LINE_FEED);

			sb.append(FixedPointFloat.toString(this.strokeColor[RED]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.strokeColor[GREEN]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.strokeColor[BULE]));
			sb.append(STR_SPACE);
			sb.append(StrSetStrokeColor);
			sb.append(STR_LINE_FEED);

			// Begin
			sb.append(strBeginText);
			sb.append(STR_LINE_FEED);

			// Resets the text state to defaults (character and word spacing 0, horizontal scale
			// 100, leading 0, render mode 0, rise 0); the real render mode is set again after the
			// position.
			sb.append(0);
			sb.append(STR_SPACE);
			sb.append(strSetCharSpace);
			sb.append(STR_SPACE);
			sb.append(0);
			sb.append(STR_SPACE);
			sb.append(strSetWordSpace);
			sb.append(STR_SPACE);
			sb.append(100);
			sb.append(STR_SPACE);
			sb.append(strSetHorizontalTextScale);
			sb.append(STR_SPACE);
			sb.append(0);
			sb.append(STR_SPACE);
			sb.append(strSetTextLead);
			sb.append(STR_SPACE);

			sb.append(0);
			sb.append(STR_SPACE);
			sb.append(strSetTextRenderMode);
			sb.append(STR_SPACE);
			sb.append(0);
			sb.append(STR_SPACE);
			sb.append(strSetTextRise);
			sb.append(STR_LINE_FEED);

			// Font size is an int, so it is written without a fractional part; the font is
			// selected by the alias declared in the form's /Font resources.
			sb.append(fontAliasName);
			sb.append(STR_SPACE);
			sb.append(fontSize);
			sb.append(STR_SPACE);
			sb.append(strSelectFont);
			sb.append(STR_LINE_FEED);

			// Text matrix from getRotationArray: rotation only with zero translation, so the Td
			// below sets the position.
			sb.append(FixedPointFloat
					.toString(this.textRotation[0]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.textRotation[1]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.textRotation[2]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.textRotation[3]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.textRotation[4]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.textRotation[5]));
			sb.append(STR_SPACE);
			sb.append(strSetTextMatrix);
			sb.append(STR_LINE_FEED);

			// Td moves in text space, which Tm has rotated; the position was counter-rotated in
			// getPositionArray so the text starts at the requested point in form space.
			sb.append(FixedPointFloat
					.toString(this.textItemPosition[COORDINATES_X]));
			sb.append(STR_SPACE);
			sb.append(FixedPointFloat
					.toString(this.textItemPosition[COORDINATES_Y]));
			sb.append(STR_SPACE);
			sb.append(strMoveText);
			sb.append(STR_LINE_FEED);

			sb.append(renderingMode);
			sb.append(STR_SPACE);
			sb.append(strSetTextRenderMode);
			sb.append(STR_LINE_FEED);

			// 文字列描画
			if (this.renderingInfo.getRenderingMode() == PdRenderingMode.STROKE
					||this.renderingInfo.getRenderingMode() == PdRenderingMode.FILL_STROKE) {
				sb.append(stroke);
				sb.append(STR_SPACE);
				sb.append(StrSetStroke);
				sb.append(STR_LINE_FEED);
			}
			sb.append(strStrOpen);
			// The text is placed between parentheses as it is (PdText has already escaped it),
			// and the whole stream is encoded with the font's encoding.
			sb.append(text);
			sb.append(strStrClose);
			sb.append(strShow);
			sb.append(STR_LINE_FEED);

			// End
			sb.append(strEndText);
			sb.append(STR_LINE_FEED);

			// Encrypted documents pass this form as owner together with the encryptor, as the
			// outer class does for its content streams.
			if (this.getPdfStr().getEncryptor() == null) {
				stream = new StrSourceStreamObj(sb.toString(), outer.insertText.getText().getFont().getFontEncode());
			} else {
				stream = new StrSourceStreamObj(sb.toString(), outer.insertText.getText().getFont().getFontEncode(),
						this, this.getPdfStr().getEncryptor());
			}
			return stream;
		}

		/**
		 * 挿入テキストの描画情報を設定する
		 */
		private void setInsertTextInfo() {
			// 色空間
			this.fillColor = this.renderingInfo.getColorInfo().getFillColor().getRGBColorComponents();
			this.strokeColor = this.renderingInfo.getColorInfo().getStrokeColor().getRGBColorComponents();
			// フォントサイズ
			this.fontSize = this.outer.insertText.getText().getFont().getSize();
			// フォントマトリックス
			this.textRotation = getRotationArray();
			// 座標配列
			this.textItemPosition = getPositionArray();
			// 描画レンダーモード
			this.renderingMode = selectRenderingMode();

			// 線太さ
			this.stroke = this.renderingInfo.getStroke().getStroke();
			// テキスト文字列
			this.text = this.outer.insertText.getText().getText();
		}
		/**
		 * 文字回転からテキストマトリックスを作成する
		 */
		private float[] getRotationArray() {
			//文字回転の情報を取得する
			int rotate = this.outer.insertText.getText().getItemRotation().get();
			float[] fontMatrix = new float[6];
			float rotate_cos = (float) Math.cos(Math.toRadians(rotate));
			float rotate_sin = (float) Math.sin(Math.toRadians(rotate));
			fontMatrix[0] = rotate_cos;
			fontMatrix[1] = rotate_sin;
			fontMatrix[2] = -1f * rotate_sin;
			fontMatrix[3] = rotate_cos;
			fontMatrix[4] = 0f;
			fontMatrix[5] = 0f;
			return fontMatrix;
		}
		/**
		 * 挿入位置を文字回転の逆方向に回転した座標を取得する
		 * 
		 * @return 座標配列（x, y）
		 */
		private float[] getPositionArray() {
			// Rotates (x, y) by minus the text angle so that, after Td in the rotated text space,
			// the start point is (x, y); angle 90 and position (100, 50) give (50, -100), and Td
			// under Tm [0 1 -1 0 0 0] moves to 50·0 + (-100)·(-1) = 100 and 50·1 + (-100)·0 = 50.
			float[] pointArray = new float[2];
			float x = this.outer.insertText.getItemPosition().getX();
			float y = this.outer.insertText.getItemPosition().getY();

			int rotate = this.outer.insertText.getText().getItemRotation().get();
			float rotate_cos = (float) Math.cos(Math.toRadians(rotate * -1));
			float rotate_sin = (float) Math.sin(Math.toRadians(rotate * -1));
			pointArray[0] = x * rotate_cos - y * rotate_sin;
			pointArray[1] = x * rotate_sin + y * rotate_cos;

			return pointArray;
		}
		/**
		 * 描画モードをテキストレンダリングモードの値に変換する
		 */
		private int selectRenderingMode() {
			// Maps the enum to PDF Tr codes: 0 fill, 1 stroke, 2 fill then stroke, 3 invisible.
			// Any other value, including null, falls back to 0.
			int mode = 0;
			//描画モードを取得する
			PdRenderingMode rMode = this.renderingInfo.getRenderingMode();
			if (rMode == PdRenderingMode.FILL) {
				mode = MODE_FILL;
			} else if (rMode == PdRenderingMode.STROKE) {
				mode = MODE_STROKE;
			} else if (rMode == PdRenderingMode.FILL_STROKE) {
				mode = MODE_FILL_STROKE;
			} else if (rMode == PdRenderingMode.INVISIBLE) {
				mode = MODE_INVISIBLE;
			}
			return mode;
		}
	}
}
