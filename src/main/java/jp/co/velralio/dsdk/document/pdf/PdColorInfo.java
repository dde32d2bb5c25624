package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * 
 * このクラスはPDFの文字列の設定に用いるオブジェクトです。 
 *         現状はRGBカラーのみに対応しています。
 *         文字の塗りつぶし色と輪郭線色を格納します。
 * <p>
 * 
 */
public class PdColorInfo {

	/**
	 * 文字を塗りつぶすときのカラー名です。
	 */
    private PdColor fillColor = null;
	/**
	 * 文字輪郭線を書くときのカラー名です。
	 */
    private PdColor strokeColor = null;

	/**
	 * PDの色情報とPDの色を設定するコンストラクタ
	 * <p>
	 * PDの文字列の色情報を引数により設定します。文字の塗りつぶし色と輪郭線の色には同じ色が設定されます。<br>
	 * 引数にはnullを指定することができません。
	 * </p>
	 * 
	 * @param color
	 *            RGB成分の色（0.0から1.0の範囲の実数で指定）
	 */
    public PdColorInfo(PdColor color) {

        // The same instance is used for fill and stroke, so the null check in the two-argument
        // constructor covers both.
        this(color, color);

    }

	/**
	 * PDの色情報と、PDの色、PDの輪郭線の色を設定するコンストラクタ
	 * <p>
	 * PDの文字列の色情報を引数により設定します。引数にはnullを指定することができません。
	 * </p>
	 * 
	 * @param fillColor
	 *            RGB成分の色（0.0から1.0の範囲の実数で指定）
	 * @param strokeColor
	 *            RGB成分の色（0.0から1.0の範囲の実数で指定）
	 */
	public PdColorInfo(PdColor fillColor, PdColor strokeColor) {

		super();

		// Fill is checked before stroke, so when both are null the message names fillColor.
		if (fillColor == null) {
			throw new NullPointerException("fillColor can't be null");
		}
		if (strokeColor == null) {
			throw new NullPointerException("strokeColor can't be null");
		}
		
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;

    }

	/**
	 * 塗りつぶしの色を返します。
	 * 
	 * @return 塗りつぶし色のカラー名
	 */
    public PdColor getFillColor() {

        return fillColor;

    }
	/**
	 * 文字輪郭線の色を返します。
	 * 
	 * @return 文字輪郭線色のカラー名
	 */
	public PdColor getStrokeColor() {

        return strokeColor;

	}

}
