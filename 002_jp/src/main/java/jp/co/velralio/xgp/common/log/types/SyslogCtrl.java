package jp.co.velralio.xgp.common.log.types;

/**
 * ファイルベースのログファイルにおける、ログファイルの処理を行う
 * ログファイルのサイズを格納する。
 */
public class SyslogCtrl {

	/**
	 *  ログの保管先の単位の値
	 */
	static final int SIZE_PER_FILE = 64;

	/**
	 * ログファイルの同期処理判定値：COMMAND_SYNC
	 */
	private static final int COMMAND_SYNC = 0;

	/**
	 * ログファイルのサイズの変更判定値：COMMAND_RESIZE
	 */
	private static final int COMMAND_RESIZE = 1;

	/**
	 * ログファイルの削除判定値：COMMAND_DELETE
	 */
	private static final int COMMAND_DELETE = 2;

	/**
	 * ログファイルの状態のチェック判定値：COMMAND_CHECKCONFIG
	 */
	private static final int COMMAND_CHECKCONFIG = 3;

	/**
	 * ログファイルの処理判定
	 */
	private int command = COMMAND_SYNC;

	/**
	 * ログファイルのログ保管先のサイズ判定に使用
	 */
	private boolean unlimit = false;

	/**
	 * ログファイルのログ保管先のサイズ
	 */
	private int maxSize	= 8 * SIZE_PER_FILE;

	/**
	 * メモリ上のファイルと同期を行う。
	 * command を変更する。
	 */
	public void sync() {
		// The control starts in sync mode and has no purge command, unlike JoblogCtrl.
		this.command = COMMAND_SYNC;
	}

	/**
	 * ログファイルのログ保管先のサイズ変更判定処理。
	 * command、unlimit、maxsize を変更する。<br>
	 * @attention
	 * ファイル容量は無制限に設定 <br>
	 */
	public void unlimit() {
		this.command = COMMAND_RESIZE;
		this.unlimit = true;
		// Unlike JoblogCtrl, which uses -1, the no-limit case here stores 0; check getUnlimit
		// before trusting getSize.
		this.maxSize = 0;
	}

	/**
	 * ログファイルのログ保管先のサイズ容量判定処理。
	 * command、unlimit、maxsize を変更する。<br>
	 *
	 * @param size 設定ファイルの最大サイズ
	 */
	public void resize(int size) {
		this.command = COMMAND_RESIZE;
		this.unlimit = false;
		// Rounds up to a multiple of 64: 1 gives 64, 64 gives 64, 65 gives 128, and 0 gives 0. A
		// value near Integer.MAX_VALUE overflows in the addition.
		this.maxSize = ((size + SIZE_PER_FILE - 1)
		/ SIZE_PER_FILE * SIZE_PER_FILE);
	}

	/**
	 * ログファイルの削除値に対して command SyslogCtrl.COMMAND_DELETE を設定する。
	 */
	public void delete() {
		this.command = COMMAND_DELETE;
	}

	/**
	 * ログファイルの状態をチェックするかどうかの判定処理。
	 * command SyslogCtrl.COMMAND_CHECKCONFIG を設定する。
	 */
	public void checkConfig() {
		this.command = COMMAND_CHECKCONFIG;
	}

	/**
	 * メモリ上のファイルとの同期処理を行っている場合true。
	 *
	 * @return コマンドが同期処理かの判定
	 */
	public boolean isSync() {
		return COMMAND_SYNC == this.command;
	}

	/**
	 * ログ保管先のサイズ容量の判定かどうか。
	 *
	 * @return ログファイルのログ保管先のサイズ判定
	 */
	public boolean isResize() {
		return COMMAND_RESIZE == this.command;
	}

	/**
	 * ファイルの削除判定。
	 *
	 * @return ファイル削除判定値
	 */
	public boolean isDelete() {
		return COMMAND_DELETE == this.command;
	}

	/**
	 * ログ保管先の状態をチェックする場合true。
	 *
	 * @return log保管先の状態をチェックする判定値
	 */
	public boolean isCheckConfig() {
		return COMMAND_CHECKCONFIG == this.command;
	}

	/**
	 * log保管先のサイズ容量。
	 *
	 * @return log保管先のサイズ容量
	 */
	public int getSize() {
		// Default is 8 × 64 = 512 until resize or unlimit is called.
		return this.maxSize;
	}

	/**
	 * ログ保管先のサイズが無制限かどうかの返却。
	 *
	 * @return boolean log保管先のサイズが無制限の場合true
	 */
	public boolean getUnlimit() {
		return this.unlimit;
	}

	/**
	 * このインスタンスの文字列表現を返す。
	 *
	 * @return 空文字
	 */
	public String toString() {
		return "";
	}
}
