package jp.co.velralio.xgp.sdip.apl.util;

/**
 * One row of PaperSizeTable (width and height in 1/100 inch, name): the 4-line app's PaperSizeEntry.
 */
public class PaperSize extends jp.co.velralio.xgp.sdip.apl_4llcd.util.PaperSizeEntry {

	/**
	 * All three values go to PaperSizeEntry unchanged, and nothing is added here.
	 */
	public PaperSize(int width, int height, String name) {
		super(width, height, name);
	}
}
