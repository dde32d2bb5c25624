/*
 * Checked exception identified by an error ID string, optionally wrapping the exception that
 * caused it.
 */
package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * スキャンアプリをXGアプリ上で実行するために発生する例外を表すクラスです。
 * 
 */
public class XgAplScanException extends Exception {

    private static final long serialVersionUID = 8124560359697236066L;

    /** サーチャブルPDFとプレビューが共に有効な場合の例外ID */
    public static final String ERROR_ID_SEARCHABLE_PDF_AND_PREVIEW_ENABLED = "ERROR_ID_SEARCHABLE_PDF_AND_PREVIEW_ENABLED";

    /** 例外ID */
    private String errorId;

    /**
     * コンストラクタです。
     * 
     * @param errorId 例外ID
     */
    public XgAplScanException(final String errorId) {
        // Delegates with a null cause, so getCause and getMessage both return null.
        this(errorId, null);
    }

    /**
     * コンストラクタです。
     * 
     * @param errorId 例外ID
     * @param e 例外
     */
    public XgAplScanException(final String errorId, final Throwable e) {
        // Passing the cause to Exception also sets the message to the cause's toString, or null
        // when no cause is given.
        super(e);
        this.errorId = errorId;
    }

    /**
     * 例外IDを取得します。<br>
     * 
     * @return 例外IDを表す文字列
     */
    public String getErrorId() {
        return this.errorId;
    }
}
