/*
 * Writes job log records as CSV lines into one file per day and log name under a log directory,
 * and deletes or filters old day files. write picks the day file from the record time and does one
 * of three things: it appends the line, inserts it in generation-time order through a temporary
 * .merge file, or overwrites chosen columns of the job's existing line in place. The byte offsets
 * of those columns come from OffsetCache or from a backward scan of the file. The cache is cleared
 * whenever a file is rewritten or purged. open must run before write, because both write paths
 * reach the file through fileCache, which open creates and close discards.
 */
package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.appender.joblog.CSVFormatter;
import jp.co.velralio.xgp.common.log.appender.joblog.Formatter;
import jp.co.velralio.xgp.common.log.appender.joblog.PurgeSelector;
import jp.co.velralio.xgp.common.log.appender.joblog.ReverseFileReader;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Daily rolling CSV file (CSV形式の日単位回転ログファイル) のロガー 。
 * 
 */
public class DailyRollingFileLogger implements Logger {

	/** ロギングディレクトリ */
	private File logDir = null;
	/** ログ保存日数 */
	private int maxDays;
	/** ファイルキャッシュ */
	private RandomAccessFileCache fileCache = null;
	/** オフセットキャッシュ */
	private OffsetCache offsetCache;

	/**
	 * コンストラクタ
	 * 
	 * @param dir
	 *            ロギングディレクトリ
	 * @param maxDays
	 *            ログ保存日数
	 */
	public DailyRollingFileLogger(String dir, int maxDays) {
		this.offsetCache = new OffsetCache();

		this.logDir = new File(dir);
		this.maxDays = maxDays;

		// mkdirs reports most failures by returning false rather than throwing, so a directory
		// that cannot be created is not reported here; the catch only absorbs rarer errors.
		try {
			this.logDir.mkdirs();
		} catch (Exception e) {
		}
	}

	/**
	 * ログ保存日数を設定する。
	 * 
	 * @param maxDays
	 *            ログ保存日数
	 * @return 保存日数が変更された場合は true
	 */
	public boolean setMaxDays(int maxDays) {
		boolean needFlush;

		// Returns true only when the new value differs from the old one; the new value is stored
		// either way.
		needFlush = (this.maxDays != maxDays);
		this.maxDays = maxDays;

		return (needFlush);
	}

	/**
	 * ロガーを初期化する。<br>
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void open() throws IOException {
		// Until this runs, fileCache is null, and every write path that opens a file through it
		// fails.
		this.fileCache = new RandomAccessFileCache();
	}

	/**
	 * ロガーをクローズする。<br>
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void close() throws IOException {
		// fileCache is dropped even if closing a handle throws, so a later write needs a new open
		// call, and purgeFile then skips closing handles.
		try {
			fileCache.closeAll();
		} finally {
			fileCache = null;
		}
	}

	/**
	 * 指定された日時に対応したファイルを返す。<br>
	 * 
	 * @param name
	 *            ファイル名
	 * @param date
	 *            年月日
	 * @return ファイル
	 */
	private File dailyFile(String name, Calendar date) {
		FastDateFormat sdf;

		// Names use the default time zone, so a record lands in the file of its local calendar
		// day. The eight-digit year-month-day prefix makes file names for one log sort in day
		// order, which purge relies on.
		sdf = FastDateFormat.getInstance("yyyyMMdd", TimeZone.getDefault());

		return new File(this.logDir, sdf.format(date.getTime()) + name + ".log");
	}

	/**
	 * ログ削除を行う。<br>
	 * 
	 * @param names
	 *            ログファイル名一覧
	 * @param selector
	 *            削除判定
	 * @param force
	 *            強制削除フラグ
	 */
	public void purge(String[] names, PurgeSelector selector, boolean force) {
		long cap, now;
		Calendar cal;
		File cfile;
		String capName;
		NameContainsFilter filter;
		String[] entries;

		// A negative retention count means files are kept forever unless the caller forces the
		// purge.
		if (!force) {
			if (maxDays < 0) {
				return;
			}
		}

		// Purging can delete or rewrite files, so cached column offsets could otherwise point at
		// the wrong bytes afterwards.
		this.offsetCache.clear();

		now = System.currentTimeMillis();
		// The cutoff is maxDays whole days before now. The product is computed in long because of
		// 1000L, so a large day count does not overflow int. For maxDays 7, capName is the file
		// name write would give a record from seven days ago.
		cap = now - (maxDays * (1000L * 60 * 60 * 24));

		cal = Calendar.getInstance();
		cal.setTime(new Date(cap));

		for (int i = 0; i < names.length; i++) {
			cfile = dailyFile(names[i], cal);
			capName = cfile.getName();

			// Accepts any file whose name contains the log name anywhere, not only as the part
			// after the date.
			filter = new DailyRollingFileLogger.NameContainsFilter(names[i]);
			entries = logDir.list(filter);

			for (int j = 0; j < entries.length; j++) {
				if (force) {
					purgeFile(entries[j], selector);
				} else {
					// Within one log, names differ only in the leading date, so a plain string
					// comparison orders them by day. The cutoff day's own file compares equal and
					// is kept; only strictly older days are purged.
					if (entries[j].compareTo(capName) < 0) {
						// このファイルは期間外
						purgeFile(entries[j], selector);
					}
				}
			}
		}
	}

	/**
	 * 指定されたファイルに対し、削除処理を行う。<br>
	 * 
	 * @param name
	 *            ファイル名
	 * @param selector
	 *            削除判定
	 */
	private void purgeFile(String name, PurgeSelector selector) {
		File ffile;
		File pfile;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String line;
		boolean empty;

		ffile = new File(this.logDir, name);
		// The cached open handle is closed first, so the file can be deleted or replaced and a
		// later write reopens the new file.
		if (null != fileCache) {
			fileCache.close(ffile);
		}

		// Without a selector the whole file is removed; with one, only the lines it selects are
		// dropped.
		if (null == selector) {
			try {
				ffile.delete();
			} catch (Exception e) {
			}
			return;
		}

		// Kept lines are copied into a side file named after the log with .purge added. That file
		// is deleted first in case an earlier run left it behind.
		pfile = new File(this.logDir, name + ".purge");

		try {
			pfile.delete();
		} catch (Exception e) {
		}

		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(ffile), "UTF-8"), 4096);
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(pfile), "UTF-8"), 4096);

			empty = true;

			// Lines are trimmed, and blank lines and lines starting with # are not copied, so the
			// rewritten file holds only the data lines the selector did not pick.
			while (null != (line = reader.readLine())) {
				line = line.trim();
				if (0 == line.length()) {
					continue;
				}

				if ('#' == line.charAt(0)) {
					continue;
				}

				if (selector.check(line)) {
					continue;
				}

				writer.write(line);
				writer.write("\r\n");

				empty = false;
			}

			// ログファイルを閉じる
			try {
				// Both streams are closed before the delete and rename, so the writer is flushed
				// before the side file takes the log's place.
				reader.close();
			} catch (Exception ignore) {
			}
			reader = null;

			try {
				writer.close();
			} catch (Exception ignore) {
			}
			writer = null;

			try {
				ffile.delete();
			} catch (Exception ignore) {
			}

			// If every line was dropped, the log stays deleted and the empty side file is removed
			// in the finally block.
			if (!empty) {
				pfile.renameTo(ffile);
			}
		} catch (Exception e) {
			// 対応済み
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception ignore) {
				}
			}
			if (null != writer) {
				try {
					writer.close();
				} catch (Exception ignore) {
				}
			}
			// After a successful rename the side file no longer exists. In any other outcome it is
			// removed here, and if copying failed before the delete, the original log is left as
			// it was.
			if (pfile.exists()) {
				try {
					pfile.delete();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * CSV のラインをつなぐ。<br>
	 * 
	 * @param values
	 *            ラインのリスト
	 * @return StringBuffer（ラインをつないだあとの全文字列）
	 */
	private static StringBuffer joinCsvLines(ArrayList values) {
		StringBuffer csb;

		csb = new StringBuffer();

		for (int i = 0; i < values.size(); i++) {
			// Every value, including the last, is followed by a comma: values a and b give a,b,
			// and an empty list gives an empty buffer.
			csb.append((String) values.get(i)).append(",");
		}

		return csb;
	}

	/**
	 * ログを書出する。<br>
	 * 
	 * @param lines
	 *            書出内容
	 * @param jobId
	 *            ジョブ ID
	 * @param time
	 *            時刻
	 * @param overwrite
	 *            上書き箇所
	 * @param name
	 *            ファイル名 all name string
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void write(ArrayList lines, String jobId, Calendar time,
			int[] overwrite, String name) throws IOException {
		File file;
		RandomAccessFile raf;
		int[] over;
		String id;
		Calendar cal;
		ArrayList vect;
		long gendate;
		long[] offsets;
		ReverseFileReader reader;
		String line;
		long pivot;

		over = overwrite;
		id = jobId;
		cal = time;
		vect = lines;
		// -1 means the generation time has not been read yet; after reading, it holds the value
		// read.
		gendate = -1L;

		// Without a time, the record is filed under the current moment and so goes into today's
		// file.
		if (null == cal) {
			cal = Calendar.getInstance();
		}

		file = dailyFile(name, cal);

		// overwrite が nullの場合はそのまま追記する
		if (null == over) {
			appendLines(file, vect);
			return;
		}

		// 書出対象の raf を取得する。
		raf = fileCache.open(file);

		offsets = null;

		// An empty file is a fresh day file, so offsets cached for earlier files are discarded.
		if (0 == raf.length()) {
			// 新規ファイル
			this.offsetCache.clear();
		} else {
			offsets = this.offsetCache.getOffsets(id);
		}

		// キャッシュにオフセットが残っていない場合、
		// オフセットの取得、オフセットへの上書き、オフセットキャッシュの追加を行う
		if (null == offsets) {
			// オフセットキャッシュに残っていないので、ファイルを逆向きに読んで探す。
			reader = new ReverseFileReader(32768);
			reader.setFile(raf);

			while (true) {
				line = reader.readLine();
				if (null == line) {
					// ファイルの先頭まで読み終えた

					// もし見つかっていなければオフセット位置とジョブ生成時刻が判明しているはずなので
					// それを利用できないか検討。

					offsets = new long[2];
					// offsets[0] set to -1 marks that the job's line was not found. offsets[1]
					// carries the generation time of the file's newest data line, or -1 if no data
					// line was read, for the merge decision below.
					offsets[0] = -1L;
					offsets[1] = gendate;
					break;
				}

				line = line.trim();
				if (line.length() <= 0) {
					continue;
				}

				if ('#' == line.charAt(0)) {
					continue;
				}

				// The backward scan meets the last data line first, so gendate holds the
				// generation time of the file's newest line.
				if (-1L == gendate) {
					// ジョブ生成時刻を取得しておく
					gendate = CSVFormatter.getCSVGenerationDate(line);
				}

				if (!CSVFormatter.isCSVJobId(line, id)) {
					continue;
				}

				// これだ！
				// 各カラムの Byte オフセットを計算する。
				pivot = reader.getLastOffset();
				// pivot is the byte position where this line starts, so the returned offsets are
				// absolute file positions of the requested columns.
				offsets = Formatter.getCSVColumnByteOffsets(line, over, pivot);
				break;
			}
		}

		if (null != offsets) {
			// Only a line that was located is overwritten in place and cached; every other case
			// falls through and adds a new line.
			if (-1L != offsets[0]) {
				// オフセットがわかったので、上書き実行
				overwriteColumns(raf, offsets, vect, over);

				// オフセットキャッシュに追加
				this.offsetCache.putOffsets(id, offsets);
				return;
			}
		}

		// A record timed before the newest line's generation time is merged in time order.
		// Otherwise, or when no generation time was read, it is appended.
		if (-1L != offsets[1]) {
			if ((cal.getTime().getTime()) < offsets[1]) {
				pivot = mergeLines(file, vect, cal);
			} else {
				pivot = appendLines(file, vect);
			}
		} else {
			pivot = appendLines(file, vect);
		}
		// The new line's column offsets are cached from its start position, so the next write for
		// the same job can overwrite in place without a scan. The raw joined text gives the right
		// positions because appendLines and toLineBytes only turn CR and LF into spaces, which
		// keeps each character's UTF-8 byte length.
		this.offsetCache.recordOffsets(id, pivot, joinCsvLines(vect)
				.toString(), over);
	}

	/**
	 * ログ行を追加する。<br>
	 * 
	 * @param file
	 *            ログファイル
	 * @param lines
	 *            ログ行
	 * @return 追加前のログファイル末尾位置
	 */
	private long appendLines(File file, ArrayList lines) throws IOException {
		RandomAccessFile raf;
		long length;
		StringBuffer csb;
		String csv;
		byte[] last;

		csb = joinCsvLines(lines);

		csv = csb.toString();
		// Indexes are searched in the unchanged string csv. Each replacement keeps the length, so
		// the indexes stay valid for csb. Embedded line breaks become spaces, so one record always
		// occupies exactly one line.
		for (int i = 0; 0 <= (i = csv.indexOf('\r', i)); i++) {
			csb.setCharAt(i, ' ');
		}
		for (int i = 0; 0 <= (i = csv.indexOf('\n', i)); i++) {
			csb.setCharAt(i, ' ');
		}
		csb.append("\r\n");

		last = csb.toString().getBytes("UTF-8");

		raf = fileCache.open(file);

		// The file length before writing is where the new line starts, and it is returned as that
		// line's offset.
		length = raf.length();

		raf.seek(length);
		raf.write(last);

		return length;
	}

	/**
	 * StringBuffer を CSV行のバイトバッファに変換する。<br>
	 * 
	 * @param csb
	 *            CSV行の StringBuffer
	 * @return バイト配列
	 */
	private static byte[] toLineBytes(StringBuffer csb) {
		String csv;

		try {
			csv = csb.toString();
			for (int i = 0; 0 <= (i = csv.indexOf('\r', i)); i++) {
				csb.setCharAt(i, ' ');
			}
			for (int i = 0; 0 <= (i = csv.indexOf('\n', i)); i++) {
				csb.setCharAt(i, ' ');
			}
			csb.append("\r\n");

			return csb.toString().getBytes("UTF-8");
		} catch (Exception e) {
			// If encoding fails, an empty array is returned and nothing is written for the record.
			return new byte[0];
		}
	}

	/**
	 * ログファイルに行をマージする。<br>
	 * 
	 * @param srcFile
	 *            ログファイル
	 * @param lines
	 *            ログ行
	 * @param time
	 *            時刻
	 * @return 挿入した行の位置
	 */
	private long mergeLines(File srcFile, ArrayList lines, Calendar time) {
		long last;
		BufferedReader reader;
		RandomAccessFile dest;
		StringBuffer csb;
		String line;
		boolean inserted;
		long objtime;
		long crts;
		byte[] bytes;
		File dstFile;

		// The cached handle is closed and cached offsets cleared, because the file is rebuilt and
		// every line after the insertion point moves.
		fileCache.close(srcFile);
		this.offsetCache.clear();

		csb = joinCsvLines(lines);

		last = -1L;

		reader = null;
		dest = null;

		// The merged content is built beside the source, with .merge appended to the name, and
		// replaces the source only after a complete copy.
		dstFile = new File(this.logDir, srcFile.getName() + ".merge");

		try {
			dstFile.delete();
		} catch (Exception e) {
		}

		objtime = time.getTime().getTime();

		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(srcFile), "UTF-8"), 4096);
			dest = new RandomAccessFile(dstFile, "rw");

			inserted = false;

			while (null != (line = reader.readLine())) {
				line = line.trim();
				if (0 == line.length()) {
					continue;
				}

				if ('#' == line.charAt(0)) {
					continue;
				}

				// Lines are trimmed, and blank and # lines are dropped from the rebuilt file, as
				// in purgeFile.
				crts = CSVFormatter.getCSVGenerationDate(line);

				if (!inserted) {
					// The new line goes before the first line generated strictly later than the
					// record time, so it follows lines that have an equal time. For example, lines
					// stamped 10, 20 and 30 and a record at 20 give 10, 20, new, 30.
					if (crts > objtime) {
						last = dest.length();
						bytes = toLineBytes(csb);
						dest.write(bytes);
						inserted = true;
					}
				}

				dest.write(line.getBytes("UTF-8"));
				dest.write("\r\n".getBytes("UTF-8"));
			}

			// No later line was found, so the record ends the file.
			if (!inserted) {
				last = dest.length();
				bytes = toLineBytes(csb);
				dest.write(bytes);
			}

			// ログファイルを閉じる
			try {
				reader.close();
			} catch (Exception ignore) {
			}
			reader = null;

			try {
				dest.close();
			} catch (Exception ignore) {
			}
			dest = null;

			try {
				srcFile.delete();
			} catch (Exception ignore) {
			}

			dstFile.renameTo(srcFile);
		} catch (Exception e) {
			// ignore
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception ignore) {
				}
			}
			if (null != dest) {
				try {
					dest.close();
				} catch (Exception ignore) {
				}
			}
			if (dstFile.exists()) {
				try {
					dstFile.delete();
				} catch (Exception ignore) {
				}
			}
		}

		// last is the byte position of the inserted line in the rebuilt file, or -1 if copying
		// failed before the line was inserted.
		return last;
	}

	/**
	 * 指定されたバイトオフセットにある列を上書きする。<br>
	 * 
	 * @param raf
	 *            RandomAccessFile
	 * @param offsets
	 *            オフセット一覧
	 * @param lines
	 *            ログ行
	 * @param overwrite
	 *            上書き箇所
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	private static void overwriteColumns(RandomAccessFile raf, long[] offsets,
			ArrayList lines, int[] overwrite) throws IOException {
		int num;
		int i;
		String val;
		byte[] bval;

		try {
			// offsets[i] belongs to column overwrite[i], in the same order in which the offsets
			// were computed.
			for (i = 0; i < overwrite.length; i++) {
				// overwrite 配列は、上書き対象のカラムインデックスを保持。
				val = (String) lines.get(overwrite[i]);
				// A null or empty value leaves the old bytes of that column unchanged.
				if (null == val) {
					continue;
				}

				num = val.length();
				if (0 >= num) {
					continue;
				}

				// 上書きするデータはインデックスにより求まった文字列データ。
				bval = val.getBytes("UTF-8");

				// オフセットのところにシークし、文字列を書き込む。
				raf.seek(offsets[i]);
				raf.write(bval);
			}
		} catch (Exception e) {
			// Any failure, including a column index outside lines, surfaces as an IOException
			// without a message.
			throw new IOException();
		}
	}

	/**
	 * 指定された名前からファイルを探す。<br>
	 */
	final private class NameContainsFilter implements FilenameFilter {

		/** 名前のパターンを保持 */
		private String pattern;

		/**
		 * コンストラクタ
		 * 
		 * @param pattern
		 *            名前のパターン
		 */
		public NameContainsFilter(String pattern) {
			this.pattern = pattern;
		}

		/**
		 * ファイル名が指定されたパターンを含む場合に true を返す。
		 * 
		 * @param dir
		 *            ディレクトリ
		 * @param name
		 *            ファイル名
		 * @return ファイル名がこのフィルターに合致すれば true、合致しなければ false
		 */
		public final boolean accept(File dir, String name) {
			// This is a substring test: the pattern abc accepts every file with abc anywhere in
			// its name.
			return ((-1 != name.indexOf(pattern)) ? true : false);
		}

	}
}
