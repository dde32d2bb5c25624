/*
 * Holds one Calendar reference that code in this package can set and read; nothing is copied or
 * checked.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.util.Calendar;

/**
 * 日時情報のホルダークラス<br>
 * 日時情報を保持します。<br>
 *
 */
final class CalendarHolder {

	/**
	 * CalendarHolderが保持するCalendarオブジェクト
	 */
	private Calendar calendar;

	/**
	 * 本クラスが日時情報として保持するCalendarオブジェクトを設定します。
	 * @param calendar 本クラスが保持するCalendarオブジェクト
	 */
	public final void setCalendar(final Calendar calendar) {
		// The reference itself is stored, so later changes to that Calendar are seen by every
		// reader of this holder, and null is accepted.
		this.calendar = calendar;
	}

	/**
	 * 本クラスが日時情報として保持するCalendarオブジェクトを取得します。
	 * @return 本クラスが日時情報として保持するCalendarオブジェクト
	 */
	public final Calendar getCalendar() {
		return this.calendar;
	}
}
