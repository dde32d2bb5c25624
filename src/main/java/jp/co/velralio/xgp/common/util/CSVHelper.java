/*
 * Locates comma-separated fields by character position and cuts them out of a single line of text.
 * The count-based indexes scan walks the string once, passing over double-quoted fields (with
 * doubled quotes inside) as a whole, and records where each field starts, using -1 for fields it
 * cannot reach. valueOf, both values overloads, the array indexes overload and replace ask that
 * scan for one more start than they need. Each field then ends one character before the next
 * start, which is its separator, or at the string end less a trailing comma. Extracted values keep
 * their quotes, and trimQuote undoes the quoting that quote adds. Nothing changes between calls;
 * the two static characters are read only by indexOf and the count-based indexes scan.
 */
package jp.co.velralio.xgp.common.util;

/**
 * CSV形式の文字列に対する操作をサポートします。
 */
public class CSVHelper {
    /**
     * 引用符の文字
     */
    private static char quoteChar = '\"';
    
    /**
     * 区切り文字
     */
    private static char separatorChar = ',';

    /**
     * 文字列を引用符で囲みます。
     * <p>
     * 入力文字列を引用符で囲い、さらに入力文字列に含まれる引用符をエスケープします。
     * </p>
     * @param str 入力文字列
     * @return 出力文字列
     */
    public static String quote(String str) {
        // Each quote inside str is doubled while the text is wrapped, so a"b becomes "a""b"; a
        // null str yields only the two enclosing quotes.
        StringBuffer sb = new StringBuffer();
        sb.append("\"");
        if (null != str) {
            int c0 = 0;
            int c1;
            // c0 marks the first character not yet copied; each quote found at c1 copies the text
            // before it, appends a doubled quote, and resumes just after it.
            while (0 <= (c1 = str.indexOf('\"', c0))) {
                sb.append(str.substring(c0, c1));
                sb.append("\"\"");
                c0 = c1 + 1;
            }
            sb.append(str.substring(c0));
        }
        sb.append("\"");

        return sb.toString();
    }

    /**
     * 入力文字列がダブルクォーテーションで囲まれている場合に
     * 囲んでいるダブルクォーテーションを取り除き、２つ続いたダブルクォーテーション
     * を1つに戻します。
     * 
     * 
     * @param str 入力文字列
     * @return 出力文字列
     */
    public static String trimQuote(String str) {
        if (null == str) {
            return str;
        }
        // Strings shorter than two characters, or not both starting and ending with a quote, are
        // returned as they are, so a lone quote is never stripped.
        if (str.length() < 2) {
            return str;
        }
        if ('\"' != str.charAt(0)) {
            return str;
        }
        if ('\"' != str.charAt(str.length() - 1)) {
            return str;
        }
        String s = str.substring(1, str.length() - 1);
        StringBuffer sb = new StringBuffer();
        int count = s.length();

        // Each quote is copied and the character after it skipped, so the inner text a""b becomes
        // a"b.
        for(int i = 0; i < count; i++) {
            char ch = s.charAt(i);
            sb.append(ch);
            if ('\"' == ch) {
                i++;
            }
        }

        return sb.toString();
    }

    /**
     * 入力されたCSV形式の文字列から指定したフィールドの値を返します。
     * <p>
     * 指定したフィールドが存在しない場合は空文字列が返ります。フィールドの値が空文字列のとき空文字列が返ります。<br>
     * カンマは単に文字列のデリミタとして扱い、文字列の一部として処理されません。<br>
     * </p>
     * <p>
     * 例：入力文字列<code>","</code>に対しフィールドインデックス<code>0</code>を指定した場合、<code>""</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>1</code>を指定した場合、<code>def</code>が戻ります。<br>
     * </p>
     * @param str 入力文字列
     * @param fieldIndex フィールドインデックス（ゼロオリジン）
     * @return フィールドの値
     */
    public static String valueOf(String str, int fieldIndex) {
        String retStr = "";
        // The array overload of indexes returns the starts of this field and the next; for
        // "abc,def,ghi" and field 1 they are 4 and 8, so the value spans 4 to 7 and is def.
        int[] is =
            indexes(
                str,
                new int[] { fieldIndex, fieldIndex + 1 });
        // index0が-1の場合、空文字列
        if (-1 == is[0]) {
            return retStr;
        } else if (-1 == is[1]) {
            // No next start means this is the last field, or the next would begin at the string
            // end; a trailing comma is then dropped, so "abc," with field 0 gives abc and ","
            // gives an empty string.
            is[1] = str.length();
            if (0 < is[1] && ',' == str.charAt(is[1] - 1)) {
                is[1]--;
            }
        } else {
            // The next start is one past its separator, so stepping back one ends the value just
            // before that comma.
            is[1]--;
        }
        // Quoted values keep their enclosing and doubled quotes; trimQuote removes them.
        retStr = str.substring(is[0], is[1]);
        return retStr;
    }

    /**
     * 入力されたCSV形式の文字列から先頭から指定した数のフィールドの値を配列で返します。
     * <p>
     * 指定したフィールド数分実際のフィールドが存在しない場合は空文字列が戻り値の配列内に含まれます。<br>
     * また、インデックス0からの順番としてフィールド値が配列に入ります。<br>
     * <br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールド数3を指定した場合、<code>{ "abc", "def", "ghi" }</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールド数2を指定した場合、<code>{ "abc", "def" }</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールド数4を指定した場合、<code>{ "abc", "def", "ghi", "" }</code>が戻ります。<br>
     * </p>
     * @param str 入力文字列
     * @param fieldIndex 取得するフィールド数
     * @return フィールドの値
     */
    public static String[] values(String str, int fieldIndex) {
        // One extra start is fetched so the last requested field also has a following start to end
        // at; a count of 0 returns an empty array.
        int[] is = indexes(str, fieldIndex + 1);
        String[] strs = new String[fieldIndex];
        for (int i = 0;i < fieldIndex; i++) {
            // index0が-1の場合、空文字列
            if (-1 == is[i]) {
                strs[i] = "";
            } else {
                int j = is[i + 1];
                // Same end rule as valueOf: with no next start, the value runs to the string end
                // less one trailing comma.
                if (-1 == j) {
                    j = str.length();
                    if (0 < j && ',' == str.charAt(j - 1)) {
                        j--;
                    }
                } else {
                    j--;
                }
                strs[i] = str.substring(is[i], j);
            }
        }
        return strs;
    }

    /**
     * 入力されたCSV形式の文字列から指定したフィールドの値を配列で返します。
     * <p>
     * 指定したフィールド数はint配列の数とします。<br>
     * 戻り値の配列内の文字列の順番はint配列のインデックス順番になります。<br>
     * 実際のフィールドが存在しない場合は空文字列が戻り値の配列内に含まれます。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>{ 1, 0 }</code>を指定した場合、<code>{ "def", "abc" }</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>{ 0 }</code>を指定した場合、<code>{ "abc" }</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>{ 1, 0, 3 }</code>を指定した場合、<code>{ "def", "abc", "" }</code>が戻ります。<br>
     * </p>
     * @param str 入力文字列
     * @param fieldIndex フィールドインデックス配列（ゼロオリジン）
     * @return フィールドの値
     */
    public static String[] values(String str, int[] fieldIndex) {
        // The highest requested index decides how far to scan, and two more starts are taken so
        // idx + 1 stays in range; {1, 0, 3} on "abc,def,ghi" scans {0, 4, 8, -1, -1} and returns
        // def, abc and an empty string.
        int fi = 0;
        for (int i = 0; i < fieldIndex.length; i++) {
            if (fi < fieldIndex[i]) {
                fi = fieldIndex[i];
            }
        }
        int[] is = indexes(str, fi + 2);
        String[] strs = new String[fieldIndex.length];
        for (int i = 0; i < fieldIndex.length; i++) {
            // index0が-1の場合、空文字列
            int idx = fieldIndex[i];
            if (-1 == is[idx]) {
                strs[i] = "";
            } else {
                int j = is[idx + 1];
                if (-1 == j) {
                    j = str.length();
                    if (0 < j && ',' == str.charAt(j - 1)) {
                        j--;
                    }
                } else {
                    j--;
                }
                strs[i] = str.substring(is[idx], j);
            }
        }
        return strs;
    }

    /**
     * 入力されたCSV形式の文字列から指定したフィールドの開始位置インデックスを返します。
     * <p>
     * 指定したフィールドが存在しない場合は-1が戻り値となります。<br>
     * フィールドがダブルクォーテーションで囲まれている場合は先頭のダブルクォーテーションの位置を返します。<br>
     * ダブルクォーテーションがない場合はフィールドの先頭の文字の位置を返します。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>1</code>を指定した場合、<code>4</code>が戻ります。<br>
     * </p>
     * @param str 入力文字列
     * @param fieldIndex 対象のフィールドインデックス
     * @return 開始位置インデックス（ゼロオリジン）
     */
    public static int indexOf(String str, int fieldIndex) {
        // j is the start of the current field and l counts the fields passed; each pass moves j to
        // one past the next separator, so field 2 of "abc,def,ghi" passes commas at 3 and 7 and
        // returns 8, while field 3 finds no comma after 8 and returns -1.
        int i = 0, j = 0;
        try {
            int k = str.length();
            int l = 0;

            do {
                if (l >= fieldIndex) {
                    // A field that would begin at the string end counts as missing, so "abc," has
                    // no field 1 and an empty string has no field 0.
                    return j < k ? j : -1;
                }

                char c = str.charAt(j);

                if (quoteChar != c) {
                    i = str.indexOf(separatorChar, j);

                    if (0 > i) {
                        return -1;
                    }
                } else {
                    // In a quoted field the search jumps from quote to quote; a quote followed by
                    // another quote is a doubled quote inside the value, so the loop continues
                    // until a single closing quote, and commas inside the quotes never end the
                    // field.
                    do {
                        j++;
                        i = str.indexOf(quoteChar, j);

                        if (0 > i) {
                            return -1;
                        }
                        j = i;
                        j++;
                        // If the closing quote is the last character, charAt throws and the catch
                        // returns -1, as no later field can exist.
                        c = str.charAt(j);
                    } while (quoteChar == c);

                    i = str.indexOf(separatorChar, j);

                    if (0 > i) {
                        return -1;
                    }
                }

                j = i;
                j++;
                l++;
            } while (true);

        } catch (IndexOutOfBoundsException _ex) {
            // Any out-of-range read, such as charAt on an empty string, means the requested field
            // was not reached.
            return -1;
        }
    }

    /**
     * 入力されたCSV形式の文字列から指定したフィールドの開始位置インデックス配列を返します。
     * <p>
     * 指定したフィールドが存在しない場合は-1が戻り値の配列内に含まれます。<br>
     * フィールドがダブルクォーテーションで囲まれている場合は先頭のダブルクォーテーションの位置を返します。<br>
     * ダブルクォーテーションがない場合はフィールドの先頭の文字の位置を返します。<br>
     * 戻り値の配列内の数値の順番はフィールドの順番となります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールド数<code>4</code>を指定した場合、<code>{ 0, 4, 8, -1 }</code>が戻ります。<br>
     * </p>
     * @param str 入力文字列
     * @param fieldCount 対象のフィールド数
     * @return 全フィールドの開始位置インデックス（ゼロオリジン）
     */
    public static int[] indexes(String str, int fieldCount) {
        // Field 0 is always reported at 0, even for an empty string; k is the field being located
        // and l scans forward to its start.
        int[] i = new int[fieldCount];
        int j = 0;
        int k = 0;
        int l = 0;
        try {
            j = str.length();
            i[0] = 0;
            for (k = 1; k < fieldCount; k++) {
                // Reading past the end here or in the quote loop throws IndexOutOfBoundsException,
                // which, like the explicit throws below, ends the scan with every remaining start
                // set to -1.
                char c = str.charAt(l);
                if (quoteChar != c) {
                    l = str.indexOf(separatorChar, l);

                    if (0 > l) {
                        throw new IndexOutOfBoundsException();
                    }
                } else {
                    do {
                        l++;
                        l = str.indexOf(quoteChar, l);

                        if (0 > l) {
                            throw new IndexOutOfBoundsException();
                        }
                        l++;
                        c = str.charAt(l);
                    } while (quoteChar == c);

                    l = str.indexOf(separatorChar, l);

                    if (0 > l) {
                        throw new IndexOutOfBoundsException();
                    }
                }

                // l now points just after the separator; a start at the string end is treated as
                // no field, which is why callers drop a trailing comma from the last value.
                l++;

                if (l >= j) {
                    throw new IndexOutOfBoundsException();
                }

                i[k] = l;
            }
        } catch (IndexOutOfBoundsException _ex) {
            // For "abc,def,ghi" with 4 fields the scan stops at k = 3 because no comma follows 8,
            // giving {0, 4, 8, -1}; a fieldCount of 0 fails at i[0] and returns an empty array.
            for (; k < fieldCount; k++) {
                i[k] = -1;
            }

        }
        return i;
    }

    /**
     * 入力されたCSV形式の文字列から指定したフィールドの開始位置インデックス配列を返します。
     * <p>
     * 指定したフィールド数はint配列の数とします。<br>
     * 戻り値の配列内の文字列の順番はint配列のインデックス順番になります。<br>
     * 実際のフィールドが存在しない場合は-1が戻り値の配列内に含まれます。<br>
     * フィールドがダブルクォーテーションで囲まれている場合は先頭のダブルクォーテーションの位置を返します。<br>
     * ダブルクォーテーションがない場合はフィールドの先頭の文字の位置を返します。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>{ 1, 0 }</code>を指定した場合、<code>{ 4, 0 }</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>{ 0 }</code>を指定した場合、<code>{ 0 }</code>が戻ります。<br>
     * 例：入力文字列<code>"abc,def,ghi"</code>に対しフィールドインデックス<code>{ 1, 0, 3 }</code>を指定した場合、<code>{ 4, 0, -1 }</code>が戻ります。<br>
     * </p>
     * @param str 入力文字列
     * @param fieldIndex 対象のフィールドインデックス配列（ゼロオリジン）
     * @return 指定したフィールドの開始位置インデックス配列（ゼロオリジン）
     */
    public static int[] indexes(String str, int[] fieldIndex) {
        // Scans up to the highest requested index and picks starts in request order, so {1, 0, 3}
        // on "abc,def,ghi" gives {4, 0, -1}; an empty request still scans field 0 and returns an
        // empty array.
        int fi = 0;
        for (int i = 0; i < fieldIndex.length; i++) {
            if (fi < fieldIndex[i]) {
                fi = fieldIndex[i];
            }
        }
        int[] is = indexes(str, fi + 1);
        int[] rIs = new int[fieldIndex.length];
        for (int i = 0; i < fieldIndex.length; i++) {
            rIs[i] = is[fieldIndex[i]];
        }
        return rIs;
    }

    /**
     * 未実装です。常に-1を返します。
     */
    public static long offsetOf(String str, int fieldIndex, long offset) {
        // 未実装
        return -1L;
    }

    /**
     * 未実装です。常にnullを返します。
     */
    public static long[] offsets(String str, long offset) {
        // 未実装
        return null;
    }

    /**
     * 未実装です。常にnullを返します。
     */
    public static long[] offsets(String str, int fieldCount, long offset) {
        // 未実装
        return null;
    }

    /**
     * 未実装です。常にnullを返します。
     */
    public static long[] offsets(String str, int[] fieldIndex, long offset) {
        // 未実装
        return null;
    }

    /**
     * 文字列内の指定した位置の文字列を別の文字列に置換します。
     * <p>
     * 置換対象範囲にあたる文字列が指定したい文字列と一致しない場合は置換されません。<br>
     * 例：入力文字列<code>",abc,,,,"</code>に対し、<br>
     * 置換対象開始インデックス<code>1</code>、<br>
     * 置換対象範囲を表す文字列<code>"abc"</code>、<br>
     * 置換インデックス<code>{ 2 }</code>、<br>
     * 置換後の文字列<code>{ "DEF" }</code>、<br>
     * 置換後最終位置インデックス<code>4</code>を指定した場合、<code>",abc,DEF,,"</code>が戻り値となります。<br>
     * なお、文字列比較で一致しなかった場合は置換は行われません。<br>
     * </p>
     * @param str 入力文字列
     * @param replaceIndex 置換対象開始インデックス（ゼロオリジン）。負の場合は一致比較を行いません。
     * @param replaceString 置換対象範囲を表す文字列。置換対象開始位置から一致比較を行い、一致しなかった場合は置換されません。
     * @param replacedIndex 置換インデックス配列（ゼロオリジン）
     * @param replacedString 置換後の文字列
     * @param lastIndex 出力を打ち切るフィールドのインデックス。負の場合は文字列末尾まで出力し、それ以外の場合はそのフィールドの開始位置の手前まで（そのフィールドがない場合は文字列末尾まで）を出力します。
     * @return 出力文字列
     */
    public static String replace(
        String str,
        int replaceIndex,
        String replaceString,
        int[] replacedIndex,
        String[] replacedString,
        int lastIndex) {
        // 参照する最大のフィールドインデックスを求める。
        int maxIndex = replaceIndex;
        // maxIndex becomes the largest of replaceIndex, lastIndex and every replacedIndex entry,
        // and two extra starts are scanned so each of these has a following start to end at.
        if (replaceIndex < lastIndex) {
            maxIndex = lastIndex;
        }
        if (null != replacedIndex) {
            for (int i = 0; i < replacedIndex.length; i++) {
                if (maxIndex < replacedIndex[i]) {
                    maxIndex = replacedIndex[i];
                }
            }
        }
        boolean equal = true;
        int[] is = indexes(str, maxIndex + 2);
        // The guard field is cut out with the same end rule as valueOf and compared with
        // replaceString; a missing field compares as an empty string, and a null replaceString
        // never matches.
        if (0 <= replaceIndex) {
            String subStr = "";
            if (-1 == is[replaceIndex]) {
                subStr = "";
            } else {
                int i = is[replaceIndex + 1];
                if (-1 == i) {
                    i = str.length();
                    if (',' == str.charAt(i - 1)) {
                        i--;
                    }
                } else {
                    i--;
                }
                subStr = str.substring(is[replaceIndex], i);
            }
            if (!subStr.equals(replaceString)) {
                equal = false;
            }
        }

        // 開始インデックスと置換文字列が一致した場合のみ以下の処理を行う。
        StringBuffer sbStr = new StringBuffer(str);
        // sftLen sums how much the replacements grow or shrink the text, so the final cut point,
        // taken from the original starts, can be moved to match.
        int sftLen = 0;
        if (equal) {
            if (null != replacedIndex) {
                // Starts in is come from the unmodified str, so edits run from the last entry to
                // the first; with replacedIndex in ascending order, each edit lies after the
                // positions still to be used and does not move them.
                for (int i = replacedIndex.length - 1; 0 <= i; i--) {
                    int j = replacedIndex[i];
                    // Fields the scan did not reach are skipped and leave sftLen unchanged.
                    if (-1 != is[j]) {
                        int k = is[j + 1];
                        if (-1 == k) {
                            k = str.length();
                            if (',' == str.charAt(k - 1)) {
                                k--;
                            }
                        } else {
                            k--;
                        }
                        // 置換による文字列長の増減を累積する。
                        int l = replacedString[i].length() - (k - is[j]);
                        sftLen += l;
                        // 文字列置換
                        sbStr.replace(is[j], k, replacedString[i]);
                    }
                }
            }
        }

        if (lastIndex < 0 || -1 == is[lastIndex]) {
            return sbStr.toString();
        }
        // Field 4 began at 7 in the original, and adding sftLen 3 cuts at 10, giving ",abc,DEF,,";
        // the shift fits only when the replaced fields lie before lastIndex.
        return sbStr.substring(0, is[lastIndex] + sftLen);
    }
}
