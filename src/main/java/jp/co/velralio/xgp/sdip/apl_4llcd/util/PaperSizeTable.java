package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a scanned image's pixel size and resolution into a paper size name by looking it up in
 * a table of sizes in hundredths of an inch.
 */
public class PaperSizeTable {
	
	/**
	 * Each size is listed twice, once per orientation, so a portrait or landscape scan matches
	 * without swapping width and height.
	 */
	private static final List entries;
	static {
		entries = new ArrayList();
		entries.add(new PaperSizeEntry(850, 1100, "8 1/2 x 11"));
		entries.add(new PaperSizeEntry(1100, 850, "8 1/2 x 11"));
		entries.add(new PaperSizeEntry(1700, 1100, "11 x 17"));
		entries.add(new PaperSizeEntry(1100, 1700, "11 x 17"));
		entries.add(new PaperSizeEntry(827, 1169, "A4"));
		entries.add(new PaperSizeEntry(1169, 827, "A4"));
		entries.add(new PaperSizeEntry(1169, 1654, "A3"));
		entries.add(new PaperSizeEntry(1654, 1169, "A3"));
		entries.add(new PaperSizeEntry(585, 827, "A5"));
		entries.add(new PaperSizeEntry(827, 585, "A5"));
		entries.add(new PaperSizeEntry(413, 585, "A6"));
		entries.add(new PaperSizeEntry(585, 413, "A6"));
		entries.add(new PaperSizeEntry(1016, 1456, "B4"));
		entries.add(new PaperSizeEntry(1456, 1016, "B4"));
		entries.add(new PaperSizeEntry(720, 1016, "B5"));
		entries.add(new PaperSizeEntry(1016, 720, "B5"));
		entries.add(new PaperSizeEntry(508, 720, "B6"));
		entries.add(new PaperSizeEntry(720, 508, "B6"));
		entries.add(new PaperSizeEntry(850, 1300, "8 1/2 x 13"));
		entries.add(new PaperSizeEntry(1300, 850, "8 1/2 x 13"));
		entries.add(new PaperSizeEntry(550, 850, "5 1/2 x 8 1/2"));
		entries.add(new PaperSizeEntry(850, 550, "5 1/2 x 8 1/2"));
		entries.add(new PaperSizeEntry(850, 1400, "8 1/2 x 14"));
		entries.add(new PaperSizeEntry(1400, 850, "8 1/2 x 14"));
		entries.add(new PaperSizeEntry(1100, 1400, "11 x 14"));
		entries.add(new PaperSizeEntry(1400, 1100, "11 x 14"));
		entries.add(new PaperSizeEntry(1654, 2338, "A2"));
		entries.add(new PaperSizeEntry(2338, 1654, "A2"));
		entries.add(new PaperSizeEntry(2338, 3308, "A1"));
		entries.add(new PaperSizeEntry(3308, 2338, "A1"));
		entries.add(new PaperSizeEntry(3308, 4676, "A0"));
		entries.add(new PaperSizeEntry(4676, 3308, "A0"));
		entries.add(new PaperSizeEntry(1456, 2032, "B3"));
		entries.add(new PaperSizeEntry(2032, 1456, "B3"));
		entries.add(new PaperSizeEntry(2032, 2912, "B2"));
		entries.add(new PaperSizeEntry(2912, 2032, "B2"));
		entries.add(new PaperSizeEntry(2912, 4064, "B1"));
		entries.add(new PaperSizeEntry(4064, 2912, "B1"));
		entries.add(new PaperSizeEntry(4064, 5824, "B0"));
		entries.add(new PaperSizeEntry(5824, 4064, "B0"));
	}
	
	/**
	 * get paper size
	 * 
	 * @param imgWidth
	 *            image width
	 * @param imgHeight
	 *            image height
	 * @param resolutionX
	 *            x resolution
	 * @param resolutionY
	 *            y resolution
	 * @return paper size name, if not found, returns "Unknown"
	 */
	public static String getPaperSize(int imgWidth, int imgHeight,
			int resolutionX, int resolutionY) {
		// Zero or negative resolution returns early, which also keeps the divisions below from
		// dividing by zero.
		if (resolutionX <= 0 || resolutionY <= 0)
			return "Unknown"; // resolution not specified

		// Pixels times 100 over dots per inch gives the size in hundredths of an inch, e.g. 2550
		// px at 300 dpi gives 850, the width of "8 1/2 x 11". Widths above about 21 million pixels
		// overflow int.
		int rateX = imgWidth * 100 / resolutionX;
		int rateY = imgHeight * 100 / resolutionY;
		
		// A match needs the sum of both axis differences to be below 31, which is stricter than
		// the per-axis tolerance of 34.
		int dist = 31; // 31 is rough margin
		boolean found = false;
		PaperSizeEntry foundEntry = null;
		// The loop stops at the first entry that passes, so table order decides between
		// overlapping sizes, not the smallest distance.
		for (int i = 0; i < entries.size() && !found; i ++) {
			PaperSizeEntry entry = (PaperSizeEntry) entries.get(i);
			// Both axes must be within 34 before the distance is checked, so a near-exact width
			// cannot make up for a far-off height.
			if (!isWithinTolerance(entry.width, rateX))
				continue;
			if (!isWithinTolerance(entry.height, rateY))
				continue;
			final int newDist = absoluteValue(entry.width - rateX) +
				absoluteValue(entry.height - rateY);
			if (newDist < dist) {
				dist = newDist;
				foundEntry = entry;
				found = true;
			}
		}
		if (found) {
			return foundEntry.name;
		} else {
			return "Unknown";
		}
	}
	
	/**
	 * The first column is compared with the rounded image height; the other five columns are
	 * widths, and column j maps to faxSizeNames[j - 1].
	 */
	private static int[][] faxSizeTable = {{100,864,1024,1216,1472,1728},
											{200,1728,2048,2432,2944,3456},
											{300,2592,3072,3648,4416,5184},
											{400,3456,4096,4864,5888,6912},
											{600,5184,6144,7296,8832,10368},
											{1200,10368,12288,14592,17664,20736}}; 

	/**
	 * Must keep exactly one name per width column of faxSizeTable, in the same order.
	 */
	private static String[] faxSizeNames = {"A4","B4","A3","B3","A2"};

	/**
	 * get Fax paper size 
	 * 
	 * @param imgWidth
	 *            image width
	 * @param imgHeight
	 *            image height
	 * @return paper size name, if not found, returns "Unknown"
	 */
	public static String getFaxPaperSize(int imgWidth,int imgHeight) {
		// Gives "Unknown" when no row and column match exactly.
		String sizeName = "Unknown";

		//ﾍｯﾀﾞｰ情報の高さの値を下一桁を切り上げて100の位まで丸める
		int heightOfHeader = ((imgHeight + 10) / 100) * 100;

		//行ごとにFaxのサイズに一致するかどうかをチェック
		for (int i = 0; i < faxSizeTable.length; i++) {
			//値を取り出す
			int[] row = faxSizeTable[i];
			//初期化
			int nameIndex = -1;

			//ﾍｯﾀﾞｰ情報の高さとサイズテーブルの高さが一致する場合
			if (row[0] == heightOfHeader) {
				//さらに幅が一致するか判断する。
				for (int j = 1; j < row.length; j++) {
					//幅でチェック
					if (row[j] == imgWidth) {
						//置き換えるインデックスを取得
						nameIndex = j - 1;
						//内側のループから脱出する
						break;
					}
				}
			}

			//nameIndexが変更されている場合はサイズ名が取得できる
			if (nameIndex != -1) {
				//幅と高さが一致したので、サイズ名を返す
				return faxSizeNames[nameIndex];
			}
		}

		//一致するところが見つからないということは、これ以外のサイズとして扱う
		return sizeName;
	}

	/**
	 * check if the given reference value is within the range of the tolerance
	 * 
	 * @param refValue
	 *            reference value
	 * @param value
	 *            value to be checked
	 * @return true if value is within the range [ref - 34, ref + 34]
	 */
	private static boolean isWithinTolerance(int refValue, int value) {
		// Both bounds are inclusive, so with a reference of 850, values 816 to 884 pass.
		return refValue - 34 <= value
				&& value <= refValue + 34;
	}

	/**
	 * get the absolute value
	 * 
	 * @param value
	 *            input value
	 * @return returns the input value if greater than or equal to zero,
	 *         otherwise returns (-1 * value)
	 */
	private static int absoluteValue(int value) {
		// For Integer.MIN_VALUE the negation overflows and the result stays negative.
		return value < 0 ? -value : value;
	}
	
}
