package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * ジョブログの情報を保持するクラスである。AbstractLogInfoクラスを継承。
 */
public class JobLogInfo extends AbstractLogInfo {

	/**
	 * ジョブログの固有情報。
	 */
	private String jobId = "";

	/**
	 * ジョブの状態
	 */
	private String jobStatus = "";

	/**
	 * ログを生成したアプリケーションの種類
	 */
	private String jobType = "";

	/**
	 * ジョブの作成者名
	 */
	private String userName = "";

	/**
	 * ジョブの目標対象。
	 */
	private String targetName = "";

	/**
	 * ジョブの処理対象数。
	 */
	private int targetCount = 0;

	/**
	 * ジョブの処理対象サイズ。
	 */
	private int targetSize = 0;

	/**
	 * アプリ側のジョブ生成日時（ログの生成日時とは別に保持する）
	 */
	private Calendar generationDate = null;

	/**
	 * ログ登録日時
	 */
	private Calendar registrationDate = null;

	/**
	 * ログ最終更新日時
	 */
	private Calendar lastModifiedDate = null;

	/**
	 * ログ処理のリトライ回数。
	 */
	private int retryCount = 0;

	/**
	 * ログを生成したマシンの名称
	 */
	private String machineName = "";

	/**
	 * ユーザ定義 1
	 */
	private String userPrincipal = null;

	/**
	 * 拡張情報 2、3
	 */
	private Map extensionProperty = null;

	/**
	 * サブジェクト(書き込み権限のない読み取り専用。)
	 */
	private Subject subject = null;

	/**
	 * Key under which setMetadata stores the serialized metadata string inside extensionProperty.
	 */
	public static final String METADATA = "METADATA";

	/**
	 * 通知対象のログかどうか
	 */
	private boolean notify = true;

	/**
	 * デフォルトコンストラクタ。
	 */
	public JobLogInfo() {
	}

	/**
	 * deep copy を行うコンストラクタ。
	 *
	 * @param src コピー元のインスタンス
	 */
	public JobLogInfo(JobLogInfo src) {

		// 基底クラスから継承されたフィールドのコピー
		super(src);

		// データのコピー
		this.setJobId(src.getJobId());
		// Each setter below copies or null-guards its value, so the copy shares no mutable
		// Calendar, Map or Subject with the source.
		this.setJobStatus(src.getJobStatus());
		this.setJobType(src.getJobType());
		this.setUserName(src.getUserName());
		this.setTargetName(src.getTargetName());
		this.setTargetCount(src.getTargetCount());
		this.setTargetSize(src.getTargetSize());
		// The date setters ignore null, so a null date in the source leaves this copy's field at
		// its default null as well.
		this.setRegistrationDate(src.getRegistrationDate());
		this.setLastModifiedDate(src.getLastModifiedDate());
		this.setGenerationDate(src.getGenerationDate());
		this.setRetryCount(src.getRetryCount());
		this.setUserPrincipal(src.getUserPrincipal());
		this.setMachineName(src.getMachineName());
		// The setter builds a new HashMap, so the two instances do not share one map, though the
		// values inside it are shared.
		this.setExtensionProperty(src.getExtensionProperty());
		this.setNotify((src.getNotify()));
		// The Subject is rebuilt and made read-only again rather than shared with the source.
		this.setSubject(src.getSubject());
	}

	/**
	 * shallow copy を行う。
	 *
	 * @return ログ情報
	 */
	public LogInfo shallowCopy() {
		// Despite the name, this goes through the copy constructor, so dates, the map and the
		// subject are duplicated.
		return new JobLogInfo(this);
	}

	/**
	 * ジョブIDを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getJobId()
	 * @return ジョブID
	 */
	public String getJobId() {
		return this.jobId;
	}

	/**
	 * ジョブIDを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setJobId(java.lang.String)
	 * @param value ジョブID
	 */
	public void setJobId(String value) {
		this.jobId = (null != value ? value : "");
	}

	/**
	 * ジョブステータスを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getJobStatus()
	 * @return ジョブステータス
	 */
	public String getJobStatus() {
		return this.jobStatus;
	}

	/**
	 * ジョブステータスを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setJobStatus(java.lang.String)
	 * @param value ジョブステータス
	 */
	public void setJobStatus(String value) {
		this.jobStatus = (null != value ? value : "");
	}

	/**
	 * ジョブタイプを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getJobType()
	 * @return ジョブタイプ
	 */
	public String getJobType() {
		return this.jobType;
	}

	/**
	 * ジョブタイプを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setJobType(java.lang.String)
	 * @param value ジョブタイプ
	 */
	public void setJobType(String value) {
		this.jobType = (null != value ? value : "");
	}

	/**
	 * ユーザ名を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getUserName()
	 * @return ユーザ名
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * ユーザ名を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setUserName(java.lang.String)
	 * @param value ユーザ名
	 */
	public void setUserName(String value) {
		this.userName = (null != value ? value : "");
	}

	/**
	 * ジョブの目標対象を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getTargetName()
	 * @return ジョブの目標対象
	 */
	public String getTargetName() {
		return this.targetName;
	}

	/**
	 * ジョブの目標対象を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setTargetName(java.lang.String)
	 * @param value ジョブの目標対象
	 */
	public void setTargetName(String value) {
		this.targetName = (null != value ? value : "");
	}

	/**
	 * ジョブの処理対象数を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getTargetCount()
	 * @return ジョブの処理対象数
	 */
	public int getTargetCount() {
		return this.targetCount;
	}

	/**
	 * ジョブの処理対象数を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setTargetCount(int)
	 * @param targetCount ジョブの処理対象数
	 */
	public void setTargetCount(int targetCount) {
		this.targetCount = targetCount;
	}

	/**
	 * ジョブの処理対象サイズを取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getTargetSize()
	 * @return ジョブの処理対象サイズ
	 */
	public int getTargetSize() {
		return this.targetSize;
	}

	/**
	 * ジョブの処理対象サイズを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setTargetSize(int)
	 * @param targetSize ジョブの処理対象サイズ
	 */
	public void setTargetSize(int targetSize) {
		this.targetSize = targetSize;
	}

	/**
	 * アプリ側のジョブ生成日時を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getGenerationDate()
	 * @return アプリ側のジョブ生成日時
	 */
	public Calendar getGenerationDate() {
		if (null == this.generationDate) {
			return null;
		}
		return (Calendar) this.generationDate.clone();
	}

	/**
	 * アプリ側のジョブ生成日時を設定する。
	 */
	public void setGenerationDate(Calendar val) {
		// A null argument is ignored, so once set this date cannot be cleared back to null.
		if (null == val) {
			return;
		}
		this.generationDate = (Calendar) val.clone();
	}

	/**
	 * ログの登録日時を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getRegistrationDate()
	 * @return ログの登録日時
	 */
	public Calendar getRegistrationDate() {
		if (null == this.registrationDate) {
			return null;
		}
		return (Calendar) this.registrationDate.clone();
	}

	/**
	 * ログの登録日時を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setRegistrationDate
	 * @param registrationDate ログの登録日時
	 */
	public void setRegistrationDate(Calendar registrationDate) {
		// A null argument is ignored, so once set this date cannot be cleared back to null.
		if (null == registrationDate) {
			return;
		}
		this.registrationDate = (Calendar) registrationDate.clone();
	}

	/**
	 * ログの最終更新日時を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getLastModifiedDate()
	 * @return ログの最終更新日時
	 */
	public Calendar getLastModifiedDate() {
		if (null == this.lastModifiedDate) {
			return null;
		}
		return (Calendar) this.lastModifiedDate.clone();
	}

	/**
	 * ログの最終更新日時を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setLastModifiedDate(java.util.Calendar)
	 * @param lastModifiedDate ログの最終更新日時
	 */
	public void setLastModifiedDate(Calendar lastModifiedDate) {
		// A null argument is ignored, so once set this date cannot be cleared back to null.
		if (null == lastModifiedDate) {
			return;
		}
		this.lastModifiedDate = (Calendar) lastModifiedDate.clone();
	}

	/**
	 * ログ処理のリトライ回数を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getRetryCount()
	 * @return ログ処理のリトライ回数
	 */
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * ログ処理のリトライ回数を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setRetryCount(int)
	 * @param retryCount ログ処理のリトライ回数
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * ジョブのマシン名を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getMachineName()
	 * @return ジョブのマシン名
	 */
	public String getMachineName() {
		return this.machineName;
	}

	/**
	 * ジョブのマシン名を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setMachineName(java.lang.String)
	 * @param value ジョブのマシン名
	 */
	public void setMachineName(String value) {
		this.machineName = (null != value ? value : "");
	}

	/**
	 * ユーザ定義 1 を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getUserPrincipal()
	 * @return ユーザ定義 1
	 */
	public String getUserPrincipal() {
		return this.userPrincipal;
	}

	/**
	 * ユーザ定義 1 を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setUserPrincipal(java.lang.String)
	 * @param userPrincipal ユーザ定義 1
	 */
	public void setUserPrincipal(String userPrincipal) {
		// Unlike the other string fields this one keeps null, and null is its default.
		this.userPrincipal = userPrincipal;
	}

	/**
	 * 拡張情報 2、3 を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getExtensionProperty()
	 * @return 拡張情報 2、3
	 */
	public Map getExtensionProperty() {
		if (null == this.extensionProperty) {
			return null;
		}
		// The caller gets a copy, so edits to the returned map are not stored back; use
		// setExtensionProperty to change it.
		Map property = new HashMap();
		property.putAll(this.extensionProperty);
		return property;
	}

	/**
	 * 拡張情報 2、3を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setExtensionProperty(java.util.Map)
	 * @param extensionProperty 拡張情報 2、3
	 */
	public void setExtensionProperty(Map extensionProperty) {
		// A null map is ignored and does not clear the property; otherwise the whole map is
		// replaced, not merged.
		if (null == extensionProperty) {
			return;
		}
		this.extensionProperty = new HashMap();
		this.extensionProperty.putAll(extensionProperty);
	}

	/**
	 * サブジェクトを取得する。(書き込み権限のない読み取り専用。)
	 *
	 * @return サブジェクト
	 */
	public Subject getSubject() {
		// Each call returns a new read-only Subject, so a caller cannot add principals or
		// credentials to the stored one.
		return this.cloneSubject(this.subject);
	}

	/**
	 * サブジェクトを設定する。
	 *
	 * @param subject サブジェクト
	 */
	public void setSubject(Subject subject) {
		this.subject = this.cloneSubject(subject);
	}

	/**
	 * サブジェクトの複製を作成する。
	 *
	 * @param subject サブジェクト
	 * @return サブジェクトの複製
	 */
	private Subject cloneSubject(Subject subject) {
		// Nullの場合、Nullを返却する。
		if (null == subject) {
			return null;
		}

		// The new Subject's sets can be changed, so they are filled before setReadOnly is called
		// below.
		Subject copy = new Subject();
		Set set;

		// Clone Principals
		set = subject.getPrincipals();
		// The sets are new, but the principal and credential objects in them are the same objects
		// as in the source.
		copy.getPrincipals().addAll(set);

		// Clone PublicCredentials
		set = subject.getPublicCredentials();
		copy.getPublicCredentials().addAll(set);

		// Clone PrivateCredentials
		set = subject.getPrivateCredentials();
		copy.getPrivateCredentials().addAll(set);

		// Readonly
		copy.setReadOnly();

		return copy;
	}

	/**
	 * メタデータを取得する。 <br>
	 * HashMapのキーはカテゴリ名（basic,suite等）
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getMetadata()
	 * @return メタデータ
	 */
	public Map getMetadata() {
		// If nothing is stored, toMap receives null; any exception inside it is caught there, so
		// an empty map comes back.
		String metadata = (String) this.getExtensionProperty(METADATA);
		return Metadata.toMap(metadata);
	}

	/**
	 * メタデータを設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setMetadata(java.util.Map)
	 * @param map メタデータ
	 */
	public void setMetadata(Map map) {
		if (null == map) {
			// Passing null removes only the metadata entry and keeps the rest of the extension
			// map.
			if (null != this.extensionProperty) {
				this.extensionProperty.remove(METADATA);
			}
		} else {
			// The map is stored as one separator-joined string, not as the map itself, so later
			// edits to the map are not reflected.
			this.setExtensionProperty(METADATA, Metadata.toString(map));
		}
	}

	/**
	 * 拡張情報を取得する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#getExtensionProperty(java.lang.String)
	 * @param key 拡張情報キー
	 * @return 拡張情報値
	 */
	protected Object getExtensionProperty(String key) {
		// A null key or a map never created both give null, the same as a key that is absent.
		if (null == key) {
			return null;
		}
		if (null == this.extensionProperty) {
			return null;
		}
		return this.extensionProperty.get(key);
	}

	/**
	 * 拡張情報を設定する。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.JobLogInfo#setExtensionProperty(java.lang.String,
	 *      java.lang.Object)
	 * @param key 拡張情報キー
	 * @param value 拡張情報値
	 */
	protected void setExtensionProperty(String key, Object value) {
		if (null == key) {
			return;
		}
		// The map is created on the first write, so setMetadata works even when no extension map
		// was ever set.
		if (null == this.extensionProperty) {
			this.extensionProperty = new HashMap();
		}
		// This writes to the internal map directly, with no copy, unlike the public setter.
		this.extensionProperty.put(key, value);
	}

	/**
	 * 通知対象のログかどうかを設定する。
	 *
	 * @param notify true｜通知のログでfalse｜通知でないログ
	 */
	public void setNotify(boolean notify) {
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

	/**
	 * このインスタンスの文字列表現を返す。
	 *
	 * @return 空文字
	 */
	public String toString() {
		// Always returns the empty string; no field appears in it.
		return "";
	}
}
