package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.ArrayList;
import java.util.List;

/**
 * フォームのActionに設定されるEventについての情報
 */
public class Action {

	// id
	private String id;
	
	// Eventリスト
	private List events;	

	/**
	 * コンストラクタ
	 * @param id ＩＤ
	 */
	public Action(String id) {
		// The event list starts empty, never null, so callers can iterate it without a check.
		this.id = id;
		this.events = new ArrayList();
	}

	/**
	 * イベントリストへイベントを追加する。
	 * @param event 送信イベント
	 */
	public void addEvent(SendEvent event) {
		this.events.add(event);
	}

	/**
	 * IDを取得する。
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * イベントリストを取得する。
	 * @return events
	 */
	public List getEvent() {
		return events;
	}
}
