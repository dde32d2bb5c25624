/*
 * Splits a string on a literal separator and joins an array with a separator. Both directions keep
 * empty elements, and a null input gives an empty array or a null string.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列と文字列配列を区切り文字(複数文字可、正規表現ではない)で相互に変換します。<br>
 * 空の要素も残します。
 */
public class StringSeparate {

    private static final String DEFAULT_SEPARATOR = ",";

    public String[] str2array(String src, String sep) {
        if (src == null) {
            return new String[0];
        }
        List list = new ArrayList();
        int start = 0;
        int pos;
        // Each match cuts the text from start up to the separator. For "a,,b" with ",", this
        // yields "a", "", "b".
        while ((pos = src.indexOf(sep, start)) != -1) {
            list.add(src.substring(start, pos));
            start = pos + sep.length();
        }
        // The text after the last separator is always added, so input without the separator yields
        // one element, and a trailing separator adds a final empty string.
        list.add(src.substring(start));
        return (String[]) list.toArray(new String[list.size()]);
    }

    public String array2str(String[] array, String sep) {
        if (array == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                buf.append(sep);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    public String array2str(String[] array) {
        return array2str(array, DEFAULT_SEPARATOR);
    }
}
