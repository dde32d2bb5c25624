package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;

/**
 * ログの情報を保持するクラスである。LogInfoインターフェースを実装した抽象クラス。
 */
public abstract class AbstractLogInfo implements LogInfo {

	/**
	 * 固定長テーブル用の内部キー項目。
	 */
	private int pkey = 0;

	/**
	 * ログ情報のID
	 */
	private String logId = "";

	/**
	 * ログ生成日時
	 */
	private Calendar createDate = Calendar.getInstance();

	/**
	 * デフォルトコンストラクタ。
	 */
	public AbstractLogInfo() {
	}

	/**
	 * deep copy を行うコンストラクタ。
	 *
	 * @param src コピー元のインスタンス
	 */
	public AbstractLogInfo(AbstractLogInfo src) {

		// データのコピー
		this.setPkey(src.getPkey());
		this.setLogId(src.getLogId());
		this.setCreateDate(src.getCreateDate());
	}

	/**
	 * shallow copy を行う。
	 *
	 * @return ログ情報
	 */
	public abstract LogInfo shallowCopy();

	/**
	 * 内部キーを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.LogInfo#getPkey()
	 * @return 内部キー
	 */
	public Integer getPkey() {
		// Each call boxes a fresh Integer; the stored value is a primitive, so this never returns
		// null and starts at 0.
		return new Integer(this.pkey);
	}

	/**
	 * 内部キーを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.LogInfo#setPkey(java.lang.Integer)
	 * @param pkey 内部キー
	 */
	public void setPkey(Integer pkey) {
		// A null key leaves the current value in place instead of resetting it, so a copy from a
		// source never clears pkey.
		if (null == pkey) {
			return;
		}
		this.pkey = pkey.intValue();
	}

	/**
	 * ログIDを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.LogInfo#getLogId()
	 * @return ログID
	 */
	public String getLogId() {
		return this.logId;
	}

	/**
	 * ログIDを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.LogInfo#setLogId(java.lang.String)
	 * @param value ログID
	 */
	public void setLogId(String value) {
		// Null is stored as the empty string, so getLogId never returns null.
		this.logId = (null != value ? value : "");
	}

	/**
	 * ログ生成日時を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.LogInfo#getCreateDate()
	 * @return ログ生成日時
	 */
	public Calendar getCreateDate() {
		if (null == this.createDate) {
			return null;
		}
		// A clone is returned so callers cannot change the stored date through the returned
		// object.
		return (Calendar) this.createDate.clone();
	}

	/**
	 * ログ生成日時を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.LogInfo#setCreateDate()
	 * @param createDate ログ生成日時
	 */
	public void setCreateDate(Calendar createDate) {
		// A null date is ignored; the creation time set at construction stays, and once set it can
		// never go back to null.
		if (null == createDate) {
			return;
		}
		// A clone is stored, so later changes to the caller's Calendar do not reach this object.
		this.createDate = (Calendar) createDate.clone();
	}
}
