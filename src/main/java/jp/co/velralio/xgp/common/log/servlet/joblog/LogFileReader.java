package jp.co.velralio.xgp.common.log.servlet.joblog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * ログファイルを読み取るクラスです。
 */
class LogFileReader {

    /**
     * ファイル読み出しのバッファのサイズ（32K）を保持する
     */
    protected static final int BUFFER_SIZE = 32 * 1024;

    /**
     * ログのファイルの絞り込みフィルタ
     */
    protected class LogFileFilter implements FilenameFilter {

        // フィルタ対象ログタイプ文字
        private String logtype = null;

        /**
         * コンストラクタ
         * 
         * @param logtype ログタイプ (例. joblog)
         */
        public LogFileFilter(String logtype) {
            this.logtype = logtype;
        }

        /**
         * ファイルを受け入れるかチェック
         * @param dir DIR
         * @param filename ファイル名
         * @return 指定されたファイルが受け入れられる場合は、trueが返されます。<br>
         *         指定されたファイルを拒否する場合は、falseが返されます。<br>
         */
        public boolean accept(File dir, String filename) {

            // ログタイプ文字を含む場合は受け入れる
            if (-1 != filename.indexOf(logtype)) {
                // The match is a case-sensitive substring test anywhere in the name, so "joblog"
                // also accepts any name that merely contains it.
                return true;
            }
            return false;
        }
    }

    /**
     * 日付を基にログファイルを生成します。
     * @param path ファイルパス
     * @param logname ログ名
     * @param datestr 日付文字列
     * @return ログのファイル
     */
    protected File makeLogFile(String path, String logname, String datestr) {
        FastDateFormat fdf = FastDateFormat.getInstance("yyyyMMdd",
                TimeZone.getDefault());
        // datestr must be decimal epoch milliseconds, formatted in the JVM default zone; the file
        // name is then the yyyyMMdd date, the log name and ".log", such as "<yyyyMMdd>joblog.log".
        datestr = fdf.format(new Date(Long.parseLong(datestr)));

        StringBuffer filepath = new StringBuffer(datestr);
        filepath.append(logname);
        filepath.append(".log");

        return new File(path, filepath.toString());
    }

    /**
     * CSVの項目位置を取得します。
     * @param bline チェック対象文字列
     * @param countColumn カラムの数
     * @return CSVの項目との間にカンマがある整数値の配列
     */
    protected int[] getCSVColumnIndex(String bline, int countColumn) {

        // 各カラムの開始位置を求める
        int[] result = new int[countColumn];
        // Each entry is one past the previous comma, so "a,bb,c" with 3 columns gives {0, 2, 5}.
        // countColumn must be at least 1.
        result[0] = 0;
        for (int i = 1; i < countColumn; i++) {
            result[i] = bline.indexOf(",", result[i - 1]) + 1;
        }
        return result;
    }

    /**
     * 日付文字列を返します。
     * @param lTime 日付の値
     * @param tz タイムゾーン
     * @param format ユーザが指定した文字列表現用書式
     * @return 日付文字列
     */
    protected String dateToString(long lTime, TimeZone tz, String format) {
        FastDateFormat fdf = FastDateFormat.getInstance(format, tz);
        return fdf.format(new Date(lTime));
    }

    /**
     * タイムゾーン情報のためのタイムゾーンを取得します。
     * @param timeZoneOffset タイムゾーンオフセット値(分)
     * @return タイムゾーン情報 (timeZoneOffset引数に、-1が指定された場合はnullが戻ります。)
     */
    protected TimeZone getTimeZone(int timeZoneOffset) {
        // タイムゾーン(クライアントから渡される場合とローカルの場合とで決定
        if (-1 == timeZoneOffset) {
            return null;
        }
        // The sign is inverted: a positive offset in minutes gives GMT minus, so 540 gives
        // "GMT-09:00" and -330 gives "GMT+05:30".
        String gmtsubstr = (timeZoneOffset >= 0) ? "-" : "+";
        timeZoneOffset = (timeZoneOffset >= 0)
                    ? timeZoneOffset : -timeZoneOffset;

        String htmp = "00" + (timeZoneOffset / 60);
        String mtmp = "00" + (timeZoneOffset % 60);
        htmp = htmp.substring(htmp.length() - 2);
        mtmp = mtmp.substring(mtmp.length() - 2);

        TimeZone tz = TimeZone.getTimeZone("GMT" + gmtsubstr + htmp
                + ":" + mtmp);

        return tz;
    }

    /**
     * 日付をタイムゾーンを変更して置換します。
     * @param target      置換対象文字列
     * @param startIndex    置換開始位置
     * @param endIndex    置換終了位置
     * @param tz         タイムゾーン
     * @param format    ユーザ指定文字列表現用書式
     */
    protected void replaceDateColumnWithLocalTime(
            StringBuffer target,
            int startIndex, int endIndex,
            TimeZone tz, String format) {
        long ltime;

        // 置換対象項目を日付に置換
        ltime = Long.parseLong(
                target.substring(startIndex, endIndex - 1));
        // endIndex - 1 leaves the last character in place, so passing the next column's start
        // keeps the separating comma. The column text must be decimal epoch milliseconds.
        target.replace(startIndex, endIndex - 1,
                dateToString(ltime, tz, format));
    }
}
