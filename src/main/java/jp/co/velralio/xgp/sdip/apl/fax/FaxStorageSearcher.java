package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.TimeZone;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.FaxStorageCond;

/**
 * Search conditions for the fax storage.
 */
public class FaxStorageSearcher {

	/**
	 * Passes the stored faxes that are not dated before the filter's reception time.
	 */
	public static final class FaxStorageSearchCriteria implements FaxStorageCond {

		private final ReceptionTimeFilter filter;

		public FaxStorageSearchCriteria(final ReceptionTimeFilter filter) {
			this.filter = filter;
		}

		public final boolean searchExec(final FaxStorage storage) {
			filter.getReceptFrom().setTimeZone(TimeZone.getDefault());
			return !storage.getDate().before(filter.getReceptFrom().getTime());
		}
	}
}
