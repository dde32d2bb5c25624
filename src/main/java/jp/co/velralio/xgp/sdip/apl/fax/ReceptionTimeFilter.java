package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.Calendar;

/**
 * Holds the reception time from which stored faxes are searched
 * (FaxStorageSearcher.FaxStorageSearchCriteria).
 */
public class ReceptionTimeFilter {

	/**
	 * Null until setReceptFrom is called. The Calendar is held by reference, not copied.
	 */
	private Calendar receptFrom;

	public void setReceptFrom(final Calendar calendar) {
		this.receptFrom = calendar;
	}

	public Calendar getReceptFrom() {
		return receptFrom;
	}
}
