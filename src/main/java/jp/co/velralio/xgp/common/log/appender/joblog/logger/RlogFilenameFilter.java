package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * リモートログ用のフィルタークラス。
 * 
 */
class RlogFilenameFilter implements FilenameFilter {

	/**
	 * コンストラクタ
	 */
	public RlogFilenameFilter() {
	}

	/**
	 * リモートログ形式のファイルを検出するフィルター。
	 * 
	 * @param dir
	 *            ダミー
	 * @param name
	 *            検出対象のファイル名
	 * @return 検出を行った場合は <code>true</code>, 行わなかった場合は <code>false</code>
	 */
	public final boolean accept(File dir, String name) {
		// Matches names made by RemoteLogger, such as rlog plus 16 hex digits plus .xml.
		if (!name.startsWith("rlog")) {
			return false;
		}
		if (!name.endsWith(".xml")) {
			return false;
		}

		return true;
	}
}
