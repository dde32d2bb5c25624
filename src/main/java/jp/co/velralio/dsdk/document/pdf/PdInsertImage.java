/*
 * An insertion order that places an image on the foreground or background layer at a given
 * position, by default on the foreground at (0, 0). Every constructor leads to the four-argument
 * one, which passes the image and layer to CompositionOrder and checks the position itself. Two
 * getObjectGenerator overloads produce a generator either for one page object or for the whole
 * PdfStructure; PdDocumentBase uses the structure overload for the orders it holds.
 */
package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.insertimage.InsertImageDocumentGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.insertimage.InsertImagePageGenerator;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * 電子透かし画像をPDFデータの最前面また最背面に挿入します。
 *
 */

public class PdInsertImage extends CompositionOrder {

	/// デフォルトのレイヤーポジションです。
	/// 実装は最前面です。
	private static final PdLayerPosition DEFAULT_LAYER_POSITION = PdLayerPosition.FOREGROUND;

	/// デフォルトの位置です。
	/// 実装はPdItemPosition(0, 0)です。
	private static final PdItemPosition DEFAULT_ITEM_POSITION = new PdItemPosition(0, 0);

	/**
	 * Never null once construction has finished.
	 */
	private PdItemPosition itemPosition = null;

	/// <summary>
	/// PdImageを指定してPdInsertImageを生成します。
	/// </summary>
	/// <param name="image">必須です。PDFに挿入するPdImageオブジェクトです。</param>
	public PdInsertImage(PdImage image) {
		this(image, DEFAULT_LAYER_POSITION);
	}


	/// <summary>
	/// PdImageとレイヤポジションを指定してPdInsertImageを生成します。
	/// </summary>
	/// <param name="image">必須です。PDFに挿入するPdImageオブジェクトです。</param>
	/// <param name="sourceLayer">PDFオブジェクトへ挿入する時のレイヤの位置であるPdLayerPositionオブジェクトです。</param>
	public PdInsertImage(PdImage image, PdLayerPosition sourceLayer) {
		this(image, sourceLayer, DEFAULT_ITEM_POSITION);
	}

	/// <summary>
	/// PdImageとポジションを指定してPdInsertImageを生成します。
	/// </summary>
	/// <param name="image">必須です。PDFに挿入するPdImageオブジェクトです。</param>
	/// <param name="position">PDFオブジェクトの位置を示すPdItemPositionオブジェクトです。</param>
	public PdInsertImage(PdImage image, PdItemPosition position) {
		this(image, DEFAULT_LAYER_POSITION, position);
	}

	/// <summary>
	/// PdImageとレイヤポジションとアイテムポジションを指定してPdInsertImageを生成します。
	/// </summary>
	/// <param name="image">必須です。PDFに挿入するPdImageオブジェクトです。</param>
	/// <param name="layerPosition">PDFオブジェクトへ挿入する時のレイヤの位置であるPdLayerPositionオブジェクトです。</param>
	/// <param name="itemPosition">PDFオブジェクトの位置を示すPdItemPositionオブジェクトです。</param>
	public PdInsertImage(PdImage image, PdLayerPosition layerPosition,
			PdItemPosition itemPosition) {
		// In Java the superclass call must come first, so the position is checked only after
		// CompositionOrder has taken the image and layer.
		super(image, layerPosition);

		if (itemPosition == null) {
			throw new NullPointerException("itemPosition can't be null");
		}
		this.itemPosition = itemPosition;
	}

	/// <summary>
	/// イメージの位置を取得します。
	/// </summary>
	/// <returns>イメージの位置を表すPdItemPositionオブジェクトを返します。</returns>
	public PdItemPosition getItemPosition() {
		return itemPosition;
	}


	/// <summary>
	/// 挿入するイメージを取得します。
	/// </summary>
	public PdImage getImage() {
		return super.getImageImpl();
	}

	/// <summary>
	/// このオブジェクトのレイヤポジションを取得します。
	/// </summary>
	public PdLayerPosition getLayerPosition() {
		return super.getLayerPositionImpl();
	}

	/**
	 * Works on a single page object, whereas the overload below works on the whole document
	 * structure.
	 */
	ObjectGenerator getObjectGenerator(PageObject pageObject) {
		return new InsertImagePageGenerator(this, pageObject);
	}

	/// <summary>
	/// ドキュメント単位でイメージを挿入するObjectGeneratorを返します。
	/// </summary>
	/// <param name="pdfStructure">PDFファイル構造です。</param>
	/// <returns>ObjectGeneratorを返します。</returns>
	ObjectGenerator getObjectGenerator(PdfStructure pdfStructure) {
		return new InsertImageDocumentGenerator(this, pdfStructure);
	}

}
