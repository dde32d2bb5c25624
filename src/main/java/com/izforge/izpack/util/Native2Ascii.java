package com.izforge.izpack.util;

/**
 * The escaping of the JDK's native2ascii tool.
 */
public class Native2Ascii {

    private Native2Ascii() {
    }

    /** Writes every character above 0x7F as a \\uXXXX escape. */
    public static String escapeUnicode(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Works on UTF-16 units, so a character outside the BMP becomes two escapes.
            if (c > 0x7f) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
