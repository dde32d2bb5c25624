/*
 * Fixed set of three size units for custom paper sizes, MM, INCH and POINT, each holding the int
 * code that getUnit returns; the private constructor keeps these the only instances.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>PdCustomPaperクラスで作成する用紙サイズの単位を設定するクラスです。</p>
 * @see PdCustomPaper
 * 
 */
public class PdSizeUnit{
	private static final int SIZE_UNIT_MM = 0;
	private static final int SIZE_UNIT_INCH = 1;
	private static final int SIZE_UNIT_POINT = 2;

	private final int sizeunit;
	private PdSizeUnit(int sizeunit){
		this.sizeunit = sizeunit;
	}

	/** 
	 * 単位：mm
	 */
	public static final PdSizeUnit MM = new PdSizeUnit(SIZE_UNIT_MM);
	/**
	 * 単位：inch<br>
	 * 1inch は、 25.4mmです。 
	 */
	public static final PdSizeUnit INCH = new PdSizeUnit(SIZE_UNIT_INCH);
	/**
	 * 単位：point<br>
	 * アメリカ式のポイント・システムを採用しています。
	 * <p>例　1インチ ＝ 72point</p>
	 */
	public static final PdSizeUnit POINT = new PdSizeUnit(SIZE_UNIT_POINT);

	/**
	 * Returns the raw code, for example 1 for INCH, for callers that switch on the unit.
	 */
	public int getUnit(){
		return sizeunit;
	}
}
