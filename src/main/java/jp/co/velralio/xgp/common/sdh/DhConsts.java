package jp.co.velralio.xgp.common.sdh;

/**
 * SDHの定数クラス
 */
public class DhConsts {

	/**
	 * コンストラクタ
	 */
	private DhConsts() {}

	/**
	 * マスターファイル
	 */
	public static final String PRIMARY = "Primary";

	/**
	 * ドキュメントハンドラのコピー（ファイルのコピーあり）
	 */
	public static final int COPY_MODE_COPY = 1;

	/**
	 * ドキュメントハンドラのコピー（ファイルのコピーなし）
	 */
	public static final int COPY_MODE_MOVE = 2;

	/**
	 * ドキュメントハンドラの作成（DDH：パッケージからシンボリックリンクを張る／ADH：新規作成）
	 */
	public static final int COPY_MODE_LINK = 4;

}
