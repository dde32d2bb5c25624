package jp.co.velralio.xgp.sdip.apl_4llcd.util;

/**
 * One row of PaperSizeTable: a paper size in hundredths of an inch and its name.
 */
public class PaperSizeEntry {

	/** width in 1/100 inch */
	public final int width;

	/** height in 1/100 inch */
	public final int height;

	/** paper size name */
	public final String name;

	/**
	 * Values are stored as given; nothing checks their range or orientation.
	 */
	public PaperSizeEntry(int width, int height, String name) {
		this.width = width;
		this.height = height;
		this.name = name;
	}
}
