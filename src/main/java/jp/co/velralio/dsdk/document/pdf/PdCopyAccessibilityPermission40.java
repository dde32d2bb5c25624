/*
 * Fixed set of copy and accessibility permission choices for 40-bit encryption. Its private
 * constructor yields only the two public constants. Each constant's integer is exposed to the
 * package through getPermissionValue.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * 40ビットで暗号化されたPDFの情報コピー/アクセス変更許可/アクセスのオブジェクトを設定するクラスです。
 * 
 */
public class PdCopyAccessibilityPermission40 {

	/**
	 * アクセス許可なしです。
	 */
    private static final int NONE_VALUE = 0;
	/**
	 * すべての目的でのコンテントのコピーと 抽出を許可します。
	 */
    private static final int COPY_ACCESSIBILITY_VALUE = 16;

	/**
	 * 文書のコピー/アクセス許可変更権限の変更を禁止する場合のオブジェクトです。
	 * 
	 */
    public static final PdCopyAccessibilityPermission40 NONE =
            new PdCopyAccessibilityPermission40(NONE_VALUE);
	/**
	 * ファイルのコンテントのコピーと抽出許可を設定します。
	 */
    public static final PdCopyAccessibilityPermission40 COPY_ACCESSIBILITY =
            new PdCopyAccessibilityPermission40(COPY_ACCESSIBILITY_VALUE);

    /**
     * This holds 0 or 16, depending on which of the two constants it belongs to.
     */
    private int permValue;

    /**
	 * PDFの情報コピー/アクセス変更許可/アクセス許可変更権限を指定するオブジェクトを生成します。
	 * 
	 * @param permValue
	 *            権限値
	 */
	private PdCopyAccessibilityPermission40(int permValue) {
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
