package jp.co.velralio.xgp.common.log.appender.joblog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.util.CSVHelper;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * フォーマッタクラスのベース.<br>
 */
public class Formatter {
    /**
     * 列の値をデコードする.
     * @param column_name カラム名
     * @param column_value カラムの値
     * @return カラムの値
     */
    public String decodeCSVValue(String column_name, String column_value) {
        return column_value;
    }

    /**
     * 日付をUTC日付文字列に変換する.
     *
     * @param cal 日付オブジェクト
     *
     * @return UTC日付型文字列
     */
    protected static String dateToUTCString(Calendar cal) {
        FastDateFormat format;
        if (null != cal) {
            // Always formats in GMT regardless of the calendar's own time zone; a null calendar
            // gives an empty string.
            format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS",TimeZone.getTimeZone("GMT"));
            return format.format(cal.getTime());
        }
        return "";
    }

    /**
     * CSVフォーマットLIST化処理.
     *
     * @param out   フォーマット対象
     * @param value CSVフォーマットにする値
     * @return CSVフォーマット済みのLIST
     */
    protected static ArrayList write(ArrayList out, String value) {
        if (null != value) {
            out.add(value);
        } else {
            out.add("");
        }
        return out;
    }

    /**
     * CSVフォーマットLIST化処理.
     *
     * @param out   フォーマット対象
     * @param num   CSVフォーマットにする値
     * @return CSVフォーマット済みのLIST
     */
    protected static ArrayList write(ArrayList out, Integer num) {
        // A null Integer is written as 0.
        return write(out, ((null != num ? num.intValue() : 0)));
    }

    /**
     * CSVフォーマットLIST化処理.
     *
     * @param out   フォーマット対象
     * @param num   CSVフォーマットにする値
     * @return CSVフォーマット済みのLIST
     */
    protected static ArrayList write(ArrayList out, int num) {
        long val = num;
        if (val < 0) {
            // Negative values are stored as their magnitude times 1024, e.g. -3 becomes 3072;
            // using long keeps this from overflowing an int.
            val = ((-val) << 10); // 負の値は符号を反転して1024倍する
        }
        out.add("" + val);
        return out;
    }

    /**
     * CSVフォーマットLIST化処理.
     *
     * @param out   フォーマット対象
     * @param cal  CSVフォーマットにする値
     * @return CSVフォーマット済みのLIST
     */
    protected static ArrayList write(ArrayList out, Calendar cal) {
        if (null != cal) {
            long ltime = cal.getTime().getTime();
            String stime;

            // Epoch milliseconds are padded with spaces and cut to 16 characters so every date
            // field has the same width, e.g. 13 digits plus 3 spaces.
            stime = new StringBuffer().append("").append(ltime).append("                ").toString();
            out.add(stime.substring(0, 16));
        } else {
            out.add("");
        }
        return out;
    }

    /**
     * CSVフォーマットLIST化処理.
     *
     * @param out   フォーマット対象
     * @param num   CSVフォーマットにする値
     * @param pad   指定桁に足りない場合は右をpadで埋める。長い場合は切り捨てる。
     * @return CSVフォーマット済みのLIST
     */
    protected static ArrayList writeDigit(ArrayList out, int num, String pad) {
        // The field width equals pad's length; a value longer than that is cut, e.g. 12345 with
        // 4-space pad gives "1234".
        out.add((new StringBuffer().append("").append(num).append(pad)).toString().substring(0, pad.length()));
        return out;
    }

    /**
     * CSVフォーマットLIST化処理(文字列をコーテーションする).
     *
     * @param out   フォーマット対象
     * @param data  CSVフォーマットにする値
     * @return CSVフォーマット済みのLIST
     */
    protected static ArrayList writeQuote(ArrayList out, String data) {
        out.add(CSVHelper.quote(data));
        return out;
    }

    /**
     * CSVレコードから指定カラムの値を取り出す.
     *
     * @param unit_record CSVレコード(行)
     * @param column_no カラム番号
     * @return カラムの値. 取得できない場合は空文字列
     */
    protected static String getCSVColumn(String unit_record, int column_no) {
        int offset, end;

        offset = getCSVColumnIndex(unit_record, column_no);
        // The column must be followed by a comma, so the last column of a row, which has no
        // trailing comma, comes back as "".
        if ((offset >= 0) && ((end = unit_record.indexOf(',', offset)) > 0)) {
            return unit_record.substring(offset, end);
        }
        return "";
    }

    /**
     * インデックス位置を取得する.
     *
     * @param record 文字列
     * @param column_no カラム番号
     * @return インデックス位置. カラムがない場合は-1
     */
    protected static int getCSVColumnIndex(String record, int column_no) {
        int offset = 0;

        // Skips column_no commas; each offset++ steps past the comma to the first character of the
        // next column.
        for (int i = 0; i < column_no ; i++) {
            if (-1 == (offset = record.indexOf(',', offset))) {
                break;
            }
            offset++;
        }
        return offset;
    }

    /**
     * 先頭から指定数のカラムについて、各カラムの先頭インデックスを配列で返す.
     * 存在しないカラムには-1を設定する.
     *
     * @param record 文字列データ
     * @param num カラム数
     * @return カラムの一覧を返す
     */
     public static int[] getCSVColumnIndexes(String record, int num) {
        // Column 0 always starts at 0; num must be at least 1 or writing ind[0] throws.
        int[] ind = new int[num];
        int i;

        ind[0] = 0;
        for (i = 1; i < num ; i++) {
            if (-1 == (ind[i] = record.indexOf(',', ind[i - 1]))) {
                break;
            }
            ind[i]++;
        }
        // Columns after the first missing one are all marked -1.
        for (;i < num ; i++) {
            ind[i] = -1;
        }
        return ind;
    }

    /**
     * 実際のファイルオフセットを取得する.
     *
     * @param record 文字列データ
     * @param column_no カラム位置の配列
     * @param offset オフセット
     * @return オフセットの配列
     */
    public static long[] getCSVColumnByteOffsets(String record, int[] column_no, long offset) {
        long[] out = null;
        int[] ccharindex;
        int[] selcharindex;

        // column_no must be ascending, as only columns up to the last one given are indexed.
        ccharindex = getCSVColumnIndexes(record, column_no[column_no.length - 1] + 1);
        selcharindex = new int[column_no.length];
        for (int i = 0; i < column_no.length; i++) {
            selcharindex[i] = ccharindex[column_no[i]];
        }
        out = new long[column_no.length];
        for (int i = 0; i < column_no.length; i++) {
            out[i] = offset;
            // Converts char position to UTF-8 byte count so the result is a byte offset in the
            // file; a missing column (-1) would make substring throw.
            out[i] += ByteArrays.getByteLength(record, selcharindex[i]); // includes "+1" for offset
        }
        return out;
    }

    /**
     * ジョブステータスをステータスコードに変換する.
     *
     * @param statusMap ジョブステータスのマップ
     * @param status ジョブステータス
     * @return 対応するステータスコード
     */
    protected static int getStatusNumber(Map statusMap, String status) {
        int code;

        try {
            // A null status, an unknown name or a null map all fall through to the catch and give
            // 99.
            code = ((Integer)statusMap.get(status.toLowerCase())).intValue();
        } catch (Exception e) {
            code = 99; // unknown
        }
        return code;
    }

    /**
     * 複数のジョブステータスをステータスコードに変換する.
     *
     * @param status_map ジョブステータスのマップ
     * @param status_array ジョブステータス一覧
     * @return ステータスコード
     */
    protected static int[] getStatusNumber(Map status_map, String[] status_array) {
        int[] status_values = null;

        if (null != status_array) {
            status_values = new int[status_array.length];
            for (int i = 0; i < status_array.length; i++) {
                status_values[i] = getStatusNumber(status_map, status_array[i]);
            }
        }
        return status_values;
    }

    /**
     * ジョブステータスを0パディングされた文字列型のステータスコードに変換する.
     *
     * @param status_map ジョブステータスのマップ
     * @param status_name ジョブのステータス
     * @return 指定ステータスの文字列型のステータスコード
     */
    protected static String getStatusNumberString(Map status_map, String status_name) {
        String padding = "00";

        try {
            String rst_status;
            rst_status = new StringBuffer().append(padding).append(getStatusNumber(status_map, status_name)).toString();
            // Keeps the last two digits, e.g. 5 becomes "05" and 12 stays "12".
            return rst_status.substring(rst_status.length() - 2);
        } catch (Exception e) {
            return "99";
        }
    }

    /**
     * ステータスコードをジョブステータスに変換する.
     *
     * @param status_map ジョブステータスのマップ
     * @param status_number ステータスコード
     * @return ステータスコードに対応ステータス
     */
    protected static String getStatus(Map status_map, String status_number) {
        int status_value;
        int ref_status_value;
        Iterator i;
        String ref_status_name;

        // A null code is treated as 99; a non-numeric code throws NumberFormatException.
        status_value = Integer.parseInt(((null != status_number) ? status_number : "99").trim());
        for (i = status_map.keySet().iterator(); i.hasNext(); ) {
            ref_status_name = (String)i.next();
            // Returns the first name found with this code; if several names share a code, which
            // one wins depends on HashMap iteration order.
            ref_status_value = ((Integer)status_map.get(ref_status_name)).intValue();
            if (ref_status_value == status_value) {
                return ref_status_name;
            }
        }
        return "unknown";
    }
}
