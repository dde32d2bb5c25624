package jp.co.velralio.xgp.common.worker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * ワーカーが処理すべきJobに関する情報を保持するデータクラス。
 */
public class WorkInstruction implements Serializable {

  private String _jobId = null;
  private String _jobStatus = null;
  /**
   * The Calendar objects are stored and returned by reference, so changing one outside alters this
   * instruction.
   */
  private Calendar _registrationDate = null;
  private Calendar _lastModifiedDate = null;
  /**
   * The numeric fields default to zero, so an unset retry count or target count cannot be told
   * apart from an explicit zero.
   */
  private int _retryCount = 0;
  private String _queueId = null;
  private String _path = null;
  private String _jobType = null;
  private Calendar _generationDate = null;
  private String _targetName = null;
  private String _userName = null;
  private String _userPrincipal = null;
  private String _machineName = null;
  private int _targetCount = 0;
  private int _targetSize = 0;
  /**
   * This field is set through setSubjectPath and read through getSubjectPath.
   */
  private String _SubjectPath = null;

  /** 拡張プロパティ（キー、値のペア） */
  private Map _extensionProperty = null;

  /**
   * Job ID取得
   * @return Job ID
   */
  public String getJobId() {
    return _jobId;
  }

  /**
   * Job IDの設定。
   * @param jobId Job ID
   */
  public void setJobId(String jobId) {
    _jobId = jobId;
  }

  /**
   * ステータス取得
   * @return ステータス
   */
  public String getJobStatus() {
    return _jobStatus;
  }

  /**
   * ステータスを設定する。
   * @param jobStatus ステータス
   */
  public void setJobStatus(String jobStatus) {
    _jobStatus = jobStatus;
  }

  /**
   * 登録日時取得
   * @return 登録日時
   */
  public Calendar getRegistrationDate() {
    return _registrationDate;
  }

  /**
   * 登録日時を設定する。
   * @param registrationDate 登録日時
   */
  public void setRegistrationDate(Calendar registrationDate) {
    _registrationDate = registrationDate;
  }

  /**
   * 最終更新日時取得
   * @return 最終更新日時
   */
  public Calendar getLastModifiedDate() {
    return _lastModifiedDate;
  }

  /**
   * 最終更新日時を設定する。
   * @param lastModifiedDate 最終更新日時
   */
  public void setLastModifiedDate(Calendar lastModifiedDate) {
    _lastModifiedDate = lastModifiedDate;
  }

  /**
   * リトライ回数取得
   * @return リトライ回数
   */
  public int getRetryCount() {
    return _retryCount;
  }

  /**
   * リトライ回数を設定する。
   * @param count リトライ回数
   */
  public void setRetryCount(int count) {
    _retryCount = count;
  }

  /**
   * Queue ID取得
   * @return Queue ID
   */
  public String getQueueId() {
    return _queueId;
  }

  /**
   * Queue IDを設定する。
   * @param queueId Queue ID
   */
  public void setQueueId(String queueId) {
    _queueId = queueId;
  }

  /**
   * パス取得
   * @return パス
   */
  public String getPath() {
    return _path;
  }

  /**
   * パスを設定する。
   * @param path パス
   */
  public void setPath(String path) {
    _path = path;
  }

  /**
   * Job Type取得
   * @return Job Type
   */
  public String getJobType() {
    return _jobType;
  }

  /**
   * Job Typeを設定する。
   * @param jobType Job Type
   */
  public void setJobType(String jobType) {
    _jobType = jobType;
  }

  /**
   * 生成日時取得
   * @return 生成日時
   */
  public Calendar getGenerationDate() {
    return _generationDate;
  }

  /**
   * 生成日時を設定する。
   * @param generationDate 生成日時
   */
  public void setGenerationDate(Calendar generationDate) {
    _generationDate = generationDate;
  }

  /**
   * 対象名取得
   * @return 対象名
   */
  public String getTargetName() {
    return _targetName;
  }

  /**
   * 対象名を設定する。
   * @param targetName 対象名
   */
  public void setTargetName(String targetName) {
    _targetName = targetName;
  }

  /**
   * ユーザー名取得
   * @return ユーザー名
   */
  public String getUserName() {
    return _userName;
  }

  /**
   * ユーザー名を設定する
   * @param userName ユーザー名
   */
  public void setUserName(String userName) {
    _userName = userName;
  }

  /**
   * ユーザープリンシパル取得
   * @return ユーザープリンシパル
   */
  public String getUserPrincipal() {
    return _userPrincipal;
  }

  /**
   * ユーザープリンシパルを設定する。
   * @param userPrincipal ユーザープリンシパル
   */
  public void setUserPrincipal(String userPrincipal) {
    _userPrincipal = userPrincipal;
  }

  /**
   * マシン名取得
   * @return マシン名
   */
  public String getMachineName() {
    return _machineName;
  }

  /**
   * マシン名を設定する。
   * @param machineName マシン名
   */
  public void setMachineName(String machineName) {
    _machineName = machineName;
  }

  /**
   * 対象数取得
   * @return 対象数
   */
  public int getTargetCount() {
    return _targetCount;
  }

  /**
   * 対象数を設定する。
   * @param targetCount 対象数
   */
  public void setTargetCount(int targetCount) {
    _targetCount = targetCount;
  }

  /**
   * 対象サイズ取得
   * @return 対象サイズ
   */
  public int getTargetSize() {
    return _targetSize;
  }

  /**
   * 対象サイズを設定する。
   * @param targetSize 対象サイズ
   */
  public void setTargetSize(int targetSize) {
    _targetSize = targetSize;
  }

  /**
   * サブジェクトパス取得
   * @return サブジェクトパス
   */
  public String getSubjectPath() {
    return _SubjectPath;
  }

  /**
   * サブジェクトパスを設定する
   * @param spath サブジェクトパス
   */
  public void setSubjectPath(String spath) {
    _SubjectPath = spath;
  }

  /**
   * Extension Property取得
   * @return Extension Property
   */
  public Map getExtensionProperty() {
    // Returns the internal map itself, so changes made through it alter this instruction.
    return _extensionProperty;
  }

  /**
   * Extension Propertyを設定する。
   * @param extensionProperty Extension Property
   */
  public void setExtensionProperty(Map extensionProperty) {
    // The map is kept by reference, not copied, so later changes by the caller show up here and
    // null clears all properties.
    _extensionProperty = extensionProperty;
  }

  /**
   * Extension Propertyを追加する
   * @param key キー名
   * @param value 値
   */
  public void addExtensionProperty(String key, String value) {
    // The map is created on first add only, so it stays null until a property is added or one is
    // set, and getters must allow for null.
    if (_extensionProperty == null) {
      _extensionProperty = new HashMap();
    }
    // A duplicate key overwrites its earlier value; keys and values are stored as given, and a
    // HashMap accepts a null key.
    _extensionProperty.put(key, value);
  }

  /**
   * ワーク指示の情報をStringに変換して返す。
   * @return このワーク指示の情報
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();

    // String fields are appended even when null and then appear as the text "null".
    sb.append("Job ID = ").append(_jobId);
    sb.append("; Job status = ").append(_jobStatus);
    // The dates are printed only when set, because calling getTime on a null Calendar would throw.
    if (_registrationDate != null)
      sb.append("; Registration date = ").append(_registrationDate.getTime());
    if (_lastModifiedDate != null)
      sb.append("; Last modified date = ").append(_lastModifiedDate.getTime());
    sb.append("; Retry count = ").append(_retryCount);
    sb.append("; Queue ID = ").append(_queueId);
    sb.append("; Path = ").append(_path);
    sb.append("; Job type = ").append(_jobType);
    if (_generationDate != null)
      sb.append("; Generation date = ").append(_generationDate.getTime());
    sb.append("; Target name = ").append(_targetName);
    sb.append("; User name = ").append(_userName);
    sb.append("; User principal = ").append(_userPrincipal);
    sb.append("; Machine name = ").append(_machineName);
    sb.append("; Target count = ").append(_targetCount);
    // The subject path is never included in this text.
    sb.append("; Target size = ").append(_targetSize);
    // The extension map is left out when null and otherwise printed in HashMap order, which is not
    // fixed.
    if (_extensionProperty != null)
      sb.append("; Extension property = ").append(_extensionProperty);

    return sb.toString();
  }

}
