package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.util.ArrayList;

import jp.co.velralio.xgp.common.log.appender.joblog.ByteArrays;
import jp.co.velralio.xgp.common.log.appender.joblog.Formatter;

/**
 * <code>OffsetCache</code> クラスは、オフセット・キャッシュを 管理する。
 * 
 */
final class OffsetCache {

	/** キャッシュエントリの最大数 */
	private int maxEntries;

	/** List 型でキャッシュエントリーを格納 */
	private ArrayList entries;

	/**
	 * コンストラクタ
	 */
	public OffsetCache() {
		// At most 100 jobs keep cached offsets; the oldest added are dropped first.
		this.maxEntries = 100;
		this.entries = new ArrayList();
	}

	/**
	 * オフセットキャッシュをクリアする。<br>
	 */
	public final synchronized void clear() {
		this.entries.clear();
	}

	/**
	 * 指定のジョブ ID に対応するバイトオフセットの取得を 行う。<br>
	 * 
	 * @param jobId
	 *            ジョブ ID
	 * @return {@code long[]} オフセット一覧
	 */
	public final synchronized long[] getOffsets(String jobId) {
		OffsetEntry e;
		long[] vals;

		// Searched from newest to oldest; job IDs match ignoring case.
		for (int i = this.entries.size() - 1; 0 <= i; i--) {
			e = (OffsetEntry) this.entries.get(i);
			if (e.getFileName().equalsIgnoreCase(jobId)) {
				vals = e.getOffsets();
				return vals;
			}
		}
		return null;
	}

	/**
	 * オフセット一覧をキャッシュする。<br>
	 * 
	 * @param jobId
	 *            ジョブ ID
	 * @param offsets
	 *            オフセット一覧
	 */
	public final synchronized void putOffsets(String jobId, long[] offsets) {
		this.entries.add(new OffsetEntry(jobId, offsets));

		if (this.entries.size() > this.maxEntries) {
			// Removes from the front, where the oldest entries sit.
			for (int i = this.entries.size() - this.maxEntries; 0 < i; i--) {
				this.entries.remove(0);
			}
		}
	}

	/**
	 * ログ行からオフセット一覧を算出してキャッシュする。<br>
	 * 
	 * @param jobId
	 *            ジョブ ID
	 * @param origin
	 *            オフセット
	 * @param csv
	 *            ログ行
	 * @param overwrite
	 *            上書き箇所
	 */
	public final synchronized void recordOffsets(String jobId, long origin,
			String csv, int[] overwrite) {
		OffsetEntry e;
		long[] vals;
		int[] poss;
		int[] cols;
		int i;
		int index;

		// Any old entry for the job is removed before the new one is added, so each job holds at
		// most one entry.
		for (int j = 0; j < this.entries.size(); j++) {
			e = (OffsetEntry) this.entries.get(j);
			if (e.getFileName().equalsIgnoreCase(jobId)) {
				this.entries.remove(j);
				break;
			}
		}

		// The last overwrite index is taken as the largest, so overwrite must be in ascending
		// order.
		poss = Formatter.getCSVColumnIndexes(csv,
				(overwrite[overwrite.length - 1]) + 1);

		// キャッシュ対象が含まれる文字位置一覧を作成。
		cols = new int[overwrite.length];
		for (i = 0; i < overwrite.length; i++) {
			// poss 配列はカラム (カラムデータ) の位置一覧。この内から、アプリが求めている
			// 部分だけを抜き出す！
			index = overwrite[i];
			cols[i] = poss[index];
		}

		// それらの文字位置からバイトオフセットを計算する。
		vals = new long[overwrite.length];
		for (i = 0; i < overwrite.length; i++) {
			vals[i] = origin;
			// Example: origin 1000 with 12 UTF-8 bytes before the column gives offset 1012.
			vals[i] += ByteArrays.getByteLength(csv, cols[i]);
		}

		putOffsets(jobId, vals);
	}

	/**
	 * <code>OffsetEntry</code> クラスは、オフセットのキャッシュ を管理する。<br>
	 */
	private final class OffsetEntry {

		/** キー名 */
		private String fileName;
		/** オフセット一覧 */
		private long[] offsets;

		/**
		 * コンストラクタ
		 * 
		 * @param fileName
		 *            キー名
		 * @param offsets
		 *            オフセット一覧
		 */
		public OffsetEntry(String fileName, long[] offsets) {
			this.fileName = fileName;
			this.offsets = offsets;
		}

		/**
		 * キー名を取得する。<br>
		 * 
		 * @return キー名
		 */
		public final String getFileName() {
			return this.fileName;
		}

		/**
		 * オフセット一覧を取得する。<br>
		 * 
		 * @return オフセット一覧
		 */
		public final long[] getOffsets() {
			return this.offsets;
		}

	}
}
