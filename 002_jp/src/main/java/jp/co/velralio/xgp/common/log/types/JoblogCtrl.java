package jp.co.velralio.xgp.common.log.types;

/**
 * ファイルベースのログにおける、ログファイルへの処理を格納するクラス。
 */
public class JoblogCtrl {

	/**
	 * 同期処理を実行しているかどうかの判定値：COMMAND_SYNC
	 */
    private static final int COMMAND_SYNC = 0;
    /**
     * 保管先のファイルサイズを変更する規則の場合の判定値：COMMAND_RESIZE
     */
    private static final int COMMAND_RESIZE = 1;
    /**
     * ログを削除するかどうかの判定値：COMMAND_DELETE
     */
    private static final int COMMAND_DELETE = 2;
    /**
     * 保管先のファイルを変更する規則の場合の判定値：COMMAND_CHECKCONFIG
     */
    private static final int COMMAND_CHECKCONFIG = 3;
    /**
     * ログファイルへの処理実行値：COMMAND_PURGE
     */
    private static final int COMMAND_PURGE = 4;
	/**
	 * ログファイルへの処理判定
	 */
	private int command = COMMAND_SYNC;
	/**
	 * 保管日数を無制限にするかどうか
	 */
	private boolean unlimit = false;
	/**
	 * ログの最大保管日数
	 */
	private int maxDays = 30;
	/**
	 * 拡張ログの削除を行うかどうかの判定値
	 */
	private boolean fullDelete = false;

	/**
	 * メモリ上のファイルとの同期処理実行判定を行う。
	 */
	public void sync() {
		// The control starts in sync mode, so a new instance reports isSync until another command
		// is chosen.
		this.command = COMMAND_SYNC;
	}

	/**
	 * ログ保管先のファイルを変更する規則を制限しない場合に、
	 * command変数とunlimit変数、maxDays変数を変更する。
	 */
	public void unlimit() {
		// maxDays -1 marks no limit; a caller reading getSize must check getUnlimit first.
		this.command = COMMAND_RESIZE;
		this.unlimit = true;
		this.maxDays = -1;
	}

	/**
	 * ログ保管先のファイルを変更する規則に従う場合に、
	 * command変数とunlimit変数、maxDays変数を変更する。
	 *
	 * @param maxDays ログ保管先のファイルを変更する規則
	 */
	public void resize(int maxDays) {
		// maxDays is stored as given, with no check on its range, and unlimit is turned off.
		this.command = COMMAND_RESIZE;
		this.unlimit = false;
		this.maxDays = maxDays;
	}

	/**
	 * 通常ログのみ削除する場合に、command変数を変更する。
	 */
	public void delete() {
		this.command = COMMAND_DELETE;
		// The no-argument form resets fullDelete, so a flag left over from an earlier delete(true)
		// does not carry forward.
		this.fullDelete = false;
	}

	/**
	 * 拡張ログを削除する場合に、command変数を変更する。
	 * 
	 * @param fullDelete 拡張ログの削除を行うかどうか
	 */
	public void delete(boolean fullDelete) {
		this.command = COMMAND_DELETE;
		// Only the last command counts, because each call overwrites the single command field.
		this.fullDelete = fullDelete;
	}

	/**
	 * ログの状態をチェックする場合に、command変数を変更する。
	 */
	public void checkConfig() {
		this.command = COMMAND_CHECKCONFIG;
	}

	/**
	 * パージ処理を行う場合に、command変数を変更する。
	 *
	 */
	public void purge() {
		// Purge leaves maxDays, unlimit and fullDelete as they were.
		this.command = COMMAND_PURGE;
	}

	/**
	 * 同期処理を実行しているかどうかの判定を行う。
	 *
	 * @return boolean ログファイルへの処理の判定値
	 */
	public boolean isSync() {
		return COMMAND_SYNC == this.command;
	}

	/**
	 * ログ保管先のファイルサイズの判定を行う。
	 *
	 * @return boolean ログ保管先のファイルサイズ
	 */
	public boolean isResize() {
		return COMMAND_RESIZE == this.command;
	}

	/**
	 * ログの削除判定を行う。
	 *
	 * @return boolean ログ保管先のファイルを変更するかどうか
	 */
	public boolean isDelete() {
		return COMMAND_DELETE == this.command;
	}

	/**
	 * ログの状態をチェックするかどうかの判定を行う。
	 *
	 * @return boolean ファイル保管先のログを変更するかどうか
	 */
	public boolean isCheckConfig() {
		return COMMAND_CHECKCONFIG == this.command;
	}

	/**
	 * パージ処理を行うかどうかの判定を行う。
	 *
	 * @return boolean ログファイルへの処理実行値
	 */
	public boolean isPurge() {
		return COMMAND_PURGE == this.command;
	}

	/**
	 * ログ保管先のファイルを変更する規則。
	 *
	 * @return int ログ保管先のファイルを変更する規則
	 */
	public int getSize() {
		// This returns days, not a size, despite the name; the default is 30, and -1 after
		// unlimit().
		return this.maxDays;
	}

	/**
	 * ログ保管先のファイルを変更する場合の規則。
	 *
	 * @return boolean ログ保管先のファイルを変更する規則の値
	 */
	public boolean getUnlimit() {
		return this.unlimit;
	}

	/**
	 * 拡張ログの削除を行う場合の規則。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JoblogCtrl#delete(boolean)
	 * @return boolean 拡張ログの削除を行うかどうか
	 */
	public boolean getFullDelete() {
		return this.fullDelete;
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
