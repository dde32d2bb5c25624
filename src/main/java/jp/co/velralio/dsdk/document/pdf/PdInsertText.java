/*
 * An insertion order that places text on a layer at a given position, drawn with the given
 * rendering info. The defaults are the foreground layer, position (0, 0) and a rendering info
 * built from PdColor(0). All eight public constructors lead to the four-argument one, which passes
 * the text and layer to CompositionOrder and rejects a null position or rendering info. Like
 * PdInsertImage, it offers one generator for a single page object and one for the whole structure.
 */
package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.inserttext.InsertTextDocumentGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.inserttext.InsertTextPageGenerator;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * テキスト文字列をPDFデータの最前面また最背面に挿入します。
 * 
 */

public class PdInsertText extends CompositionOrder {

	/// デフォルトのレイヤーポジションです。
	/// 実装は最前面です。
	private static final PdLayerPosition DEFAULT_LAYER_POSITION = PdLayerPosition.FOREGROUND;

	/// デフォルトの位置です。
	/// 実装はPdItemPosition(0, 0)です。
	private static final PdItemPosition DEFAULT_ITEM_POSITION = new PdItemPosition(0, 0);

	/// デフォルトのテキストレンダリング情報です。
	/// 実装はPdTextRenderingInfo(PdColorInfo(PdColor(0)))です。
	private static final PdTextRenderingInfo DEFAULT_RENDERING_INFO = new   PdTextRenderingInfo(new PdColorInfo(new PdColor(0)));

	/**
	 * Neither this field nor textRenderingInfo is null after construction.
	 */
	private PdItemPosition itemPosition = null;
	private PdTextRenderingInfo textRenderingInfo = null;

	/// <summary>
	/// PdTextで生成します。
	/// </summary>
	/// <param name="text">必須です。PDFに挿入するPdTextオブジェクトです。</param>
	public PdInsertText(PdText text) {
		// The text-only path runs (text, FOREGROUND), then (text, FOREGROUND, (0, 0)), then the
		// four-argument form with the default rendering info.
		this(text, DEFAULT_LAYER_POSITION);
	}


	/// <summary>
	/// PdTextで生成します。
	/// </summary>
	/// <param name="text">必須です。PDFに挿入するPdTextオブジェクトです。</param>
	/// <param name="sourceLayer">PDFオブジェクトへ挿入する時のレイヤの位置であるPdLayerPositionオブジェクトです。</param>
	public PdInsertText(PdText text, PdLayerPosition sourceLayer) {
		this(text, sourceLayer, DEFAULT_ITEM_POSITION);
	}

	/// <summary>
	/// PdTextで生成します。
	/// </summary>
	/// <param name="text">必須です。PDFに挿入するPdTextオブジェクトです。</param>
	public PdInsertText(PdText text, PdItemPosition position) {
		// Goes through (text, position, info), which adds the foreground layer before it reaches
		// the four-argument constructor.
		this(text, position, DEFAULT_RENDERING_INFO);
	}

	/// <summary>
	/// PdTextで生成します。
	/// </summary>
	/// <param name="text">必須です。PDFに挿入するPdTextオブジェクトです。</param>
	public PdInsertText(PdText text, PdLayerPosition sourceLayer, PdItemPosition position) {
		this(text, sourceLayer, position, DEFAULT_RENDERING_INFO);
	}

	/// <summary>
	/// PdTextで生成します。
	/// </summary>
	/// <param name="text">必須です。PDFに挿入するPdTextオブジェクトです。</param>
	/// <param name="istextRenderingInfo">テキストの描画情報を示すPdTextRenderingInfoオブジェクトです。</param>
	public PdInsertText(PdText text, PdTextRenderingInfo istextRenderingInfo) {
		// The rendering info overloads fill in only the layer and the position, never the info
		// itself.
		this(text,  DEFAULT_LAYER_POSITION,  istextRenderingInfo);
	}

	public PdInsertText(PdText text, PdLayerPosition sourceLayer, PdTextRenderingInfo istextRenderingInfo) {
		this(text, sourceLayer, DEFAULT_ITEM_POSITION, istextRenderingInfo);
	}

	public PdInsertText(PdText text, PdItemPosition position, PdTextRenderingInfo istextRenderingInfo) {
		this(text, DEFAULT_LAYER_POSITION, position, istextRenderingInfo);
	}

	/**
	 * The null checks come after the superclass call, so an error in the text or layer is reported
	 * before one in the position or the info.
	 */
	public PdInsertText(PdText text, PdLayerPosition layerPosition,
			PdItemPosition itemPosition,PdTextRenderingInfo textRenderingInfo) {
		super(text, layerPosition);

		if (itemPosition == null) {
			throw new NullPointerException("itemPosition can't be null");
		}

		if (textRenderingInfo == null) {
			throw new NullPointerException("textRenderingInfo can't be null");
		}

		this.itemPosition = itemPosition;
		this.textRenderingInfo = textRenderingInfo;
	}

	public PdItemPosition getItemPosition() {
		return itemPosition;
	}

	public PdTextRenderingInfo getTextRenderingInfo() {
		return textRenderingInfo;
	}

	/// <summary>
	/// 挿入するテキストを取得します。
	/// </summary>
	public PdText getText() {
		return super.getTextImpl();
	}

	/// <summary>
	/// このオブジェクトのレイヤポジションを取得します。
	/// </summary>
	public PdLayerPosition getLayerPosition() {
		return super.getLayerPositionImpl();
	}

	/// <summary>
	/// ObjectGeneratorを返します。
	/// </summary>
	/// <param name="pageObject">PDFにオブジェクトを追加するためのページを示すPageObjectです。</param>
	/// <returns>ObjectGeneratorを返します。</returns>
	ObjectGenerator getObjectGenerator(PageObject pageObject) {
		// The page-level generator; the overload below covers the whole document.
		return new InsertTextPageGenerator(this, pageObject);
	}

	/// <summary>
	/// ドキュメント単位でテキストを挿入するObjectGeneratorを返します。
	/// </summary>
	/// <param name="pdfStructure">PDFファイル構造です。</param>
	/// <returns>ObjectGeneratorを返します。</returns>
	ObjectGenerator getObjectGenerator(PdfStructure pdfStructure) {
		return new InsertTextDocumentGenerator(this, pdfStructure);
	}

}
