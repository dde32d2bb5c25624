/*
 * An insertion position kept in points, millimetres and inches at once. The constructor checks the
 * range in the unit it was given, converts to points and derives the other units from the point
 * value. The limits are 0 to 14400 points, 0 to 200 inches, or 0 to max_mm millimetres, all
 * inclusive. The getters without an argument return points.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * PDFオブジェクトに、どの位置に挿入するかを指定します。
 *
 */

public class PdItemPosition {

	private static final PdSizeUnit DEFAULT_SIZEUNIT = PdSizeUnit.POINT;

	/**
	 * At 72 points per inch, 14400 points equal 200 inches, so the point and inch limits describe
	 * the same distance.
	 */
	private static final float MAX_POINT = 14400.0f;
	private static final float MAX_INCH = 200.0f;

	private static final float MIN_VALUE = 0.0f;
	private static final float POINT_PER_INCH = 72.0f;
	private static final float MM_PER_INCH = 25.4f;

	/// サイズ単位です。
	private PdSizeUnit unit = null;

	/// X軸方向のサイズ(ポイント)を表します。
	private float xSizePoint = 0.0f;
	/// Y軸方向のサイズ(ポイント)を表します。
	private float ySizePoint = 0.0f;
	/// X軸方向のサイズ(mm)を表します。
	private float xSizeMM = 0.0f;
	/// Y軸方向のサイズ(mm)を表します。
	private float ySizeMM = 0.0f;

	/**
	 * Inch values come from the point value, never straight from millimetres.
	 */
	private float xSizeInch = 0.0f;
	private float ySizeInch = 0.0f;
	// mm単位の最大値はポイント単位の最大値から換算する
	private float max_mm = calculatePointToMM(MAX_POINT);

	/**
	 * ポイント単位で、X軸、Y軸方向のサイズを表すPdItemPositionを生成します。
	 * 
	 * @param xSize
	 *            X 軸方向のサイズです
	 * @param ySize
	 *            Y 軸方向のサイズです
	 */
	public PdItemPosition(float xSize, float ySize) {
		this(xSize, ySize, DEFAULT_SIZEUNIT);
	}

	/**
	 * サイズ単位を指定し、X軸、Y軸方向のサイズを表すPdItemPositionを生成します。<br>
	 * ポイント、mm、インチのうちから単位を選択可能です。
	 * 
	 * @param xSize
	 *            X 軸方向のサイズです
	 * @param ySize
	 *            Y 軸方向のサイズです
	 * @param unit
	 *            サイズ単位です
	 */
	public PdItemPosition(float xSize, float ySize, PdSizeUnit unit) {
		if (unit == null) {
			throw new NullPointerException("unit can't be null.");
		}
		// Each branch checks the range before assigning anything, so an out-of-range value throws
		// and leaves no field set.
		if (unit == PdSizeUnit.MM) {
			rengeCheckMM(xSize, ySize);
			// The millimetre path runs through points: 25.4 mm becomes 25.4 * 72 / 25.4 = 72
			// points, then 72 / 72 = 1 inch.
			this.xSizePoint = calculateMMToPoint(xSize);
			this.ySizePoint = calculateMMToPoint(ySize);
			this.xSizeMM = xSize;
			this.ySizeMM = ySize;
			this.xSizeInch = calculatePointToInch(xSizePoint);
			this.ySizeInch = calculatePointToInch(ySizePoint);
		} else if (unit == PdSizeUnit.INCH) {
			rengeCheckInch(xSize, ySize);
			// For example, 2 inches become 144 points and then 144 * 25.4 / 72 = 50.8 mm.
			this.xSizePoint = calculateInchToPoint(xSize);
			this.ySizePoint = calculateInchToPoint(ySize);
			this.xSizeMM = calculatePointToMM(xSizePoint);
			this.ySizeMM = calculatePointToMM(ySizePoint);
			this.xSizeInch = xSize;
			this.ySizeInch = ySize;
		} else if (unit == PdSizeUnit.POINT) {
			// For example, 36 points give 36 * 25.4 / 72 = 12.7 mm and 36 / 72 = 0.5 inches.
			rengeCheckPoint(xSize, ySize);
			this.xSizePoint = xSize;
			this.ySizePoint = ySize;
			this.xSizeMM = calculatePointToMM(xSize);
			this.ySizeMM = calculatePointToMM(ySize);
			this.xSizeInch = calculatePointToInch(xSize);
			this.ySizeInch = calculatePointToInch(ySize);
		}

		this.unit = unit;
	}

	/**
	 * X軸方向のサイズを取得します。
	 * 
	 * @return X軸方向のサイズを返します
	 */
	public float getX() {
		return this.xSizePoint;
	}

	/**
	 * 指定した単位で、X軸方向のサイズを取得します。
	 * 
	 * @param unit
	 *            サイズ単位です
	 * 
	 * @return X軸方向のサイズを返します
	 */
	public float getX(PdSizeUnit unit) {
		// A null unit matches no branch and yields 0 rather than throwing.
		float value = 0.0F;
		if (unit == PdSizeUnit.POINT) {
			value = this.xSizePoint;
		} else if (unit == PdSizeUnit.MM) {
			value = this.xSizeMM;
		} else if (unit == PdSizeUnit.INCH) {
			value = this.xSizeInch;
		}
		return value;
	}

	/**
	 * Y軸方向のサイズを取得します。
	 * 
	 * @return Y軸方向のサイズを返します
	 */
	public float getY() {
		return this.ySizePoint;
	}

	/**
	 * 指定した単位で、Y軸方向のサイズを取得します。
	 * 
	 * @param unit
	 *            サイズ単位です
	 * 
	 * @return Y軸方向のサイズを返します
	 */
	public float getY(PdSizeUnit unit) {
		float value = 0.0F;
		if (unit == PdSizeUnit.POINT) {
			value = this.ySizePoint;
		} else if (unit == PdSizeUnit.MM) {
			value = this.ySizeMM;
		} else if (unit == PdSizeUnit.INCH) {
			value = this.ySizeInch;
		}
		return value;
	}

	/**
	 * サイズ単位取得
	 * 
	 * @return サイズ単位を戻します
	 */
	public PdSizeUnit getUnit() {
		return this.unit;
	}

	/**
	 * プライベート変換
	 * 
	 * @param inch
	 * @return inchからpointに変換した値
	 */
	private float calculateInchToPoint(float inch) {
		return inch * POINT_PER_INCH;
	}

	/**
	 * プライベート変換
	 * 
	 * @param mm
	 * @return MMからpointに変換した値
	 */
	private float calculateMMToPoint(float mm) {
		return (mm * POINT_PER_INCH / MM_PER_INCH);
	}

	/**
	 * プライベート変換
	 * 
	 * @param point
	 * @return pointから inchに変換した値
	 */
	private float calculatePointToInch(float point) {
		return point / POINT_PER_INCH;
	}

	/**
	 * プライベート変換
	 * 
	 * @param point
	 * @return pointから mmに変換した値
	 */
	private float calculatePointToMM(float point) {
		return (point * MM_PER_INCH / POINT_PER_INCH);
	}

	/**
	 * サイズ範囲チェック
	 * 
	 * @throws IllegalArgumentException
	 *             引数が範囲外である場合
	 * 
	 */
	private void rengeCheckPoint(float x, float y) {
		if (x < PdItemPosition.MIN_VALUE) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. x = " + x);
		}
		if (y < PdItemPosition.MIN_VALUE) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. y = " + y);
		}
		// Equality passes, so exactly 14400 is accepted.
		if (x > PdItemPosition.MAX_POINT) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. x = " + x);
		}
		if (y > PdItemPosition.MAX_POINT) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. y = " + y);
		}
	}

	/**
	 * サイズ範囲チェック
	 * 
	 * @throws IllegalArgumentException
	 *             引数が範囲外である場合
	 */
	private void rengeCheckInch(float x, float y) {
		if (x < PdItemPosition.MIN_VALUE) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. x = " + x);
		}
		if (y < PdItemPosition.MIN_VALUE) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. y = " + y);
		}
		if (x > PdItemPosition.MAX_INCH) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. x = " + x);
		}
		if (y > PdItemPosition.MAX_INCH) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. y = " + y);
		}
	}

	/**
	 * サイズ範囲チェック
	 * 
	 * @throws IllegalArgumentException
	 *             引数が範囲外である場合
	 */
	private void rengeCheckMM(float x, float y) {
		if (x < PdItemPosition.MIN_VALUE) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. x = " + x);
		}
		if (y < PdItemPosition.MIN_VALUE) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. y = " + y);
		}
		// max_mm is an instance field set before the constructor body runs, so it is ready here;
		// it equals 14400 * 25.4 / 72, about 5080 mm, give or take float rounding.
		if (x > max_mm) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. x = " + x);
		}
		if (y > max_mm) {
			throw new IllegalArgumentException(
					"ItemPosition is out of renge. y = " + y);
		}
	}

}
