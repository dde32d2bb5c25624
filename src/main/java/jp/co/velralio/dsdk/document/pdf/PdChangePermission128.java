/*
 * Fixed set of document-change permission choices for 128-bit encryption, each carrying one
 * integer value. The constructor is private, so the five public constants are the only instances.
 * The package reads their numbers through getPermissionValue.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * 128ビットで暗号化されたPDFの文書変更権限の指定方法を設定するクラスです。
 * 
 */
public class PdChangePermission128 {

    /**
	 * アクセス許可なしです。
	 */
    private static final int NONE_VALUE = 0;
	/**
	 * 文書ページの挿入、削除、回転の許可です。
	 */
    private static final int INSERT_DELETE_ROTATE_PAGES_VALUE = 1024;
	/**
	 * フォーム追加、署名追加の許可です。
	 */
    private static final int FILLFORM_SIGNSIGNATURE_VALUE = 256;
	/**
	 * コメント追加、フォーム追加、署名追加の許可です。
	 */
    private static final int COMMENT_FILLFORM_SIGNSIGNATURE_VALUE = 288;
	/**
	 * ページ挿入、削除以外の変更を許可します。
	 */
    private static final int ANY_EXCEPT_EXTRACT_PAGES_VALUE = 296;

    /**
	 * 文書の変更を禁止する場合のオブジェクトです。
	 * 
	 */
    public static final PdChangePermission128 NONE =
            new PdChangePermission128(NONE_VALUE);
	/**
	 * 文書ページの挿入、削除、回転の許可を設定します。
	 */
    public static final PdChangePermission128 INSERT_DELETE_ROTATE_PAGES =
            new PdChangePermission128(INSERT_DELETE_ROTATE_PAGES_VALUE);
	/**
	 * フォーム追加、署名追加の許可を設定します。
	 */
    public static final PdChangePermission128 FILLFORM_SIGNSIGNATURE =
            new PdChangePermission128(FILLFORM_SIGNSIGNATURE_VALUE);
	/**
	 * コメント追加、フォーム追加、署名追加の許可を設定します。
	 */
    public static final PdChangePermission128 COMMENT_FILLFORM_SIGNSIGNATURE =
            new PdChangePermission128(COMMENT_FILLFORM_SIGNSIGNATURE_VALUE);
	/**
	 * ページ挿入、削除以外の変更の許可を設定します。
	 */
    public static final PdChangePermission128 ANY_EXCEPT_EXTRACT_PAGES =
            new PdChangePermission128(ANY_EXCEPT_EXTRACT_PAGES_VALUE);

    /**
     * This holds the number that a constant contributes. No method in this class changes it after
     * construction.
     */
    private int permValue;

    /**
	 * 文書変更権限を指定するオブジェクトを生成するコンストラクタです。
	 * 
	 * @param permValue
	 *            権限値
	 */
    private PdChangePermission128(int permValue) {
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
