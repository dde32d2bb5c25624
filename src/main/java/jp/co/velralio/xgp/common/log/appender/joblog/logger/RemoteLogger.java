/*
 * Renders job log records as XML and stages them in one directory per remote site, each directory
 * paired with a JobLogUploader. open creates a new uniquely named file per site and writes the
 * request header. write adds one element per record to every open file. close writes the closing
 * tags, closes the files and enables each uploader. transfer uploads every site under the same
 * lock that setSites and purge hold while they rebuild or empty the site directories.
 */
package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import jp.co.velralio.xgp.common.log.appender.joblog.Formatter;
import jp.co.velralio.xgp.common.log.appender.joblog.PurgeSelector;
import jp.co.velralio.xgp.common.log.types.XMLBinder;
import jp.co.velralio.xgp.common.util.CSVHelper;

/**
 * リモートログのロガー。
 * 
 */
public class RemoteLogger implements Logger {

	/** 配信先ディレクトリ */
	private File[] siteDirs;
	/** ベースディレクトリ */
	private String baseDir;
	/** ディレクトリ接頭辞 */
	private String dirPrefix;
	/** Map formats */
	private Map formats;
	/** サイト */
	private String[] sites;
	/** リモートログ転送 */
	private JobLogUploader[] senders = null;
	/** サーバーリスト更新用ロック */
	private Object lock = new Object();
	/** ロギングファイル一時保持用 */
	private File[] outFiles = null;
	/** ロギングファイル一時保持用 */
	private Writer[] writers = null;
	/** 転送通知の有無 */
	private boolean notify;

	/**
	 * コンストラクタ
	 * 
	 * @param baseDir
	 *            ベースディレクトリ
	 * @param dirPrefix
	 *            ディレクトリ接頭辞
	 * @param formats
	 *            Map formats
	 * @param sites
	 *            サイト
	 * @param notify
	 *            転送通知の有無
	 */
	public RemoteLogger(String baseDir, String dirPrefix, Map formats,
			String[] sites, boolean notify) {
		this.baseDir = baseDir;
		this.dirPrefix = dirPrefix;
		this.formats = formats;
		this.notify = notify;

		initSites(sites);
	}

	/**
	 * サイトを初期化する。<br>
	 * 
	 * @param sites
	 *            サイト
	 */
	private void initSites(String[] sites) {
		this.sites = sites;
		if (null != sites) {
			this.siteDirs = new File[sites.length];
			this.senders = new JobLogUploader[sites.length];

			for (int i = 0; i < sites.length; i++) {
				// Site i gets the directory dirPrefix followed by i under baseDir, so directories
				// follow a site's position in the array, not its URL; each uploader is bound to
				// one URL and that site's directory.
				this.siteDirs[i] = new File(this.baseDir, this.dirPrefix
						+ Integer.toString(i));
				try {
					this.siteDirs[i].mkdirs();
				} catch (Exception e) {
				}
				this.senders[i] = new JobLogUploader(new String[] { sites[i] },
						this.siteDirs[i]);
			}
		}
	}

	/**
	 * リモートURL群を設定する。 URL個数に変更があった場合、サイトの再初期化を行う。
	 * 
	 * @param sites
	 *            サイト定義
	 */
	public void setSites(String[] sites) {
		File[] files;

		// Only a change in the site count rebuilds directories and uploaders; with an equal count,
		// only the URLs are replaced below.
		if (sites.length > this.siteDirs.length) {
			synchronized (this.lock) {
				initSites(sites);
			}
		} else if (sites.length < this.siteDirs.length) {
			synchronized (this.lock) {
				// サイト数が減少した場合には、既存のディレクトリ内のファイルを強制的に消す。
				for (int i = sites.length; i < this.siteDirs.length; i++) {
					try {
						// ディレクトリ内のファイルを消す
						files = siteDirs[i].listFiles();
						for (int j = 0; j < files.length; j++) {
							files[j].delete();
						}
						siteDirs[i].delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				initSites(sites);
			}
		}

		if (null != senders) {
			for (int i = 0; i < sites.length; i++) {
				if (null != senders[i]) {
					senders[i].setUrls(new String[] { sites[i] });
				}
			}
		}
	}

	/**
	 * ロガーを初期化する。<br>
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void open() throws IOException {
		// サイトごとの出力ファイルを生成する。
		outFiles = createOutputFiles();
		writers = new BufferedWriter[outFiles.length];

		for (int i = 0; i < outFiles.length; i++) {
			try {
				writers[i] = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(outFiles[i]), "UTF-8"), 4096);
				writers[i].write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
						+ "\r\n");
				writers[i].write("<request>" + "\r\n");
				// The notify element is written only when notification is turned off.
				if (!notify) {
					writers[i].write("<notify>false</notify>"
							+ "\r\n");
				}
				writers[i].write("<logs>" + "\r\n");
			} catch (Exception e) {
				// When a site's file or header cannot be written, its writer and file are set to
				// null, and write and close then skip that site.
				if (null != writers[i]) {
					try {
						writers[i].close();
					} catch (Exception ignore) {
					}
				}
				writers[i] = null;

				if (null != outFiles[i]) {
					try {
						outFiles[i].delete();
					} catch (Exception ignore) {
					}
				}
				outFiles[i] = null;
			}
		}
	}

	/**
	 * ロガーをクローズする。<br>
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void close() throws IOException {
		Writer w;

		for (int i = 0; i < outFiles.length; i++) {
			try {
				w = writers[i];
				if (null != w) {
					// The closing tags complete the request document. If they cannot be written,
					// the partial file is deleted and an IOException is thrown.
					w.write("</logs>" + "\r\n");
					w.write("</request>" + "\r\n");
				}
			} catch (Exception e) {
				if (null != outFiles[i]) {
					try {
						outFiles[i].delete();
					} catch (Exception ignore) {
					}
				}
				throw new IOException();
			} finally {
				// The writer is closed and the uploader enabled in finally, so both happen even
				// when the closing tags fail.
				try {
					w = writers[i];
					if (null != w) {
						w.close();
					}
				} catch (Exception e) {
				}
				if (null != senders[i]) {
					senders[i].enable();
				}
			}
		}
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
		Writer w;

		String[] clm;
		StringBuffer csb;
		String columnName;
		Formatter fmt;

		// xml形式でログを記録する。
		for (int i = 0; i < outFiles.length; i++) {
			try {
				w = writers[i];
				if (null == w) {
					continue;
				}
				// formats maps a record name to its column names, and that name plus _fmt to its
				// Formatter. Value j is decoded, stripped of quotes and XML-encoded into an
				// element named by the j-th column name. For example, record job with columns id
				// and st becomes a job element holding an id element and an st element, so clm
				// needs at least as many entries as lines.
				fmt = (Formatter) formats.get(name + "_fmt");
				clm = (String[]) formats.get(name);

				w.write("<");
				w.write(name);
				w.write(">");

				for (int j = 0; j < lines.size(); j++) {
					csb = new StringBuffer();
					columnName = clm[j];
					csb.append("<").append(clm[j]).append(">");
					// ここでもプレーンな CSV から、decode させている
					csb.append(XMLBinder.xmlEncode(CSVHelper
							.trimQuote(fmt.decodeCSVValue(columnName,
									(String) (lines.get(j))))));
					csb.append("</").append(clm[j]).append(">");
					w.write(csb.toString());
				}

				w.write("</");
				w.write(name);
				w.write(">" + "\r\n");
			} catch (Exception e) {
				// Any failure ends the loop with an IOException, so sites after the failing one do
				// not receive the record.
				throw new IOException();
			}
		}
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
		File[] flist;

		// Only a forced purge without a selector acts, and it then deletes every file in every
		// site directory. names only sets how many times each directory is listed; it does not
		// filter files.
		if (null == selector) {
			if (force) {
				synchronized (lock) {
					for (int j = 0; j < sites.length; j++) {
						for (int i = 0; i < names.length; i++) {
							flist = siteDirs[j].listFiles();
							for (int k = 0; k < flist.length; k++) {
								flist[k].delete();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 出力先ファイルを生成する。<br>
	 * 
	 * @return 出力先ファイル
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	private File[] createOutputFiles() throws IOException {
		String hex1;
		int cycle;
		String hex2;
		long now;
		File[] logFile;
		boolean success;

		logFile = new File[siteDirs.length];

		for (int i = 0; i < siteDirs.length; i++) {
			// ディレクトリがなければ作成
			try {
				siteDirs[i].mkdirs();
			} catch (Exception ignore) {
			}

			now = System.currentTimeMillis();
			success = false;

			// The name is the current time in milliseconds as 16 zero-padded hex digits, so for
			// now equal to 255 the file is rlog00000000000000ff.xml. createNewFile returns false
			// when the name exists, so up to 1000 consecutive values are tried before an
			// IOException is thrown.
			for (cycle = 0; cycle < 1000; cycle++) {
				hex1 = "0000000000000000" + Long.toString(now, 16);
				hex2 = hex1.substring(hex1.length() - 16);
				logFile[i] = new File(siteDirs[i], "rlog" + hex2 + ".xml");
				if (success = logFile[i].createNewFile()) {
					break;
				}
				now += 1L;
			}

			if (!success) {
				throw new IOException();
			}
		}

		return logFile;
	}

	/**
	 * リモートログ転送を開始する。
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void transfer() throws IOException {
		boolean error;

		// With no sites there are no uploaders to run.
		if ((null == sites) || (0 == sites.length)) {
			// サイトが一つもない
			return;
		}

		synchronized (lock) {
			error = false;

			// Every site is tried even after one fails, and a single IOException afterwards
			// reports that at least one upload failed.
			for (int i = 0; i < sites.length; i++) {
				try {
					senders[i].upload();
				} catch (IOException e) {
					error = true;
				}
			}

			if (error) {
				throw new IOException("Fail to transfer Job Log.");
			}
		}
	}
}
