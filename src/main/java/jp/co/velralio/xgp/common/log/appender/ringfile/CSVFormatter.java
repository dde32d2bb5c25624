/*
 * Turns a SystemLogInfo into one CSV line for RingFile: fourteen fields, each followed by a comma,
 * so the line ends with a comma. Both dates appear twice, first as GMT text and at the end as
 * epoch milliseconds. Note, source and position are quoted and escaped, and the other fields are
 * written bare.
 */
package jp.co.velralio.xgp.common.log.appender.ringfile;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.commons.lang.time.FastDateFormat;

class CSVFormatter {

    /**
     * 指定されたログ情報をCSV形式のデータに変換する。
     *
     * 引用符付きの項目では、制御文字は半角スペースに置き換えられる。
     * "は""になるように置き換えられる。
     *
     * @param linfo {@link SystemLogInfo} この情報からCSV形式の情報を作成する。
     * @return CSV形式にしたデータ
     */
    public static StringBuffer format(SystemLogInfo linfo) {
        StringBuffer buf = new StringBuffer(1024);
        // Each write call picks the String, Integer or Calendar overload that matches the getter's
        // type; a null String or Calendar gives an empty field.
        CSVFormatter.write(buf, linfo.getPkey());
        buf.append(",");
        CSVFormatter.write(buf, linfo.getLogId());
        buf.append(",");
        CSVFormatter.write(buf, dateToUTCString(linfo.getCreateDate()));
        buf.append(",");
        CSVFormatter.write(buf, dateToUTCString(linfo.getRegistrationDate()));
        buf.append(",");
        CSVFormatter.write(buf, linfo.getJobId());
        buf.append(",");
        CSVFormatter.write(buf, linfo.getLevel());
        buf.append(",");
        CSVFormatter.write(buf, linfo.getComponentID());
        buf.append(",");
        // Concatenating onto an empty string sends the codes through the String overload whatever
        // their type.
        CSVFormatter.write(buf, "" + linfo.getErrorCode());
        buf.append(",");
        CSVFormatter.write(buf, "" + linfo.getActionCode());
        buf.append(",");        
        CSVFormatter.writeQuote(buf, linfo.getNote());
        buf.append(",");
        CSVFormatter.writeQuote(buf, linfo.getSource());
        buf.append(",");
        CSVFormatter.writeQuote(buf, linfo.getPosition());
        buf.append(",");
        CSVFormatter.write(buf, linfo.getCreateDate());
        buf.append(",");
        CSVFormatter.write(buf, linfo.getRegistrationDate());
        buf.append(",");

        return buf;
    }

    private static String dateToUTCString(Calendar date) {
        if (null != date) {
            String result = "";
            String tmp = "yyyy-MM-dd HH:mm:ss.SSS";
            // Formats in GMT whatever the Calendar's own zone, to the millisecond; a null date
            // gives an empty field.
            FastDateFormat fdf = FastDateFormat.getInstance(tmp, TimeZone.getTimeZone("GMT"));
            result = fdf.format(date.getTime());
            return result;
        } else {
            return "";
        }
    }

    /**
     * 指定されたStringの値をquoteなしで書き込む。
     *
     * @param buf 値を書き込むバッファ
     * @param src 書き込みたい値
     * @return 引数のbufに値を書き込み編集後のもの
     */
    private static StringBuffer write(StringBuffer buf, String src) {
        if (null != src) {
            buf.append(src);
        }
        return buf;
    }

    private static StringBuffer write(StringBuffer buf, Integer src) {
        // A null Integer is written as 0 rather than as an empty field.
        if (null != src) {
            buf.append(src.toString());
        } else {
            buf.append("0");
        }
        return buf;
    }

    private static StringBuffer write(StringBuffer buf, Calendar date) {
        if (null != date) {
            // Written as milliseconds since the epoch; a null date leaves the field empty.
            buf.append("" + date.getTime().getTime());
        }
        return buf;
    }

    private static StringBuffer writeQuote(StringBuffer buf, String src) {
        // 最初に"(quote)をつける
        buf.append("\"");

        // Example: a, quote, b, tab gives "a""b " with the tab turned into a space; a null value
        // gives two quote marks and nothing between them.
        if (null != src) {
            int size = src.length();
            for (int i = 0; i < size; i++) {
                char c = src.charAt(i);

                // char が " の場合「"」 => 「""」変換する

                if ('\"' == c) {
                    buf.append("\"\"");
                // char が スペース未満の場合半角スペースに変換
                } else if (c < ' ') {
                    buf.append(" ");
                } else {
                    buf.append(c);
                }
            }
        }

        // 最後に"(quote)をつける
        buf.append("\"");
        return buf;
    }
}
