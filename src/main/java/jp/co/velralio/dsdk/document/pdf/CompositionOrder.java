/*
 * Abstract base for orders that put one content element, either a text or an image, onto a page at
 * a layer position. Each constructor stores exactly one of the two elements and leaves the other
 * null, so subclasses must work out which kind they hold. After construction the layer position is
 * never null. These fields are private and set only in the constructors, so an order's content
 * cannot change afterwards; subclasses read it through the final getters.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * この抽象クラスはコンテント要素（画像・文字列）を合成する方法を与えるオブジェクトが継承する抽象クラスである。 オーダーは、オブジェクトジェネレーターを生成する。
 * 
 */
abstract class CompositionOrder extends Order {

	/**
	 * レイヤの位置のデフォルト値を保持する
	 */
	private static final PdLayerPosition DEFAULT_POSITION = PdLayerPosition.FOREGROUND;

	/**
	 * 合成するテキストを保持する
	 */
	private PdText text;

	/**
	 * 合成する画像を保持する
	 */
	private PdImage image;

	/**
	 * 合成する位置を保持する
	 */
	private PdLayerPosition layerPosition;

	/**
	 * テキストがnullでないことを確認し、合成位置にデフォルト値であるPdLayerPosition.FOREGROUNDを設定する。
	 * 
	 * @param pdText
	 *            合成するテキスト
	 */
	CompositionOrder(PdText pdText) {
		// A null text is rejected here so that an order never holds neither element.
		if (pdText == null) {
			throw new NullPointerException("text can't be null.");
		}
		this.text = pdText;
		// The single-argument constructors fall back to the foreground layer, so callers only pass
		// a position when they want something else.
		this.layerPosition = DEFAULT_POSITION;
	}

	/**
	 * 画像がnullでないことを確認し、合成位置にデフォルト値であるPdLayerPosition.FOREGROUNDを設定する。
	 * 
	 * @param pdImage
	 *            合成する画像
	 */
	CompositionOrder(PdImage pdImage) {
		if (pdImage == null) {
			throw new NullPointerException("image can't be null.");
		}
		this.image = pdImage;
		this.layerPosition = DEFAULT_POSITION;
	}

	/**
	 * テキストと合成位置がnullでないことを確認し、内部のPdTextとPdLayerPositionを設定する。
	 * 
	 * @param inText
	 *            追加するテキスト
	 * @param layer
	 *            レイヤーの位置
	 */
	CompositionOrder(PdText inText, PdLayerPosition layer) {
		if (inText == null) {
			throw new NullPointerException("text can't be null.");
		}
		// Unlike the single-argument constructors, an explicit layer must be non-null; there is no
		// silent fallback to the default.
		if (layer == null) {
			throw new NullPointerException("layerPosition can't be null.");
		}
		this.text = inText;
		this.layerPosition = layer;
	}

	/**
	 * 画像と合成位置がnullでないことを確認し、内部のPdImageとPdLayerPositionを設定する。
	 * 
	 * @param pdImage
	 *            追加する画像
	 * @param layer
	 *            レイヤーの位置
	 */
	CompositionOrder(PdImage pdImage, PdLayerPosition layer) {
		if (pdImage == null) {
			throw new NullPointerException("image can't be null.");
		}
		if (layer == null) {
			throw new NullPointerException("layerPositon can't be null.");
		}
		this.image = pdImage;
		this.layerPosition = layer;
	}

	/**
	 * 文字列を保持するメソッド
	 * 
	 * @return text
	 */
	final PdText getTextImpl() {
		// This returns null for an order built from an image.
		return this.text;
	}

	/**
	 * イメージを保持するメソッド
	 * 
	 * @return image
	 */
	final PdImage getImageImpl() {
		// This returns null for an order built from a text.
		return this.image;
	}

	/**
	 * 位置を保持するメソッド
	 * 
	 * @return layerPosition
	 */
	final PdLayerPosition getLayerPositionImpl() {
		return this.layerPosition;
	}
}
