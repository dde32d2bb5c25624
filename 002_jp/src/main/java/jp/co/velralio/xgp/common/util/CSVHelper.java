/*
 * Reads and writes comma-separated lines whose fields may be wrapped in double quotes, with inner
 * quotes doubled. indexOf and indexes walk a line field by field to find where each field starts.
 * valueOf, both values methods and replace then cut a field's raw text from its start to the
 * character before the next start, and replace can also rewrite chosen fields and shorten the
 * line. quote and trimQuote convert one value to and from its quoted form, and sliced text keeps
 * its quotes.
 */
package jp.co.velralio.xgp.common.util;

public class CSVHelper {
    /**
     * Only indexOf and indexes read these two fields; every other method uses literal quote and
     * comma characters.
     */
    private static char QUOTE_CHAR = '"';
    private static char DELIM_CHAR = ',';

    /**
     * Wraps the value in quotes and doubles each inner quote, so a"b becomes "a""b"; a null word
     * yields two quotes with nothing between.
     */
    public static String quote(String word) {
        StringBuffer ret = new StringBuffer();
        ret.append('"');
        int idx = 0;
        int found;
        if (null != word) {
            while (0 <= (found = word.indexOf('"', idx))) {
                ret.append(word.substring(idx, found));
                ret.append("\"\"");
                idx = found + 1;
            }
            ret.append(word.substring(idx));
        }
        ret.append('"');

        return ret.toString();
    }

    /**
     * Returns the input unchanged unless it has at least two characters and both starts and ends
     * with a quote.
     */
    public static String trimQuote(String word) {
        if (null == word) {
            return word;
        }

        if (word.length() < 2) {
            return word;
        }

        if ('"' != word.charAt(0)) {
            return word;
        }
        if ('"' != word.charAt(word.length() - 1)) {
            return word;
        }

        String quoted = word.substring(1, word.length() - 1);

        StringBuffer ret = new StringBuffer();
        for (int i = 0, len = quoted.length(); i < len; i++) {
            char ch = quoted.charAt(i);
            ret.append(ch);
            // The character after each quote is skipped, so a doubled quote collapses to one:
            // "a""b" gives a"b.
            if ('"' == ch) {
                i++;
            }
        }

        return ret.toString();
    }

    /**
     * Scans starts for field and field + 1, so the next start marks where this field ends. On
     * a,"b""c",d the starts are 0, 2 and 9, so field 1 runs from 2 to the comma at 8 and yields
     * "b""c" with its quotes kept; an unreachable field reads as empty.
     */
    public static String valueOf(String line, int field) {
        int[] beginEnd = indexes(line, new int[] { field, field + 1 });
        int begin = beginEnd[0];
        int end = beginEnd[1];
        if (-1 == begin) {
            return "";
        } else {
            // 最後(行末)のフィールドの場合
            if (-1 == end) {
                // The last field runs to the end of the line, minus one trailing comma; field 2 of
                // the example gives d.
                end = line.length();
                if (0 < end && ',' == line.charAt(end - 1)) {
                    end -= 1;
                }
            } else {
                end -= 1;
            }
            return line.substring(begin, end);
        }
    }

    /**
     * Asks for one extra start so the final requested field has an end; the array always holds
     * fieldCount entries.
     */
    public static String[] values(String line, int fieldCount) {
        int[] indexes = indexes(line, fieldCount + 1);
        String[] ret = new String[fieldCount];
        for (int f = 0; f < fieldCount; f++) {
            // 指定フィールドが存在しない場合
            if (-1 == indexes[f]) {
                ret[f] = "";
            } else {
                // 最後(行末)のフィールドの場合
                int end = indexes[f + 1];
                if (-1 == end) {
                    end = line.length();
                    if (0 < end && ',' == line.charAt(end - 1)) {
                        end -= 1;
                    }
                } else {
                    end -= 1;
                }
                ret[f] = line.substring(indexes[f], end);
            }
        }

        return ret;
    }

    /**
     * Results follow the order of fields, and repeats are allowed; maxField + 2 starts are scanned
     * so indexes[f + 1] exists for the largest field.
     */
    public static String[] values(String line, int[] fields) {
        int maxField = 0;
        for (int i = 0; i < fields.length; i++) {
            if (maxField < fields[i]) {
                maxField = fields[i];
            }
        }
        int[] indexes = indexes(line, maxField + 2);
        String[] ret = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            int f = fields[i];
            // 指定フィールドが存在しない場合
            if (-1 == indexes[f]) {
                ret[i] = "";
            } else {
                // 最後(行末)のフィールドの場合
                int end = indexes[f + 1];
                if (-1 == end) {
                    end = line.length();
                    if (0 < end && ',' == line.charAt(end - 1)) {
                        end -= 1;
                    }
                } else {
                    end -= 1;
                }
                ret[i] = line.substring(indexes[f], end);
            }
        }

        return ret;
    }

    /**
     * Steps past field earlier fields, each time to just after the comma that closes it, and
     * returns where the wanted field begins. It returns -1 if the line ends first; an empty line,
     * or a trailing comma with nothing after it, also gives -1.
     */
    public static int indexOf(String line, int field) {
        try {
            int begin = 0;
            int len = line.length();
            for (int f = 0; f < field; f++) {
                char ch = line.charAt(begin);
                // quotedの場合
                if (QUOTE_CHAR == ch) {
                    begin++;
                    for (;;) {
                        begin = line.indexOf(QUOTE_CHAR, begin);
                        if (begin < 0) {
                            throw new IndexOutOfBoundsException();
                        }

                        begin++;
                        ch = line.charAt(begin);
                        // quoted中に" が単独の場合
                        if (QUOTE_CHAR != ch) {
                            break;
                        }
                        begin++;
                    }
                    begin = line.indexOf(DELIM_CHAR, begin);
                    if (begin < 0) {
                        throw new IndexOutOfBoundsException();
                    }
                } else {
                    begin = line.indexOf(DELIM_CHAR, begin);
                    if (begin < 0) {
                        throw new IndexOutOfBoundsException();
                    }
                }
                begin++;
            }
            // field区切り文字がfieldの最後にある場合
            if (begin < len) {
                return begin;
            } else {
                return -1;
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * Uses the same walk as indexOf, recording every start. Entry 0 is 0 even for an empty line,
     * and once a field cannot be reached, it and all later entries are -1. With a,"b""c",d and
     * fieldCount 4 the result is 0, 2, 9, -1.
     */
    public static int[] indexes(String line, int fieldCount) {
        int[] ret = new int[fieldCount];
        int begin = 0;
        int f = 0;
        try {
            int len = line.length();
            // ret[0] is written inside the try, so a fieldCount of 0 is caught there and yields an
            // empty array.
            for (ret[0] = 0, f = 1; f < fieldCount; f++) {
                char ch = line.charAt(begin);
                // quotedの場合
                if (QUOTE_CHAR == ch) {
                    begin++;
                    for (;;) {
                        begin = line.indexOf(QUOTE_CHAR, begin);
                        if (begin < 0) {
                            throw new IndexOutOfBoundsException();
                        }

                        begin++;
                        ch = line.charAt(begin);
                        // quoted中に" が単独の場合
                        if (QUOTE_CHAR != ch) {
                            break;
                        }
                        begin++;
                    }
                    begin = line.indexOf(DELIM_CHAR, begin);
                    if (begin < 0) {
                        throw new IndexOutOfBoundsException();
                    }
                } else {
                    begin = line.indexOf(DELIM_CHAR, begin);
                    if (begin < 0) {
                        throw new IndexOutOfBoundsException();
                    }
                }

                begin++;
                // field区切り文字がfieldの最後にある場合
                if (begin < len) {
                    ret[f] = begin;
                } else {
                    throw new IndexOutOfBoundsException();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            for (; f < fieldCount; f++) {
                ret[f] = -1;
            }
        }

        return ret;
    }

    /**
     * Scans up to the largest requested number and returns the starts in the order asked; fields 2
     * and 0 on the example line give 9 and 0.
     */
    public static int[] indexes(String line, int[] fields) {
        int maxField = 0;
        for (int i = 0; i < fields.length; i++) {
            if (maxField < fields[i]) {
                maxField = fields[i];
            }
        }
        int[] tmp = indexes(line, maxField + 1);
        int[] ret = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ret[i] = tmp[fields[i]];
        }

        return ret;
    }

    /**
     * Values are written into fields only when the text of field already equals value, or when
     * field is negative. With lastField of 0 or more, the result is cut just before that field, if
     * the line has it.
     */
    public static String replace(String line, int field, String value,
            int[] fields, String[] values, int lastField) {
        int maxField = field;
        if (maxField < lastField) {
            maxField = lastField;
        }
        if (null != fields) {
            for (int i = 0; i < fields.length; i++) {
                if (maxField < fields[i]) {
                    maxField = fields[i];
                }
            }
        }
        int[] indexes = indexes(line, maxField + 2);
        boolean replaceFlag = true;
        if (0 <= field) {
            int begin = indexes[field];
            String check = null;
            // 指定フィールドが存在しない場合
            if (-1 == begin) {
                check = "";
            } else {
                // 最後(行末)のフィールドの場合
                int end = indexes[field + 1];
                if (-1 == end) {
                    end = line.length();
                    if (',' == line.charAt(end - 1)) {
                        end -= 1;
                    }
                } else {
                    end -= 1;
                }
                check = line.substring(indexes[field], end);
            }
            // The check compares raw text, so a quoted field matches only a value that carries the
            // same quotes.
            replaceFlag = check.equals(value);
        }

        StringBuffer buf = new StringBuffer(line);
        // オフセット用
        int offset = 0;
        if (replaceFlag && null != fields) {
            // Edits run from the last array entry to the first. With fields in ascending order,
            // each edit lies after those still pending, so the starts taken from the original line
            // stay valid.
            for (int i = fields.length - 1; 0 <= i; i--) {
                int f = fields[i];
                // 指定フィールドが存在しない場合
                if (-1 == indexes[f]) {
                    continue;
                } else {
                    // 最後(行末)のフィールドの場合
                    int end = indexes[f + 1];
                    if (-1 == end) {
                        end = line.length();
                        if (',' == line.charAt(end - 1)) {
                            end -= 1;
                        }
                    } else {
                        end -= 1;
                    }
                    // offset sums every replacement's length change and shifts the cut. Example:
                    // a,bb,c with fields {1}, values {X} and lastField 2: field 1 spans 2 to 4,
                    // offset is 1 - 2 = -1, the buffer becomes a,X,c, and the cut at 5 - 1 = 4
                    // returns a,X, with its comma.
                    offset += values[i].length() - (end - indexes[f]);
                    buf.replace(indexes[f], end, values[i]);
                }
            }
        }

        // A lastField missing from the line (index -1) cuts nothing.
        if (lastField < 0 || -1 == indexes[lastField]) {
            return buf.toString();
        } else {
            return buf.substring(0, indexes[lastField] + offset);
        }
    }

    public static long offsetOf(String line, int field, long lineOffset) {
        return -1;
    }

    public static long[] offsets(String line, long lineOffset) {
        return null;
    }

    public static long[] offsets(String line, int fieldCount, long lineOffset) {
        return null;
    }

    public static long[] offsets(String line, int[] fields, long lineOffset) {
        return null;
    }
}
