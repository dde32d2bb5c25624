package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * カテゴリのアクティベーションの状態を示す インターフェイス
 * 
 */
public interface ActivationHandler
{
    /**
     * 引数で指定されたカテゴリがアクティベートされているかの状態を返すメソッド。
     * 
     * @param name
     *            アクティベーションの取得カテゴリ名
     * @param version
     *             アクティベーションの取得カテゴリバージョン
     * @return アクティベートがされているかの状態を返す true ライセンス購入済
     */    
    public boolean isActivated(String name, String version);
}
