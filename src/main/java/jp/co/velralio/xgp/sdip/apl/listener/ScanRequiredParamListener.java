/*
 * Keeps the cached project settings, the start key and some screen buttons in step with
 * required-parameter changes reported by the UI framework. Both callbacks first read the current
 * screen's data document and pass it to ViewState.updateProjectSetting. They then enable the start
 * key only when the screen can scan and XgAppUtil.isRequiredParamFinished() is true.
 * requiredParamChanged also adjusts the Metadata screen's next button and the Authentication
 * screen's login state. requiredAttributeChanged instead records one property's required status in
 * the plugin's PluginData lists.
 */
package jp.co.velralio.xgp.sdip.apl.listener;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.RequiredParamListener;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DocumentBuilder;
import jp.co.velralio.xgp.sdip.apl.util.IDMapping;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * スキャン必須パラメータ変更リスナ
 */
public class ScanRequiredParamListener implements RequiredParamListener {

	/**
	 * この関数はコンポーネントの必須属性が変化されるとき呼び出す前に呼び出されます
	 * 
	 * @param isEmpty 必須パラメータの状態
	 */
	public void requiredParamChanged(boolean isEmpty) {
		String currScreenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
		Document screenDoc = null;
		try {
			// A failure to read screen data leaves screenDoc null, and processing continues with
			// it.
			screenDoc = ScreenManager.getUIFramework().getScreenData();
		} catch (UIFrameworkException e1) {
			//Do nothing.
		}
		//1.最新の内容をキャッシュに設定する
		ViewState.getInstance().updateProjectSetting(currScreenId, screenDoc);
		//2.スタートキーの状態を調整する
		boolean isRequiredFinished = false;//スキャン可能の条件確認用
		// On screens that cannot scan, the start key is forced off regardless of parameters.
		if (ScreenUtils.isScreenAbleToScan(currScreenId)) {
			isRequiredFinished = XgAppUtil.isRequiredParamFinished();
		}
		XgAppUtil.setStartKeyStatus(isRequiredFinished);
		//3.メタデータ編集画面の場合、「次へ」ボタンを調整する
		if ("Metadata".equals(currScreenId)) {//メタデータ編集画面
			//メタデータ必須設定値の存在するコンポーネントのpropertyエレメントを取得
			Element el = screenDoc.getRootElement();
			// The handling_part_ids element is looked for directly under the root, then under a
			// metadata child. If neither holds it, the method returns without touching the next
			// button.
			Element ttElement = KDomUtil.findChildElement(el, "handling_part_ids");
			if (ttElement == null) {//not found
				ttElement = KDomUtil.findChildElement(el,
						"metadata");
				if (ttElement == null) {//remains not found
					return;
				} else {//found
					el = KDomUtil.findChildElement(ttElement,
							"handling_part_ids");
				}
			} else {//found
				el = ttElement;
			}
			Element[] propertyElements = KDomUtil.getChildElements(el, "property");
			// This is computed once before the loop, so every matching next button gets the same
			// enabled value.
			boolean isRequiredMetaInput = ScreenUtils.isRequiredMetaInput();//update Cache before
			
			for (int i = 0; i < propertyElements.length; i++) {
				//componentのUUIDを取得する
				List<String> targetList = DocumentBuilder.getAllValues(propertyElements[i]);
				//idを取得する
				String id = KDomUtil.getAttrValue(propertyElements[i], "id");
				// Only property elements with at least one value are used, and the first value is
				// taken as the component UUID.
				if (targetList.size() > 0 && "nextButton".equals(id)) {//「次へ」ボタン
					String uuid = targetList.get(0);
					//enableStatusを設定する（メタデータ必須設定値の存在状況に基づいて）
					try {
						// The enabled property is set as the string "true" or "false".
						ScreenManager.getUIFramework().updateComponentInfo(uuid, "enabled",
								String.valueOf(isRequiredMetaInput));
					} catch (UIFrameworkException e) {
						e.printStackTrace();
					}
				} else if (targetList.size() > 0 && "statusMessage".equals(id)) {//状態メッセージ
					//do nothing.
				}
			}
		}
		// On the login screen, the cache and the login button state are refreshed from the same
		// screen document.
		if ("Authentication".equals(currScreenId)) {//ログイン画面
			//ログイン時のcache情報を更新
			ScreenUtils.updateCache4Authentication(screenDoc);
			//ログインボタンの状態更新
			ScreenUtils.setLoginBtnStatus(currScreenId, screenDoc);
		}
	}

	@Override
	public void requiredAttributeChanged(String uuid, boolean isChanged) {
		String currScreenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
		Document screenDoc = null;
		try {
			screenDoc = ScreenManager.getUIFramework().getScreenData();
		} catch (UIFrameworkException e1) {
			//Do nothing.
		}
		// uniqueIdentifier stays null unless the framework returns both pluginId and pluginIndex
		// for this uuid.
		String uniqueIdentifier = null;
		String[] keys = new String[]{"pluginId", "pluginIndex"};
		Map infoMap = ScreenManager.getUIFramework().getPluginInfos(uuid, keys);
		if (infoMap != null) {
			String pluginId = (String) infoMap.get("pluginId");
			String pluginIndex = (String) infoMap.get("pluginIndex");
			if (pluginId != null && pluginIndex != null) {
				uniqueIdentifier = PluginData.getUniqueIdentifier(pluginId, pluginIndex);
			}
		}
		//0.IDMappingを現画面データのDOMに初期化する。
		IDMapping.getInstance().clearAll();//二重処理回避
		// The mapping is cleared before loading the current root element, so the UUID lookup below
		// reflects only this screen's data.
		IDMapping.getInstance().setScreenDataElement(uniqueIdentifier, screenDoc.getRootElement());
		//1.最新の内容をキャッシュに設定する
		ViewState.getInstance().updateProjectSetting(currScreenId, screenDoc);
		//
		//＜↓ここから固有処理＞
		//
		String propertyId = IDMapping.getInstance().getPropertyIdByUUID(uuid);
		// With no property id yet, the method returns before the start key is recalculated.
		if (propertyId == null) {//まだ作成されていない
			return;
		}
		//キャッシュにも反映
		PluginData pluginData = ViewState.getInstance().getProjectSetting().getPluginSetting(uniqueIdentifier);
		//*********************************************************
		//属性変更が行われた直後の必須設定値の状態をPluginDataに反映する
		//*********************************************************
		if (pluginData != null) {//すべては作成されている
			// Both the default and updated required-property lists receive the same change.
			List<String> defaults = pluginData.getParameterData().getDefaultRequiredProperties();
			List<String> updates = pluginData.getParameterData().getUpdatedRequiredProperties();
			if (isChanged) {//設定された場合、必須設定済みのリストに入れる
				// The contains checks keep each id at most once. Setting property p twice still
				// leaves one entry, and clearing it removes that entry from both lists.
				if (!defaults.contains(propertyId)) {
					defaults.add(propertyId);
				}
				if (!updates.contains(propertyId)) {
					updates.add(propertyId);
				}
			} else {//解除された場合、必須設定済みのリストから取り除く
				if (defaults.contains(propertyId)) {
					defaults.remove(propertyId);
				}
				if (updates.contains(propertyId)) {
					updates.remove(propertyId);
				}
			}
		}
		//2.スタートキーの状態を調整する
		boolean isRequiredFinished = false;//スキャン可能の条件確認用
		// The screen id is read again here rather than reusing currScreenId. The start key is
		// updated even when no PluginData was found.
		String screenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
		if (ScreenUtils.isScreenAbleToScan(screenId)) {
			isRequiredFinished = XgAppUtil.isRequiredParamFinished();
		}
		XgAppUtil.setStartKeyStatus(isRequiredFinished);
	}
}
