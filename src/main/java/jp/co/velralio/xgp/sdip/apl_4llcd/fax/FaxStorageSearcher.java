/*
 * Filters fax storage entries by date. The nested condition compares each entry's date with the
 * Calendar in a shared holder and accepts entries that are not earlier than it. The holder is read
 * on every call, so replacing its Calendar moves the cutoff for later searches.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.util.TimeZone;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.FaxStorageCond;

/**
 * FaxStorageに関して条件をかけて検索を行うためのクラスです。<br>
 *
 */
public class FaxStorageSearcher {

	/**
	 * 日付によるFAX文書の検索条件クラス<br>
	 * 処理中のCalendarホルダーを持ち、日付の比較をして結果を返します。<br>
	 *
	 */
	static final class DateBeforeFilter implements FaxStorageCond {

		/**
		 * 処理中のCalendarホルダ
		 */
		private CalendarHolder dateHolder;

		/**
		 * コンストラクタ
		 * @param holder 処理中のCalendarホルダ
		 */
		DateBeforeFilter(final CalendarHolder holder) {
			this.dateHolder = holder;
		}

		/**
		 * {@inheritDoc}<br>
		 * searchExecメソッドは指定されたFaxStorageの日付が本クラスのCalendarホルダーの日時より前でない場合に限りtrueを返します。<br>
		 */
		public final boolean searchExec(final FaxStorage storage) {
			// Each call resets the held Calendar's time zone to the JVM default, which changes the
			// shared Calendar object; an empty holder throws NullPointerException here.
			dateHolder.getCalendar().setTimeZone(TimeZone.getDefault());
			// An entry dated exactly at the cutoff is not before it, so it is accepted.
			if (storage.getDate().before(dateHolder.getCalendar().getTime())) {
				return false;
			} else {
				return true;
			}
		}
	}
}
