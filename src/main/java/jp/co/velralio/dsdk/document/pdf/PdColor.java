package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * PDFの部品の色設定に用いるオブジェクトです。 
 *     RGBカラーに対応しています。
 * <p>
 * 
 */
public class PdColor {
	
	/**
	 * 色の範囲を表す最小値の浮動小数点型の数値です。0.0は〜定数
	 */
    private static final float FLOAT_MIN = 0.0f;
	/**
	 * 色の範囲を表す最大値の浮動小数点型の数値です。1.0は〜定数
	 */
    private static final float FLOAT_MAX = 1.0f;
	/**
	 * 色の範囲を表す最小値の整数型の数値です。0は〜定数
	 */
    private static final int INT_MIN = 0;
	/**
	 * 色の範囲を表す最大値の整数型の数値です。255は〜定数
	 */
    private static final int INT_MAX = 0xFF;
	/**
	 * セットされた色の成分を取得する時に、成分値の下位8ビットを取り出すためのマスク値
	 */
    private static final int HEX = 0xFF;
	/**
	 * テキストの色の赤要素を意味する数値
	 */
    private static final int RED = 0;
	/**
	 * テキストの色の緑要素を意味する数値
	 */
    private static final int GREEN = 1;
	/**
	 * テキストの色の青要素を意味する数値
	 */
    private static final int BLUE = 2;

    /**
     * Each constructor fills all three forms (packed int, 0-255 array, 0.0-1.0 array) once. The
     * getters read them without converting.
     */
    private int intValue = 0;
    private int[] intValueArray = null;
    private float[] floatValueArray = null;

	/**
	 * PDの色のコンストラクタ
	 * <p>
	 * RGB成分が8ビットごとに連なっている3 * 8ビットの整数値を使ってPdColorを作成します。
	 * </p>
	 * 
	 * @param value
	 *            RGB成分の情報を持つ整数値
	 */
    public PdColor(int value) {

        this.intValue = value;
        // No range check here. Components come from the low 24 bits: 0x336699 gives red 51, green
        // 102 and blue 153, and red as a float is 51 / 255 = 0.2.
        this.intValueArray = intValueToIntArray(this.intValue);
        this.floatValueArray = intArrayToFloatArray(this.intValueArray);

    }
    
	/**
	 * PDの色のコンストラクタ
	 * <p>
	 * 各RGB成分をそれぞれ8ビットで指定してPdColorを生成します。 RGB疎成分が3 * 8ビットの整数値を使ってPdColorを作成します。
	 * RGB各成分は0〜255の値を取ります。
	 * </p>
	 * 
	 * @param redValue
	 *            レッド成分（赤）
	 * @param greenValue
	 *            グリーン成分（緑）
	 * @param blueValue
	 *            ブルー成分（青）
	 */
    public PdColor(int redValue, int greenValue, int blueValue) {

        int[] intArray = new int[3];

        intArray[RED] = redValue;
        intArray[GREEN] = greenValue;
        intArray[BLUE] = blueValue;

        // Checked before any field is assigned, so an out-of-range component leaves no partly
        // built object. The range also keeps each component inside its own 8 bits when packed.
        rengeCheckIntArray(intArray);
        this.intValueArray = intArray;
        this.intValue = intArrayToIntValue(this.intValueArray);
        this.floatValueArray = intArrayToFloatArray(intArray);

    }

	/**
	 * PDの色のコンストラクタ
	 * <p>
	 * 各RGB成分をそれぞれの最大値が0.0から1.0の範囲の実数で指定してPdColorを生成します。 RGB各成分は0.0〜1.0の値を取ります。
	 * </p>
	 * 
	 * @param redValue
	 *            レッド成分（赤）
	 * @param greenValue
	 *            グリーン成分（緑）
	 * @param blueValue
	 *            ブルー成分（青）
	 */
    public PdColor(float redValue, float greenValue, float blueValue) {

        float[] floatArray = new float[3];

        floatArray[RED] = redValue;
        floatArray[GREEN] = greenValue;
        floatArray[BLUE] = blueValue;

        // Validated before conversion, so values like 1.5f or -0.1f throw instead of being scaled.
        rengeCheckFloatArray(floatArray);
        this.floatValueArray = floatArray;
        // The float-to-int step truncates, so 0.5f becomes 127 rather than 128.
        this.intValueArray = floatArrayToIntArray(floatArray);
        this.intValue = intArrayToIntValue(this.intValueArray);

    }

	/**
	 * RGBを格納したint値を返します。
	 * 
	 * @return RGB成分が8ビットごとに連なっている3 * 8ビットの整数値
	 * 
	 */
    public int getRGB() {

        return this.intValue;

    }

	/**
	 * RGB要素の色指定ベクトルを0.0から1.0の範囲で返します。
	 * 
	 * @return RGB要素の色指定ベクトル
	 */
    public float[] getRGBColorComponents() {

        return this.floatValueArray;

    }

	/**
	 * テキストの色の赤要素の値(0〜255)を返します。
	 * 
	 * @return 赤要素の値(0〜255)
	 * 
	 */
    public int getRed() {

        return this.intValueArray[RED];

    }

	/**
	 * テキストの色の緑要素の値(0〜255)を返します。
	 * 
	 * @return 緑要素の値(0〜255)
	 * 
	 */
    public int getGreen() {

        return this.intValueArray[GREEN];

    }

	/**
	 * テキストの色の青要素の値を返します。
	 * 
	 * @return 青要素の値(0〜255)
	 * 
	 */
    public int getBlue() {

        return this.intValueArray[BLUE];

    }

	/**
	 * RGB成分の範囲チェックを行います。
	 * <p>
	 * RGB成分の範囲を0~255の範囲にします。 範囲外の場合は、IllegalArgumentException を投げます。
	 * </p>
	 * 
	 * @param array
	 *            RGB成分表現されたint型配列
	 */
    private void rengeCheckIntArray(int[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] < INT_MIN || array[i] > INT_MAX) {
                throw new IllegalArgumentException(
                        "Color value out of renge : intArray");
            }
        }
    }

	/**
	 * RGB成分の範囲チェックを行います。
	 * <p>
	 * RGB成分の範囲を0.0~1.0の範囲にします。 範囲外の場合は、IllegalArgumentException を投げます。
	 * </p>
	 * 
	 * @param array
	 *            RGB成分表現されたfloat型配列
	 */
    private void rengeCheckFloatArray(float[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] < FLOAT_MIN || array[i] > FLOAT_MAX) {
                throw new IllegalArgumentException(
                        "Color value out of renge : floatArray");
            }
        }
    }

	/**
	 * RGB成分が8ビットごとに連なっている3 * 8ビットの整数値を各RGB成分毎の整数値の配列に変換します。
	 * <p>
	 * 引数に多大に見合う配列を自動生成します。
	 * </p>
	 * 
	 * @param value
	 *            RGB成分が連なっている3 * 8ビットの整数値
	 * @return RGB成分ごとの整数値の配列
	 */
    private int[] intValueToIntArray(int value) {

        int[] intArray = new int[3];

        // Lowest byte first. The mask after each shift drops higher bits, so a negative or wider
        // value still yields components in 0-255.
        intArray[BLUE] = value & HEX;
        value = value >> 8;
        intArray[GREEN] = value & HEX;
        value = value >> 8;
        intArray[RED] = value & HEX;

        return intArray;

    }

	/**
	 * RGB成分ごとに整数値の配列を画像処理でよく使われている各色0.0から1.0の範囲の浮動小数点型配列に変換します。
	 * <p>
	 * 引数と同じ大きさの配列を自動生成します。
	 * </p>
	 * 
	 * @param array
	 *            RGB成分ごとの整数値の配列
	 * @return 浮動小数点型配列
	 */
    private float[] intArrayToFloatArray(int[] array) {

        float[] floatArray = new float[3];

        for (int i = 0; i < array.length; i++) {
            // Float division maps 0 to 0.0 and 255 to 1.0. Integer division here would give only 0
            // or 1.
            floatArray[i] = array[i] / 255f;
        }

        return floatArray;

    }

	/**
	 * RGB成分ごとに整数値の配列を画像処理でよく使われている各色0.0から1.0の範囲の浮動小数点型配列から整数値の配列に変換します。
	 * <p>
	 * 引数と同じ大きさの配列を自動生成します。
	 * </p>
	 * 
	 * @param array
	 *            浮動小数点型の配列
	 * @return RGB成分ごとの整数値の配列
	 */
    private int[] floatArrayToIntArray(float[] array) {

        int[] intArray = new int[3];

        for (int i = 0; i < array.length; i++) {
            // The cast truncates toward zero: 1.0f gives 255, and 0.999f gives 254.
            intArray[i] = (int) (array[i] * 255);
        }

        return intArray;

    }

	/**
	 * RGB各成分の整数値を格納しているint型配列を、配列の先頭の値が上位になるように8ビットずつ連結して最上位8ビットが0の3*8ビットの整数値に変換します。
	 * 
	 * @param array
	 *            RGB各成分の整数値を格納しているint型配列
	 * @return 文字の色情報の内部値
	 */
    private int intArrayToIntValue(int[] array) {
        // Red ends up in bits 16-23: {51, 102, 153} packs to 0x336699. Inputs must already be in
        // 0-255, or the bits overlap.
        int value = 0;
        value = value | array[RED];
        value = value << 8;
        value = value | array[GREEN];
        value = value << 8;
        value = value | array[BLUE];

        return value;
    }
}
