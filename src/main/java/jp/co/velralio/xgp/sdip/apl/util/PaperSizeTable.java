/*
 * Names the paper size of a scanned image and of a fax page. getPaperSize turns pixel counts and
 * resolution into hundredths of an inch and matches them against the paperSizes list.
 * getFaxPaperSize rounds the length, looks for an exact width in faxSizeTable and maps the column
 * it finds to faxPaperNames. Both return "Unknown" when nothing matches.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.util.ArrayList;
import java.util.List;

public class PaperSizeTable {

    /**
     * Entries hold width, height and name in hundredths of an inch, the units getPaperSize
     * computes. The static block adds each size twice with the sides swapped, so portrait and
     * landscape images both match. Order matters because the search stops at the first acceptable
     * entry.
     */
    private static final List paperSizes = new ArrayList();
    /**
     * Each row starts with the value a rounded length is compared to, followed by five widths
     * whose positions line up with faxPaperNames.
     */
    private static int[][] faxSizeTable = new int[][] {
        {100, 864, 1024, 1216, 1472, 1728},
        {200, 1728, 2048, 2432, 2944, 3456},
        {300, 2592, 3072, 3648, 4416, 5184},
        {400, 3456, 4096, 4864, 5888, 6912},
        {600, 5184, 6144, 7296, 8832, 10368},
        {1200, 10368, 12288, 14592, 17664, 20736}
    };
    private static String[] faxPaperNames = new String[] {
        "A4", "B4", "A3", "B3", "A2"
    };

    static {
        // 8 1/2 x 11
        paperSizes.add(new PaperSize(850, 1100, "8 1/2 x 11"));
        paperSizes.add(new PaperSize(1100, 850, "8 1/2 x 11"));
        // 11 x 17
        paperSizes.add(new PaperSize(1700, 1100, "11 x 17"));
        paperSizes.add(new PaperSize(1100, 1700, "11 x 17"));
        // A4
        paperSizes.add(new PaperSize(827, 1169, "A4"));
        paperSizes.add(new PaperSize(1169, 827, "A4"));
        // A3
        paperSizes.add(new PaperSize(1169, 1654, "A3"));
        paperSizes.add(new PaperSize(1654, 1169, "A3"));
        // A5
        paperSizes.add(new PaperSize(585, 827, "A5"));
        paperSizes.add(new PaperSize(827, 585, "A5"));
        // A6
        paperSizes.add(new PaperSize(413, 585, "A6"));
        paperSizes.add(new PaperSize(585, 413, "A6"));
        // B4
        paperSizes.add(new PaperSize(1016, 1456, "B4"));
        paperSizes.add(new PaperSize(1456, 1016, "B4"));
        // B5
        paperSizes.add(new PaperSize(720, 1016, "B5"));
        paperSizes.add(new PaperSize(1016, 720, "B5"));
        // B6
        paperSizes.add(new PaperSize(508, 720, "B6"));
        paperSizes.add(new PaperSize(720, 508, "B6"));
        // 8 1/2 x 13
        paperSizes.add(new PaperSize(850, 1300, "8 1/2 x 13"));
        paperSizes.add(new PaperSize(1300, 850, "8 1/2 x 13"));
        // 5 1/2 x 8 1/2
        paperSizes.add(new PaperSize(550, 850, "5 1/2 x 8 1/2"));
        paperSizes.add(new PaperSize(850, 550, "5 1/2 x 8 1/2"));
        // 8 1/2 x 14
        paperSizes.add(new PaperSize(850, 1400, "8 1/2 x 14"));
        paperSizes.add(new PaperSize(1400, 850, "8 1/2 x 14"));
        // 11 x 14
        paperSizes.add(new PaperSize(1100, 1400, "11 x 14"));
        paperSizes.add(new PaperSize(1400, 1100, "11 x 14"));
        // A2
        paperSizes.add(new PaperSize(1654, 2338, "A2"));
        paperSizes.add(new PaperSize(2338, 1654, "A2"));
        // A1
        paperSizes.add(new PaperSize(2338, 3308, "A1"));
        paperSizes.add(new PaperSize(3308, 2338, "A1"));
        // A0
        paperSizes.add(new PaperSize(3308, 4676, "A0"));
        paperSizes.add(new PaperSize(4676, 3308, "A0"));
        // B3
        paperSizes.add(new PaperSize(1456, 2032, "B3"));
        paperSizes.add(new PaperSize(2032, 1456, "B3"));
        // B2
        paperSizes.add(new PaperSize(2032, 2912, "B2"));
        paperSizes.add(new PaperSize(2912, 2032, "B2"));
        // B1
        paperSizes.add(new PaperSize(2912, 4064, "B1"));
        paperSizes.add(new PaperSize(4064, 2912, "B1"));
        // B0
        paperSizes.add(new PaperSize(4064, 5824, "B0"));
        paperSizes.add(new PaperSize(5824, 4064, "B0"));
        // 625 x 880 mm
        paperSizes.add(new PaperSize(2460, 3464, "625 x 880 mm"));
        paperSizes.add(new PaperSize(3464, 2460, "625 x 880 mm"));
        // 880 x 1189 mm
        paperSizes.add(new PaperSize(3464, 4681, "880 x 1189 mm"));
        paperSizes.add(new PaperSize(4681, 3464, "880 x 1189 mm"));
        // 36 x 48
        paperSizes.add(new PaperSize(3600, 4800, "36 x 48"));
        paperSizes.add(new PaperSize(4800, 3600, "36 x 48"));
        // 34 x 44
        paperSizes.add(new PaperSize(3400, 4400, "34 x 44"));
        paperSizes.add(new PaperSize(4400, 3400, "34 x 44"));
        // 30 x 42
        paperSizes.add(new PaperSize(3000, 4200, "30 x 42"));
        paperSizes.add(new PaperSize(4200, 3000, "30 x 42"));
        // 24 x 36
        paperSizes.add(new PaperSize(2400, 3600, "24 x 36"));
        paperSizes.add(new PaperSize(3600, 2400, "24 x 36"));
        // 22 x 34
        paperSizes.add(new PaperSize(3400, 2200, "22 x 34"));
        paperSizes.add(new PaperSize(2200, 3400, "22 x 34"));
        // 18 x 24
        paperSizes.add(new PaperSize(1800, 2400, "18 x 24"));
        paperSizes.add(new PaperSize(2400, 1800, "18 x 24"));
        // 17 x 22
        paperSizes.add(new PaperSize(1700, 2200, "17 x 22"));
        paperSizes.add(new PaperSize(2200, 1700, "17 x 22"));
        // 12 x 18
        paperSizes.add(new PaperSize(1200, 1800, "12 x 18"));
        paperSizes.add(new PaperSize(1800, 1200, "12 x 18"));
        // 9 x 12
        paperSizes.add(new PaperSize(900, 1200, "9 x 12"));
        paperSizes.add(new PaperSize(1200, 900, "9 x 12"));
    }

    public static String getPaperSize(int xPixel, int yPixel, int xDpi, int yDpi) {
        boolean found = false;
        PaperSize nearestPaper = null;
        // Starting at 31 means a candidate is accepted only when its two differences sum to 30 or
        // less, even though each one alone may be up to 34.
        int nearestRate = 31;
        if (xDpi <= 0 || yDpi <= 0) return "Unknown";
        // Pixels times 100 over dpi gives hundredths of an inch, truncated: 2480 x 3508 at 300 dpi
        // becomes 826 x 1169.
        xPixel = xPixel * 100 / xDpi;
        yPixel = yPixel * 100 / yDpi;
        // The loop ends at the first accepted entry, so the result is the earliest match in list
        // order rather than the closest overall. The 826 x 1169 example passes 8 1/2 x 11 (height
        // off by 69) and 11 x 17, then stops at portrait A4 with error 1.
        for (int i=0; i<paperSizes.size() && !found; i++) {
            PaperSize paperSize = (PaperSize) paperSizes.get(i);
            // Both dimensions within tolerance of this paper size.
            if (isWithinTolerance(paperSize.width, xPixel) && isWithinTolerance(paperSize.height, yPixel)) {
                // Calculate error
                int currentRate = abs(paperSize.width - xPixel)
                    + abs(paperSize.height - yPixel);
                if (currentRate < nearestRate) {
                    nearestPaper = paperSize;
                    nearestRate = currentRate;
                    found = true;
                }
            }
        }
        return (found) ? nearestPaper.name : "Unknown";
    }

	public static String getFaxPaperSize(int width, int length) {
	    // Adds 10 and truncates to hundreds: 195 becomes 200 and 189 becomes 100, so lengths from
	    // 190 to 289 land on 200.
	    length = (length + 10) / 100 * 100;

	    for (int i = 0; i < faxSizeTable.length; i++) {
	        int[] sizeInfo = faxSizeTable[i];
	        int index = -1;

	        // The width must equal a table entry exactly. For example, length 196 and width 2048
	        // hit the 200 row at column 2 and return faxPaperNames[1], "B4".
	        if (sizeInfo[0] == length) {
	            for (int x = 1; x < sizeInfo.length; x++) {
	                if (sizeInfo[x] == width) {
	                    index = x - 1;
	                    break;
	                }
	            }
	        }
	        // Rows whose first value differs, or whose widths all differ, leave index at -1, and
	        // the search moves to the next row.
	        if (index != -1) {
	            return faxPaperNames[index];
	        }
	    }
	    return "Unknown";
	}

    /**
     * Inclusive on both sides: with expected 827, actual values 793 through 861 pass.
     */
    private static boolean isWithinTolerance(int expected, int actual) {
        if (expected - 34 <= actual && actual <= expected + 34) {
            return true;
        } else {
            return false;
        }
    }

    private static int abs(int input) {
        if (input < 0) return -input;
        else return input;
    }

}
