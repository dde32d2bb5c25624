/*
 * Turns one SystemLogInfo into a CSV record of fourteen fields, each followed by a comma,
 * including the last. Plain fields are appended as they are, with null written as empty. Note,
 * source and position are quoted. Both dates appear twice: as GMT text and as epoch milliseconds.
 */
package jp.co.velralio.xgp.common.log.appender.ringfile;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.commons.lang.time.FastDateFormat;

//-----------------------------------------------------------------------
/**
 * システムログCSV変換
 */
final class SystemLogCsv {

	/**
	 * システムログ出力列挙
	 * @param info ログ情報
	 * @return ログ情報
	 */
        
	public static StringBuffer toCsvLine(final SystemLogInfo info) {
		StringBuffer result = new StringBuffer(1024);
		Integer pkey = info.getPkey();
		if (null != pkey) {
			result.append(pkey.toString());
		} else {
			// A missing key is written as 0 rather than left empty.
			result.append("0");
		}
		result.append(",");
		appendField(result, info.getLogId()).append(",");
		appendField(result, formatDate(info.getCreateDate())).append(",");
		appendField(result, formatDate(info.getRegistrationDate())).append(",");
		appendField(result, info.getJobId()).append(",");
        appendField(result, info.getLevel()).append(",");
		appendField(result, info.getComponentID()).append(",");
		appendField(result, new StringBuffer().append("").append(info.getErrorCode()).toString()).append(",");
		appendField(result, new StringBuffer().append("").append(info.getActionCode()).toString()).append(",");
		appendQuoted(result, info.getNote()).append(",");
		appendQuoted(result, info.getSource()).append(",");
        appendQuoted(result, info.getPosition()).append(",");
		appendMillis(result, info.getCreateDate()).append(",");
		appendMillis(result, info.getRegistrationDate()).append(",");
		return result;
	}

	/**
	 * 日付フォーマット
	 * @param calendar 変換対象日付
	 * @return 変換後日付
	 */
	private static String formatDate(final Calendar calendar) {
		if (null != calendar) {
        	// Formats with millisecond precision in GMT, whatever the Calendar's own time zone is;
        	// a null calendar gives an empty field.
        	FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"));
			return format.format(calendar.getTime());
		}
		return "";
	}

	/**
	 * 文字列加工
	 * @param buffer メインバッファ
	 * @param text 投入文字列
	 * @return 加工後文字列
	 */
	private static StringBuffer appendField(StringBuffer buffer, String text) {
		if (null != text) {
			buffer.append(text);
		}
		return buffer;
	}

	/**
	 * ミリ秒取得
	 * @param calendar カレンダー
	 * @return ミリ秒
	 */
	private static StringBuffer appendMillis(StringBuffer buffer, Calendar calendar) {
		if (null != calendar) {
			// Writes the instant as epoch milliseconds; a null calendar leaves the field empty.
			buffer.append(new StringBuffer().append("").append(calendar.getTime().getTime()).toString());
		}
		return buffer;
	}

	/**
	 * 文字列加工
	 * @param buffer メインバッファ
	 * @param text 投入文字列
	 * @return 加工後文字列
	 */
	private static StringBuffer appendQuoted(StringBuffer buffer, String text) {
		buffer.append("\"");
		if (null != text) {
			int length = text.length();
			for (int i = 0; i < length; i++) {
				char ch = text.charAt(i);
				// Embedded quotes are doubled, so a"b is written as "a""b". A null text still
				// produces an empty quoted field "".
				if ('"' == ch) {
					buffer.append("\"\"");
				} else if (ch < 0x20) {
					// Control codes are replaced by space characters.
					buffer.append(" ");
				} else {
					buffer.append(ch);
				}
			}
		}
		buffer.append("\"");
		return buffer;
	}
}
