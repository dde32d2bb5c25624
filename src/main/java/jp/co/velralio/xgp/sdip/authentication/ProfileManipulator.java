package jp.co.velralio.xgp.sdip.authentication;

import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;

/**
 * プロファイルのパラメータを操作するためのインタフェース。
 * 
 */
public interface ProfileManipulator {
    /**
     * プロファイルを保存可能なプロパティのリストを取得する。
     * 
     * @return プロファイルを保存するプロパティのMap
     */
    Map getProperties();
    
    /**
     * プロファイルのパラメータを変更する。
     * 
     * @param properties 設定情報
     * @throws AuthenticationException 例外が発生した場合
     */
    void setProperties(final Map properties)
        throws AuthenticationException;
}
