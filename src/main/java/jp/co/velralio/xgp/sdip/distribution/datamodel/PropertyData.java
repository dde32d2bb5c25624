package jp.co.velralio.xgp.sdip.distribution.datamodel;

import java.util.List;

/**
 * DestinationDataのPropertyデータを保持するクラス。<br/><br/>
 *
 */
public class PropertyData {

	/**
	 * ID
	 */
	private String id;

	/**
	 * VALUE
	 */
	private List value;

	/**
	 * ID を取得する。
	 *
	 * @return　ID
	 */
	public String getId() {
		// Plain holder with no checks; both fields stay null until they are set.
		return id;
	}

	/**
	 * ID をセットする。
	 *
	 * @param id
	 *            ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * VALUE を取得する。
	 *
	 * @return　VALUE
	 */
	public List getValue() {
		// The list is held by reference, not copied.
		return value;
	}

	/**
	 * VALUE をセットする。
	 *
	 * @param value
	 *            VALUE
	 */
	public void setValue(List value) {
		this.value = value;
	}
}
