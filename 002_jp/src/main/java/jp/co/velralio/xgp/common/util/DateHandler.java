/*
 * Formats and parses date-time strings against a time zone ID and a SimpleDateFormat pattern, with
 * UTC in DEFAULT_UTC_PATTERN as the default. Every public method funnels into convertToDate for
 * parsing and convertToString for formatting. Both helpers reuse one SimpleDateFormat per thread
 * and reapply the pattern and zone on each call. An invalid pattern or unparseable text gives
 * null, except in convertUTCByTimeDiff, which hands back its input; null arguments reaching the
 * helpers raise NullPointerException.
 */
package jp.co.velralio.xgp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>
 * 日時関連のハンドラー
 * </p>
 * <p>
 * UTCでの現在の時刻を得たり、ある時刻を別の時刻に変換する関数を提供する。
 * 文字列による変数で表した時刻を変換する場合は、対象の標準時間帯を表すTimeZoneIDと、出力の時刻をフォーマットを表す文字列をパラメータとして与えること。
 * </p>
 */

public class DateHandler {
	/**
	 * UTC時刻デフォルトフォーマット(yyyyMMdd'T'HHmmss'Z')
	 */
	public static final String DEFAULT_UTC_PATTERN = "yyyyMMdd'T'HHmmss'Z'";

	/**
	 * タイムゾーン UTC
	 */
	public static final String UTC_TIME_ZONE = "UTC";

	/**
	 * タイムゾーン GMT
	 */
	public static final String GMT_TIME_ZONE = "GMT";

	/**
	 * ThreadLocal SimpleDateFormat
	 */
	private static final ThreadLocal THREAD_LOCAL_SIMPLE_DATE_FORMAT = new ThreadLocal() {
		// Runs once per thread on its first get, so each thread owns a separate SimpleDateFormat;
		// an instance is not safe to share across threads, and this avoids locking.
		protected synchronized Object initialValue() {
			return new SimpleDateFormat();
		}
	};

	/**
	 * 現在時刻をUTCで取得します。
	 *
	 * @return
	 */
	public static String getUTC() {
		return convertToString(new Date(), UTC_TIME_ZONE, DEFAULT_UTC_PATTERN);
	}

	/**
	 * 現在取得します。
	 *
	 * @param timeZone
	 * @param pattern
	 * @return
	 * @throws NullPointerException
	 */
	public static String getCurrentTime(String timeZone, String pattern)
			throws NullPointerException {
		// An unrecognised zone ID falls back to GMT through TimeZone.getTimeZone, while a pattern
		// SimpleDateFormat rejects makes the result null.
		return convertToString(new Date(), timeZone, pattern);
	}

	/**
	 * 引数で指定された時刻の文字列を返します。
	 *
	 * @param date
	 * @param timeZone
	 * @param pattern
	 * @return 成功した場合は文字列、失敗した場合はnull.
	 * @throws NullPointerException
	 *             いづれかの引数にnullを渡した場合
	 */
	public static String getTime(Date date, String timeZone, String pattern)
			throws NullPointerException {
		return convertToString(date, timeZone, pattern);
	}

	/**
	 * UTCで指定された時刻を、指定の時間帯・フォーマットの文字列に変換して返す。
	 * @param dateTime
	 * @param timeZone
	 * @param pattern
	 * @return
	 * @throws NullPointerException
	 */
	public static String convertUTC(String dateTime, String timeZone, String pattern)
			throws NullPointerException {
		// dateTime is parsed with DEFAULT_UTC_PATTERN in UTC; text that fails to parse gives null.
		return _convertTime(dateTime, UTC_TIME_ZONE, DEFAULT_UTC_PATTERN, timeZone, pattern);
	}
	/**
	 * UTCで指定された時刻に時間差を加算し、UTCで指定フォーマットの文字列に変換して返す。
	 * @param dateTime
	 * @param hourDiff
	 * @param pattern
	 * @return
	 * @throws NullPointerException
	 */
	public static String convertUTCByTimeDiff(String dateTime, String hourDiff, String pattern)
			throws NullPointerException {
		if (dateTime == null || hourDiff == null || pattern == null) {
			throw new NullPointerException();
		}
		Date date = convertToDate(dateTime, UTC_TIME_ZONE, DEFAULT_UTC_PATTERN);
		String res = null;
		if (date != null) {
			int hour = 0;
			boolean chkFlg = true;
			try {
				// Any integer is accepted, and negative ones move the time back; text that is not
				// an integer skips the shift.
				hour = Integer.parseInt(hourDiff);
			} catch (NumberFormatException e) {
				chkFlg = false;
			}
			if (chkFlg) {
				Calendar clndr = Calendar.getInstance(TimeZone
						.getTimeZone(UTC_TIME_ZONE));
				clndr.setTime(date);
				// The shift is applied to the instant and the result is formatted in UTC, so an
				// hourDiff of 9 turns a 23:00 reading into 08:00 of the following day.
				clndr.add(Calendar.HOUR, hour);
				res = convertToString(clndr.getTime(), UTC_TIME_ZONE, pattern);
			}
		}
		// res is still null when dateTime did not parse, hourDiff was not an integer, or pattern
		// was rejected; in each case the original dateTime is returned.
		if (res == null) {
			res = dateTime;
		}
		return res;
	}

	/**
	 * 引数で指定されたその変換元時刻フォーマットに従った文字列と、その標準時間帯のIDを引数を元として、別の時間フォーマットの文字列に変換して返す。
	 *
	 * @param datetime
	 *            変数が表す時間
	 * @param origTimeZone
	 *            変数の変換元の時間帯 (java.util.TimeZone参照)
	 * @param origPattern
	 *            変数の変換元のフォーマット文字列
	 * @param timeZone
	 *            変換先の時間帯 (java.util.TimeZone参照)
	 * @param pattern
	 *            変換先のフォーマット文字列 <br>
	 *            詳細はSimpleDateFormatを参照
	 * @return 変換後の時間を表す文字列
	 * @see java.text.SimpleDateFormat
	 * @throws NullPointerException
	 *             いづれかの引数にnullを渡した場合
	 */
	public static String convertTime(String datetime, String origTimeZone,
			String origPattern, String timeZone, String pattern)
			throws NullPointerException {
		return _convertTime(datetime, origTimeZone, origPattern, timeZone,
				pattern);
	}

	/**
	 * 引数で指定されたその時刻フォーマットに従った文字列と、その標準時間帯のIDを元として、UTCでの時間の文字列に変換して返す。
	 *
	 * @param datetime
	 * @param timeZone
	 * @param pattern
	 * @return 変換の結果が成功した場合変換後の時間を表す文字列、失敗した場合はnull.
	 * @throws NullPointerException
	 *             いづれかの引数にnullを渡した場合
	 */
	public static String convertToUTC(String datetime, String timeZone,
			String pattern) throws NullPointerException {
		return _convertTime(datetime, timeZone, pattern, UTC_TIME_ZONE, DEFAULT_UTC_PATTERN);
	}

	/**
	 * 引数で指定されたCalendarオブジェクトの時刻をＵＴＣ文字列に変換して返す
	 *
	 * @param cal
	 *            Calendarオブジェクト(Nullの場合は現在の時刻を設定)
	 * @return UTC形式の日時文字列
	 */
	public static String convertToUTC(Calendar cal) {
		// A null calendar stands for now; only the instant is used, so the calendar's own zone
		// does not affect the UTC text.
		Date date;
		if (cal == null) {
			cal = Calendar.getInstance();
			date = cal.getTime();
		} else {
			date = cal.getTime();
		}
		return convertToString(date, UTC_TIME_ZONE, DEFAULT_UTC_PATTERN);
	}

	/**
	 * 引数で指定された標準時間帯IDと時間フォーマットの文字列から、Calendarオブジェクトを取得する.
	 *
	 * @param datetime
	 * @param timeZone
	 *            (java.util.TimeZone参照)
	 * @param pattern
	 *            <br>
	 *            詳細はSimpleDateFormatを参照
	 * @return
	 * @throws NullPointerException
	 */
	public static Calendar convertToCalendar(String datetime, String timeZone,
			String pattern) throws NullPointerException {

		if (datetime == null || timeZone == null || pattern == null) {
			throw new NullPointerException();
		}

		// If parsing fails, null is returned.
		Date date = convertToDate(datetime, timeZone, pattern);
		if (date == null) {
			return null;
		}
		// The calendar is set to the zone used for parsing, so its field getters read the same
		// wall-clock values as the input text.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		calendar.setTime(date);

		return calendar;
	}

	/**
	 * Parses with the source zone and pattern, then formats with the target ones; the result is
	 * null when parsing fails or either pattern is rejected.
	 */
	private static String _convertTime(String datetime, String origTimeZone,
			String origPattern, String timeZone, String pattern)
			throws NullPointerException {

		if (datetime == null || origTimeZone == null || origPattern == null
				|| timeZone == null || pattern == null) {
			throw new NullPointerException();
		}

		String result = null;
		Date date = convertToDate(datetime, origTimeZone, origPattern);
		if (date != null) {
			result = convertToString(date, timeZone, pattern);
		}

		return result;
	}

	private static Date convertToDate(String datetime, String timeZone,
			String pattern) throws NullPointerException {

		if (datetime == null || pattern == null || timeZone == null) {
			throw new NullPointerException();
		}

		// The per-thread instance still carries the pattern and zone from its last use on this
		// thread, so both are set again before parsing.
		SimpleDateFormat sdf = (SimpleDateFormat) THREAD_LOCAL_SIMPLE_DATE_FORMAT.get();
		boolean res = true;
		try {
			sdf.applyPattern(pattern);
		} catch (IllegalArgumentException e) {
			// パターン不正
			res = false;
		}

		Date date = null;
		if (res) {
			// The instance keeps SimpleDateFormat's default lenient mode, so an out-of-range value
			// such as month 13 rolls over into the next year instead of failing.
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
			try {
				date = sdf.parse(datetime);
			} catch (ParseException e) {
				// 型不正
			}
		}
		return date;
	}

	private static String convertToString(Date date, String timeZone,
			String pattern) throws NullPointerException {

		if (date == null || pattern == null || timeZone == null) {
			throw new NullPointerException();
		}

		// As in convertToDate, the pattern and zone are reapplied because an earlier call on this
		// thread may have changed them.
		SimpleDateFormat sdf = (SimpleDateFormat) THREAD_LOCAL_SIMPLE_DATE_FORMAT.get();
		boolean res = true;
		try {
			sdf.applyPattern(pattern);
		} catch (IllegalArgumentException e) {
			// パターン不正
			res = false;
		}

		String result = null;
		if (res) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
			result = sdf.format(date);
		}
		return result;
	}
}
