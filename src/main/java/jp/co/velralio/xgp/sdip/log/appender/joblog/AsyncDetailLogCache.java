/*
 * Throttles detail-log records per job ID and plugin index pair, matched case-insensitively, and
 * caps the size of that tracking list. add decides whether a record passes, trim ages entries out
 * and enforces the cap, and both lock on the instance.
 */
package jp.co.velralio.xgp.sdip.log.appender.joblog;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;

public class AsyncDetailLogCache {
	/**
	 * Ordered oldest first, because an entry that passes again is moved to the end; trim relies on
	 * this order.
	 */
	private ArrayList entries = new ArrayList();
	private int diffTime;
	private int maxEntries;

	private AsyncDetailLogCache() {

	}

	public AsyncDetailLogCache(int diffTime, int maxEntries) {
		this.diffTime = diffTime;
		this.maxEntries = maxEntries;
	}

	public int getSize() {
		return this.entries.size();
	}

	public synchronized boolean add(SdipDetailLogInfo detailLogInfo) {
		boolean allow = true;
		String jobID = detailLogInfo.getJobId();
		String pluginIndex = detailLogInfo.getPluginIndex();

		if(null == jobID || null == pluginIndex) {
			return true;
		}

		String status = detailLogInfo.getStatus();
		long now = System.currentTimeMillis();

		// A non-processing status ends the pair's throttling by dropping its entry, and the record
		// always passes.
		if(!status.equalsIgnoreCase(SdipDetailLogInfo.STATUS_PROCESSING)) {
			Iterator it = this.entries.iterator();
			while(it.hasNext()) {
				CacheEntry eachEntry = (CacheEntry) it.next();
				if(eachEntry.jobId.equalsIgnoreCase(jobID) && eachEntry.pluginIndex.equalsIgnoreCase(pluginIndex)) {
					it.remove();
					break;
				}
			}
			return true;
		}

		boolean found = false;
		for(int i = 0; found == false && i < this.entries.size(); ++i) {
			CacheEntry eachEntry = (CacheEntry) this.entries.get(i);

			if(eachEntry.jobId.equalsIgnoreCase(jobID)&& eachEntry.pluginIndex.equalsIgnoreCase(pluginIndex)) {
				found = true;

				long diff = now - eachEntry.lastAccess;
				// With diffTime 1000, a processing record 400 ms after the last accepted one is
				// rejected, while one at 1200 ms passes and resets lastAccess.
				if(diff >= this.diffTime) {
					eachEntry.lastAccess = now;
					this.entries.remove(i);
					this.entries.add(eachEntry);
				}
				else {
					allow = false;
				}
			}
		}

		// The first processing record of a pair always passes.
		if(!found) {
			CacheEntry ce = this.new CacheEntry();
			ce.jobId = jobID;
			ce.pluginIndex = pluginIndex;
			this.entries.add(ce);
		}

		return allow;
	}

	public synchronized void trim() {
		long now = System.currentTimeMillis();
		Iterator it = this.entries.iterator();
		while(it.hasNext()) {
			CacheEntry ce = (CacheEntry) it.next();
			long diff = now - ce.lastAccess;
			if(diff >= this.diffTime) {
				it.remove();
			}
		}

		int size = this.entries.size();
		// With 105 entries left and maxEntries 100, the 5 oldest are removed from the front.
		int extra = size - this.maxEntries;
		if(extra > 0) {
			for(int i = 0; i < extra; ++i) {
				this.entries.remove(0);
			}
		}

		this.entries.trimToSize();
	}

	private final class CacheEntry {
		private long lastAccess = System.currentTimeMillis();
		public String jobId;
		public String pluginIndex;

		CacheEntry() {
		}
	}

}
