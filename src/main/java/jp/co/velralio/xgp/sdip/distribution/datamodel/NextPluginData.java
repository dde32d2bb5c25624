package jp.co.velralio.xgp.sdip.distribution.datamodel;

/**
 * 次のプラグインに関するデータを格納するクラス
 */
public class NextPluginData {

	private String id = null;

	private String index = null;

	/**
	 * 次のプラグインのIDを返す。
	 * @return 次のプラグインのID
	 */
	public String getId() {
		// Matched against PluginData IDs without regard to case.
		return id;
	}

	/**
	 * 次のプラグインのIDを設定
	 * @param id 次のプラグインのID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * プラグインのIndexを返す。
	 * @return プラグインのIndex
	 */
	public String getIndex() {
		// After a redirect copy, this holds the prefixed form "unique/original".
		return index;
	}

	/**
	 * 次のプラグインのIndexを設定
	 * @param index 次のプラグインのIndex
	 */
	public void setIndex(String index) {
		this.index = index;
	}

}
