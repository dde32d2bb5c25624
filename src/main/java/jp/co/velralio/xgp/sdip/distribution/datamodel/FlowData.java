package jp.co.velralio.xgp.sdip.distribution.datamodel;

import java.util.List;
import java.util.Map;

/**
 * 配信情報を格納するクラス
 */
public class FlowData {

	// プラグイン情報リスト
	private List pluginData = null;

	// スタートポイント情報
	private StartpointData startpointData = null;

	// グローバルパラメータ
	private Map globalParameter = null;

	// プロジェクトID
	private String projectId = null;

	// グループID
	private String groupId = null;

	// プロファイルID
	private String profileId = null;



	/**
	 * プラグイン情報リストを取得
	 * @return プラグイン情報リスト
	 */
	public List getPluginData() {
		// Stays null when the plugin list could not be read.
		return pluginData;
	}

	/**
	 * プラグイン情報リストをセット
	 * @param pluginData プラグイン情報リスト
	 */
	public void setPluginData(List pluginData) {
		this.pluginData = pluginData;
	}

	/**
	 * スタートポイント情報を取得
	 * @return スタートポイント情報
	 */
	public StartpointData getStartpointData() {
		// Null when the start point list could not be read.
		return startpointData;
	}

	/**
	 * スタートポイント情報をセット
	 * @param startpointData スタートポイント情報
	 */
	public void setStartpointData(StartpointData startpointData) {
		this.startpointData = startpointData;
	}

	/**
	 * グローバルパラメータを取得
	 * @return グローバルパラメータ
	 */
	public Map getGlobalParameter() {
		// The same map instance is shared by reference, so changes through this getter show in the
		// FlowData.
		return globalParameter;
	}

	/**
	 * グローバルパラメータをセット
	 * @param globalParameter グローバルパラメータ
	 */
	public void setGlobalParameter(Map globalParameter) {
		this.globalParameter = globalParameter;
	}

	/**
	 * プロジェクトIDを取得
	 * @return プロジェクトID
	 */
	public String getProjectId() {
		// The empty string when the distribution data lists no project.
		return projectId;
	}

	/**
	 * プロジェクトIDをセット
	 * @param projectId プロジェクトID
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * グループIDを取得
	 * @return グループID
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * グループIDをセット
	 * @param groupId グループID
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * プロファイルIDを取得
	 * @return プロファイルID
	 */
	public String getProfileId() {
		return profileId;
	}

	/**
	 * プロファイルIDをセット
	 * @param profileId プロファイルID
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
