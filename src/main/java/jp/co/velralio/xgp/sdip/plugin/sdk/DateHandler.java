package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Calendar;
import java.util.Date;

/**
 * 時刻・タイムゾーンの形式を変換、取得するクラス
 * 
 */
public class DateHandler {
    /**
     * デフォルトのUTCフォーマット。
     */
    public static final String DEFAULT_UTC_PATTERN = "yyyyMMdd'T'HHmmss'Z'";

    /**
     * UTCのタイムゾーン名。
     */
    public static final String UTC_TIME_ZONE = "UTC";

    /**
     * GMTのタイムゾーン名。
     */
    public static final String GMT_TIME_ZONE = "GMT";

    /**
     * 現在日時をUTC形式の文字列で取得する。フォーマットはデフォルトのUTC形式で取得する。
     * 
     * @return 現在日時をUTC形式の文字列
     */
    public static String getUTC() {
        // Each method here forwards unchanged to jp.co.velralio.xgp.common.util.DateHandler. The
        // constants in this class are not passed along, so the pattern the common handler uses is
        // decided there.
        return jp.co.velralio.xgp.common.util.DateHandler.getUTC();
    }

    /**
     * 現在日時を変換して取得する。時刻、タイムゾーンは共に指定する。
     * 
     * @param dateFormat
     *            返却する現在日時のフォーマット
     * @param timeZone
     *            返却する現在日時のタイムゾーン
     * @return 変換後の現在日時
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static String getCurrentTime(String dateFormat, String timeZone)
            throws NullPointerException {
        // The declared NullPointerException for null arguments comes from the common handler; this
        // class does not check its arguments.
        return jp.co.velralio.xgp.common.util.DateHandler.getCurrentTime(
                dateFormat, timeZone);
    }

    /**
     * 指定された時刻を変換して取得する。時刻、タイムゾーンは共に指定する。
     * 
     * @param target
     *            対象の時刻
     * @param dateFormat
     *            返却する日時のフォーマット
     * @param timeZone
     *            返却する日時のタイムゾーン
     * @return 変換後の日時
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static String getTime(Date target, String dateFormat, String timeZone)
            throws NullPointerException {
        return jp.co.velralio.xgp.common.util.DateHandler.getTime(target,
                dateFormat, timeZone);
    }

    /**
     * 指定したフォーマットから、UTCのフォーマットに変換する。時刻、タイムゾーンは共に指定する。
     * 
     * @param target
     *            対象の時刻
     * @param dateFormat
     *            対象時刻のフォーマット
     * @param timeZone
     *            対象時刻のタイムゾーン
     * @return UTC形式の時刻
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static String convertUTC(String target, String dateFormat,
            String timeZone) throws NullPointerException {
        return jp.co.velralio.xgp.common.util.DateHandler.convertUTC(target,
                dateFormat, timeZone);
    }

    /**
     * 指定したフォーマットから、時刻差を指定してUTCフォーマットに変換する。
     * 
     * @param target
     *            対象の時刻
     * @param dateFormat
     *            対象時刻のフォーマット
     * @param diff
     *            時刻差
     * @return UTC形式の時刻
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static String convertUTCByTimeDiff(String target, String dateFormat,
            String diff) throws NullPointerException {
        // diff is passed through as a string; its accepted form is defined by the common handler.
        return jp.co.velralio.xgp.common.util.DateHandler.convertUTCByTimeDiff(
                target, dateFormat, diff);
    }

    /**
     * 時刻、タイムゾーンを共に指定して変換する。
     * 
     * @param target
     *            対象の時刻
     * @param fromDate
     *            変換前のフォーマット
     * @param fromTimeZone
     *            変換前のタイムゾーン
     * @param toDate
     *            変換後のフォーマット
     * @param toTimeZone
     *            変換後のタイムゾーン
     * @return 変換後の時刻
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static String convertTime(String target, String fromDate,
            String fromTimeZone, String toDate, String toTimeZone)
            throws NullPointerException {
        // The source format and time zone describe target; the destination format and time zone
        // describe the result.
        return jp.co.velralio.xgp.common.util.DateHandler.convertTime(target,
                fromDate, fromTimeZone, toDate, toTimeZone);
    }

    /**
     * 時刻、フォーマット、タイムゾーンを指定し、UTCに変換する。
     * 
     * @param target
     *            対象の時刻
     * @param dateFormat
     *            対象の時間フォーマット
     * @param timeZone
     *            対象のタイムゾーン
     * @return UTC時刻の文字列
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static String convertToUTC(String target, String dateFormat,
            String timeZone) throws NullPointerException {
        return jp.co.velralio.xgp.common.util.DateHandler.convertToUTC(target,
                dateFormat, timeZone);
    }

    /**
     * カレンダーをUTC形式の文字列に変換する。
     * 
     * @param target
     *            変換対象のカレンダーの時刻
     * @return UTC変換後の文字列
     */
    public static String convertToUTC(Calendar target) {
        // This is the only conversion without a documented NullPointerException; null handling is
        // left to the common handler.
        return jp.co.velralio.xgp.common.util.DateHandler.convertToUTC(target);
    }

    /**
     * 時刻、フォーマット、タイムゾーンを指定しカレンダーに変換する。
     * 
     * @param target
     *            対象の時刻の文字列
     * @param dateFormat
     *            対象のフォーマット
     * @param timeZone
     *            対象のタイムゾーン
     * @return 変換後のカレンダー
     * @exception NullPointerException
     *                いずれかの引数がnullの場合
     */
    public static Calendar convertToCalendar(String target, String dateFormat,
            String timeZone) throws NullPointerException {
        return jp.co.velralio.xgp.common.util.DateHandler.convertToCalendar(target,
                dateFormat, timeZone);
    }
}
