package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;

/**
 * Actionイベント処理での対象パーツの参照を行うインターフェース
 */
public interface ActionEventHandler {
	/**
	 * イベント実行前にターゲット項目取得を行う
	 * @param id ID
	 * @return 対象コンポーネント
	 */
	UIPartsComponent findTarget(String id);
	
	/**
	 * 対象パーツの属性を取得する
	 * @param id ID
	 * @param attr 属性名
	 * @return 属性値
	 */
	String findPartAttr(String id, String attr);
}
