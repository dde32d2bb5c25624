/*
 * Streams a ring-buffer syslog kept as numbered files to a writer, optionally reformatting each
 * CSV record. out opens files prefix_0000, prefix_0001 and so on until one is missing,
 * readFileBlocks reads each file as sixteen 4 KB blocks from last to first, and writeLines splits
 * every block backwards into CRLF-terminated lines, carrying a fragment that crosses a block or
 * file boundary in the head byte array. writeLine prints each line as is, or, when a bundle name
 * was given, with converted times and looked-up message texts. The time zone and format are
 * instance fields that the three-argument out sets before calling the one-argument out, which
 * reads them.
 */
package jp.co.velralio.xgp.common.log.servlet.syslog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.common.util.SharedLock;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * リングバッファログ(syslog)読み取りクラス<BR>
 *
 */
public class RingFileSyslogReader {
	private String directory = null;
	private String filePrefix = "syslog";
	private String fileExtension = "csv";

	// リングファイルを構成するファイルのサイズ [KB]
	public static final int SIZE_PER_FILE = 64;

	private SharedLock lock = null;

	private QuotedResourceWriter resourceWriter = null;
	private TimeZone timeZone = null;
	private String timeFormat = null;

	/**
	 * Counts written lines modulo gcInterval; it lives on the instance, so the count carries over
	 * from one out call to the next.
	 */
	private int gcCounter = 0;
	private int gcInterval = 0;

	private boolean showHeap = false;
	private long minFreeMemory = Long.MAX_VALUE;
	private long maxFreeMemory = 0;



	/**
	 * コンストラクタ<BR>
	 *
	 * @param dir ディレクトリ
	 * @param name ファイル名
	 * @param ext 拡張子
	 * @param mutexName 共有資源名
	 * @param mutexPath 共有資源パス
	 * @param bundleName バンドル名
	 */
	public RingFileSyslogReader (String dir, String name, String ext,
			String mutexName, String mutexPath, String bundleName) {
		directory = dir;
		// Name "syslog" and extension "csv" give file names such as syslog_0003.csv; a null
		// extension falls back to csv.
		filePrefix = new StringBuffer().append(name).append("_").toString();
		fileExtension = new StringBuffer().append(".").append(null != ext ? ext : "csv").toString();

		lock = new SharedLock(mutexName, mutexPath);

		if (null != bundleName) {
			resourceWriter = new QuotedResourceWriter(bundleName);
		}
	}


	/**
	 * ストリームへログを書き込みます。<BR>
	 * 
	 * @param out 出力ストリーム
	 * @exception IOException 入出力例外
	 */
	public void out(PrintWriter out) throws IOException {
		try {
			GlobalConfiguration config = GlobalConfigurationFactory.getInstance();
			gcInterval = (int)config.getLong("log-service.syslog.gc-interval", 0);
			showHeap = config.getBoolean("log-service.syslog.show-heap", false);

		} catch (Throwable e) {
			gcInterval = 0;
		}

		try {
			System.gc();
			// The shared lock is held while all files are read and is released in the finally
			// block even when reading fails.
			lock.lock();

			byte[] head = null;
			for (int i = 0; true; ++ i) {
				RandomAccessFile reader = null;
				try {
					// The index is zero-padded to four digits: for i = 7, "00007" is cut to its
					// last four characters, "0007".
					File file = new File(directory, new StringBuffer().append(filePrefix).append(("0000" + i).substring(("0000" + i).length() - 4)).append(fileExtension).toString());
					if ( ! file.exists()) {
						break;
					}
					reader = new RandomAccessFile(file, "r");
					head = readFileBlocks(out, reader, head);

				} catch (Exception e) {
					throw new IOException();

				} finally {
					if (null != reader) {
						try {
							reader.close();
						} catch (Exception ignore) {
						}
					}
				}
			}

		} catch (Exception e) {
			throw new IOException();

		} finally {
			lock.unlock();
			System.gc();
		}
	}


	/**
	 * ストリームへログを書き込みます。<BR>
	 * 
	 * @param out 出力ストリーム
	 * @param offset イベントレコーダのタイムゾーンとローカルタイムゾーンのオフセット [分]
	 * @param lang 日付の書式
	 * @exception IOException 入出力例外
	 */
	public void out(PrintWriter out, int offset, String lang) throws IOException {
		this.timeFormat = new StringBuffer().append(lang).append(" HH:mm:ss.SSS").toString();

		if (-1 != offset) {
			char sign;
			if (0 <= offset) {
				// The sign is inverted when building the zone: offset 540 gives GMT-09:00, offset
				// -330 gives GMT+05:30.
				sign = '-';
			} else {
				sign = '+';
				offset = -offset;
			}
			String hours = ("00" + (offset / 60)).substring(("00" + (offset/60)).length() - 2);
			String minutes = ( "00" + (offset % 60)).substring(("00" + (offset%60)).length() - 2);
			timeZone = TimeZone.getTimeZone(new StringBuffer().append("GMT").append(sign).append(hours).append(":").append(minutes).toString());

		} else {
			timeZone = null;
		}

		out(out);
	}


	/**
	 * ファイルからストリームに指定されたブロックを書き込みます。<BR>
	 * 
	 * @param w 出力ストリーム
	 * @param reader ランダムアクセスファイル
	 * @param head 読み込みのヘッダ部分
	 * @return ヘッダ バイト列
	 * @exception IOException 入出力例外
	 */
	private byte[] readFileBlocks(PrintWriter w, RandomAccessFile reader, byte[] head) throws IOException {
		try {
			byte[] buf = new byte[0x01000];
			// Block i starts at byte i << 12, that is i * 4096, so the sixteen blocks cover the 64
			// KB of SIZE_PER_FILE, read from block 15 down to block 0.
			for (int i = 0x0f; 0 <= i; -- i) {
				reader.seek(i << 12);
				int remaining = buf.length;
				int offset = 0;
				while (0 < remaining) {
					int read = reader.read(buf, offset, remaining);
					if (-1 == read) {
						break;
					}
					remaining -= read;
					offset += read;
				}
				// A block whose first byte is zero is treated as holding no data and skipped,
				// leaving head unchanged.
				if (0 != buf[0]) {
					head = writeLines(w, buf, head);
				}
			}

		} catch (Exception e) {
			throw new IOException();
		}
		return head;
	}


	/**
	 * 与えられたバイト配列の指定区間内の、最後の改行から次までを書き込みます。<BR>
	 * 
	 * @param w 出力ストリーム
	 * @param buf バイト配列
	 * @param head 読み込みのヘッダ部分
	 * @return ヘッダ バイト列
	 */
	private byte[] writeLines(PrintWriter w, byte[] buf, byte[] head) {
		int start = 0;
		int end = 0;

		// Each pass takes one line ending before index i, and the next pass continues just before
		// that line's LF; when head is set, the first line ends at the block end instead of at a
		// CR, because head holds the bytes that follow it.
		for (int i = buf.length - 1; 0 <= i; i = start - 1) {
			if (null != head) {
				end = i + 1;
			} else {
				end = -1;
			}

			if (0 > end) { // 最初の行
				for (; 0 <= i; -- i) {
					if (13 == buf[i]) {  // 0x0d
						end = i;
						break;
					}
				}
			}

			if (0 > end) {
				return null;
			}

			start = 0;
			for (; 0 <= i; -- i) {
				if (10 == buf[i]) { // 0x0a
					start = i + 1;
					break;
				}
			}

			// start stays 0 when no LF precedes the line, meaning the line began in an earlier
			// block; it is then not written here but returned below as the new head.
			if (0 < start) {
				String line = null;
				try {
					if (null == head) {
						line = new String(buf, start, end - start, "UTF-8");
					} else {
						byte[] tmp = joinBytes(buf, start, end, head);
						head = null;
						line = new String(tmp, "UTF-8");
					}
					writeLine(w, line);

				} catch (UnsupportedEncodingException ignore) {
				}
			}
		}

		// The bytes from the block start up to end, followed by any head still pending, form the
		// fragment the previous block must complete; joinBytes gives null when that is empty.
		return joinBytes(buf, 0, end, head);
	}


	/**
	 * 一行を整形してストリームに書き込みます。<BR>
	 * 
	 * @param out 出力ストリーム
	 * @param line 一行文字列
	 */
	private void writeLine(PrintWriter out, String line) {
		if (null == resourceWriter) { // 整形処理無し
			out.println(line);
			return;
		}

		int[] indices = new int[9];

		int start = 0;
		// indices[k] is the position just after the (k+1)th comma, so field k runs from
		// indices[k-1] to indices[k]-1; a record with fewer than nine commas is dropped without
		// output.
		for (int i = 0; i <= 8; ++ i) {
			start = line.indexOf(',', start);
			if (0 > start) {
				return; // フィールドが足りない。データとして検出
			}
			indices[i] = ++ start;
		}

		long startTime = 0;
		long endTime = 0;

		if (null != timeZone) {
			// The start and end times are the third-last and second-last fields, read as
			// milliseconds; a non-numeric value throws and aborts the whole read as an
			// IOException.
			int end = line.lastIndexOf(',');
			if (0 >= end) {
				return; // フィールドが足りない。データとして検出
			}
			int separator = line.lastIndexOf(',', end - 1);
			if (0 < separator) {
				start = line.lastIndexOf(',', separator - 1);
			} else {
				start = -1;
			}
			if (0 >= start || 0 >= separator) {
				return; // フィールドが足りない。データとして検出
			}
			startTime = Long.valueOf(line.substring(start+1, separator));
			endTime = Long.valueOf(line.substring(separator+1, end));
		}

		if (null != timeZone) {
			// Fields 2 and 3 are replaced by the formatted times, and fields 4 to 8 are then
			// copied with their commas.
			out.print(line.substring(0, indices[1]));
			out.print(formatTime(startTime, timeZone, timeFormat));
			out.print(",");
			out.print(formatTime(endTime, timeZone, timeFormat));
			out.print(line.substring(indices[3] - 1, indices[8]));

		} else {
			out.print(line.substring(0, indices[8]));
		}

		// Fields 6, 7 and 8 hold the level, message code and note code; the looked-up texts are
		// written after field 8, and an empty level writes two empty fields to keep the column
		// count.
		String level = line.substring(indices[5], indices[6]-1).trim();
		if (0 < level.length()) {
			String message = line.substring(indices[6], indices[7]-1).trim();
			if (0 < message.length()) {
				int code = Integer.parseInt(message);
				resourceWriter.writeResourceField(out, level, code); // message
			}
			out.print(",");

			String arguments = line.substring(indices[7], indices[8]-1).trim();
			if (0 < arguments.length()) {
				int code = Integer.parseInt(arguments);
				resourceWriter.writeResourceField(out, level, code); // note
			}
			out.print(",");

		} else {
			out.print(",,");
		}
		out.print(line.substring(indices[8]));
		out.print("\r\n");
		out.flush();

		try {
			if (0 < gcInterval) {
				// With gcInterval 100 the counter runs 1 to 99 and then 0, so garbage collection
				// runs on every hundredth line.
				gcCounter = (gcCounter + 1) % gcInterval;
				if (0 == gcCounter) {
					System.gc();

					if (showHeap) {
						long current = Runtime.getRuntime().freeMemory();
						if (minFreeMemory > current) {
							minFreeMemory = current;
						}
						if (maxFreeMemory < current) {
							maxFreeMemory = current;
						}
						System.out.println(new StringBuffer().append("current:").append(current).append(" min:").append(minFreeMemory).append(" max:").append(maxFreeMemory).toString());
					}
				}
			}
		} catch (Throwable ignore) {
		}
	}


	/**
	 * 与えられた時刻を指定されたタイムゾーンに変換し、書式化された文字列で返します。<BR>
	 * 
	 * @param time 時刻(ミリ秒レベル)
	 * @param timeZone タイムゾーン
	 * @param format 書式
	 * @return 時刻を表す文字列
	 */
	private static String formatTime(long time, TimeZone timeZone, String format) {
		FastDateFormat formatter = FastDateFormat.getInstance(format, timeZone);
		return formatter.format(new Date(time));
	}


	/**
	 * バイト列を合体します。<BR>
	 * 
	 * @param buf バイト列
	 * @param start 開始
	 * @param end 終了
	 * @param join 合体させるバイト列
	 * @return 合体させたバイト列
	 */
	private static byte[] joinBytes(byte[] buf, int start, int end, byte[] join) {
		int headSize = null != join ? join.length : 0;
		int totalSize = end - start + headSize;
		if (0 == totalSize) {
			return null;
		}
		byte[] result = new byte[totalSize];
		int index1 = 0;
		for (int index0 = start; index0 < end; ++ index0) {
			result[index1++] = buf[index0];
		}
		for (int index0 = 0; index0 < headSize; ++ index0) {
			result[index1++] = join[index0];
		}
		return result;
	}


	/**
	 * リソースの書き込み用クラス<BR>
	 *
	 */
	private final class QuotedResourceWriter {
		private String bundleName = null;
		private ResourceMapper resourceMapper = new ResourceMapper(100);  // KEEP MAPPING WITH 100 SLOTs

		/**
	 	 * コンストラクタ<BR>
		 *
		 * @param bundleName バンドル名
		 */
		public QuotedResourceWriter(String bundleName) {
			this.bundleName = bundleName;
		}


		/**
		 * アウトプットへリソースを書き込みます。<BR>
		 *
		 * @param out 出力ストリーム
		 * @param level インフォ、warning、エラー
		 * @param code コード
		 */
		public final void writeResourceField(PrintWriter out, String level, int code) {
			// Nothing is written for a missing bundle, a missing level or a negative code, which
			// leaves the field empty.
			if (null == bundleName || null == level || 0 > code) {
				return;
			}

			String item = resourceMapper.getString(level, bundleName, code);
			if (null != item) {
				String li = item.replace('\r', ' '); // CONVERT LINE BREAK TO SPACE
				li = li.replace('\n', ' ');

				// ダブルクォートで囲み、内部のダブルクォートは二重にする
				StringBuffer buffer = new StringBuffer();
				buffer.append("\"");
				if (null != li) {
					int from = 0;
					// Line breaks have become spaces so the text stays in one CSV record, and each
					// double quote is doubled inside the surrounding quotes, so a"b is written as
					// "a""b".
					for (int quote; 0 <= (quote = li.indexOf('"', from)); from = quote + 1) {
						buffer.append(li.substring(from, quote));
						buffer.append("\"\"");
					}
					buffer.append(li.substring(from));
				}
				buffer.append("\"");
				out.print(buffer.toString());
			}
		}
	}
}
