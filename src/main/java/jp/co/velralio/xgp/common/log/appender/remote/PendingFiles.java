/*
 * Manages the pending-file directory of one remote writer: save() first trims old files to a size
 * budget, then creates a uniquely named file and writes the batch into it as one XML request,
 * removing each entry from the list as it is written. clean() deletes every pending file.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.log.types.XMLBinder;

/**
 * 送信保留中の log を保留ファイルとして管理する。
 */
class PendingFiles {
	/** log を保留ファイルとする最大サイズ バイト */
	private static final int MAX_PENDING_SIZE = 5000;

	/** 保留ファイルのディレクトリ */
	private File _workDir;

	/** 通知するか否か */
	private boolean _disableNotification = false;

	/**
	 * コンストラクタ
	 * 
	 * @param workDir
	 */
	public PendingFiles(String workDir, boolean disableNotification) {
		_workDir = new File(workDir);
		_disableNotification = disableNotification;
	}

	/**
	 * 保留ファイルを全て廃棄する。
	 */
	public void clean() {
		File[] files = _workDir.listFiles(new PendingFileFilter());
		for (int index = 0; index < files.length; index++) {
			try {
				files[index].delete();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 指定された log を保留ファイルに保存する。
	 * 
	 * @param logInfo
	 *            保存するlog
	 * @throws IOException
	 *             ファイル作成に失敗した場合。
	 */
	public void save(List logInfo) throws IOException {
		checkFreeSpace(logInfo.size());

		File file = newPendingFile();

		try {
			Writer writer = null;
			try {
				// UTF-8 matches the declared XML encoding and the content type PostLogs sends.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), 4096);
				writer.write("<?xml version='1.0' encoding='UTF-8' ?>\r\n");
				writer.write("<request>\r\n");
				writer.write("<logs>");
				write(writer, logInfo);
				writer.write("</logs>");
				writer.write("</request>\r\n");
			} finally {
				if (null != writer) {
					try {
						writer.flush();
						writer.close();
					} catch (Exception e) {
					}
				}
			}

		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * 新しい保留ファイルを作成する。
	 * 
	 * @return 作成したファイル
	 * @throws IOException
	 */
	private File newPendingFile() throws IOException {
		long time = System.currentTimeMillis();
		File file = null;
		boolean created = false;
		for (int counter = 0; counter < 1000; counter++) {
			// The time is written as lowercase hex, left-padded to 16 digits so sorting names also
			// sorts by creation time, e.g. 255 gives "rlog00000000000000ff.xml"; on a name clash
			// the time is raised by one, for at most 1000 tries.
			String hexString = "0000000000000000" + Long.toString(time, 16);
			hexString = hexString.substring(hexString.length() - 16);
			file = new File(_workDir, PendingFileFilter.PREFIX + hexString + PendingFileFilter.EXT);
			if (created = file.createNewFile()) {
				break;
			} else {
				time++;
			}
		}
		if (!created) {
			throw new IOException();
		}

		return file;
	}

	/**
	 * 指定された log を書き込む。
	 * 
	 * @param writer
	 *            ファイルストリーム
	 * @param logInfo
	 *            log単体
	 * @throws IOException
	 */
	private void write(Writer writer, List logInfo) throws IOException {
		try {
			// Entries are removed from the caller's list as they are written, so after a failure
			// mid-batch only unwritten entries remain; items that are not SystemLogInfo are
			// dropped.
			while (logInfo.size() > 0) {
				Object log = logInfo.get(0);
				if (!(log instanceof SystemLogInfo)) {
					logInfo.remove(0);
					continue;
				}

				if (_disableNotification)
					((SystemLogInfo)log).setNotify(false);

				StringBuffer logBody = new StringBuffer();
				XMLBinder.toXMLString(logBody,(SystemLogInfo)log);
				writer.write(logBody.toString());
				logInfo.remove(0);
			}
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * 空き容量をチェックして、
	 * 指定された数のlogが容量内に収まるようにする。
	 * 
	 * @param logEntry
	 * @throws IOException
	 */
	private void checkFreeSpace(int logEntry) throws IOException {
		// 1行N Byte位だろう
		int max = MAX_PENDING_SIZE - logEntry * 2;

		int pos = 0;
		String[] files = _workDir.list(new PendingFileFilter());
		Arrays.sort(files);
		// Newest files are charged against the budget first; the first file that takes it below
		// zero and every older file are deleted. E.g. 10 entries leave 4980; with three 2000-byte
		// files the oldest brings it to -1020 and is removed. If all fit, pos ends at -1 and
		// nothing is deleted.
		for (pos = files.length - 1; pos >= 0; pos--) {
			File file = new File(_workDir, files[pos]);
			max -= file.length();
			if (max < 0) {
				break;
			}
		}

		for (int index = 0; index <= pos; index++) {
			try {
				File file = new File(_workDir, files[index]);
				file.delete();
			} catch (Exception e) {
			}
		}
	}
}
