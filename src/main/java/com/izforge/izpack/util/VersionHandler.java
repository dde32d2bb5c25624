package com.izforge.izpack.util;

/**
 * Release versions written as dot-separated numbers, such as "2.1.0.3".
 */
public class VersionHandler {

    private VersionHandler() {
    }

    /**
     * Compares the first n parts as numbers; a missing part counts as 0. Positive when a is newer,
     * 0 when equal, negative when older. A part that is no number throws NumberFormatException.
     */
    public static int compare(String a, String b, int n) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va - vb;
            }
        }
        return 0;
    }

    /** Parts from index i to j (both included), joined by dots: ("2.1.0.3", 0, 1) gives "2.1". */
    public static String getSubVersion(String version, int i, int j) {
        String[] parts = version.trim().split("\\.");
        StringBuffer sb = new StringBuffer();
        // A j past the end stops at the last part, and an i past the end gives "".
        for (int k = i; k <= j && k < parts.length; k++) {
            if (k > i) {
                sb.append('.');
            }
            sb.append(parts[k]);
        }
        return sb.toString();
    }
}
