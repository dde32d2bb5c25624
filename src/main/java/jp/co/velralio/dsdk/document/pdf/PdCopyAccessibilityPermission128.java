/*
 * Fixed set of copy and accessibility permission choices for 128-bit encryption, each holding one
 * integer. The private constructor allows only the three public constants. The package reads their
 * numbers through getPermissionValue.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * 128ビットで暗号化されたPDFの情報のコピー、アクセスの指定方法を設定するクラスです。
 * 
 */
public class PdCopyAccessibilityPermission128 {

	/**
	 * アクセス許可なしです。
	 */
    private static final int NONE_VALUE = 0x00;
	/**
	 * コンテントのコピーを抽出するための暗号化を、 すべての目的で許可します。
	 */
	private static final int COPY_VALUE = 0x210;
	/**
	 * コンテントのコピーを抽出するための暗号化を、 視覚障害者対応機器を使用する目的で許可します。
	 */
    private static final int ACCESSIBILITY_VALUE = 0x200;

	/**
	 * コピー/アクセス許可を禁止する場合のオブジェクトです。
	 */
    public static final PdCopyAccessibilityPermission128 NONE =
            new PdCopyAccessibilityPermission128(NONE_VALUE);
	/**
	 * ファイルのコピーを抽出するための暗号化を、すべての目的で許可します。
	 */
    public static final PdCopyAccessibilityPermission128 COPY =
            new PdCopyAccessibilityPermission128(COPY_VALUE);
	/**
	 * コンテントのコピーを抽出するための暗号化を、視覚障害者対応機器を使用する目的で許可します。
	 */
	public static final PdCopyAccessibilityPermission128 ACCESSIBILITY =
			new PdCopyAccessibilityPermission128(ACCESSIBILITY_VALUE);

    /**
     * This is the value read by getPermissionValue; nothing in this class reassigns it.
     */
    private int permValue;

    /**
	 * 文書コピー、視覚障害者対応アクセス許可の変更権限を指定するオブジェクトを生成するコンストラクタです。
	 * 
	 * @param permValue
	 *            権限値
	 */
	private PdCopyAccessibilityPermission128(int permValue) {
        this.permValue = permValue;
    }

    /**
	 * 
	 * @return permValue
	 */
    int getPermissionValue() {
        return permValue;
    }

}
