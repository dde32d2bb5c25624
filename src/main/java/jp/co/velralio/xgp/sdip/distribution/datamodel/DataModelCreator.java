/*
 * Turns a distribution's work-directory XML into an in-memory model, and splices extra plugins
 * into an existing model. createFlowDataModel reads the plugin graph from the result or flow XML.
 * It reads per-plugin properties, types and required flags from Distribution.xml, overlays global
 * parameters, and marks the plugins before a recorded restart point complete.
 * createFlowDataModelForRedirect builds a second model and prefixes its indices with a unique
 * name. It merges its Distribution.xml into the target's, deletes its directory and hangs its
 * plugins after a target plugin. createFlowDataModelForDelegate inserts one user-supplied plugin
 * after the target. Both splices end by reapplying the target's global parameters.
 */
package jp.co.velralio.xgp.sdip.distribution.datamodel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.distribution.util.GlobalParameterUtil;
import jp.co.velralio.xgp.sdip.distribution.wrapper.LogWrapper;

/**
 * 配信に関するデータモデルを作成するクラス
 */
public class DataModelCreator {

	/**
	 * コンストラクタ
	 *
	 */
	private DataModelCreator() {
		// Private so the class is never instantiated; every method shown is static and keeps no
		// state between calls.
		super();
	}

	/**
	 * 配信のデータモデルの作成処理
	 * @param id 配信ワーク名
	 * @param projectParameterMap 各プロジェクトごとのパラメータ
	 * @return 配信のデータモデル
	 */
	public static FlowData createFlowDataModel(String id, Map projectParameterMap) {

		// 配信ワークの存在確認
		if(!DistributionWorkerUtil.isExistsFile(DistributionWorkerUtil.getFlowXmlPath(id))) {
			// Returns null before any reader is opened when the flow XML is absent, so nothing
			// needs releasing on this path.
			return null;
		}
		if(!DistributionWorkerUtil.isExistsFile(DistributionWorkerUtil.getDistributionXmlPath(id))) {
			// The same early null return applies when Distribution.xml is absent; both files must
			// exist before a model is built.
			return null;
		}

		// result.xmlが存在すれば、そのファイルを読む
		FlowXmlGetter flowXmlGetter = null;
		// When result.xml exists it is read in place of the flow XML; every later FlowXmlGetter
		// call, including the fatal-error check, uses whichever file is chosen here.
		if(DistributionWorkerUtil.isExistsFile(DistributionWorkerUtil.getResultXmlPath(id))) {
			flowXmlGetter = new FlowXmlGetter(DistributionWorkerUtil.getResultXmlPath(id));
		} else {
			flowXmlGetter = new FlowXmlGetter(DistributionWorkerUtil.getFlowXmlPath(id));
		}

		// 致命的エラーの場合はnullを返す
		if(handleFatalError(flowXmlGetter)) {
			// The flow reader is released before the null return; the Distribution.xml reader has
			// not been opened yet on this path.
			flowXmlGetter.destroy();
			return null;
		}

		// 配信ワーク内のDistribution.xmlを読み込む
		DistributionDataXmlGetter distributionGetter = new DistributionDataXmlGetter(DistributionWorkerUtil.getDistributionXmlPath(id));

		// 各プロジェクトで定義されたグローバルパラメータを格納するマップを準備
		Map projectGlobalParameterMap = new HashMap();

		// 配信自体のデータモデル作成用
		FlowData flowData = new FlowData();

		List pluginList = null;

		// getPluginList returns null when the reader throws FlowXmlException; the loop is then
		// skipped and flowData keeps no plugin list.
		if((pluginList = getPluginList(flowXmlGetter)) != null) {

			// プラグインのデータリストを作成
			List pluginDataList = new ArrayList();

			for ( int k=0; k<pluginList.size(); k++) {
				// Each entry is an attribute map keyed by names such as "id" and "index";
				// getStringValue turns any missing key into "".
				Map pluginMap = (Map)pluginList.get(k);

				PluginData pluginData = new PluginData();
				pluginData.setId(getStringValue(pluginMap, "id"));
				pluginData.setIndex(getStringValue(pluginMap, "index"));
				pluginData.setType(getStringValue(pluginMap, "type"));
				pluginData.setRequired(getStringValue(pluginMap, "required"));
				pluginData.setWorkPath(getStringValue(pluginMap, "workPath"));
				pluginData.setDocXmlPath(getStringValue(pluginMap, "docXmlPath"));

				String retryCountString = null;
				int retryCount = 0;
				// getStringValue yields "" for a missing key, so an absent retryCount keeps 0,
				// while "2" becomes 2.
				if((retryCountString = getStringValue(pluginMap, "retryCount")) != null && retryCountString.length() > 0) {
					retryCount = new Integer(retryCountString).intValue();
				}
				pluginData.setRetryCount(retryCount);
				pluginData.setDisplayName(getStringValue(pluginMap, "displayName"));
				// 認証種別
				pluginData.setAuthType(getStringValue(pluginMap, "authType"));

				// The attribute names differ from the setters: originalIndex and originalProjectId
				// fill orgIndex and orgProjectId.
				pluginData.setOrgIndex(getStringValue(pluginMap, "originalIndex"));
				pluginData.setOrgProjectId(getStringValue(pluginMap, "originalProjectId"));
				//次のプラグインのデータリストを作成
				pluginData.setNextPluginData(getNextPluginDataList(flowXmlGetter, pluginMap));

				// プロパティのマップを取得
				Map propertyData = getPluginProperties(distributionGetter, pluginMap);

				// pluginData.propertyDataのdupulicated_redirectグローバルパラメータ値を
				// 複製先のdupulicated_redirectに置き換える
				if (getStringValue(pluginMap,"duplicated_redirect").length() > 0) {
					// A non-empty duplicated_redirect attribute on the flow entry overrides the
					// same key read from Distribution.xml; a global parameter of that name,
					// applied later, would still replace it.
					propertyData.put("duplicated_redirect",getStringValue(pluginMap, "duplicated_redirect"));
				}

				// The map already merges destination_data with user_input_data, user input winning
				// on shared keys (see getPluginProperties).
				pluginData.setPropertyData(propertyData);
				// プロパティの型を取得しマップに格納
				pluginData.setPropertyDataType(getPluginPropertyTypes(distributionGetter, pluginMap));
				// プロパティの必須・任意設定を取得
				pluginData.setRequiredPropertyData(getRequiredPluginProperties(distributionGetter, pluginMap));
				// 完了フラグを取得（未設定なら"false"）
				String isComplete = "";
				// A missing or empty flag becomes "false", so isComplete is never empty in the
				// model.
				if(((isComplete = getStringValue(pluginMap, "isComplete")) == null) || (isComplete.length() == 0)) {
					isComplete = "false";
				}
				pluginData.setIsComplete(isComplete);
				// プラグインリストに追加
				pluginDataList.add(pluginData);

				// グローバルパラメータを作成するためデータを格納
				projectGlobalParameterMap.put(pluginData.getId(), pluginData.getPropertyData());
			}

			// プラグインのデータリストを配信データモデルへセット
			flowData.setPluginData(pluginDataList);
		}

		// Distribution.xmlから、グローバルパラメータを取得し、各プラグインに適用する
		Map globalParameter = GlobalParameterUtil.getGlobalParameter(distributionGetter, projectParameterMap);
		// Runs after every plugin map is built, so each global value overwrites a same-named
		// property in every plugin.
		applyGlobalParameter(globalParameter, flowData);

		// 配信自体のデータモデル作成にグローバルパラメータをセット
		flowData.setGlobalParameter(globalParameter);

		// startpointdPluginIdListの情報を配信データモデルへセット
		flowData.setStartpointData(createStartpointData(flowXmlGetter));

		// プロジェクトIDの設定
		String projectId = "";
		List projectIdList;
		// Only the first project id is used; an empty list leaves the project id as "".
		if ((projectIdList = distributionGetter.getProjectIdList()).size() > 0) {
			projectId = (String)projectIdList.get(0);
		}
		flowData.setProjectId(projectId);
		// グループIDの設定
		flowData.setGroupId(distributionGetter.getGroupId());

		// プロファイルIDの設定
		flowData.setProfileId(distributionGetter.getProfileId());

		Map flowSkipInfo;

		// A non-null skip map means the distribution resumes part-way through; setStartpointData
		// above must already have run, because marking starts from the startpoint links.
		if( (flowSkipInfo = distributionGetter.getFlowSkipInfo()) != null ){
			// flowSkipInfoがnull以外＝途中からの配信
			String startPluginID = (String)flowSkipInfo.get("startPluginID");
			String startPluginIndex = (String)flowSkipInfo.get("startPluginIndex");
			// Both the start id and index must be present, and the plugin must exist in the model,
			// before any plugin is marked complete.
			if( startPluginID != null && startPluginIndex != null){

				// 配信に開始プラグインが存在するか否か
				if (containsPlugin(startPluginID, startPluginIndex, flowData)) {
					// すでに定義されている次プラグインが完了扱いとして状態更新
					markPluginsComplete(startPluginID, startPluginIndex, null, flowData);
				}
			}

		}

		// Both readers are released here before the model is returned, so no file stays open once
		// this method finishes.
		distributionGetter.destroy();
		flowXmlGetter.destroy();

		return flowData;

	}

	/**
	 * 途中再開での再配信用（リダイレクト）
	 * @param targetFlowId リダイレクトされる配信で使用するワーク名
	 * @param targetPluginId リダイレクトされるプラグイン ID
	 * @param targetPluginIndex リダイレクトされるプラグイン INDEX
	 * @param targetFlowData targetFlowIdのFlowData
	 * @param sourceFlowId リダイレクトする配信で使用するワーク名
	 * @param resumeIndex 再開ユーザ設定INDEX
	 * @param flowParams グローバルパラメータ
	 */
	public static void createFlowDataModelForRedirect(String targetFlowId, String targetPluginId, String targetPluginIndex, FlowData targetFlowData, String sourceFlowId, String resumeIndex, Map flowParams) {

		// リダイレクト先の配信パスから再開元のFlowDataを作成
		FlowData sourceFlowData = createFlowDataModel(sourceFlowId, flowParams);

		// 再開元sourceFlowDataのプラグインをtargetFlowDataに追加するため、
		// 一意な名前を各プラグインindexに付加して'名前'/'INDEX'形式で表記する。
		String duplicatedFlowId = DistributionWorkerUtil.getUniqueName();
		// 複製元の各プラグインのINDEXを'ワーク名'/'INDEX'形式にする。
		List sourcePluginList = sourceFlowData.getPluginData();
		// Every source plugin's index and each of its next-links get the same prefix, so links
		// inside the copied chain still match after renaming. With prefix U, index 3 becomes U/3,
		// and a plugin already copied as V/3 becomes U/V/3. The unprefixed value is kept in
		// orgIndex.
		for (int i=0; i<sourcePluginList.size(); i++) {
			PluginData sourcePluginData = (PluginData)sourcePluginList.get(i);

			// 元のプラグインINDEXを保持する。
			sourcePluginData.setOrgIndex(sourcePluginData.getIndex());
			// '名前'/'INDEX'形式にする。（以前に複製したプラグインでもそのまま追記する。）
			sourcePluginData.setIndex(duplicatedFlowId+"/"+sourcePluginData.getIndex());

			// 次に繋がるプラグインINDEXも'ワーク名'/'INDEX'形式にする。
			List nextPluginDataList;
			if((nextPluginDataList = sourcePluginData.getNextPluginData()) != null) {
				for(int j=0; j<nextPluginDataList.size(); j++) {
					NextPluginData nextPluginData = (NextPluginData)nextPluginDataList.get(j);
					nextPluginData.setIndex(duplicatedFlowId+"/"+nextPluginData.getIndex());
				}
			}
		}

		// startpointDataの次に繋がるPluginDataのINDEXも'ワーク名'/'INDEX'に変更する。
		StartpointData startpointData = sourceFlowData.getStartpointData();
		// Startpoint links are prefixed the same way, because further down they become the target
		// plugin's next list.
		List startpointNextPluginDataList = startpointData.getNextPluginData();
		for(int j=0; j<startpointNextPluginDataList.size(); j++) {
			NextPluginData nextPluginData = (NextPluginData)startpointNextPluginDataList.get(j);
			nextPluginData.setIndex(duplicatedFlowId+"/"+nextPluginData.getIndex());
		}

		// リダイレクト元のDistribution.xmlの内容をリダイレクト先のDistribution.xmlにマージ
		mergeDistributionDataXml(targetFlowId, targetFlowData.getProjectId(), sourceFlowId, sourceFlowData.getProjectId(), duplicatedFlowId);

		// リダイレクト元の配信パスを削除
		File sourceDirectory = new File(sourceFlowId);
		// Deletion must come after the merge, which still reads the source Distribution.xml; the
		// source readers were already released inside createFlowDataModel.
		DistributionWorkerUtil.dirDelete(sourceDirectory);

		// リダイレクトプラグインの添え字を取得
		List dataPluginListTarget = targetFlowData.getPluginData();
		PluginData targetPluginData = null;
		// リダイレクトプラグインが見つかるまで繰り返す
		for (int i=0; i < dataPluginListTarget.size(); i++) {
			targetPluginData = (PluginData)dataPluginListTarget.get(i);
			// Plugins are matched on id and index, both compared ignoring case; the loop stops at
			// the first match, leaving targetPluginData on it.
			if ((targetPluginData.getId().compareToIgnoreCase(targetPluginId) == 0) && (targetPluginData.getIndex().compareToIgnoreCase(targetPluginIndex) == 0) ) {
				// リダイレクトプラグインまで到達
				break;
			}
		}


		// 再開元sourcePluginDataをtargetFlowDataに追加する
		List dataPluginListSource = sourceFlowData.getPluginData();
		// Each source plugin is appended to the end of the target list with its prefixed index and
		// is tagged with the source project id.
		for (int j=0; j < dataPluginListSource.size(); j++) {
			PluginData sourcePluginData = (PluginData)dataPluginListSource.get(j);
			// 再開元配信のプロジェクトIDを付加する。
			sourcePluginData.setOrgProjectId(sourceFlowData.getProjectId());

			// IDがリダイレクトプラグインのIDと一致する場合、duplicated_redirectに再開INDEXをセット
			if (sourcePluginData.getId().compareToIgnoreCase(targetPluginId) == 0) {
				// Matching is on id alone, not index: every appended plugin with the redirect
				// plugin's id gets resumeIndex in both its property map and its duplicatedRedirect
				// field.
				sourcePluginData.getPropertyData().put("duplicated_redirect", resumeIndex);
				sourcePluginData.setDuplicatedRedirect(resumeIndex);
			}

			// sourcePluginDataをtargetFlowDataに追加
			targetFlowData.getPluginData().add(sourcePluginData);
		}

		// Splices the copied chain in by replacing the target plugin's previous next list. For
		// example, target T→[B] becomes T→[U/1] when the source startpoint led to index 1 and the
		// prefix is U.
		targetPluginData.setNextPluginData(sourceFlowData.getStartpointData().getNextPluginData());

		Map globalParam = targetFlowData.getGlobalParameter();
		// Reapplied over all plugins, including the appended ones, so the target's global values
		// override any same-named property copied from the source.
		applyGlobalParameter(globalParam, targetFlowData);
		return;
	}

	/**
	 * 途中再開での再配信（transfer_to_system用）
	 * @param targetFlowId 選択されたプラグインのワーク名
	 * @param targetPluginId 選択されたプラグインID
	 * @param targetPluginIndex 選択されたプラグインINDEX
	 * @param delegatePluginId 追加するプラグインID
	 * @param delegatePluginIndex 追加するプラグインIndex
	 * @param delegatePluginType 追加するコンポ
	 * @param displayName 追加するプラグインの表示名
	 * @param targetFlowData 選択されたプラグインのFlowData
	 * @param delegatePluginPropertyData 追加するプラグインのproperty
	 * @param delegatePluginPropertyDataType 追加するプラグインのpropertyType
	 * @param requiredPropertyData 追加するプラグインのrequirePropData
	 */
	public static void createFlowDataModelForDelegate(String targetFlowId, String targetPluginId, String targetPluginIndex, String delegatePluginId, String delegatePluginIndex, String delegatePluginType, String displayName, FlowData targetFlowData, Map delegatePluginPropertyData, Map delegatePluginPropertyDataType, Map requiredPropertyData) {
		// sourceFlowData用意
		FlowData sourceFlowData = new FlowData(); // ユーザ入力をただ格納

		DistributionDataXmlSetter setter = null;
		// Records the new plugin's properties as user input data in the target Distribution.xml;
		// an IOException is only logged, and the in-memory splice below still goes ahead.
		try {
			setter = new DistributionDataXmlSetter();
			setter.init(DistributionWorkerUtil.getDistributionXmlPath(targetFlowId));
			// 挟み込むDisData
			Map pluginMap = new HashMap();
			pluginMap.put("id", delegatePluginId);
			pluginMap.put("index", delegatePluginIndex);
			pluginMap.put("type", delegatePluginType);
			pluginMap.put("displayName", displayName);
			pluginMap.put("required", "false");
			// 途中再開でのDistribution.xmlの配信後先プラグインのDisData用userInputDataタグ作成
			setter.addUserInputDataPluginProperties(pluginMap, delegatePluginPropertyData, "true");
			setter.persist(DistributionWorkerUtil.getDistributionXmlPath(targetFlowId));
		} catch (IOException e) {
			LogWrapper.writeSystemLog("error", "DataModelCreator", "persistDelegateParameter",
					e.getMessage(), 30300100, 0, "");
			e.printStackTrace();
		}

		// 配信、格納用dataモデルに入れていく。
		PluginData pluginData = new PluginData();
		List pluginDataList = new ArrayList();
		pluginData.setId(delegatePluginId);
		pluginData.setIndex(delegatePluginIndex);
		pluginData.setType(delegatePluginType);
		pluginData.setRequired("true");
		// The caller's map is stored as is, so the global-parameter putAll at the end also changes
		// the map that was passed in.
		pluginData.setPropertyData(delegatePluginPropertyData); // ユーザ入力
		pluginData.setPropertyDataType(delegatePluginPropertyDataType); // ユーザ入力
		pluginData.setIsComplete("false");
		pluginData.setDisplayName(displayName);
		pluginDataList.add(pluginData);
		// 格納
		sourceFlowData.setPluginData(pluginDataList);

		// リダイレクトプラグインの添え字を取得
		List dataPluginListTarget = targetFlowData.getPluginData();
		// ターゲットのプラグインに注目
		PluginData targetPluginData = null;
		// リダイレクトプラグインが見つかるまで繰り返す
		for (int i=0; i < dataPluginListTarget.size(); i++) {
			targetPluginData = (PluginData)dataPluginListTarget.get(i);
			if ((targetPluginData.getId().compareToIgnoreCase(targetPluginId) == 0) && (targetPluginData.getIndex().compareToIgnoreCase(targetPluginIndex) == 0) ) {
				// リダイレクトプラグインまで到達
				break;
			}
		}

		// ユーザ入力プラグインデータをtarget継ぎ足す
		List dataPluginListSource = sourceFlowData.getPluginData();
		// sourceFlowData holds exactly the one plugin built above, so index 0 is that plugin.
		PluginData sourcePluginData = (PluginData)dataPluginListSource.get(0);
		// 最終的にはこのsourcePluginDataをtargetFlowDataに流し込む
		targetFlowData.getPluginData().add(sourcePluginData);

		// Order matters: the new plugin takes over the target's old next list before that list is
		// replaced. For example, T→[B,C] becomes T→[D] and D→[B,C].
		sourcePluginData.setNextPluginData(targetPluginData.getNextPluginData());
		// 次はユーザ入力プラグイン
		List nextPluginData = new ArrayList();
		NextPluginData nextdata = new NextPluginData();
		nextdata.setId(delegatePluginId);
		nextdata.setIndex(delegatePluginIndex);
		nextPluginData.add(nextdata);
		// targetPluginDataを更新
		targetPluginData.setNextPluginData(nextPluginData);

		Map globalParam = targetFlowData.getGlobalParameter();
		// Reapplying the globals means a user-supplied property that shares a name with a global
		// parameter is overwritten by the global value.
		applyGlobalParameter(globalParam, targetFlowData);
		return;
	}

	/**
	 * 配信にプラグインが存在されるか否か判別する。
	 * 存在しない場合は、falseを返す。
	 * @param pluginId プラグインID
	 * @param pluginIndex プラグインInde
	 * @param flowData 配信データ
	 * @return 配信にプラグインが存在すれば存在すればtrue、存在しなければfalse
	 */
	private static boolean containsPlugin(String pluginId, String pluginIndex, FlowData flowData) {
		// Linear scan comparing id and index ignoring case; an empty plugin list gives false.
		boolean ret = false;

		List pluginDataList = flowData.getPluginData();
		for(int i=0; i<pluginDataList.size(); i++) {
			PluginData pluginData = (PluginData)pluginDataList.get(i);
			if (pluginData.getId().compareToIgnoreCase(pluginId) == 0 && pluginData.getIndex().compareToIgnoreCase(pluginIndex) == 0) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * プラグインの状態を更新する。
	 * 具体的には、配信開始プラグインまでの実行済みプラグインを完了扱いとする。
	 * @param pluginId 開始プラグインID
	 * @param pluginIndex 開始プラグインIndex
	 * @param nextPluginList 実行済みプラグインの次プラグイン
	 * @param flowData 配信データ
	 */
	private static void markPluginsComplete(String pluginId, String pluginIndex, List nextPluginList, FlowData flowData) {

		// A null list means start from the startpoint links; recursive calls pass each plugin's
		// own next list instead.
		List nextList = nextPluginList;
		if (nextList == null) {
			// 次に繋がるプラグインLISTを取得する。
			StartpointData startpointData = flowData.getStartpointData();
			nextList = startpointData.getNextPluginData();
		}

		// Depth-first walk that marks every plugin reached from the startpoint as "true", stopping
		// at the start plugin. The start plugin is marked too, but its successors are not
		// followed. With S→A→B→C and start B, A and B become complete and C keeps its flag.
		for(int i=0; i<nextList.size(); i++) {

			// はじめの次プラグイン取得
			NextPluginData nextPluginData = (NextPluginData)nextList.get(i);
			List nextPluginList2 = null;

			List pluginDataList = flowData.getPluginData();
			int count = 0;
			// Looks up the plugin a link names; a link with no matching plugin is skipped without
			// marking anything.
			while (count < pluginDataList.size()) {
				PluginData pluginData = (PluginData)pluginDataList.get(count);
				if (pluginData.getId().compareToIgnoreCase(nextPluginData.getId()) == 0 && pluginData.getIndex().compareToIgnoreCase(nextPluginData.getIndex()) == 0){
					// A plugin reachable by two paths is visited once per path; marking it "true"
					// again changes nothing.
					if(pluginData.getId().equalsIgnoreCase(pluginId) && pluginData.getIndex().equalsIgnoreCase(pluginIndex)) {
						// 開始プラグインならば完了扱いとし、以降のプラグインは辿らない。
						pluginData.setIsComplete("true");
					} else {
						// 次のプラグインが存在すれば取得
						pluginData.setIsComplete("true");
						nextPluginList2 = pluginData.getNextPluginData();
					}
					break;
				}
				count++;
			}

			// 再帰処理にて次のプラグインを完了扱いにする。
			if(nextPluginList2 != null) {
				markPluginsComplete(pluginId, pluginIndex, nextPluginList2, flowData);
			}
		}

	}

	/**
	 * 配信リダイレクト先配信ワークに存在するDistibution.xmlの各プラグイン配信先情報（projuctid別プラグイン情報）のindexを
	 * ワーク名'/'プラグインINDEX形式に変更し、リダイレクト元配信のDistibution.xmlに記述する。
	 * @param targetFlowId リダイレクトされるワーク名
	 * @param targetProjectId リダイレクトされるDistribution.xmlの配信後先プロジェクトID
	 * @param sourceFlowId リダイレクトするワーク名
	 * @param sourceProjectId リダイレクトするDistribution.xmlの配信後先プロジェクトID
	 * @param duplicatedFlowId リダイレクトされる配信で使用したワーク名
	 */
	private static void mergeDistributionDataXml(String targetFlowId, String targetProjectId,
			String sourceFlowId, String sourceProjectId, String duplicatedFlowId) {

		// 再配信元のdistributionDataXmlGetter を取得
		DistributionDataXmlGetter disGetter = new DistributionDataXmlGetter(DistributionWorkerUtil.getDistributionXmlPath(sourceFlowId));

		DistributionDataXmlSetter setter = null;
		try {
			setter = new DistributionDataXmlSetter();
			setter.init(DistributionWorkerUtil.getDistributionXmlPath(targetFlowId));

			// The settings element and the plugin attribute list are both read for sourceProjectId
			// from the source file.
			PluginSettingsXmlGetter pluginSettingsGetter = disGetter.getDestinationDataPluginSettings(sourceProjectId);
			List destinationDataPluginList = disGetter.getDestinationDataPluginList(sourceProjectId);

			// reset Index
			for(int i = 0; i < destinationDataPluginList.size(); i++) {
				Map targetMap = (Map)destinationDataPluginList.get(i);

				// A copy is edited so targetMap keeps the current attributes, which
				// updatePluginAttributes receives next to the new ones. Index 2 under prefix U
				// becomes U/2, matching the prefix given to the in-memory plugins.
				Map newMap = new HashMap(targetMap);
				Object index = newMap.get("index");
				newMap.put("index", duplicatedFlowId + "/" + index);
				pluginSettingsGetter.updatePluginAttributes(targetMap, newMap);
			}

			// The rewritten plugins element is added under targetProjectId and written back to the
			// same target path.
			setter.addDestinationDataPlugins(targetProjectId, pluginSettingsGetter.getPluginsElement());
			setter.persist(DistributionWorkerUtil.getDistributionXmlPath(targetFlowId));

		} catch (IOException e) {
			LogWrapper.writeSystemLog("error", "DataModelCreator", "MergeDistributionDataXml",
					e.getMessage(), 30300100, 0, "");
			e.printStackTrace();
			disGetter.destroy();
			// A write failure is rethrown as IllegalStateException here, unlike in the delegate
			// path. The redirect therefore stops before the source directory is deleted.
			throw new IllegalStateException(e.toString());
		}

		// Released here on success; on a write failure it is released before the exception is thrown.
		disGetter.destroy();
	}


	/**
	 * 致命的エラーを成功時どうかの判定
	 * 致命的エラー発生時は、trueを返す。
	 * @param flowXmlGetter FlowXmlGetterのインスタンス
	 * @return 致命的エラーの場合はtrue、それ以外はfalse
	 */
	private static boolean handleFatalError(FlowXmlGetter flowXmlGetter) {

		try {

			// startpointdPluginIdListがあれば致命的エラーは発生していない。
			List startpointPluginIdList = null;
			// A non-empty startpoint list counts as no fatal error, whatever else the file holds.
			if(((startpointPluginIdList = flowXmlGetter.getStartpointPluginIdList()) != null) && (startpointPluginIdList.size() > 0)) {
				return false;
			}

			// fatalErrorがなければ致命的エラーは発生していない
			Map fatalErrorMap = null;
			// A missing fatal-error entry also counts as no fatal error.
			if((fatalErrorMap = flowXmlGetter.getStartpointFatalError()) == null) {
				return false;
			}

			// Missing errorCode or actionCode attributes are logged as 0.
			String compoId = getStringValue(fatalErrorMap, "compoId");
			String errorCodeString = null;
			int errorCode = 0;
			if(((errorCodeString = getStringValue(fatalErrorMap, "errorCode")) != null) && (errorCodeString.length() > 0)) {
				errorCode = new Integer(errorCodeString).intValue();
			}
			String actionCodeString = null;
			int actionCode = 0;
			if(((actionCodeString = getStringValue(fatalErrorMap, "actionCode")) != null) && (actionCodeString.length() > 0)) {
				actionCode = new Integer(actionCodeString).intValue();
			}

			// ログを記録
			LogWrapper.writeSystemLog("error", "DataModelCreator", "createFlowDataModel",
					"fatal error", compoId, errorCode, actionCode, "");

		} catch(FlowXmlException e) {
			// A FlowXmlException from any read above is swallowed and falls through to true, so an
			// unreadable flow file is treated as fatal.
			;
		}


		// 致命的なエラーが発生している。
		return true;
	}

	/**
	 * グローバルパラメータを各プラグインに適用する。
	 * @param globalParameter グローバルパラメータ
	 * @param flowData 配信データ
	 */
	private static void applyGlobalParameter(Map globalParameter, FlowData flowData) {

		// Each plugin's own property map is updated in place; keys present in globalParameter
		// replace the plugin's values.
		List pluginList = flowData.getPluginData();
		for ( int i=0; i<pluginList.size(); i++ ) {
			PluginData pluginData = (PluginData)pluginList.get(i);
			// プロパティのマップにグローバルパラメータをセット
			pluginData.getPropertyData().putAll(globalParameter);
		}
		return;
	}


	/**
	 * プラグインのリストを取得
	 * @param flowXmlGetter FlowXmlGetterのインスタンス
	 * @return プラグインのリスト
	 */
	private static List getPluginList(FlowXmlGetter flowXmlGetter) {

		List pluginList = null;
		try {
			// Returns null, not an empty list, when the reader throws.
			pluginList = flowXmlGetter.getPluginIdList();

		} catch (FlowXmlException e) {
			e.printStackTrace();
		}

		return pluginList;
	}

	/**
	 * 次のプラグインのリストを作成
	 * @param flowXmlGetter FlowXmlGetterのインスタンス
	 * @param pluginMap プラグイン情報のマップ
	 * @return 次のプラグインのリスト
	 */
	private static List getNextPluginDataList(FlowXmlGetter flowXmlGetter, Map pluginMap) {

		List nextList = null;

		try {
			nextList = flowXmlGetter.getNextPluginList(pluginMap);

		} catch (FlowXmlException e) {
			e.printStackTrace();
		}

		List nextPluginDataList = null;

		// An exception or null result from the reader yields a null next list rather than an empty
		// one; each entry keeps only id and index.
		if(nextList != null) {
			// プラグインのデータリストを作成
			nextPluginDataList = new ArrayList();

			for(int i=0; i<nextList.size(); i++) {
				Map nextMap = (Map)nextList.get(i);
				NextPluginData nextPluginData = new NextPluginData();
				nextPluginData.setId(getStringValue(nextMap, "id"));
				nextPluginData.setIndex(getStringValue(nextMap, "index"));

				// 次のプラグインのデータをリストへ追加
				nextPluginDataList.add(nextPluginData);
			}

		}

		return nextPluginDataList;
	}

	/**
	 * プラグインの各プロパティのマップを取得
	 * @param distributionGetter DistributionDataXmlGetterのインスタンス
	 * @param pluginMap プラグイン情報のマップ
	 * @return プラグインプロパティ情報のマップ
	 */
	private static Map getPluginProperties(DistributionDataXmlGetter distributionGetter, Map pluginMap) {

		// A fresh map is built, so later puts into the returned properties leave the reader's maps
		// untouched.
		Map map = new HashMap();

		// destination_dataをDistributionデータから取得
		Map destinationDataMap = distributionGetter.getDestinationDataPluginProperties((String)distributionGetter.getProjectIdList().get(0), pluginMap);
		// user_input_dataをDistributionデータから取得
		Map userInputDataMap = distributionGetter.getUserInputDataPluginProperties(pluginMap);

		// destination_dataのプロパティ値をmapにセット
		if(destinationDataMap != null) {
			Object[] keys = destinationDataMap.keySet().toArray();
			for(int i=0; i<keys.length; i++) {
				map.put(keys[i], destinationDataMap.get(keys[i]));
			}
		}

		// user_input_dataのプロパティ値をmapにセット
		if(userInputDataMap != null) {
			// user_input_data is copied second, so its value wins on a shared key: destination
			// {a=1,b=2} and user input {b=9} give {a=1,b=9}.
			Object[] keys = userInputDataMap.keySet().toArray();
			for(int i=0; i<keys.length; i++) {
				// 新規または上書き
				map.put(keys[i], userInputDataMap.get(keys[i]));
			}
		}

		return map;
	}

	/**
	 * プラグインの各プロパティの型のマップを取得
	 * @param distributionGetter DistributionDataXmlGetterのインスタンス
	 * @param pluginMap プラグイン情報のマップ
	 * @return プラグインプロパティの型情報のマップ
	 */
	private static Map getPluginPropertyTypes(DistributionDataXmlGetter distributionGetter, Map pluginMap) {

		Map map = new HashMap();

		// destination_dataをDistributionデータから取得
		Map destinationDataMap = distributionGetter.getDestinationDataPluginPropertyTypes((String)distributionGetter.getProjectIdList().get(0), pluginMap);
		// user_input_dataをDistributionデータから取得
		Map userInputDataMap = distributionGetter.getUserInputDataPluginPropertyTypes(pluginMap);

		// destination_dataのプロパティ値をmapにセット
		if(destinationDataMap != null) {
			Object[] keys = destinationDataMap.keySet().toArray();
			for(int i=0; i<keys.length; i++) {
				map.put(keys[i], destinationDataMap.get(keys[i]));
			}
		}

		// user_input_dataのプロパティ値をmapにセット
		if(userInputDataMap != null) {
			// Same precedence as for values, so a property's type comes from user_input_data
			// whenever it defines one.
			Object[] keys = userInputDataMap.keySet().toArray();
			for(int i=0; i<keys.length; i++) {
				// 新規または上書き
				map.put(keys[i], userInputDataMap.get(keys[i]));
			}
		}

		return map;
	}

	/**
	 * プラグインの各プロパティの必須・任意情報のマップを取得
	 * @param distributionGetter DistributionDataXmlGetterのインスタンス
	 * @param pluginMap プラグイン情報のマップ
	 * @return プラグインプロパティの必須・任意情報のマップ
	 */
	private static Map getRequiredPluginProperties(DistributionDataXmlGetter distributionGetter, Map pluginMap) {

		Map map = new HashMap();

		// destination_dataをDistributionデータから取得
		Map destinationDataMap = distributionGetter.getDestinationDataPluginRequiredProperties((String)distributionGetter.getProjectIdList().get(0), pluginMap);
		// user_input_dataをDistributionデータから取得
		Map userInputDataMap = distributionGetter.getUserInputDataPluginRequiredProperties(pluginMap);
		// userInputDataでnotRequiredPropertiesとして定義されているものを取り出す
		Map userInputNotDataMap = distributionGetter.getUserInputDataPluginNotRequiredProperties(pluginMap);

		// destination_dataのプロパティ値をmapにセット
		if(destinationDataMap != null) {
			Object[] keys = destinationDataMap.keySet().toArray();
			for(int i=0; i<keys.length; i++) {
				// userInputNotDataに含まれるキーならばスキップ
				Object object =  keys[i];
				// Destination keys listed as not required in user_input_data are dropped before
				// the user-input required keys are added. For example, destination {a,b},
				// not-required {b} and required {c} give {a,c}.
				if((userInputNotDataMap==null) || (!userInputNotDataMap.containsKey(object))){
					map.put(keys[i], destinationDataMap.get(keys[i]));
				}
			}
		}

		// user_input_dataのプロパティ値をmapにセット
		if(userInputDataMap != null) {
			Object[] keys = userInputDataMap.keySet().toArray();
			for(int i=0; i<keys.length; i++) {
				// 新規または上書き
				map.put(keys[i], userInputDataMap.get(keys[i]));
			}
		}

		return map;
	}

	/**
	 * スタートポイントプラグインの次のプラグインのデータを作成
	 * @param flowXmlGetter FlowXmlGetterのインスタンス
	 * @return スタートポイントの次のプラグインのリスト
	 */
	private static StartpointData createStartpointData(FlowXmlGetter flowXmlGetter) {

		List startpointList = null;

		try {
			startpointList = flowXmlGetter.getStartpointPluginIdList();

		} catch (FlowXmlException e) {
			e.printStackTrace();
		}

		StartpointData startpointData = null;

		// Null on read failure; otherwise a StartpointData whose next list mirrors the startpoint
		// entries, possibly empty.
		if(startpointList != null) {
			startpointData = new StartpointData();

			// 次のプラグインのデータリストを作成
			List nextPluginDataList = new ArrayList();

			for(int i=0; i<startpointList.size(); i++) {
				Map pluginMap = (Map)startpointList.get(i);
				NextPluginData nextPluginData = new NextPluginData();
				nextPluginData.setId(getStringValue(pluginMap, "id"));
				nextPluginData.setIndex(getStringValue(pluginMap, "index"));

				// 次のプラグインのデータをリストへ追加
				nextPluginDataList.add(nextPluginData);
			}

			// 作成したリストをスタートポイントデータへセット
			startpointData.setNextPluginData(nextPluginDataList);
		}

		return startpointData;
	}


	/**
	 * マップからキーに対する値文字列を取得
	 * @param map マップ
	 * @param key キー
	 * @return 値の文字列
	 */
	private static String getStringValue(Map map, String key) {

		String value = "";

		Object valueObject;
		// Missing keys and null values both give ""; a non-String value fails the cast with
		// ClassCastException.
		if((valueObject = map.get(key)) != null) {
			value = (String)valueObject;
		}

		return value;
	}

}
