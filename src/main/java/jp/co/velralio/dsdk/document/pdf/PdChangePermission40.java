/*
 * Fixed set of document-change permission choices for 40-bit encryption, each wrapping one
 * integer. The private constructor limits instances to the four public constants. The package
 * reads their numbers through getPermissionValue.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * 40ビットで暗号化されたPDFの文書変更許可のオブジェクトを設定するクラスです。
 * 
 */
public class PdChangePermission40 {

	/**
	 * アクセス許可なしです。
	 */
    private static final int NONE_VALUE = 0;
	/**
	 * コメント追加、フォーム追加、署名追加の許可です。
	 */
    private static final int COMMENT_FILLFORM_SIGNSIGNATURE_VALUE = 32;
	/**
	 * ページレイアウト変更、フォーム追加、署名追加の許可です。
	 */
    private static final int PAGE_LAYOUT_FILLFORM_SIGNSIGNATURE_VALUE = 8;
	/**
	 * ページ挿入、削除以外の変更を許可します。
	 */
	private static final int ANY_EXCEPT_EXTRACT_PAGES_VALUE = 40;

	/**
	 * 文書の変更を禁止する場合のオブジェクトです。
	 */
    public static final PdChangePermission40 NONE =
            new PdChangePermission40(NONE_VALUE);
	/**
	 * コメント追加、フォーム追加、署名追加の許可を設定します。
	 */
    public static final PdChangePermission40 COMMENT_FILLFORM_SIGNSIGNATURE =
        new PdChangePermission40(COMMENT_FILLFORM_SIGNSIGNATURE_VALUE);
	/**
	 * ページレイアウト変更、フォーム追加、署名追加の許可を設定します。
	 */
    public static final PdChangePermission40 PAGE_LAYOUT_FILLFORM_SIGNSIGNATURE =
            new PdChangePermission40(PAGE_LAYOUT_FILLFORM_SIGNSIGNATURE_VALUE);
	/**
	 * ページ挿入、削除以外の変更の許可を設定します。
	 */
	public static final PdChangePermission40 ANY_EXCEPT_EXTRACT_PAGES =
			new PdChangePermission40(ANY_EXCEPT_EXTRACT_PAGES_VALUE);

    /**
     * This holds the number that a constant contributes. No method in this class changes it.
     */
    private int permValue;

    /**
	 * 文書変更権限を指定するオブジェクトを生成するコンストラクタです。
	 * 
	 * @param permValue
	 *            権限値
	 */
    private PdChangePermission40(int permValue) {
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
