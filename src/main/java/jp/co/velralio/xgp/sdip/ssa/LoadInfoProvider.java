package jp.co.velralio.xgp.sdip.ssa;

/**
 * 負荷情報提供インターフェース。
 *
 */
public interface LoadInfoProvider
{
    /**
     * 初期化をおこなう。
     */
    public abstract void initialize();
    /**
     * CBからの負荷状況のための割合情報を返す
     * @return 割合情報
     */
    public abstract double getLoadInfo();

}
