package jp.co.velralio.xgp.common.sdh;

/**
 * DHのファイルのパス情報をリセットするためのインターフェース
 */
public interface DhProvideEx {

    /**
     * このドキュメントハンドラが使用する一時作業領域を作成します。
     * @throws DhException 作成に失敗した場合
     */
    void createTempArea() throws DhException;

    /**
     * このドキュメントハンドラが使用する一時作業領域を削除します。
     */
    void terminateTempArea();

    /**
     * このドキュメントハンドラが使用するワークエリアが変更された場合に呼び出してください。
     * @param filePath 変更されたワークエリアのパス
     */
    public void setSubWorkAreaPath( String filePath );
}
