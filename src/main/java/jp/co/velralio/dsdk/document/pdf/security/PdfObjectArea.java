package jp.co.velralio.dsdk.document.pdf.security;

/**
 * Object level encryption region expression class
 */
public class PdfObjectArea extends AbstractArea implements Comparable {
	
	/** Constant value */
	private static final int NUMBER_0 = 0;

	/** Object number */
	private int objNum;
	
	/** Generation number */
	private int genNum;
	
	/**
	 * Object level encryption region specification constructor.<br>
	 *
	 * @param objNum the object number.
	 * @param genNum the version number.
	 * @param areaType the data type. The CryptFilter is distinguished by the data type included in an area.
	 * @throws IllegalArgumentException if objNum is a numeric except positive.
	 *                               Or, if genNum is a negative value.
	 */
	public PdfObjectArea(int objNum, int genNum, char areaType) {
		// The super call must come first, so AbstractArea is built even when the numbers below are
		// then rejected.
		super(areaType);
		if (objNum <= NUMBER_0) {
			throw new IllegalArgumentException("objNum is illegal.");
		}
		if (genNum < NUMBER_0) {
			throw new IllegalArgumentException("genNum is illegal.");
		}
		this.objNum = objNum;
		this.genNum = genNum;
	}
	
	/**
	 * Returns a generation number
	 *
	 * @return a generation number
	 */
	public int getGenerationNum() {
		return genNum;
	}
	
	/**
	 * Returns an object number
	 *
	 * @return an object number
	 */
	public int getObjectNum() {
		return objNum;
	}

	/**
	 * Orders by object number only; areas sharing objNum but differing in genNum compare as equal.
	 */
	public int compareTo(Object other) {
		// Both values are at least 1, so the subtraction cannot overflow; a non-PdfObjectArea
		// argument throws ClassCastException.
		return this.objNum - ((PdfObjectArea)other).getObjectNum();
	}

}
