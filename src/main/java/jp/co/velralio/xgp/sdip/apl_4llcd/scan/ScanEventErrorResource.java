package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * スキャン処理で発生したエラーを表示するためのリソースです。<br>
 *
 */
public class ScanEventErrorResource {

	/**
	 * エラーコードです。<br>
	 */
	private int errorCode = 0;

	/**
	 * 表示メッセージIDです。<br>
	 * 未定義の場合はnullです。<br>
	 */
	private String displayResource;

	/**
	 * 成功結果かどうかです。<br>
	 */
	private boolean success = true;

	/**
	 * コンストラクタ
	 */
	public ScanEventErrorResource() {
		super();
	}

	/**
	 * コンストラクタです。<br>
	 * @param errorCode エラーコード
	 * @param resourceId 表示メッセージID
	 * @param success 成功結果かどうか
	 */
	public ScanEventErrorResource(final int errorCode, final String resourceId, final boolean success) {
		super();
		this.errorCode = errorCode;
		this.displayResource = resourceId;
		this.success = success;
	}

	/**
	 * エラーコードを返します。<br>
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * 表示リソース名を返します。<br>
	 * @return 表示リソース名
	 */
	public String getDisplayResource() {
		return this.displayResource;
	}

	/**
	 * 表示リソース名が定義されているか否かを判定します。<br>
	 * @return true : 定義されている / false : 定義されていない
	 */
	public boolean hasDisplayResource() {
		// A null resource ID means there is nothing to display. An empty string would still count
		// as defined.
		if (this.displayResource == null) {
			return false;
		}
		return true;
	}

	/**
	 * 成功結果かどうかを返します。<br>
	 * @return true : 成功 / false : 失敗
	 */
	public boolean isSuccess() {
		return this.success;
	}

	/**
	 * 表示メッセージを返します。<br>
	 * @param messageResourcePath メッセージリソースパス
	 * @return 表示メッセージ | null 未定義の場合
	 */
	public String getDisplayMessage(final String messageResourcePath) {
		// This returns null without looking up any resource when no resource ID is set.
		String resultMessage = null;
		if (hasDisplayResource()) {
			resultMessage = XgAppUtil.getStringFromResourceIDStr(this.displayResource, messageResourcePath);
		}
		return resultMessage;
	}

}
