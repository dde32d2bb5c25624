package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

/**
 * Webdav例外<br>
 * <ul>
 * <li>メイン機能：Webdav関連の例外クラス</li>
 * </ul>
 */
public class WebdavException extends Exception {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4097374055139575049L;

    /**
     * プロダクト名、クラス名
     */
    String source;
    
    /**
     * メソッド名
     */
    String method;
    
    /**
     * エラーコード
     */
    int errorCode;

    /**
     * 構造関数<br>
     * @param source
     *            プロダクト名、クラス名
     * @param method
     *            メソッド名
     * @param errorCode
     *            エラーコード
     * @param message
     *            メッセージ
     */
    public WebdavException(String source, String method, int errorCode, String message) {
        // The source and method are only stored here; only the error code has a getter.
        super(message);
        this.source = source;
        this.method = method;
        this.errorCode = errorCode;
    }
    
    /**
     * エラーコードを獲得する
     * @return エラーコード
     */
    public int getErrorCode() {
        return this.errorCode;
    }
}
