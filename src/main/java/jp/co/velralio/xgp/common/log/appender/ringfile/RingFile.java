/*
 * Writes log lines into a ring of 64 KB files. File 0 receives new lines; when it fills, rotate
 * shifts every file up one index and reuses the oldest one as a fresh file 0, or, in unlimited
 * mode, keeps it and grows the ring. Unused space is zero-filled, so the write offset in file 0 is
 * its first zero byte, and the ring size follows from how many files exist. Several processes can
 * share the files. Each public operation takes the energy-control lock and then the SharedLock,
 * and reloads state when the .upd marker file's modification time has changed. After changing
 * files, it touches the marker.
 */
package jp.co.velralio.xgp.common.log.appender.ringfile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.log.appender.SyslogWriter;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.SharedLock;

//-----------------------------------------------------------------------
/**
 * リングファイルログ
 */
public class RingFile implements SyslogWriter {

	/**
	 * ライタ名
	 */
    public static final String NAME = "RingWriter";

	/**
	 * デフォルトログサイズ
	 */
	public static final int DEFAULT_LOG_SIZE = 512;

	/**
	 * ファイル一つあたりのサイズ（KBあたり）
	 */
	public static final int SIZE_PER_FILE = 64;

	/**
	 * ログサイズ
	 */
	private int size = 0;

	/**
	 * サイズ無制約フラグ
	 */
	private boolean unlimited = false;

	/**
	 * ディレクトリ
	 */
	private String directory = null;

	/**
	 * ファイル名Prefix
	 */
	private String namePrefix = null;

	/**
	 * ファイル名Suffix
	 */
	private String nameSuffix = null;

	/**
	 * ファイル名の長さ
	 */
	private int fileNameLength = 0;

	/**
	 * ロック
	 */
	private SharedLock sharedLock = null;

	/**
	 * 書き込み位置
	 */
	private int writePosition = 0;

	/**
	 * 最近同期日時
	 */
	private long lastModified = -1;

	/**
	 * コンストラクタ
	 * @param directory ディレクトリ
	 * @param namePrefix ファイル名Prefix
	 * @param nameSuffix ファイル名Suffix
	 * @param lockDirectory ロックディレクトリ
	 * @param lockName ロック名
	 */
	public RingFile(String directory, String namePrefix, String nameSuffix, String lockDirectory, String lockName) {
		this.directory = directory;
		// The underscore joins prefix and index, so index 7 gives prefix_0007.csv. fileNameLength
		// keeps that fixed length for the name filter.
		this.namePrefix = new StringBuffer().append(namePrefix).append("_").toString();
		String suff = null != nameSuffix ? nameSuffix : "csv";
		this.nameSuffix = new StringBuffer().append(".").append(suff).toString();
		this.fileNameLength = fileName(0).length();

		sharedLock = new SharedLock(lockDirectory, lockName);

		// ディレクトリを作成
		try {
			File ringFileDir = new File(directory);
			ringFileDir.mkdirs();
		}
		catch (Exception e) {
			// ここで例外処理は行わない
		}
	}

	/**
	 * ライタ名取得
	 * @return ライタ名
	 */
	public String getName() {
		return NAME;
	}
	/**
	 * ログ書き込み
	 * @param line 書き込み対象文字列
	 */
	public void write( String line ) throws IOException{
		// Wraps the single line in a local list because write(List) empties the list it is given.
		List lines = new ArrayList();
		lines.add( line );
		write( lines );
	}

	/**
	 * ログ書き込み
	 * @param lines 書き込み対象文字列リスト
	 */
	public void write(List lines) throws IOException {
		// Null or empty input returns before any lock is taken or any file is touched.
		if(null == lines ||
			 0 == lines.size() ){
			  return;
		}

		XGPEnergyControl xgpEnergyControl = new XGPEnergyControl();
		// bLock records whether the energy-control lock was actually acquired, so the outer
		// finally releases only a lock that is held.
		boolean bLock = false;
		try {
			try{
				xgpEnergyControl.lock();
				bLock = true;
				List list = lines;
				RingFile ringFile = this;
				try {
					// The shared lock is taken before refresh, so the state loaded from disk
					// cannot change under this process while lines are appended.
					ringFile.sharedLock.lock();
					ringFile.refresh(false);
	
					RandomAccessFile raf = null;
					try {
						// ログファイル名を作成
						File logFile = null;
						// logFile always names file 0. After a rotate, the same name refers to the
						// new zero-filled file.
						logFile = new File(ringFile.directory, ringFile.fileName(0));
	
						// ファイルを開く
						raf = new RandomAccessFile(logFile, "rw");
	
						// ファイルの書き込み位置に seek
						raf.seek(ringFile.writePosition);
	
						byte[] bytes = null;
						// Entries are removed from the caller's list as they are written, so if an
						// exception escapes, the list still holds the unwritten ones. Entries that
						// are neither SystemLogInfo nor String are dropped without writing.
						while (list.size() > 0) {
							Object line = list.get(0);
							if (line instanceof SystemLogInfo) {
								SystemLogInfo info = (SystemLogInfo) line;
								StringBuffer sb = SystemLogCsv.toCsvLine(info);
								// バイトデータ化
								bytes = RingFile.toLineBytes(sb.toString());
							} else if (line instanceof String) {
								// 書き込み対象文字列をバイトデータ化
								bytes = RingFile.toLineBytes((String)line);
							} else{
								// 本処理をスキップ
								list.remove(0);
								continue;
							}
			
							// バイトデータを現在のファイルに書き込むか、次のファイルにまたがるか
							int available = 0;
							int leftover = 0;
							// The test is strictly less-than, so a line that exactly fills the
							// rest of the file takes the else branch with leftover 0 and still
							// triggers rotation. Example: at position 65000, a 1000-byte line
							// gives available 536 and leftover 464.
							if (bytes.length < RingFile.SIZE_PER_FILE * 1024 - ringFile.writePosition) {
								// 現在のファイルで十分な場合
								available = bytes.length;
								leftover = 0;
							} else {
								// 次のファイルにもまたがる場合
								available = RingFile.SIZE_PER_FILE * 1024 - ringFile.writePosition;
								leftover = bytes.length - available;
							}
			
							// ファイルに書き込む
							if (available > 0) {
								// 現在のファイルにはみ出さないだけのデータを書き込む
								raf.write(bytes, 0, available);
								ringFile.writePosition += available;
							}
			
							// ファイルの終端に達したらローテートして次のファイルに書き込む
							if (ringFile.writePosition >= RingFile.SIZE_PER_FILE * 1024) {
								// 現在のファイルを閉じる
								raf.close();
								raf = null;
	
								// ファイルをローテート
								ringFile.rotate();
								ringFile.writePosition = 0;
	
								// 次のファイルを開く
								raf = new RandomAccessFile(logFile, "rw");
							}
			
							// 次のファイルにデータを書き込む
							while (leftover > 0) {
								// A line longer than 64 KB is split over as many files as it
								// needs, rotating each time a file fills.
								int chunk = Math.min(leftover, RingFile.SIZE_PER_FILE * 1024);
								// available now serves as the array offset of the first byte not
								// yet written.
								raf.write(bytes, available, chunk);
								ringFile.writePosition += chunk;
								available += chunk;
								leftover -= chunk;
								if (leftover > 0) {
									raf.close();
									raf = null;
									ringFile.rotate();
									ringFile.writePosition = 0;
									raf = new RandomAccessFile(logFile, "rw");
								}
							}
			
							list.remove(0);
						}
					} finally {
						if (null != raf) {
							try {
								raf.close();
							} catch (Exception e) {
								// ここで例外処理は行わない
							}
						}
					}
	
				} finally {
					// The marker is touched even after a failed write, so other processes reload
					// the files before their next operation.
					ringFile.touchUpdateMarker();
					ringFile.sharedLock.unlock();
				}
			}
			catch (IllegalStateException e) {
				// An IllegalStateException raised anywhere inside is reported as an IOException
				// without its cause.
				throw new IOException();
			}
		} finally {
			if (bLock) {
				try {
					xgpEnergyControl.unlock();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * バイトデータ変換
	 * @param line ログデータ
	 * @return バイトデータ
	 */
	private static byte[] toLineBytes(String line) {
		byte[] bytes = null;
		try{
			StringBuffer sb = new StringBuffer(line);
			int index = 0;
			// Each CR and then each LF is replaced with a space, so one record never spans lines
			// before the closing CRLF. Replacement keeps the length, so indexes found in line are
			// valid in sb.
			while (0 <= (index = line.indexOf(0x0d, index))) {
				sb.setCharAt(index, ' ');
				index++;
			}
			index = 0;
			while (0 <= (index = line.indexOf(0x0a, index))) {
				sb.setCharAt(index, ' ');
				index++;
			}
			sb.append("\r\n");
			bytes = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e){
			// ここで例外処理は行わない
		}
		// This is null only if UTF-8 encoding were unsupported, and the Java platform is required
		// to provide it.
		return bytes;
	}

	/**
	 * ログサイズ取得
	 * @return ログサイズ
	 */
	public int getSize() {
		// Ring capacity in KB, always a multiple of 64. The ring holds size/64 + 1 files: file 0
		// plus size/64 older ones.
		return this.size;
	}

	/**
	 * サイズ無制約フラグ
	 */
	public void unlimit() {
		// This only sets the flag. It takes effect at the next rotate, which then keeps the oldest
		// file and adds 64 KB.
		this.unlimited = true;
	}

	/**
	 * ログ削除
	 * @throws IOException IO例外
	 */
	public void delete() throws IOException {

		XGPEnergyControl xgpEnergyControl = new XGPEnergyControl();
		boolean bLock = false;
		try {
			try{
				xgpEnergyControl.lock();
				bLock = true;
			try {
				this.sharedLock.lock();
				// State is reloaded first, so the size covers every file another process left.
				this.refresh(false);
				if (this.unlimited) {
					this.adjustSize(RingFile.DEFAULT_LOG_SIZE);
				}
				// Rewrites every ring file with zeros, places a CRLF at the start of file 0, and
				// restarts writing at offset 2.
				this.writePosition = this.initFiles(null);
			} catch (Exception e) {
				// On failure, the in-memory size and write position are rebuilt from the files on
				// disk before the error is reported.
				this.loadFiles(false);
				throw new IOException();
			} finally {
				this.touchUpdateMarker();
				this.sharedLock.unlock();
			}
			}
			catch (IllegalStateException e) {
				throw new IOException();
			}
		} finally {
			if (bLock) {
				try {
					xgpEnergyControl.unlock();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * ログサイズ変更
	 * @param newSize ログサイズ
	 * @throws IOException IO例外
	 */
	public void resize(int newSize) throws IOException {
		// Any call leaves unlimited mode, even an early return. The comparison uses the rounded
		// size, so 500 against 512 still proceeds, and then adjustSize finds no change.
		this.unlimited = false;
		if (newSize == this.size) {
			return;
		}
		XGPEnergyControl xgpEnergyControl = new XGPEnergyControl();
		boolean bLock = false;
		try {
			try{
				xgpEnergyControl.lock();
				bLock = true;
			try {
				this.sharedLock.lock();
				this.adjustSize(newSize);
			} catch (Exception e) {
				this.loadFiles(false);
				throw new IOException();
			} finally {
				this.touchUpdateMarker();
				this.sharedLock.unlock();
			}
			}
			catch (IllegalStateException e) {
				throw new IOException();
			}
		} finally {
			if (bLock) {
				try {
					xgpEnergyControl.unlock();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * サイズ調整
	 * @param newSize サイズ
	 * @throws IOException IO例外
	 */
	private void adjustSize(final int newSize) throws IOException {
		try {
			this.refresh(false);
			// リングファイルの新しいサイズを計算
			int numFiles = (newSize + RingFile.SIZE_PER_FILE - 1) / RingFile.SIZE_PER_FILE;
			int newEnd = numFiles << 6;
			if (newEnd == this.size) {
				// 変化が無い
				return;
			}

			// リングファイルの終端のファイルインデックスを計算
			int newEndindex = numFiles + 1;

			// サイズ増やす場合にはファイルを追加。減らす場合にはファイルを削除
			int endIndex = this.size / RingFile.SIZE_PER_FILE + 1;
			// Growing adds zero-filled files after the old end. Shrinking deletes the highest
			// indexes, which hold the oldest data. Example: going from 512 to 128 deletes files 3
			// to 8 and leaves 0 to 2.
			if (newEnd > this.size) {
				// ファイルを追加
				byte[] bytes = new byte[1024 * RingFile.SIZE_PER_FILE];
				for (int i = endIndex; i < newEndindex; i++) {
					this.writeBlock(bytes, i);
				}
			} else {
				// ファイルを削除
				for (int i = newEndindex; i < endIndex; i++) {
					File file = new File(this.directory, this.fileName(i));
					try {
						file.delete();
					} catch (Exception e) {
						// ここで例外処理は行わない
					}
				}
			}

			// size changes only after every file was added or deleted. Any failure is rethrown as
			// an IOException without its cause.
			this.size = newEnd;
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * フラッシュ処理
	 * @throws IOException IO例外
	 */
	public void flush() throws IOException {
		//Do Nothing
	}

	/**
	 * 同期処理
	 * @param bForce 同期処理を強制的に行うか
	 * @throws IOException IO例外
	 */
	private void refresh(boolean bForce) throws IOException {

		// The marker file is prefix_.upd, and its modification time is the shared change stamp. A
		// missing marker reads as 0, and the initial cache value of -1 forces a load on the first
		// call.
		File file = new File(this.directory, new StringBuffer().append(this.namePrefix).append(".upd").toString());
		long lastModified = file.lastModified();
		if (lastModified != this.lastModified || bForce) {
			this.loadFiles(bForce);
		}
		// The time is read again after loading because loadFiles may itself touch the marker.
		this.lastModified = file.lastModified();
	}

	/**
	 * 最終更新日時を設定
	 */
	private void touchUpdateMarker() {
		try {
			File file = new File(this.directory, new StringBuffer().append(this.namePrefix).append(".upd").toString());
			if (file.exists()) {
				// The stamp is set to one millisecond past the current time.
				file.setLastModified(System.currentTimeMillis() + 1);
			} else {
				file.createNewFile();
			}
			// The stored time is read back into the cache, so the next refresh in this process
			// does not reload its own change. On failure the cache is set to 0.
			this.lastModified = file.lastModified();
		} catch (Exception e) {
			// ここで例外処理は行わない
			this.lastModified = 0;
		}
	}

	/**
	 * ログ出力準備
	 * @param bForce 同期処理を強制的に行うか
	 * @param unlimited サイズの制約をなくす
	 * @throws IOException IO例外
	 */
	public void init(boolean bForce, boolean unlimited) throws IOException {

		XGPEnergyControl xgpEnergyControl = new XGPEnergyControl();
		boolean bLock = false;
		try {
			try{
				xgpEnergyControl.lock();
				bLock = true;
			try {
				sharedLock.lock();
	
				this.unlimited = unlimited;
				// With bForce, refresh reloads even if the marker is unchanged, and loadFiles then
				// deletes and recreates every ring file at the default size.
				this.refresh(bForce);
			} finally {
				sharedLock.unlock();
			}
			}
			catch (IllegalStateException e) {
				throw new IOException();
			}
		} finally {
			if (bLock) {
				try {
					xgpEnergyControl.unlock();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * ファイルを読み込み
	 * @param bForce 同期処理を強制的に行うか
	 * @throws IOException IO例外
	 */
	private void loadFiles(boolean bForce) throws IOException {
		// ディレクトリ中のリングファイルを読み込む
		File ringFileDir = new File(this.directory);

		// ディレクトリ中からリングファイルを収集する
		String[] contents = ringFileDir.list(new RingFileNameFilter());
		int len = contents.length;
		// Forcing, or finding fewer than two ring files, resets to the default ring. Otherwise the
		// file count defines the size: 9 files give (9 - 1) * 64 = 512 KB.
		if (!bForce && len > 1) {
			// リングファイルのログの大きさを計算する
			this.size = (len - 1) << 6;

			// ファイルの名前の番号が連続になるように詰める。
			this.writePosition = this.renumberFiles(contents);
		} else {
			// ファイルを初期化
			this.size = RingFile.DEFAULT_LOG_SIZE;
			this.writePosition = this.initFiles(contents);
		}
	}

	/**
	 * リングファイル名再番号付け
	 * @param names ファイル名リスト
	 * @return ファイル書込位置
	 * @throws IOException IO例外
	 */
	private int renumberFiles(final String[] names) throws IOException {
		int numFiles = names.length;

		// Accepted names share prefix, suffix and length, so sorting orders them by index. Gaps
		// are then closed by renaming; for example, 0000, 0002, 0005 become 0000, 0001, 0002.
		Arrays.sort(names);

		boolean bFileSysUpdated = false;
		for (int i = 0; i < numFiles; i++) {
			String expected = this.fileName(i);
			if (!expected.equals(names[i])) {
				bFileSysUpdated = true;
				File file = new File(this.directory, names[i]);
				if (!file.renameTo(new File(this.directory, expected))) {
					throw new IOException();
				}
				names[i] = expected;
			}
		}
		if (bFileSysUpdated) {
			touchUpdateMarker();
		}
		return this.findEndPosition();
	}

	/**
	 * リングファイル作成
	 * @param names ファイル名リスト
	 * @return ファイル書込位置
	 * @throws IOException IO例外
	 */
	private int initFiles(final String[] names) throws IOException {
		if (null != names) {
			for (int i = 0; i < names.length; i++) {
				File file = new File(this.directory, names[i]);
				try {
					file.delete();
				} catch (Exception e) {
					// ここで例外処理は行わない
				}
			}
		}
		// The count is size/64 + 1, which is 9 files for the default 512 KB. The buffer is reused,
		// so bytes 0 and 1 are zeroed again after file 0 receives its CRLF.
		int numFiles = this.size / RingFile.SIZE_PER_FILE + 1;
		byte[] bytes = new byte[1024 * RingFile.SIZE_PER_FILE];
		for (int i = 0; i < numFiles; i++) {
			// 改行を入れておく
			if (i == 0) {
				// Pre-write newlines.
				bytes[0] = '\r';
				bytes[1] = '\n';
			} else {
				bytes[0] = '\0';
				bytes[1] = '\0';
			}
			this.writeBlock(bytes, i);
		}
		this.touchUpdateMarker();
		// Offset 2 is just past the CRLF written into file 0.
		return 2;
	}

	/**
	 * ファイルの終端位置を見つける
	 * @return 終端位置
	 * @throws IOException IO例外
	 */
	private int findEndPosition() throws IOException {
		byte[] bytes = new byte[1024 * RingFile.SIZE_PER_FILE];

		RandomAccessFile raf = null;
		try {
			File file = new File(this.directory, this.fileName(0));
			raf = new RandomAccessFile(file, "r");
			int readed = 0;
			int remain = bytes.length;
			int totalReaded = 0;
			// Reads up to 64 KB of file 0. If the file is shorter, the rest of the buffer stays
			// zero, so the end found is at most the file length.
			while ((0 < remain) && (-1 != (readed = raf.read(bytes, totalReaded, remain)))) {
				remain -= readed;
				totalReaded += readed;
			}
		} finally {
			if (null != raf) {
				try {
					raf.close();
				} catch (Exception e) {
					// ここで例外処理は行わない
				}
			}
		}
		// Find the position of '\0'.
		int pos = -1;
		for (int i = 0; i < bytes.length; i++) {
			if (0 == bytes[i]) {
				pos = i;
				break;
			}
		}
		// Finding no zero byte means file 0 is full, so it is rotated and writing starts at offset
		// 0 of the fresh file.
		if (pos == -1) {
			// ローテート
			this.rotate();
			pos = 0;
			this.touchUpdateMarker();
		}

		return pos;
	}


	/**
	 * リングファイルローテート
	 * @throws IOException IO例外
	 */
	private void rotate() throws IOException {
		// リングファイルのインデックス
		int currentIndex = this.size / RingFile.SIZE_PER_FILE + 1;

		//最後のファイルを一旦退避
		File currentFileObj = new File(this.directory, this.fileName(currentIndex));

		// currentIndex is one past the last ring file. Any file there is removed so the last file
		// can move into that slot; with size 512, files 0 to 8 move to 1 to 9.
		try {
			if (currentFileObj.exists()) {
				currentFileObj.delete();
			}
		} catch (Exception e) {
			// ここで例外処理は行わない
		}

		// 最後のファイルに番号の若い順番にファイルをローテートする。
		File nextFileObj = currentFileObj;
		for (int i = currentIndex; i > 0; i--) {
			File fileObj = new File(this.directory, this.fileName(i - 1));

			// 自身にファイルをリネーム
			if (fileObj.exists()) {
				boolean renamed = false;
				// Each rename is tried twice, with a 500 ms pause after a failed attempt.
				for (int tryCount = 0; tryCount < 2; tryCount++) {
					// ファイルをリネーム
					if (fileObj.renameTo(nextFileObj)) {
						renamed = true;
						break;
					}
					try {
						System.out.println("wait for 500ms.");
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}

				// リネームできなかった場合、一つ前のファイルを削除
				if (!renamed) {
					File oldFileObj = new File(this.directory, this.fileName(i - 1 - 1));
					try {
						if (oldFileObj.exists()) {
							oldFileObj.delete();
						}
					} catch (Exception e) {
						// ここで例外処理は行わない
					}
				}
			}
			nextFileObj = fileObj;
		}

		// Unlimited mode keeps the old last file as a new ring member and grows size by 64 KB.
		// Otherwise that oldest file is renamed to index 0 so it can be reused.
		if (this.unlimited) {
			// サイズを増加
			this.size += RingFile.SIZE_PER_FILE;
		} else {
			if (!currentFileObj.renameTo(nextFileObj)) {
				throw new IOException();
			}
		}

		byte[] bytes = new byte[1024 * RingFile.SIZE_PER_FILE];
		// Whatever file now sits at index 0 is overwritten with 64 KB of zeros and truncated to
		// that length.
		this.writeFile(bytes, nextFileObj);
	}

	/**
	 * ファイル名取得
	 * @param i インデックス
	 * @return ファイル名
	 */
	private String fileName(int i) {
		// Pads the index with zeros and keeps its last four digits, so 7 becomes 0007.
		String number = new StringBuffer().append("0000").append(i).toString();
		String string = number.substring(number.length() - 4, number.length());
		return new StringBuffer().append(this.namePrefix).append(string).append(this.nameSuffix).toString();
	}

	/**
	 * ファイルインデックスに対応したファイル書込
	 * @param bytes データ
	 * @param index インデックス
	 * @throws IOException IO例外
	 */
	private void writeBlock(byte[] bytes, int index) throws IOException {
		this.writeFile(bytes, new File(this.directory, this.fileName(index)));
	}

	/**
	 * ファイル書込
	 * @param bytes データ
	 * @param file ファイル
	 * @throws IOException IO例外
	 */
	static private void writeFile(final byte[] bytes, final File file) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			raf.write(bytes);
			// setLength cuts off anything beyond the written data if the file was longer.
			raf.setLength(bytes.length);
		} finally {
			if (null != raf) {
				try {
					raf.close();
				} catch (Exception e) {
					// ここで例外処理は行わない
				}
			}
		}
	}

	//---------------------------------------------------------------------
	/**
	* リングファイルフィルタクラス
	*/
	private final class RingFileNameFilter implements FilenameFilter {

		/**
		 * ファイルチェック
		 * @param dir 作業フォルダ
		 * @param name ファイル
		 * @return チェック結果
		 */
		public final boolean accept(File dir, String name) {
			if (!name.startsWith( namePrefix)) {
				return false;
			}
			if (!name.endsWith( nameSuffix)) {
				return false;
			}
			// The length check admits only names with a four-digit index, so the prefix_.upd
			// marker is excluded.
			if (name.length() != fileNameLength) {
				return false;
			}
			return true;
		}
	}
}
