package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velralio.xgp.common.log.appender.joblog.PurgeSelector;

/**
 * JobLog 本体、ファイルログ、リモートログのロガーインターフェイス。<br>
 * 
 */
public interface Logger {

	/**
	 * ロガーを初期化する。<br>
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void open() throws IOException;

	/**
	 * ロガーをクローズする。<br>
	 * 
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void close() throws IOException;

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
	 * @param all
	 *            name string
	 * @throws IOException
	 *             入出力例外が発生した場合
	 */
	public void write(ArrayList lines, String jobId, Calendar time,
			int[] overwrite, String all) throws IOException;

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
	public void purge(String[] names, PurgeSelector selector, boolean force);
}
