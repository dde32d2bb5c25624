package jp.co.velralio.xgp.sdip.distribution.datamodel;

import java.util.List;
import java.util.Map;

/**
 * プラグインに関するデータを格納するクラス
 */
public class PluginData {

	// プラグインのID
	private String id = null;

	// プラグインのIndex
	private String index = null;

	// 次に繋がるプラグインのデータ
	private List nextPluginData = null;

	// プラグインのタイプ
	private String type = null;

	// 必須/任意コンポーネント
	private String required = null;

	// プラグインのプロパティのマップ
	private Map propertyData = null;

	// 各プロパティの型情報のマップ
	private Map propertyDataType = null;

	// 各プロパティの必須・任意の情報を持っているマップ
	private Map requiredPropertyData = null;

	// プラグインの完了・未完了を表すフラグ
	private String isComplete = null;

	// エラー種別
	private String errorType = null;

	// エラーコード
	private String errorCode = null;

	// プラグインが使用するワーク名
	private String workPath = null;

	// ドキュメント用XMLファイルパス
	private String docXmlPath = null;

	// プラグインの各リトライ回数
	private int retryCount = 0;

	// プラグイン表示名
	private String displayName = null;

	// sdh向け表示用フラグ（true/false）
	private boolean isUseAfterSDH = false;

	// 認証タイプ
	private String authType = null;

	// 元の配信のproject_id
	private String orgProjectId;

	// 元のplugin index
	private String orgIndex;

	// duplicated_redirectの値
	private String duplicatedRedirect = null;

	/**
	 * プラグインのIDを取得
	 * @return プラグインのID
	 */
	public String getId() {
		// Lookups in DataModelCreator compare this ID without regard to case.
		return id;
	}

	/**
	 * プラグインのIDを設定
	 * @param id プラグインのID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * プラグインのIndexを取得
	 * @return プラグインのIndex
	 */
	public String getIndex() {
		// Together with the ID this identifies a plugin; redirect copies use the form
		// "unique/original".
		return index;
	}

	/**
	 * プラグインのIndexを設定
	 * @param index プラグインのIndex
	 */
	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * 次のプラグインのリストを取得
	 * @return 次のプラグイン情報のリスト
	 */
	public List getNextPluginData() {
		// Null when the successor list could not be read; the list object may also be shared with
		// another plugin after a redirect or delegate insertion.
		return nextPluginData;
	}

	/**
	 * 次のプラグインをセット
	 * @param nextPluginData 次のプラグインデータのリスト
	 */
	public void setNextPluginData(List nextPluginData) {
		this.nextPluginData = nextPluginData;
	}

	/**
	 * プラグインのタイプを取得
	 * @return プラグインのタイプ
	 */
	public String getType() {
		return type;
	}

	/**
	 * プラグインのタイプをセット
	 * @param type プラグインのタイプ
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 必須/任意コンポーネントを取得
	 * @return "true"：必須 / "false"：任意
	 */
	public String getRequired() {
		return required;
	}

	/**
	 * 必須/任意コンポーネントをセット
	 * @param required "true"：必須 / "false"：任意
	 */
	public void setRequired(String required) {
		this.required = required;
	}

	/**
	 * プロパティのマップを取得
	 * @return プロパティのマップ
	 */
	public Map getPropertyData() {
		// This map is changed in place when global parameters and duplicated_redirect are applied.
		return propertyData;
	}

	/**
	 * プロパティのマップをセット
	 * @param propertyData プロパティのマップ
	 */
	public void setPropertyData(Map propertyData) {
		this.propertyData = propertyData;
	}

	/**
	 * 各プロパティの型情報のマップを取得
	 * @return 各プロパティの型情報のマップ
	 */
	public Map getPropertyDataType() {
		return propertyDataType;
	}

	/**
	 * 各プロパティの型情報のマップをセット
	 * @param propertyDataType 各プロパティの型情報のマップ
	 */
	public void setPropertyDataType(Map propertyDataType) {
		this.propertyDataType = propertyDataType;
	}

	/**
	 * 各プロパティの必須・任意の情報を持っているマップを取得
	 * @return 各プロパティの必須・任意の情報を持っているマップ
	 */
	public Map getRequiredPropertyData() {
		return requiredPropertyData;
	}

	/**
	 * 各プロパティの必須・任意の情報を持っているマップをセット
	 * @param requiredPropertyData 各プロパティの必須・任意の情報を持っているマップ
	 */
	public void setRequiredPropertyData(Map requiredPropertyData) {
		this.requiredPropertyData = requiredPropertyData;
	}

	/**
	 * プラグインの完了・未完了を表すフラグを取得
	 * @return プラグインの完了・未完了"true"/"false"
	 */
	public String getIsComplete() {
		// Holds the string "true" or "false" rather than a boolean.
		return isComplete;
	}

	/**
	 * プラグインの完了・未完了を表すフラグをセット
	 * @param isComplete プラグインの完了・未完了
	 */
	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}

	/**
	 * errorTypeを取得
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}

	/**
	 * errorTypeをセット
	 * @param errorType errorType
	 */
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	/**
	 * errorCodeを取得
	 * @return errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * errorCodeをセット
	 * @param errorCode errorCode
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * プラグインが使うワーク名を取得
	 * @return プラグインが使うワーク名
	 */
	public String getWorkPath() {
		return workPath;
	}

	/**
	 * プラグインが使用するワーク名をセット
	 * @param workPath プラグインが使うワーク名
	 */
	public void setWorkPath(String workPath) {
		this.workPath = workPath;
	}

	/**
	 * ドキュメント用XMLファイルパスを取得
	 * @return ドキュメント用XMLファイルパス
	 */
	public String getDocXmlPath() {
		return docXmlPath;
	}

	/**
	 * ドキュメント用XMLファイルパスをセット
	 * @param docXmlPath ドキュメント用XMLファイルパス
	 */
	public void setDocXmlPath(String docXmlPath) {
		this.docXmlPath = docXmlPath;
	}

	/**
	 * プラグインのリトライ回数を取得
	 * @return プラグインのリトライ回数
	 */
	public int getRetryCount() {
		// 0 when the flow entry gives no value.
		return retryCount;
	}

	/**
	 * プラグインのリトライ回数をセット
	 * @param retryCount プラグインのリトライ回数
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * displayNameを取得
	 * @return displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * displayNameをセット
	 * @param displayName displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * isUseAfterSDHを取得
	 * @return isUseAfterSDH
	 */
	public boolean getIsUseAfterSDH() {
		return isUseAfterSDH;
	}

	/**
	 * isUseAfterSDHをセット
	 * @param isUseAfterSDH isUseAfterSDH
	 */
	public void setIsUseAfterSDH(boolean isUseAfterSDH) {
		this.isUseAfterSDH = isUseAfterSDH;
	}

	/**
	 * 認証種別を取得
	 */
	public String getAuthType() {
		return authType;
	}

	/**
	 * 認証種別をセット
	 */
	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/**
	 * 複製元のindexを取得
	 */
	public String getOrgIndex() {
		// Keeps the index from before the redirect prefix was added.
		return orgIndex;
	}

	/**
	 * 複製元のindexを設定
	 */
	public void setOrgIndex(String orgIndex) {
		this.orgIndex = orgIndex;
	}

	/**
	 * OriginalProjectIdを取得
	 * @return プロジェクトID
	 */
	public String getOrgProjctId() {
		// The getter name is spelled differently from the setter and the field.
		return orgProjectId;
	}

	/**
	 * OriginalProjectIdをセット
	 */
	public void setOrgProjectId(String projectId) {
		this.orgProjectId = projectId;
	}

	/**
	 * duplicated_redirectを取得
	 */
	public String getDuplicatedRedirect() {
		// After a redirect, this is set only on copied plugins whose ID matches the redirect
		// plugin, and it mirrors the duplicated_redirect property.
		return this.duplicatedRedirect;
	}

	/**
	 * duplicated_redirectをセット
	 */
	public void setDuplicatedRedirect(String duplicatedRedirect) {
		this.duplicatedRedirect = duplicatedRedirect;
	}


}
