package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;

/**
 * システムログの情報を保持するクラスである。AbstractLogInfoクラスを継承。
 */
public class SystemLogInfo extends AbstractLogInfo {

	/**
	 * ジョブのID
	 */
	private String jobId = "";

	/**
	 * ログ重要度
	 */
	private String level = "";

	/**
	 * 登録日時
	 */
	private Calendar registrationDate = Calendar.getInstance();

	/**
	 * コンポーネントのID
	 */
	private String componentID = "";

	/**
	 * エラーコード
	 */
	private int errorCode = 0;

	/**
	 * アクションコード
	 */
	private int actionCode = 0;

	/**
	 * 出力メッセージ
	 */
	private String note = "";

	/**
	 * 対象のデバイス
	 */
	private String source = "";

	/**
	 * 機器の場所
	 */
	private String position = "";

	/**
	 * 通知対象のログかどうか
	 */
	private boolean notify = false;

	/**
	 * デフォルトコンストラクタ。
	 */
	public SystemLogInfo() {
	}

	/**
	 * deep copy を行う。
	 *
	 * @param src コピー元のインスタンス
	 */
	public SystemLogInfo(SystemLogInfo src) {

		// 基底クラスから継承されたフィールドのコピー
		super(src);

		// データのコピー
		this.setJobId(src.getJobId());
		// The setters ignore null dates and turn null strings into "", so the copy matches the
		// source field for field.
		this.setLevel(src.getLevel());
		// The clone is taken twice, once by the getter and once by the setter, so no Calendar is
		// shared.
		this.setRegistrationDate(src.getRegistrationDate());
		this.setComponentID(src.getComponentID());
		this.setErrorCode(src.getErrorCode());
		this.setActionCode(src.getActionCode());
		this.setNote(src.getNote());
		this.setSource(src.getSource());
		this.setPosition(src.getPosition());
		// In this class notify defaults to false, while JobLogInfo defaults to true.
		this.setNotify(src.getNotify());
	}

	/**
	 * shallow copy を行う。
	 *
	 * @return ログ情報
	 */
	public LogInfo shallowCopy() {
		// Despite the name, this goes through the copy constructor, so the dates are duplicated.
		return new SystemLogInfo(this);
	}

	/**
	 * ジョブIDを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getJobId()
	 * @return ジョブID
	 */
	public String getJobId() {
		return this.jobId;
	}

	/**
	 * ジョブIDを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setJobId(java.lang.String)
	 * @param value ジョブID
	 */
	public void setJobId(String value) {
		// Null is stored as the empty string, so this getter never returns null.
		this.jobId = (null != value ? value : "");
	}

	/**
	 * ログ重要度を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getLevel()
	 * @return ログ重要度
	 */
	public String getLevel() {
		return this.level;
	}

	/**
	 * ログ重要度を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setLevel(java.lang.String)
	 * @param value ログ重要度
	 */
	public void setLevel(String value) {
		// Null is stored as the empty string, so this getter never returns null.
		this.level = (null != value ? value : "");
	}

	/**
	 * 登録日時を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getRegistrationDate()
	 * @return 登録日時
	 */
	public Calendar getRegistrationDate() {
		if (null == this.registrationDate) {
			return null;
		}
		// A clone is returned so the stored registration date cannot be changed through the
		// returned object.
		return (Calendar) this.registrationDate.clone();
	}

	/**
	 * 登録日時を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setRegistrationDate
	 * @param registrationDate 登録日時
	 */
	public void setRegistrationDate(Calendar registrationDate) {
		// Null is ignored; the time set at construction stays, and this date never goes back to
		// null.
		if (null == registrationDate) {
			return;
		}
		// A clone is stored, so later changes to the caller's Calendar do not reach this object.
		this.registrationDate = (Calendar) registrationDate.clone();
	}

	/**
	 * コンポーネントIDを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getComponentID()
	 * @return コンポーネントID
	 */
	public String getComponentID() {
		return this.componentID;
	}

	/**
	 * コンポーネントIDを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setComponentID(java.lang.String)
	 * @param value コンポーネントID
	 */
	public void setComponentID(String value) {
		// Null is stored as the empty string, so this getter never returns null.
		this.componentID = (null != value ? value : "");
	}

	/**
	 * エラーコードを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getErrorCode()
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * エラーコードを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setErrorCode(int)
	 * @param errorCode エラーコード
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * アクションコードを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getActionCode()
	 * @return アクションコード
	 */
	public int getActionCode() {
		return this.actionCode;
	}

	/**
	 * アクションコードを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setActionCode(int)
	 * @param actionCode アクションコード
	 */
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * 対象のデバイスを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getSource()
	 * @return 対象のデバイス
	 */
	public String getSource() {
		return this.source;
	}

	/**
	 * 対象のデバイスを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setSource(java.lang.String)
	 * @param value 対象のデバイス
	 */
	public void setSource(String value) {
		// Null is stored as the empty string, so this getter never returns null.
		this.source = (null != value ? value : "");
	}

	/**
	 * 機器の場所を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getPosition()
	 * @return 機器の場所
	 */
	public String getPosition() {
		return this.position;
	}

	/**
	 * 機器の場所を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setPosition(java.lang.String)
	 * @param value 機器の場所
	 */
	public void setPosition(String value) {
		// Null is stored as the empty string, so this getter never returns null.
		this.position = (null != value ? value : "");
	}

	/**
	 *  出力メッセージを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#getNote()
	 * @return 出力メッセージ
	 */
	public String getNote() {
		return this.note;
	}

	/**
	 *  出力メッセージを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.SystemLogInfo#setNote(java.lang.String)
	 * @param value 出力メッセージ
	 */
	public void setNote(String value) {
		// Null is stored as the empty string, so this getter never returns null.
		this.note = (null != value ? value : "");
	}

	/**
	 * このインスタンスの文字列表現を返す。
	 *
	 * @return 空文字
	 */
	public String toString() {
		// Always returns the empty string; use XMLBinder.toXMLString to get the field values.
		return "";
	}

	/**
	 * 通知対象のログかどうかを設定する。
	 *
	 * @param notify true｜通知のログでfalse｜通知でないログ
	 */
	public void setNotify(boolean notify) {
		// A notify tag read back by XMLBinder.fillInfo can only set this to true.
		this.notify = notify;
	}

	/**
	 * 通知対象のログかどうかを取得する。
	 *
	 * @return true｜通知のログでfalse｜通知でないログ
	 */
	public boolean getNotify() {
		return this.notify;
	}
}
