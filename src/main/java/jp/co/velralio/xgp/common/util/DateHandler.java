package jp.co.velralio.xgp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日時取得・日時変換用ユーティリティクラスです。
 * 文字列からDateに変換し、パターンを指定してDate->文字列に変換します。
 */
public class DateHandler {
    /**
     * デフォルトのUTCタイムパターンです。
     */
    public static final String DEFAULT_UTC_PATTERN = new String("yyyyMMdd'T'HHmmss'Z'");

    /**
     * UTCタイムゾーンです。
     */
    public static final String UTC_TIME_ZONE = new String("UTC");

    /**
     * GMTタイムゾーンです。
     */
    public static final String GMT_TIME_ZONE = new String("GMT");

    /**
     * SimpleDateFormatをスレッドローカルとして保持します。
     */
    private static final ThreadLocal formatters = new ThreadLocal() {
        // Each thread gets its own SimpleDateFormat because the class is not thread-safe. Every
        // parseDate and formatDate call reconfigures the one instance for its thread.
        protected final synchronized Object initialValue() {
            return new SimpleDateFormat();
        }
    };

    /**
     * UTCを返します。
     *
     * @return 現在時刻（UTC・デフォルトフォーマット）
     */
    public static String getUTC() {
        // The default pattern gives 16 characters: 8 date digits, a literal T, 6 time digits and a
        // literal Z.
        return formatDate(new Date(), UTC_TIME_ZONE, DEFAULT_UTC_PATTERN);
    }

    /**
     * 現在時刻を指定されたzoneとpatternに基づき返します。
     *
     * @param zone タイムゾーン
     * @param pattern パターン
     * @return 現在時刻
     * @throws NullPointerException 引数の内、zone、pattern、もしくは両方が指定されていない場合
     */
    public static String getCurrentTime(String zone, String pattern)
        throws NullPointerException {
        return formatDate(new Date(), zone, pattern);
    }

    /**
     * 指定された日時をzoneとpatternに基づき返します。
     *
     * @param date 基準となるjava.util.Date型の日付情報
     * @param zone タイムゾーン
     * @param pattern パターン
     * @return 変換後の日時文字列
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    public static String getTime(Date date, String zone, String pattern)
        throws NullPointerException {
        return formatDate(date, zone, pattern);
    }

    /**
     * デフォルトパターンのUTC日時文字列を指定されたタイムゾーンとパターンに変換します。(無効な場合はnullを返します)
     *
     * @param plaintime コンバートする文字列
     * @param toZone 変換後のタイムゾーン
     * @param toPattern 変換後のパターン
     * @return 変換後の文字列
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    public static String convertUTC(
        String plaintime,
        String toZone,
        String toPattern)
        throws NullPointerException {
        return convertTimeFormat(
            plaintime,
            UTC_TIME_ZONE,
            DEFAULT_UTC_PATTERN,
            toZone,
            toPattern);
    }

    /**
     * デフォルトパターンのUTC日時文字列に時差（時間単位）を加算し、指定されたパターンで返します。
     * 変換できない場合はplaintimeを返します。
     *
     * @param plaintime コンバートする文字列
     * @param timeDiff 時差（時間）の文字列
     * @param toPattern 変換後のパターン
     * @return 変換後の文字列
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    public static String convertUTCByTimeDiff(
        String plaintime,
        String timeDiff,
        String toPattern)
        throws NullPointerException {
        if ((plaintime == null) || (timeDiff == null) || (toPattern == null)) {
            // The null check is done up front because a failed parse skips formatDate. Without it,
            // a null toPattern would simply return plaintime.
            throw new NullPointerException();
        }

        String retVal = null;
        Date dt = parseDate(plaintime, UTC_TIME_ZONE, DEFAULT_UTC_PATTERN);

        if (dt != null) {
            boolean parseFlag = true;
            int timeDiffInt = 0;

            try {
                // A signed value such as "-9" is accepted. Text that is not a whole number, such
                // as "9.5" or "", leaves parseFlag false, and the input is returned as is.
                timeDiffInt = Integer.parseInt(timeDiff);
            } catch (NumberFormatException e) {
                parseFlag = false;
            }

            if (parseFlag) {
                Calendar calen = Calendar.getInstance(TimeZone
                        .getTimeZone(UTC_TIME_ZONE));
                calen.setTime(dt);
                // The shift moves the instant and carries into the date. For example, T150000Z
                // plus 9 gives T000000Z on the next day. A negative value moves back.
                calen.add(Calendar.HOUR, timeDiffInt);

                // Formatting stays in UTC, so the output shows the shifted clock time and not a
                // time in another zone.
                retVal = formatDate(calen.getTime(), UTC_TIME_ZONE, toPattern);
            }
        }

        // The input comes back unchanged when it does not parse, when the offset is not an
        // integer, or when toPattern is invalid.
        if (retVal == null) {
            retVal = plaintime;
        }

        return retVal;
    }

    /**
     * プレーンな日時文字列をfromZone, fromPatternに基づきjava.util.Date型に変換し、
     * さらに変換後のStringを返します。
     * time, fromZone, fromPattern, toZone, toPatternは必須項目です。
     * 無効な日付文字列の場合、nullを返します。
     *
     * @param time プレーンな日時文字列
     * @param fromZone 引数timeのタイムゾーン文字列
     * @param fromPattern 引数timeのパターン文字列
     * @param toZone 変更するタイムゾーン文字列
     * @param toPattern 変更するパターン文字列
     * @return 変換後の文字列
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    public static String convertTime(String time, String fromZone,
            String fromPattern, String toZone, String toPattern)
            throws NullPointerException {
        return convertTimeFormat(
            time,
            fromZone,
            fromPattern,
            toZone,
            toPattern);
    }

    /**
     * プレーンな日時文字列をfromZone, fromPatternに基づきjava.util.Date型に変換し、
     * さらにUTCに変換したStringを返します。
     * 無効な日付文字列の場合、nullを返します。
     *
     * @param plaintime プレーンな日時文字列
     * @param fromZone 引数plaintimeのタイムゾーン文字列
     * @param fromPattern 引数plaintimeのパターン文字列
     * @return 変換後の文字列
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    public static String convertToUTC(
        String plaintime,
        String fromZone,
        String fromPattern)
        throws NullPointerException {
        return convertTimeFormat(
            plaintime,
            fromZone,
            fromPattern,
            UTC_TIME_ZONE,
            DEFAULT_UTC_PATTERN);
    }
    
    
    /**
     * Calendar型オブジェクトを元にUTC形式の文字列に変換して返します。
     *
     * @param calendar UTC形式の文字列に変換するもとになる日時情報（nullの場合は現在時刻）
     * @return 引数calendarから生成されたUTC形式(DEFAULT_UTC_PATTERN,UTC_TIME_ZONE)の文字列
     */
    public static String convertToUTC(Calendar calendar) {

        if (null == calendar) {
            // Only the instant is used, so the zone of the supplied or default Calendar does not
            // affect the UTC result.
            calendar = Calendar.getInstance();
        }

        Date date = calendar.getTime();
        return DateHandler.formatDate(
            date, 
            DateHandler.UTC_TIME_ZONE, 
            DateHandler.DEFAULT_UTC_PATTERN);
    }

    /**
     * プレーンな日時文字列を指定したtimeZone, pattern形式でjava.util.Calendar型オブジェクトに変換して返します。
     *
     * @param time 変換もとになるプレーンな日時文字列
     * @param timeZone 引数timeのタイムゾーン文字列
     * @param pattern 引数timeのパターン文字列
     * @return 指定されたtimeZoneおよびpatternに従って作成されたjava.util.Calendarのオブジェクト
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    public static Calendar convertToCalendar(
        String time,
        String timeZone,
        String pattern)
        throws NullPointerException {
        
        // 引数のバリデーション
        if ((time == null) || (timeZone == null) || (pattern == null)) {
            throw new NullPointerException();
        }

        Date date = parseDate(time, timeZone, pattern);
        if (date == null) {
            // A string that does not match the pattern, or an invalid pattern, gives null rather
            // than an exception.
            return null;
        }
        // The Calendar takes the parse zone, so its field getters report the time as read in that
        // zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTime(date);
        
        return calendar;
    }

    /**
     * プレーンな日時文字列をfromTimeZone, fromPatternに基づきjava.util.Date型に変換し、
     * さらに変換後のtoTimeZone, toPatternに従って日時を再定義し、変換後のStringを返します。
     * すべての引数が必須項目です。
     * 無効な日付文字列の場合、nullを返します。
     *
     * @param time プレーンな日時文字列
     * @param fromTimeZone timeのタイムゾーン文字列
     * @param fromPattern timeのパターン文字列
     * @param toTimeZone 変更するタイムゾーン文字列
     * @param toPattern 変更するパターン文字列
     * @return 変換後の文字列
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    private static String convertTimeFormat(
        String time,
        String fromTimeZone,
        String fromPattern,
        String toTimeZone,
        String toPattern)
        throws NullPointerException {
            
        // 引数のバリデーション
        if (   (time == null)
            || (fromTimeZone == null)
            || (fromPattern == null)
            || (toTimeZone == null)
            || (toPattern == null)) {

            throw new NullPointerException();
        }

        // 指定されたパターンのFormatにより日付変換
        String retVal = null;
        Date dt = parseDate(time, fromTimeZone, fromPattern);
        if (dt != null) {
            // formatDate can also return null, for an invalid toPattern, so a null result does not
            // always mean the input was bad.
            retVal = formatDate(dt, toTimeZone, toPattern);
        }
        
        // 返却
        return retVal;
    }

    /**
     * 指定したzone, pattern形式の文字列をjava.util.Dateクラスのオブジェクトに変換して返します。
     * zone, patternは必須項目です。
     *
     * @param time 変換前のプレーンな日時文字列
     * @param zone 引数timeのタイムゾーン文字列
     * @param pattern 引数timeのパターン文字列
     * @return 変換後の日付。変換できない場合はnull
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    private static Date parseDate(String time, String zone, String pattern)
        throws NullPointerException {

        // 引数のバリデーション
        if ((time == null) || (pattern == null) || (zone == null)) {
            throw new NullPointerException();
        }

        SimpleDateFormat sdf = (SimpleDateFormat) formatters.get();
        Date retVal = null;

        // 指定された形式のパターンを適用
        boolean iaeExists = false;
        try {
            // The pattern and zone are set again on every call, since the per-thread formatter
            // keeps whatever the previous call left. An invalid pattern makes this method return
            // null instead of throwing.
            sdf.applyPattern(pattern);
        } catch (IllegalArgumentException iae) {
            iaeExists = true;
        }

        // パターン適用済みのSimpleFormatにより日付変換
        if (!iaeExists) {
            // An unknown zone ID is not an error here, because TimeZone.getTimeZone falls back to
            // GMT.
            sdf.setTimeZone(TimeZone.getTimeZone(zone));
            try {
                // The formatter is lenient by default, so out-of-range fields roll over instead of
                // failing. Parse may also stop before the end of the text, so trailing characters
                // are ignored.
                retVal = sdf.parse(time);
            } catch (ParseException pe) {
                // 無効な日付文字列、無視
                retVal = null;
            }
        }
        
        return retVal;
    }

    /**
     * java.util.Dateクラスのオブジェクトを指定したzone, pattern形式の文字列に変換して返します。
     * zone, patternは必須項目です。
     *
     * @param date 変換前のjava.util.Dateクラスオブジェクト
     * @param zone 変更するタイムゾーン文字列
     * @param pattern 変更するパターン文字列
     * @return 変換後の文字列。パターンが不正な場合はnull
     * @throws NullPointerException 引数の内、いずれかが指定されていない場合
     */
    private static String formatDate(Date date, String zone, String pattern)
        throws NullPointerException {
            
        // 引数のバリデーション
        if ((date == null) || (pattern == null) || (zone == null)) {
            throw new NullPointerException();
        }

        SimpleDateFormat sdf = (SimpleDateFormat) formatters.get();
        String retVal = null;

        // 指定された形式のパターンを適用
        boolean iaeExists = false;
        try {
            // As in parseDate, the pattern and zone must both be reapplied before use. A bad
            // pattern gives null, which convertUTCByTimeDiff treats as a failed conversion.
            sdf.applyPattern(pattern);
        } catch (IllegalArgumentException iae) {
            iaeExists = true;
        }

        // パターン適用済みのSimpleFormatにより日付変換
        if (!iaeExists) {
            sdf.setTimeZone(TimeZone.getTimeZone(zone));
            retVal = sdf.format(date);
        }
        
        // 返却
        return retVal;
    }
    
}
